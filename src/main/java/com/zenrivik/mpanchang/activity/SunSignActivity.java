/*
 * Collects a birth date from day, month and year spinners plus an optional email, then swaps the
 * input form for a result panel showing a sign image and name. onCreate fills the spinners with a
 * placeholder followed by values and presets them to today; onItemSelected records each spinner's
 * index and value, and the proceed button validates those before showSignFor turns the day and
 * month string into an index through AppUtils and showRashi displays it. Back from the result
 * panel returns to the form. A connectivity receiver and EventBus string messages tagged
 * "Sun_Sign" bring the form back from the network layout once a connection is available.
 */
package com.zenrivik.mpanchang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements both listener interfaces itself, so one onClick and one onItemSelected serve every
 * button and spinner and must tell views apart by id.
 */
public class SunSignActivity extends AdPermissionActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    private RelativeLayout backButtonLayout;
    Context appContext;
    DisplayMetrics displayMetrics;
    private int screenHeight, screenWidth;
    EventBus eventBus;
    private RelativeLayout netLayout;
    ScrollView mainScroll, resultScroll;
    Spinner daySpinner, monthSpinner, yearSpinner;
    /**
     * The index fields hold each spinner's current position, where 0 is the placeholder. The
     * position fields hold the position preset to today in populateSpinners.
     */
    private int selectedYear, yearIndex, yearPosition;
    private String selectedMonth;
    private int monthIndex, monthPosition;
    private int selectedDay, dayIndex, dayPosition;
    ImageView rashiImage, headingImage;
    private ProgressDialog progressDialog;
    Preferences prefs;
    Button proceedButton, retryButton;
    TextView titleText, rashiNameText, headlineText, descriptionText, headingNameText;
    AdView adView;
    NetworkChangeReceiver networkReceiver;
    /**
     * Read from the launching intent's extras and defaults to false when there are none.
     */
    private boolean backstack;
    private EditText emailEdit;
    TextView emailText;
    TextView dateTimeText;


    /**
     * Runs at instantiation, before onCreate, so the receiver and the default EventBus already
     * exist when onCreate and onResume use them.
     */
    public SunSignActivity() {
        networkReceiver = new NetworkChangeReceiver();
        eventBus = EventBus.getDefault();
    }

    /**
     * Pads single digits so the strings match the spinner entries, e.g. 7 gives "07" and 12 stays
     * "12".
     */
    private String formatTwoDigits(int number) {
        if (number < 10) {

            return String.format("0%s", Integer.toString(number));
        }

        return Integer.toString(number);
    }

    /**
     * Only the day and the month string reach the index lookup. The selected year plays no part in
     * which sign is shown.
     */
    private void showSignFor(final int date, final String mon) {

        int sunsignIndex = AppUtils.getSankrantiIndex(date, mon);
        showRashi(sunsignIndex);

    }

    /*
     Appends a red asterisk to the label text.
     */
    private void setRedAsteriskLabel(final TextView view, final String str) {
        final String name = str + "<font color='red'> *</font>";
        view.setText(Html.fromHtml(name));
    }


    /**
     * Expects 0 to 11 and maps them in order to the twelve sign drawables and their name strings.
     * Any other value still sets the description and swaps the panels, but leaves the image and
     * name as they were.
     */
    private void showRashi(int mId) {
        Spanned description;
        description = Html.fromHtml(String.format(getString(R.string.IDS_Sun_Sing_description)));
        descriptionText.setText(description);
        // Hide the input form and show the result
        mainScroll.setVisibility(View.GONE);
        resultScroll.setVisibility(View.VISIBLE);
        switch (mId) {
            case 0:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.aries));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_38) + "");
                break;
            case 1:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.taurus));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_39) + "");
                break;
            case 2:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.gemini));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_40) + "");
                break;
            case 3:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.cancer));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_41) + "");
                break;
            case 4:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.leo));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_42) + "");
                break;
            case 5:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.virgo));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_43) + "");
                break;
            case 6:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.libra));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_44) + "");
                break;
            case 7:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.scorpio));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_45) + "");
                break;
            case 8:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.sagittarius));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_46) + "");
                break;
            case 9:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.capricorn));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_47) + "");
                break;
            case 10:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.aquarius));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_48) + "");
                break;
            case 11:
                rashiImage.setImageDrawable(getResources().getDrawable(R.drawable.pisces));
                rashiNameText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_49) + "");
                break;
        }
    }


    private void applyTextSizes() {
        // Targets are fractions of screenHeight, so readScreenMetrics must run first. On a 1920 px
        // tall screen the integer sums give 134 and 76, and the float sum gives 67.2 px for the
        // description.
        rashiNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(rashiNameText.getTypeface(), screenHeight*7/100));
        headlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(headlineText.getTypeface(), screenHeight*4/100));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(descriptionText.getTypeface(), (float)(screenHeight*3.5/(float)100)));
    }

    /**
     * Needs bindViews to have run, or every view here is still null.
     */
    private void setClickListeners() {
        backButtonLayout.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        daySpinner.setOnItemSelectedListener(this);
        monthSpinner.setOnItemSelectedListener(this);
        yearSpinner.setOnItemSelectedListener(this);
        emailEdit.setOnClickListener(this);
    }

    /**
     * Uses appContext for the screen size and strings, so appContext must be assigned before this
     * runs.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.title_center_tv);
        backButtonLayout = (RelativeLayout) findViewById(R.id.back_button);
        emailText = (TextView) findViewById(R.id.email_txt);
        dateTimeText = (TextView) findViewById(R.id.date_time_tv);
        emailEdit = (EditText) findViewById(R.id.edt_boy_email);

        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        retryButton = (Button) findViewById(R.id.retry_net);
        proceedButton = (Button) findViewById(R.id.proceed_btn_sun_sign);
        mainScroll = (ScrollView) findViewById(R.id.ms_sun_scrollview);
        adView = (AdView) findViewById(R.id.ad_view);
        daySpinner = (Spinner) findViewById(R.id.dd_spinner_sun);
        monthSpinner = (Spinner) findViewById(R.id.mm_spinner_sun);
        yearSpinner = (Spinner) findViewById(R.id.yy_spinner_sun);
        resultScroll = (ScrollView) findViewById(R.id.ms_sun_scrollview_result);
        rashiImage = (ImageView) findViewById(R.id.img_rashi);
        rashiNameText = (TextView) findViewById(R.id.text_rashi);
        headlineText = (TextView) findViewById(R.id.text_headline);
        descriptionText = (TextView) findViewById(R.id.text_description);
        headingNameText = (TextView) findViewById(R.id.ks_heading_name_tv);
        headingImage = (ImageView) findViewById(R.id.ks_img_heading);

        int[] screendimen = AppUtils.getScreenSize(appContext);
        // Makes the heading image a square of 18% of the first value from getScreenSize, e.g. 1080
        // gives 194 x 194 after integer division.
        RelativeLayout.LayoutParams headingParams = new RelativeLayout.LayoutParams(screendimen[0] * 18 / 100, screendimen[0] * 18 / 100);
        headingImage.setPadding(25, 25, 25, 25);
        headingImage.setLayoutParams(headingParams);
        // The heading text box is 76% by 9% of the same value, e.g. 820 x 97 for 1080, and is
        // pinned to the right and centred vertically.
        RelativeLayout.LayoutParams headingParams2 = new RelativeLayout.LayoutParams(screendimen[0] * 76 / 100, screendimen[0] * 9 / 100);
        headingParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        headingParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headingNameText.setLayoutParams(headingParams2);

        final SpannableString text = new SpannableString(appContext.getString(R.string.IDS_Menu_newhome_2));
        // The span covers the whole string, from index 0 to its length, so the entire heading is
        // underlined.
        text.setSpan(new UnderlineSpan(), (int) 0, text.length(), 0); //setting underline to string
        headingNameText.setTypeface(null, Typeface.BOLD);
        headingNameText.setPadding(5, 5, 5, 5);
        headingNameText.setText(text);


    }


    /**
     * Each list starts with a placeholder string at index 0, so a real value's position is offset
     * by one from a zero-based count.
     */
    private void populateSpinners() {
        final ArrayList<String> yearArrayList = new ArrayList<>();
        final ArrayList<String> monthArrayList = new ArrayList<>();
        final ArrayList<String> dateArrayList = new ArrayList<>();
        final ArrayAdapter<String> yearAdapter;
        final ArrayAdapter<String> dateAdapter;
        final ArrayAdapter<String> monthAdapter;
        final int yearInt = Calendar.getInstance().get(Calendar.YEAR);
        final int date = Calendar.getInstance().get(Calendar.DATE);
        final int month = Calendar.getInstance().get(Calendar.MONTH);

        // The year placeholder is added just before 1900, so 1900 sits at position 1 and year Y at
        // Y minus 1899.
        for (int i = 1900; i <= yearInt; i++) {
            if (i == 1900)
                yearArrayList.add(getResources().getString(R.string.IDS_degree_yy));
            yearArrayList.add(Integer.toString(i));
        }
        // Offers 31 days for every month. The list does not depend on the chosen month or year.
        for (int i = 0; i <= 31; i++) {
            dateArrayList.add(i == 0 ? getResources().getString(R.string.IDS_degree_dd) : formatTwoDigits(i));
        }
        for (int i = 0; i <= 12; i++) {

            monthArrayList.add(i == 0 ? getResources().getString(R.string.IDS_degree_mm) : formatTwoDigits(i));

        }

        yearAdapter = new ArrayAdapter<>(this, R.layout.spinner_row, yearArrayList);
        dateAdapter = new ArrayAdapter<>(this, R.layout.spinner_row, dateArrayList);
        monthAdapter = new ArrayAdapter<>(this, R.layout.spinner_row, monthArrayList);

        yearSpinner.setAdapter(yearAdapter);
        daySpinner.setAdapter(dateAdapter);
        monthSpinner.setAdapter(monthAdapter);

        // Positions are looked up by string, so the lookup strings must use the same zero padding
        // as formatTwoDigits.
        yearPosition = yearAdapter.getPosition(String.valueOf(yearInt));
        yearSpinner.setSelection(yearPosition);
        // Calendar.MONTH is zero-based, hence the +1. March, for example, is 2, becomes "03" and
        // lands at position 3.
        String currentMonthStr = month + 1 < 10 ? "0" + String.valueOf(month + 1) : String.valueOf(month + 1);
        monthPosition = monthAdapter.getPosition(currentMonthStr);
        monthSpinner.setSelection(monthPosition);
        // Calendar.DATE is one-based, so day d is found at position d, e.g. "09" at 9.
        String currentDayStr = date < 10 ? "0" + String.valueOf(date) : String.valueOf(date);
        dayPosition = dateAdapter.getPosition(currentDayStr);
        daySpinner.setSelection(dayPosition);


    }


    /**
     * The email is optional: an empty field passes, and only non-empty text must pass
     * AppUtils.isValidEmail. The date check then rejects any spinner still on its placeholder at
     * index 0.
     */
    private void validateAndProceed() {
        if (emailEdit.getText().toString().trim().length() == 0 || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
            if (dayIndex == 0 || monthIndex == 0 || yearIndex == 0) {
                Snackbar.make(daySpinner,
                        getString(R.string.valid_date),
                        Snackbar.LENGTH_SHORT).show();
            } else {
                showSignFor(selectedDay, selectedMonth);
            }
        } else {
            Snackbar.make(emailEdit,
                    getString(R.string.IDS_enter_valid_email_address),
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills screenHeight and screenWidth from the default display. applyTextSizes reads
     * screenHeight, so this runs before it in onCreate.
     */
    public void readScreenMetrics() {
        displayMetrics = new DisplayMetrics();
        WindowManager mgr = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        mgr.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Hides and then cancels the dialog. Any exception thrown here is caught and ignored.
     */
    public void dismissProgressDialog() {
        try
        {
            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog.cancel();
            }
        } catch (Exception e)
        {

        }

    }

    /**
     * While the result panel is showing, back returns to the input form instead of leaving. The
     * slide transition is applied in both cases.
     */
    @Override
    public void onBackPressed() {
        if (resultScroll.getVisibility() == View.VISIBLE) {
            mainScroll.setVisibility(View.VISIBLE);
            resultScroll.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt,
                R.anim.slide_to_rightt);

    }

    @Override
    public void onClick(final View v) {


        // Covers the back layout, proceed button and email field. Clicks from any other view fall
        // through with no effect.
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.proceed_btn_sun_sign:
                validateAndProceed();
                break;

            case R.id.edt_boy_email:
                emailEdit.setCursorVisible(true);
                break;

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sun_sign);

        // Registration happens only on API 24 and above, and onDestroy unregisters under the same
        // condition, so the two calls stay paired.
        if (Build.VERSION.SDK_INT >= 24) {
            registerReceiver(networkReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        if(getIntent()!=null && getIntent().getExtras() !=null)
        {
            backstack=getIntent().getExtras().getBoolean("backstack");
        }
        // Must come before readScreenMetrics, bindViews and the Preferences constructor, which all
        // use appContext.
        appContext = this;
        prefs = new Preferences(appContext);
        progressDialog = new ProgressDialog(appContext);
        // This order matters: metrics before text sizes, views before listeners and spinner
        // population, and spinners before any selection callbacks can update the index fields.
        readScreenMetrics();
        bindViews();
        setClickListeners();
        populateSpinners();
        applyTextSizes();
        titleText.setText(R.string.IDS_Menu_Sun_Sign);
        loadBannerAd(appContext, adView, "Sun_Sign");
        setRedAsteriskLabel(dateTimeText,appContext.getString(R.string.IDS_Menu_Boy_Details_2));

        // Returns false so the EditText still handles the touch itself after focus is forced. The
        // keyboard is hidden only when the input method reports it is not accepting text.
        emailEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailEdit.setCursorVisible(true);
                emailEdit.setFocusable(true);
                emailEdit.setFocusableInTouchMode(true);
                emailEdit.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        appContext.getSystemService(INPUT_METHOD_SERVICE);
                if (!inputMethodManager.isAcceptingText()) {
                    inputMethodManager.hideSoftInputFromWindow
                            (emailEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); }
                return false;
            }
        }) ;

        // Prefills the field with the email stored under "EMAIL". When no value is stored, the
        // field is left as the layout defines it.
        final String email = prefs.getString("EMAIL");
        if (prefs!=null && email!=null) {
            emailEdit.setText(email+"");

        }

    }

    /**
     * Unregisters from EventBus here rather than in onPause, so the subscription set up in
     * onResume lasts while the activity is paused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(networkReceiver);
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Receives every String posted on the default bus and ignores all except "Sun_Sign". The form
     * replaces the network layout only when that layout is visible and AppUtils reports a
     * connection.
     */
    @Subscribe
    public void onEvent(final String message) {
        if (message.equalsIgnoreCase("Sun_Sign")) {
            if (netLayout.getVisibility()==View.VISIBLE && AppUtils.isNetworkConnected(appContext)) {
                mainScroll.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The spinner's selected item is read directly. Index 0 is stored so validation can see
        // the placeholder, but the previously chosen value is kept, and the zero index alone then
        // blocks proceeding.
        final Spinner clicked = (Spinner) adapterView;
        final String selectedData = (String) adapterView.getSelectedItem();

        switch (clicked.getId()) {

            case R.id.dd_spinner_sun:
                dayIndex = i;
                if (i != 0)
                    selectedDay = Integer.parseInt(selectedData);
                break;
            case R.id.mm_spinner_sun:
                monthIndex = i;
                if (i != 0)
                    selectedMonth = selectedData;
                break;
            case R.id.yy_spinner_sun:
                yearIndex = i;
                if (i != 0)
                    selectedYear = Integer.parseInt(selectedData);
                break;

        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }

    /**
     * Dismisses the progress dialog before the activity leaves the foreground, so it is not left
     * showing behind another screen.
     */
    @Override
    public void onPause() {
        dismissProgressDialog();
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the tag that matches the message onEvent checks, then registers once, since
        // isRegistered prevents a second registration on later resumes.
        AppUtils.lastMessage="Sun_Sign";
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }
}
