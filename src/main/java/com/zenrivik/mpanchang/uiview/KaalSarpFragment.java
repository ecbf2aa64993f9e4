/*
 * Collects a person's name, birth date and time, gender, city and optional email, validates them,
 * and sends them through ApiService as the GetKaalSarpDoshResponse call. The reply arrives in
 * onResult, which may store the entry in the local database and then opens KaalSarpResultActivity.
 * Location values are read from the SunMoonTimes singleton: the city field opens
 * KundliLocationActivity, and onResume shows the singleton's values on return. Form input survives
 * leaving the screen because saveFormToRecord copies it into kundliRecord before navigating and on
 * pause, and populateFields restores it in onResume. The birth date, the date view and the scroll
 * view are static so the nested DatePickerFragment and scrollToTop can reach them, and an EventBus
 * "kaalsarp" event resends the request once the network returns.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.KaalSarpDoshaActivity;
import com.zenrivik.mpanchang.activity.KaalSarpResultActivity;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.listener.JsonCallback;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.common.BasicModel;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TimePicker;
import com.zenrivik.mpanchang.util.TimePickerDialog;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class KaalSarpFragment extends Fragment implements View.OnClickListener, JsonCallback {

    private EditText nameEdit;

    /**
     * Static so the static nested DatePickerFragment can write the chosen date into it;
     * onDestroyView sets it to null only while it still refers to this fragment's view.
     */
    private static TextView birthDateView;

    private TextView birthTimeView;

    private TextView cityView;

    private TextView headingName;
    private ImageView headingImage;

    /**
     * Database key (the encrypted title) of the row being edited. It is static, so all instances
     * share it. saveKundali reloads it from the key_kundali preference unless the from_adapter
     * preference is set.
     */
    public static String kundaliKey = null;

    private RadioGroup genderGroup;

    private EditText emailEdit;

    private Context context;

    private CheckBox saveCheckBox, unknownTimeCheckBox;

    private RelativeLayout netLayout, waitingNetLayout;

    private Button retryNetButton;

    private ProgressDialog progressDialog;

    /**
     * Birth date parts shared with DatePickerFragment. birthMonth is 0-based as in Calendar, so 0
     * is January, and both the shown text and the request add 1.
     */
    private static int birthDay;
    private static int birthMonth;
    private static int birthYear;

    /**
     * Last picked birth time. These fields keep their values while the unknown-time box is
     * checked, so unchecking can show the time again, but the request sends zeros while
     * unknownTime is true.
     */
    private int birthHour, birthMinute, birthSecond;

    /**
     * Shared BasicModel instance, filled in submitKaalSarpRequest and handed to the result screen
     * in onResult.
     */
    BasicModel basicModel;

    private LinearLayout advanceShowLayout, advancePlusLayout;
    private TextView advanceToggleText;

    /**
     * Static so scrollToTop can reach it without an instance; it becomes null after onDestroyView.
     */
    static ScrollView scrollView;
    /**
     * True while the unknown-time box is checked; only that box's listener sets it.
     */
    private boolean unknownTime;
    private Calendar calendar;

    private Preferences prefs;

    /**
     * Snapshot of the form kept across pauses. Its CityDetails fields hold form values: cityName
     * holds the name, stateName the date text, countryName the time text, and the timezone,
     * latitude, longitude, region, display and short name fields hold SunMoonTimes values.
     * setKundliRecord can supply it from outside.
     */
    CityDetails kundliRecord;

    /**
     * Host activity, set in onAttach; the cast there throws ClassCastException for any other host.
     */
    KaalSarpDoshaActivity activity;

    /**
     * Appends a red asterisk through HTML to mark a required field; the label text is passed into
     * the HTML as is.
     */
    private void setLabelWithStar(TextView textView, String label) {
        textView.setText(Html.fromHtml(label + "<font color='red'> *</font>"));
    }

    /**
     * Registered in onResume and unregistered only in onDestroy, so events still reach a paused
     * fragment.
     */
    EventBus eventBus = EventBus.getDefault();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_kaal_sarp, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (KaalSarpDoshaActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs needs context; onAttach runs before onCreate, so context is already set here.
        prefs = Preferences.getInstance(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The offline layouts, retry button and scroll view found here are passed to ApiService
        // with each request and are switched by validateAndSubmit and onEvent.
        netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        scrollView = (ScrollView) view.findViewById(R.id.main_layout1);
        waitingNetLayout = (RelativeLayout) view.findViewById(R.id.waiting_net);
        retryNetButton = (Button) view.findViewById(R.id.retry_net);

        saveCheckBox = (CheckBox) view.findViewById(R.id.save_chek_box);

        genderGroup = (RadioGroup) view.findViewById(R.id.group_radio_btn);

        emailEdit = (EditText) view.findViewById(R.id.et_email);
        advanceShowLayout = (LinearLayout) view.findViewById(R.id.kadvance_show);
        advancePlusLayout = (LinearLayout) view.findViewById(R.id.kadvance_plus);

        advanceToggleText = (TextView) view.findViewById(R.id.tv_skplusminus);

        TextView kNamelablTextView = (TextView) view.findViewById(R.id.kudali_name_txt);
        TextView kDoblableTextView = (TextView) view.findViewById(R.id.kundali_dob_txt);
        TextView kCityLableTextView = (TextView) view.findViewById(R.id.kundali_city_txt);
        TextView kemailLabelTextView = (TextView) view.findViewById(R.id.kundali_email_txt);

        headingName = (TextView) view.findViewById(R.id.ks_heading_name_tv);
        headingImage = (ImageView) view.findViewById(R.id.ks_img_heading);

        nameEdit = (EditText) view.findViewById(R.id.ed_kname);
        birthDateView = (TextView) view.findViewById(R.id.tv_kdob);
        birthTimeView = (TextView) view.findViewById(R.id.tv_kdobtime);
        cityView = (TextView) view.findViewById(R.id.tv_city_search);
        Button submitButton = (Button) view.findViewById(R.id.submit_btn);
        cityView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        advanceShowLayout.setOnClickListener(this);
        birthDateView.setOnClickListener(this);
        birthTimeView.setOnClickListener(this);
        advancePlusLayout.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        setLabelWithStar(kNamelablTextView, getString(R.string.IDS_Menu_Boy_Details_1));

        setLabelWithStar(kCityLableTextView, getString(R.string.IDS_Menu_City));
        setLabelWithStar(kDoblableTextView, getString(R.string.IDS_enter_date_time));
        kemailLabelTextView.setText(getString(R.string.IDS_Menu_Astr_Details_10));

        // The toggle label reads [ + ... ] while the advanced section is hidden and [ - ... ]
        // while it is shown; onClick flips label and section together.
        advanceToggleText.setText("[ + " + getActivity().getString(R.string.IDS_Menu_Astr_Details_7) + " ]");

        // Each spinner holds a single fixed entry.
        String[] ayan = {getString(R.string.IDS_N_C_Lahiri)};
        String[] chart = {getString(R.string.IDS_north_indian)};
        Spinner spinnerAyan = (Spinner) view.findViewById(R.id.sp_ayan);
        Spinner spinnerChart = (Spinner) view.findViewById(R.id.sp_chart);
        ArrayAdapter ayanAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row, ayan);
        ArrayAdapter chartAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row, chart);
        spinnerAyan.setAdapter(ayanAdapter);
        spinnerChart.setAdapter(chartAdapter);

        // Sizes the header from the screen width screen[0]: a square icon of 18 percent, and a
        // name box 76 percent wide and 9 percent high. On a 1080-pixel width, integer math gives a
        // 194-pixel icon and an 820 by 97 name box.
        int[] screen = AppUtils.getScreenSize(context);
        RelativeLayout.LayoutParams imageparam = new RelativeLayout.LayoutParams((screen[0] * 18 / 100),
                (screen[0] * 18 / 100));

        headingImage.setPadding(25, 25, 25, 25);
        headingImage.setLayoutParams(imageparam);

        RelativeLayout.LayoutParams nameparam = new RelativeLayout.LayoutParams((screen[0] * 76 / 100), (screen[0] * 9 / 100));
        nameparam.addRule(RelativeLayout.CENTER_VERTICAL);
        nameparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headingName.setLayoutParams(nameparam);

        // The underline span covers the whole heading, from index 0 to its length.
        SpannableString spanString = new SpannableString(context.getString(R.string.IDS_Menu_newhome_2));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

        headingName.setTypeface(null, Typeface.BOLD);
        headingName.setPadding(5, 5, 5, 5);
        headingName.setText(spanString);
        emailEdit.setOnClickListener(this);
        // Touching the email field forces it focusable and focused, and hides the keyboard if the
        // input method is not accepting text at that moment. Returning false lets the normal touch
        // handling, and so the click listener, still run.
        emailEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                emailEdit.setCursorVisible(true);
                emailEdit.setFocusable(true);
                emailEdit.setFocusableInTouchMode(true);
                emailEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        // Records the gender as KaalSarpDoshaActivity.currentTab: 0 for the male button and 1 for
        // any other. saveKundaliIfChecked appends this number as the last field of the stored
        // value.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                KaalSarpDoshaActivity.currentTab = checkedId == R.id.male_radio ? 0 : 1;
            }
        });
        // Delayed by 50 ms so the scroll happens after layout. The null check covers a view
        // destroyed in the meantime, because scrollView is static.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        }, 50L);
        InputFilter filter;
        // The email field gets a 50-character limit plus the character filter below; both run on
        // every edit.
        InputFilter[] filter_name = {new InputFilter.LengthFilter(50),
                filter = new InputFilter() {
                    // Rejects input containing symbol or surrogate (emoji) characters
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty source means a deletion, which always passes.
                        if (source.equals("")) {
                            return source;
                        }
                        // Fast path: text made only of ASCII letters and spaces is accepted
                        // unchanged.
                        if (source.toString().matches("[a-zA-Z ]+")) {
                            return source;
                        }
                        // Otherwise a single surrogate or other-symbol char drops the whole
                        // inserted chunk by returning an empty string. '@' and '.' are
                        // punctuation, not symbols, so addresses pass. Example: pasting "ab"
                        // followed by an emoji inserts nothing at all.
                        for (int i = start; i < end; i++) {
                            int type = Character.getType(source.charAt(i));
                            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                                return source = "";
                            }
                        }
                        return source;
                    }
                }};
        emailEdit.setFilters(filter_name);

        // Prefills the email stored under the EMAIL preference when one exists.
        String EMAIL = prefs.getString("EMAIL");
        if (prefs != null && EMAIL != null) {
            emailEdit.setText("" + EMAIL);
        }

        // Defaults the form to the current date and time. birthMonth stays 0-based and is shown
        // plus one, so day 5 with month index 2 shows as 05-03-.
        calendar = Calendar.getInstance();
        birthHour = calendar.get(Calendar.HOUR_OF_DAY);
        birthMinute = calendar.get(Calendar.MINUTE);
        birthSecond = calendar.get(Calendar.SECOND);
        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        birthDateView.setText(AppUtils.padZero(birthDay) + "-" + AppUtils.padZero(birthMonth + 1) + "-" + birthYear);
        birthTimeView.setText(AppUtils.padZero(birthHour) + ":" + AppUtils.padZero(birthMinute) + ":" + AppUtils.padZero(birthSecond));

        unknownTimeCheckBox = (CheckBox) view.findViewById(R.id.dont_know_chbox);
        // Checking the box disables and greys the time field and shows zeros, but leaves
        // birthHour, birthMinute and birthSecond untouched.
        unknownTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    birthTimeView.setEnabled(false);
                    birthTimeView.setText("00:00:00");
                    unknownTime = true;
                    birthTimeView.setBackground(getResources().getDrawable(R.drawable.field_unselected));
                } else {
                    birthTimeView.setBackground(getResources().getDrawable(R.drawable.all_bg));
                    birthTimeView.setEnabled(true);
                    // This shows the kept birthHour, birthMinute and birthSecond again, so a time
                    // picked before checking the box is restored.
                    birthTimeView.setText(AppUtils.padZero(birthHour) + ":" + AppUtils.padZero(birthMinute) + ":" + AppUtils.padZero(birthSecond));
                    unknownTime = false;
                }
            }
        });
        nameEdit.setCursorVisible(true);
    }

    /**
     * A null record is ignored, so an existing snapshot is never cleared here.
     */
    public void setKundliRecord(CityDetails record) {
        if (record != null) {
            this.kundliRecord = record;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Saves the form into kundliRecord before opening the location screen, so
            // populateFields can restore it when onResume runs on return. Navigator mode 2 and
            // location tab 0 are set for that screen first.
            case R.id.tv_city_search:
                nameEdit.setCursorVisible(false);
                AppNavigator.getInstance().setMode(2);
                KundliLocationActivity.selectedTab = 0;
                saveFormToRecord();
                startActivity(new Intent(getActivity(), KundliLocationActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            // The time and date cases hide the keyboard and the name cursor before opening their
            // dialogs.
            case R.id.tv_kdobtime:
                nameEdit.setCursorVisible(false);
                AppUtils.hideKeyboard(getActivity());
                showTimePicker();
                break;
            case R.id.tv_kdob:
                nameEdit.setCursorVisible(false);
                AppUtils.hideKeyboard(getActivity());
                showDatePicker();
                break;
            // Toggles the advanced section and its label together.
            case R.id.kadvance_plus:
                if (advanceShowLayout.getVisibility() == View.GONE) {
                    advanceShowLayout.setVisibility(View.VISIBLE);
                    advanceToggleText.setText("[ - " + getActivity().getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                } else {
                    advanceShowLayout.setVisibility(View.GONE);
                    advanceToggleText.setText("[ + " + getActivity().getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                }
                break;
            case R.id.submit_btn:
                validateAndSubmit();
                break;

            case R.id.et_email:
                nameEdit.setCursorVisible(false);
                emailEdit.setCursorVisible(true);
                break;
            // Shows the name cursor only when the field already has text; the other click cases
            // hide it.
            case R.id.ed_kname:
                if (!nameEdit.getText().toString().equals("")) {
                    nameEdit.setCursorVisible(true);
                }
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing a Snackbar on the offending
     * view: name present, name valid, date present, city present, then email empty or valid, so
     * email is optional. On success the form is copied into kundliRecord. With network the request
     * goes out; without it the scroll view is hidden and the offline layouts shown, and onEvent
     * resends later.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            Snackbar.make(nameEdit, getString(R.string.IDS_Menu_Kundali_2), Snackbar.LENGTH_SHORT).show();
        } else if (!AppUtils.isValidName(nameEdit.getText().toString())) {
            Snackbar.make(nameEdit, getString(R.string.IDS_Menu_Kundali_3), Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(birthDateView.getText().toString())) {
            Snackbar.make(birthDateView, getString(R.string.IDS_choose_birth_date), Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cityView.getText().toString())) {
            cityView.setCursorVisible(true);
            Snackbar.make(cityView, getString(R.string.IDS_choose_birth_city), Snackbar.LENGTH_SHORT).show();

        } else if (!(emailEdit.getText().toString().trim().length() == 0 || AppUtils.isValidEmail(emailEdit.getText().toString().trim()))) {
            Snackbar.make(emailEdit, getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT).show();
        } else {
            saveFormToRecord();
            if (AppUtils.isNetworkAvailable((Context) getActivity())) {
                submitKaalSarpRequest();
            } else {
                netLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                waitingNetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the progress dialog, builds the JSON body and fills the shared BasicModel, then sends
     * the call through ApiService with this fragment as its JsonCallback; onResult handles the
     * reply for this method name.
     */
    private void submitKaalSarpRequest() {
        showProgress();
        JSONObject object = null;
        try {
            object = new JSONObject();
            basicModel = BasicModel.getInstance();

            // Fields are added only once a location is set; without one, an empty JSONObject is
            // still sent below.
            if (SunMoonTimes.getInstance().getSunrise() != null) {
                SunMoonTimes times = SunMoonTimes.getInstance();
                String name = AppUtils.formatName(nameEdit.getText().toString());
                object.put("Name", name);
                object.put("Year", birthYear);
                // Month is sent 1-based; birthMonth holds the 0-based Calendar value.
                object.put("Month", birthMonth + 1);
                object.put("Day", birthDay);
                // An unknown time sends and stores zeros, while the picked time stays kept in the
                // fields.
                if (unknownTime) {
                    object.put("Hour", 0);
                    object.put("Minute", 0);
                    object.put("Second", 0);
                    basicModel.setHour(0);
                    basicModel.setMinute(0);
                    basicModel.setSecond(0);
                } else {
                    object.put("Hour", birthHour);
                    object.put("Minute", birthMinute);
                    object.put("Second", birthSecond);
                    basicModel.setHour(birthHour);
                    basicModel.setMinute(birthMinute);
                    basicModel.setSecond(birthSecond);
                }

                SunMoonTimes masters = SunMoonTimes.getInstance();
                // Location values are taken from SunMoonTimes as they stand: getSunset() goes out
                // as GeoId, next to latitude and longitude.
                object.put("GeoId", times.getSunset());
                object.put("Latitude", times.getLatitude());
                object.put("Longitude", times.getLongitude());
                String email = "";
                object.put("Email", email);
                basicModel.setTitle(name);
                // parseInt throws on a non-numeric getSunset() value. The catch below then skips
                // the remaining BasicModel setters, but the JSON already holds every field by this
                // point, so the request still goes out complete.
                basicModel.setWeekday(Integer.parseInt(masters.getSunset()));
                basicModel.setYear(birthYear);
                basicModel.setMonth(birthMonth+1);
                basicModel.setDay(birthDay);
                basicModel.setLatitude(masters.getLatitude());
                basicModel.setLongitude(masters.getLongitude());
                basicModel.setSubtitle(masters.getSunrise());
                basicModel.setDateText(masters.getMoonrise());
                basicModel.setTimeText(masters.getMoonset());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Runs even after an exception above, sending whatever fields were added by then.
        new ApiService(this).sendRequest(1, "GetKaalSarpDoshResponse",
                object, getActivity(), netLayout, waitingNetLayout, retryNetButton, scrollView);
    }

    /**
     * Static nested so the fragment manager can recreate it; it therefore reaches the form only
     * through the static birth fields and birthDateView.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year = 0, month = 0, day = 0;
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT,
                    this, year, month, day);
            // The lower bound is day 1 of month 0 in year 1900, at the current time of day. The
            // upper bound is now, so future dates cannot be picked.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1900);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            Calendar calendarfo = Calendar.getInstance();
            datePickerDialog.getDatePicker().setMaxDate(calendarfo.getTimeInMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                datePickerDialog.getDatePicker().setCalendarViewShown(false);
            }

            datePickerDialog.getDatePicker().setVerticalScrollBarEnabled(true);
            // Opens on the stored birth date rather than today.
            datePickerDialog.updateDate(birthYear, birthMonth, birthDay);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            birthDay = dayOfMonth;
            birthMonth = month;
            birthYear = year;

            String day = ((dayOfMonth < 10) ? "0" : "") + dayOfMonth;
            String months = ((month + 1 < 10) ? "0" : "") + (month + 1);
            if (birthDateView != null) {
                birthDateView.setText(day + "-" + months + "-" + year);
            }
        }
    }

    private void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), getActivity().getString(R.string.IDS_Date_picker));
    }

    /**
     * Opens the time dialog on the last picked time; the listener stores the new hours, minutes
     * and seconds and rewrites the field.
     */
    private void showTimePicker() {
        new TimePickerDialog(getActivity(), 3, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int j, int second) {
                birthHour = i;
                birthMinute = j;
                birthSecond = second;
                birthTimeView.setText(AppUtils.padZero(birthHour) + ":" + AppUtils.padZero(birthMinute) + ":" + AppUtils.padZero(birthSecond));
            }
        }, birthHour, birthMinute, birthSecond, true) {
        }.show();
    }

    /**
     * Runs only when the save box is checked. The title is name/date/time/getSunset() passed
     * through AppUtils.encrypt and serves as the row key. The value joins ten slash-separated
     * fields: name, date, time or 00:00:00, getSunset(), latitude, longitude, getSunrise(),
     * getMoonrise(), getMoonset() and the gender number, so a male entry ends in /0. Any exception
     * skips the save, and onResult still opens the result screen.
     */
    private void saveKundaliIfChecked() {
        if (saveCheckBox.isChecked()) {

            try {
                StringBuffer buffer = new StringBuffer();
                StringBuffer kundaliValue = new StringBuffer();
                buffer.append(nameEdit.getText().toString().trim() + "/");
                buffer.append(birthDateView.getText().toString().trim() + "/");
                buffer.append(birthTimeView.getText().toString().trim() + "/");
                SunMoonTimes times = SunMoonTimes.getInstance();
                buffer.append(times.getSunset().trim());

                kundaliValue.append(nameEdit.getText().toString().trim() + "/");
                kundaliValue.append(birthDateView.getText().toString().trim() + "/");
                if (unknownTime) {
                    kundaliValue.append("00:00:00/");
                } else {
                    kundaliValue.append(birthTimeView.getText().toString().trim() + "/");
                }
                kundaliValue.append(times.getSunset().trim() + "/");
                kundaliValue.append(times.getLatitude() + "/");
                kundaliValue.append(times.getLongitude() + "/");
                kundaliValue.append(times.getSunrise() + "/");
                kundaliValue.append(times.getMoonrise() + "/");
                kundaliValue.append(times.getMoonset() + "/");
                kundaliValue.append(KaalSarpDoshaActivity.currentTab);

                String encryptedTitle = AppUtils.encrypt(buffer.toString());

                saveKundali(encryptedTitle, kundaliValue.toString());


            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void saveKundali(final String title, final String value) {
        // With the edit_db_record preference set, the row for kundaliKey is updated if it exists,
        // else a new row is inserted; without it a new row is always inserted. After each insert
        // the new title is stored as key_kundali, so a later edit can find that row. kundaliKey is
        // read from key_kundali unless from_adapter is set, in which case the current static value
        // is kept.
        if (prefs.getBoolean("edit_db_record")) {
            if (!prefs.getBoolean("from_adapter")) {
                kundaliKey = prefs.getString("key_kundali");
            }
            if (KaalSarpDoshaActivity.helper.hasRow(kundaliKey, "kundali", "kundalitype")) {
                updateKundali(title, kundaliKey, value);
            } else {
                insertKundali(title, value);
                prefs.putString("key_kundali", title);
            }
        } else {
            insertKundali(title, value);
            prefs.putString("key_kundali", title);
        }
    }

    /**
     * Runs the update on an AsyncTask worker thread, passing the new title, the existing key and
     * the value. The result string "present", when updateRow returns a positive count, or null
     * otherwise, reaches publishResult on the main thread.
     */
    private void updateKundali(final String title, final String kundaliTypeKey, final String value) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return runUpdate((String[]) objects);
            }

            protected String runUpdate(String... strings) {
                String result = null;
                try {
                    // Creates the database helper on the worker thread when the activity has none
                    // yet.
                    if (activity.helper == null) {
                        activity.helper = new AstrologyDatabase(context);
                    }
                    int value3 = activity.helper.updateRow("kundali", "kundalitype",
                            "kundalidata", title, kundaliTypeKey, value);
                    kundliRecord.setCityId(0);
                    if (value3 > 0) {
                        result = "present";
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                publishResult((String) o);
            }

            protected void publishResult(String result) {

            }
        }.execute(new String[0]);
    }

    /**
     * Same pattern as updateKundali. The second parameter receives the slash-joined value from
     * saveKundali, and the result is "inserted" when insertIfNotExists returns a positive number.
     */
    private void insertKundali(final String title, final String kundaliTypeKey) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return runInsert((String[]) objects);
            }

            protected String runInsert(String... strings) {
                String result = null;
                try {
                    if (activity.helper == null) {
                        activity.helper = new AstrologyDatabase(context);
                    }
                    int value = activity.helper.insertIfNotExists("kundali", "kundalitype",
                            "kundalidata", title, kundaliTypeKey);
                    kundliRecord.setCityId(0);
                    if (value > 0) {
                        result = "inserted";
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                publishResult((String) o);
            }

            protected void publishResult(String result) {

            }
        }.execute(new String[0]);
    }

    @Override
    public void onResult(JSONObject jobj, String methodName) {
        hideProgress();
        if (methodName.equalsIgnoreCase("GetKaalSarpDoshResponse")) {
            saveKundaliIfChecked();
            startActivity(new Intent(getActivity(), KaalSarpResultActivity.class)
                    .putExtra("resp", jobj.toString())
                    .putExtra("basicmodel", basicModel));
        }
    }

    /**
     * Reuses one dialog, which the user cannot cancel. It is shown only while the host activity is
     * not finishing. Errors are printed and ignored.
     */
    public void showProgress() {
        try {
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));

            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Cancels the dialog if one was created; any exception is swallowed, so hiding never fails the
     * caller.
     */
    public void hideProgress() {
        try {
            if (null != progressDialog) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the snapshot on first use and always copies the name, date text and time text into
     * it. Location fields are copied only when getSunrise() is not null, so a missing location
     * keeps whatever location the record already held.
     */
    public void saveFormToRecord() {
        SunMoonTimes times = SunMoonTimes.getInstance();
        if (kundliRecord == null) {
            kundliRecord = new CityDetails();
            kundliRecord.setCityName(nameEdit.getText().toString());
            kundliRecord.setStateName(birthDateView.getText().toString());
            kundliRecord.setCountryName(birthTimeView.getText().toString());
            if (times.getSunrise() == null) {
                return;
            }
        } else {
            kundliRecord.setCityName(nameEdit.getText().toString());
            kundliRecord.setStateName(birthDateView.getText().toString());
            kundliRecord.setCountryName(birthTimeView.getText().toString());
            if (times.getSunrise() == null) {
                return;
            }
        }
        kundliRecord.setTimezoneName(times.getSunset());
        kundliRecord.setLatitude(times.getLatitude());
        kundliRecord.setLongitude(times.getLongitude());
        kundliRecord.setRegion(times.getSunrise());
        kundliRecord.setDisplayName(times.getMoonrise());
        kundliRecord.setShortName(times.getMoonset());
    }

    /**
     * Static entry point that scrolls the current form to the top after 50 ms; it does nothing
     * when no view exists.
     */
    public static void scrollToTop() {
        if (scrollView == null) {
            return;
        }
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        }, 50L);
    }

    /**
     * EventBus delivers String events here. Only "kaalsarp", while the offline layout is visible
     * and the network is back, restores the form and resends with the current fields; validation
     * does not run again.
     */
    @Subscribe
    public void onEvent(String msg) {
        if (msg.equalsIgnoreCase("kaalsarp")) {
            if (scrollView != null && netLayout.getVisibility() == View.VISIBLE && AppUtils.isNetworkAvailable(context)) {
                scrollView.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);
                submitKaalSarpRequest();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.prepareActivity(getActivity());
        // The same "kaalsarp" string that onEvent listens for.
        AppUtils.lastMessage = "kaalsarp";
        // Registers only once; onResume runs on every return, and EventBus throws when an object
        // registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // On return from the location screen, shows getSunrise() as the city text and copies the
        // location values into the snapshot before populateFields restores the rest.
        if (SunMoonTimes.getInstance().getSunrise() != null) {
            SunMoonTimes times = SunMoonTimes.getInstance();
            cityView.setText(SunMoonTimes.getInstance().getSunrise());
            if (kundliRecord != null) {
                kundliRecord.setTimezoneName(times.getSunset());
                kundliRecord.setLatitude(Double.valueOf(times.getLatitude()));
                kundliRecord.setLongitude(Double.valueOf(times.getLongitude()));
                kundliRecord.setRegion(times.getSunrise());
                kundliRecord.setDisplayName(times.getMoonrise());
                kundliRecord.setShortName(times.getMoonset());

                StringBuffer buffer = new StringBuffer();
                buffer.append(kundliRecord.getCityName().trim() + "/");
                buffer.append(kundliRecord.getStateName().trim() + "/");
                buffer.append(kundliRecord.getCountryName().trim() + "/");
                buffer.append(kundliRecord.getTimezoneName().trim());

            }
        }
        // Runs after the location update, so the restored record already carries the new location.
        populateFields();

        String EMAIL = prefs.getString("EMAIL");
        if (prefs != null && EMAIL != null) {
            // A typed email that differs from the stored one is kept; otherwise the stored one is
            // written back.
            if (!EMAIL.toString().equalsIgnoreCase(emailEdit.getText().toString().trim())) {
                emailEdit.setText("" + emailEdit.getText().toString());
            } else {
                emailEdit.setText("" + EMAIL);
            }
        }
    }

    /**
     * With no snapshot only the city hint is set. Otherwise the fields are restored from the
     * record and the date and time texts are parsed back into the birth fields; text not shaped as
     * dd-MM-yyyy or HH:mm:ss makes parseInt throw, and nothing here catches it.
     */
    private void populateFields() {
        if (kundliRecord == null) {
            cityView.setHint(getString(R.string.IDS_Menu_Boy_Detail_7));
        } else {
            cityView.setText(kundliRecord.getRegion());
            nameEdit.setText(kundliRecord.getCityName());
            birthDateView.setText(kundliRecord.getStateName());
            birthTimeView.setText(kundliRecord.getCountryName());
            // A real birth time of exactly 00:00:00 also checks the unknown-time box.
            if (kundliRecord.getCountryName().equalsIgnoreCase("00:00:00")) {
                unknownTimeCheckBox.setChecked(true);
            } else {
                unknownTimeCheckBox.setChecked(false);
            }

            // Example: date text 05-03- followed by the year splits into 5, 3 and the year, giving
            // birthDay 5 and birthMonth 2.
            String[] datesplit = kundliRecord.getStateName().split("-");
            birthDay = Integer.parseInt(datesplit[0]);
            birthMonth = (Integer.parseInt(datesplit[1])) - 1;
            birthYear = Integer.parseInt(datesplit[2]);

            // setChecked above runs the unknown-time checkbox listener whenever the state changes,
            // and that listener sets unknownTime. The checkbox therefore has to be set before this
            // test. Unchecking the box rewrites the time text from the birth fields held before
            // this parse.
            if (unknownTime) {
                birthHour = 0;
                birthMinute = 0;
                birthSecond = 0;
            } else {
                // Example: 14:30:05 gives hour 14, minute 30 and second 5.
                String[] timesplit = kundliRecord.getCountryName().split(":");
                birthHour = Integer.parseInt(timesplit[0]);
                birthMinute = Integer.parseInt(timesplit[1]);
                birthSecond = Integer.parseInt(timesplit[2]);
            }
        }
        // When SunMoonTimes reports offset 2, values from AstroCacheUtil replace whatever the
        // record restored. The city shows only the first space-separated word of the place, and
        // the unknown-time box keeps its state.
        if (SunMoonTimes.getInstance().getOffset() == 2) {
            AstroCacheUtil cacheUtil = AstroCacheUtil.getInstance();
            if (cacheUtil != null) {
                String[] name = cacheUtil.getPlace().toString().split(" ");
                cityView.setText(name[0]);
                nameEdit.setText(cacheUtil.getName());
                String birthDateObj = cacheUtil.getBirthDate();
                birthDateView.setText(birthDateObj);
                String birthdateobj = cacheUtil.getBirthTime();
                birthTimeView.setText(birthdateobj);
                String[] datesplit = birthDateObj.split("-");
                birthDay = Integer.parseInt(datesplit[0]);
                birthMonth = (Integer.parseInt(datesplit[1])) - 1;
                birthYear = Integer.parseInt(datesplit[2]);
                String[] timesplit = birthdateobj.split(":");
                birthHour = Integer.parseInt(timesplit[0]);
                birthMinute = Integer.parseInt(timesplit[1]);
                birthSecond = Integer.parseInt(timesplit[2]);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, so the snapshot is current when onResume restores it.
        saveFormToRecord();
    }

    @Override
    public void onDestroyView() {
        // Clears the static views only while they still belong to this fragment's view tree, so
        // views of a newer instance are left in place.
        View root = getView();
        if (root != null && birthDateView == root.findViewById(R.id.tv_kdob)) {
            birthDateView = null;
        }
        if (root != null && scrollView == root.findViewById(R.id.main_layout1)) {
            scrollView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onResume, but runs only once the fragment is destroyed.
        eventBus.unregister(this);
    }
}
