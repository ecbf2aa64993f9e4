/*
 * Collects birth details (name, date, time, city, optional email, gender) for a single horoscope,
 * validates them and posts them to the remote GetKundliInfo service. The form is restored from and
 * written back to a CityDetails model, with location values read from the SunMoonTimes singleton.
 * The date and time pickers write into shared day/month/year and hour/minute/second fields.
 * requestKundli sends those fields. On success the response is parsed into KundliSession and
 * AstroCacheUtil, optionally stored in the local database, and VargaActivity is opened. Network
 * failures swap the form for an error layout that can retry the request.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.activity.SingleKundliActivity;
import com.zenrivik.mpanchang.activity.VargaActivity;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.TimeWindow;
import com.zenrivik.mpanchang.model.panchang.NumberTables;
import com.zenrivik.mpanchang.model.panchang.PanchangState;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TimePicker;
import com.zenrivik.mpanchang.util.TimePickerDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KundliFragment extends Fragment implements View.OnClickListener {
    /**
     * Static so that the static scrollToTop can reach it. It holds the scroll view of the most
     * recently created fragment view, and is null until onViewCreated runs.
     */
    static ScrollView mainScrollView;
    EventBus eventBus = EventBus.getDefault();


    TextView cityText;
    EditText nameEdit;
    TextView nameLabel;
    TextView dobLabel;
    TextView cityLabel;
    Button showKundliButton;
    TextView timeText;
    /**
     * Static so that the nested static DatePickerFragment can write the chosen date into it.
     */
    private static TextView dobText;
    EditText emailEdit;
    TextView emailLabel;
    TextView headingText;

    TextView advanceToggleText;
    TextView advanceToggleLabel;

    Spinner ayanSpinner;
    Spinner chartSpinner;
    Context context;

    LinearLayout advanceShowLayout;

    LinearLayout advancePlusLayout;
    LinearLayout dobLayout;


    /**
     * Birth time as last picked or parsed. When timeUnknown is set, requestKundli sends zeros in
     * place of these values.
     */
    private int hour;
    private int minute;
    private int second;
    /**
     * Static so that DatePickerFragment can both read them as the dialog's starting date and write
     * them back. Month is 0-based, as in Calendar.
     */
    static int day;
    static int month;
    static int year;

    Calendar calendar;
    String[] ayanNames;
    String[] chartNames;
    TextView ayanLabel;
    TextView chartLabel;
    RelativeLayout ayanLayout, chartLayout, headingLayout, headingNameLayout, waitingNetLayout, netErrorLayout;
    SingleKundliActivity kundliActivity;
    CityDetails kundliModel;
    Preferences prefs;
    CheckBox saveCheckBox;
    RadioGroup genderGroup;
    private int screenHeight;
    private int screenWidth;
    DisplayMetrics metrics;
    Button retryButton;
    /**
     * Counts TimeoutErrors in a row for the current submission. A successful response and the
     * third timeout both reset it to 0.
     */
    private int timeoutCount;
    /**
     * Set by the radio group: 0 when the male button is checked, 1 for any other check. It is
     * appended as the last field of the saved record.
     */
    int gender;
    ImageView headingImage;
    Astromux app;
    ArrayList<Object> cachedItems;
    ArrayList<Object> cachedItems2;
    ProgressDialog waitDialog;
    /**
     * Kept as a field so that the success and error listeners can log the same body that was
     * posted.
     */
    JSONObject requestBody = null;
    /**
     * Id of the database record being edited, chosen in saveKundli from preferences.
     */
    public static String savedUserId;
    /**
     * One queue shared by all instances and created lazily from the application context, so that
     * it does not keep an activity alive.
     */
    private static RequestQueue requestQueue;

    /**
     * True while the "don't know" box is checked. The time is then sent and stored as 00:00:00
     * whatever the picker last held.
     */
    boolean timeUnknown;
    CheckBox dontKnowCheckBox;

    // mechanism to set required fields labels turned to RED
    private void setRequiredLabel(TextView label, String title) {
        // Html.fromHtml renders the font tag, so the label shows its title followed by a red
        // asterisk.
        label.setText(Html.fromHtml(title + "<font color='red'> *</font>"));
    }

    ProgressDialog progressDialog;

    /**
     * Chooses between updating an existing record and inserting a new one. Only when the
     * key_kundali preference exists and edit_db_record is set does it look for a record to edit.
     * The record id comes from key_kundali unless from_adapter is set, and user_id_noti overrides
     * it when from_noti is set.
     */
    private void saveKundli(String key, String data) {
        if (prefs.getString("key_kundali") != null && prefs.getBoolean("edit_db_record")) {
            if (!prefs.getBoolean("from_adapter")) {
                savedUserId = prefs.getString("key_kundali");
            }
            // The from_noti flag is cleared once it has been read, so a later save is not treated
            // as coming from a notification.
            boolean fromNotification = prefs.isFlagSet("from_noti");
            if (fromNotification) {
                savedUserId = prefs.getString("user_id_noti");
                prefs.setFlag("from_noti", false);
            }
            // If a row exists for the chosen id, it is updated in place and both edit flags are
            // cleared. The early return skips the insert below.
            boolean hasRow = kundliActivity.adLoader.hasRow(savedUserId, "kundali", "kundalitype");
            if (hasRow) {
                insertKundliIfMissing(key, savedUserId, data);
                prefs.putBoolean("edit_db_record", false);
                prefs.putBoolean("from_adapter", false);
                return;
            }
            // With no row to update, a notification-driven save inserts under the notification's
            // user id instead of the hashed key.
            if (fromNotification) {
                key = savedUserId;
            }
        }
        insertKundli(key, data);
    }

    /**
     * Despite its name, it calls updateRow on the row selected by UserId, giving it the new key
     * and data. The work runs on an AsyncTask worker thread, and the returned "present" is passed
     * to handleResult.
     */
    private void insertKundliIfMissing(String key, String UserId, String data) {
        new AsyncTask<String, Void, String>() {
            protected String runInBackground(String... backgroundData) {
                try {

                    // The database helper is created on first use and then kept on the host
                    // activity for later saves.
                    if (kundliActivity.adLoader == null)
                        kundliActivity.adLoader = new AstrologyDatabase(context);

                    // A positive count means at least one row was changed, which produces
                    // "present". Zero or an exception produces null.
                    int success = kundliActivity.adLoader.updateRow("kundali", "kundalitype", "kundalidata", key, UserId, data);
                    kundliModel.setCityId(0);
                    if (success > 0)
                        return "present";
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            protected void handleResult(String data) {


            }

            // The AsyncTask entry point only delegates, so the database work in runInBackground
            // runs off the main thread.
            @Override
            protected String doInBackground(String... backgroundData) {
                return runInBackground(backgroundData);

            }


            @Override
            protected void onPostExecute(String data) {
                handleResult(data);
            }
        }.execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_kundali_fragment,
                container, false);
    }


    /**
     * Order matters here. context must already be set by onAttach. readScreenMetrics must run
     * before the layout params below use screenWidth. bindViews must run before headingImage and
     * headingText are sized.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(context);
        retryButton = (Button) view.findViewById(R.id.retry_net);
        netErrorLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        mainScrollView = (ScrollView) view.findViewById(R.id.kundli_mainlinearLL);
        waitingNetLayout = (RelativeLayout) view.findViewById(R.id.waiting_net);
        saveCheckBox = (CheckBox) view.findViewById(R.id.save_chek_box);
        genderGroup = (RadioGroup) view.findViewById(R.id.mf_radio_btn);
        LinearLayout radioLayout = (LinearLayout) view.findViewById(R.id.radio_layout);
        prefs = Preferences.getInstance(context);


        // Casting assumes the application class is Astromux, and a ClassCastException is thrown
        // otherwise.
        app = (Astromux) getActivity().getApplicationContext();


        // Each spinner gets a single fixed choice, so the advanced options show the defaults but
        // offer no alternatives.
        ayanNames = new String[1];
        chartNames = new String[1];
        ayanNames[0] = context.getString(R.string.IDS_N_C_Lahiri);

        chartNames[0] = context.getString(R.string.IDS_north_indian);

        waitDialog = new ProgressDialog(context);

        advanceToggleText = (TextView) view.findViewById(R.id.tv_skplusminus);
        emailEdit = (EditText) view.findViewById(R.id.et_email);
        emailEdit.setOnClickListener(this);
        // Touching the email field makes it focusable and focused. If the input method is not
        // currently accepting text, the soft keyboard is asked to hide.
        emailEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailEdit.setCursorVisible(true);
                emailEdit.setFocusable(true);
                emailEdit.setFocusableInTouchMode(true);
                emailEdit.requestFocus();
                InputMethodManager inputmanager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!inputmanager.isAcceptingText()) {
                    inputmanager.hideSoftInputFromWindow(emailEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // touch normally, for example cursor placement and the click listener.
                return false;
            }
        });
        cachedItems = new ArrayList<Object>();
        cachedItems2 = new ArrayList<Object>();
        metrics = new DisplayMetrics();
        readScreenMetrics();

        bindViews(view);

        // Sizes are percentages of screen width in pixels. On a 1080 px wide screen the image is
        // 194×194 (1080*18/100 with integer division), and the heading text is 820×97.
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(screenWidth * 18 / 100, screenWidth * 18 / 100);
        headingImage.setPadding(25, 25, 25, 25);
        headingImage.setLayoutParams(imageViewParams);

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(screenWidth * 76 / 100, screenWidth * 9 / 100);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headingText.setLayoutParams(textViewParams);

        SpannableString content = new SpannableString(context.getString(R.string.IDS_Menu_newhome_2));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        headingText.setTypeface(null, Typeface.BOLD);
        headingText.setPadding(5, 5, 5, 5);
        headingText.setText(content);

        // A previously submitted email is prefilled. validateAndSubmit stores it under the EMAIL
        // key.
        String cachedEmail = prefs.getString("EMAIL");
        if (prefs != null && cachedEmail != null) {
            emailEdit.setText("" + cachedEmail);
        }

        Spinner sp_ayan = (Spinner) view.findViewById(R.id.sp_ayan);
        Spinner sp_chart = (Spinner) view.findViewById(R.id.sp_chart);
        ArrayAdapter ayan_sp_adap = new ArrayAdapter(context, R.layout.spinner_row, ayanNames);
        ArrayAdapter chart_sp_adap = new ArrayAdapter(context, R.layout.spinner_row, chartNames);
        sp_ayan.setAdapter(ayan_sp_adap);
        sp_chart.setAdapter(chart_sp_adap);
        AppUtils.sendScreenView(context, "Kundali SCREEN");
        // Gender stays at its default 0 until the user changes the selection.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_radio) {
                    gender = 0;

                } else {
                    gender = 1;
                }
            }
        });

        // The scroll runs 50 ms later through the view's message queue rather than immediately, so
        // that it happens after the current pass of the main thread.
        mainScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.fullScroll(View.FOCUS_UP);
            }
        }, 50);


        nameEdit.setCursorVisible(true);

    }

    public KundliFragment() {
        // Required empty public constructor
    }


    /**
     * A null argument is ignored, so any model already held is kept.
     */
    public void setKundliData(CityDetails model) {
        if (model != null) {
            kundliModel = model;
        }
    }

    /**
     * The dialog is not cancelable, and is only shown while the host activity is not finishing,
     * because showing a dialog on a finishing activity can throw. Any exception is only printed.
     */
    public void showProgress() {
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            String message = context.getString(R.string.please_wait);
            progressDialog.setMessage(message);
            if (!((Activity) context).isFinishing())
                progressDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * cancel dismisses the dialog, and any exception is swallowed, so this can be called from
     * every failure path.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Copies the form into kundliModel, creating it first if needed. The name goes into
     * setCityName, the date text into setStateName and the time text into setCountryName. Location
     * values are copied only when SunMoonTimes has a non-null getSunrise; otherwise the model's
     * existing location is left untouched.
     */
    public void saveFormToModel() {
        SunMoonTimes panchang = SunMoonTimes.getInstance();
        if (kundliModel == null) {
            kundliModel = new CityDetails();
            kundliModel.setCityName(nameEdit.getText().toString());
            kundliModel.setStateName(dobText.getText().toString());
            kundliModel.setCountryName(timeText.getText().toString());
            if (panchang.getSunrise() != null) {
                kundliModel.setTimezoneName(panchang.getSunset());
                kundliModel.setLatitude(panchang.getLatitude());
                kundliModel.setLongitude(panchang.getLongitude());
                kundliModel.setRegion(panchang.getSunrise());
                kundliModel.setDisplayName(panchang.getMoonrise());
                kundliModel.setShortName(panchang.getMoonset());
            }


        } else {
            kundliModel.setCityName(nameEdit.getText().toString());
            kundliModel.setStateName(dobText.getText().toString());
            kundliModel.setCountryName(timeText.getText().toString());
            if (panchang.getSunrise() != null) {
                kundliModel.setTimezoneName(panchang.getSunset());
                kundliModel.setLatitude(panchang.getLatitude());
                kundliModel.setLongitude(panchang.getLongitude());
                kundliModel.setRegion(panchang.getSunrise());
                kundliModel.setDisplayName(panchang.getMoonrise());
                kundliModel.setShortName(panchang.getMoonset());
            }

        }
    }


    /**
     * Returns false for null, for "" and for whitespace-only text such as "   ". validateAndSubmit
     * uses this to reject blank names.
     */
    public boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty() && !str.trim().isEmpty();
    }

    /**
     * Fills metrics from the default display. screenWidth and screenHeight are in physical pixels.
     */
    public void readScreenMetrics() {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

    }

    /**
     * Looks up the form views and sets the date and time to now. It also attaches the email input
     * filters, the click listeners and the required-field labels, and wires the "don't know" box.
     */
    private void bindViews(View view) {
        headingText = (TextView) view.findViewById(R.id.tv_heading_name);
        headingLayout = (RelativeLayout) view.findViewById(R.id.kundli_heading);
        headingNameLayout = (RelativeLayout) view.findViewById(R.id.kundli_heading_name);


        advanceShowLayout = (LinearLayout) view.findViewById(R.id.kadvance_show);
        advancePlusLayout = (LinearLayout) view.findViewById(R.id.kadvance_plus);
        advanceToggleLabel = (TextView) view.findViewById(R.id.tv_skplusminus);
        nameLabel = (TextView) view.findViewById(R.id.kudali_name_txt);
        dobLabel = (TextView) view.findViewById(R.id.kundali_dob_txt);


        cityLabel = (TextView) view.findViewById(R.id.kundali_city_txt);
        emailLabel = (TextView) view.findViewById(R.id.kundali_email_txt);

        ayanLabel = (TextView) view.findViewById(R.id.kundali_aya_txt);
        chartLabel = (TextView) view.findViewById(R.id.kundali_chart_txt);

        ayanLayout = (RelativeLayout) view.findViewById(R.id.kundali_aya_rl);
        chartLayout = (RelativeLayout) view.findViewById(R.id.kundali_chart_rl);

        ayanSpinner = (Spinner) view.findViewById(R.id.sp_ayan);
        chartSpinner = (Spinner) view.findViewById(R.id.sp_chart);
        dobLayout = (LinearLayout) view.findViewById(R.id.kundli_dob_ll);
        advancePlusLayout.setOnClickListener(this);
        headingImage = (ImageView) view.findViewById(R.id.kundli_img_heading);
        nameEdit = (EditText) view.findViewById(R.id.ed_kname);
        dobText = (TextView) view.findViewById(R.id.tv_kdob);
        timeText = (TextView) view.findViewById(R.id.tv_kdobtime);
        cityText = (TextView) view.findViewById(R.id.tv_city_search);
        showKundliButton = (Button) view.findViewById(R.id.btn_show_kundli);

        // defaults to the current date and time
        calendar = Calendar.getInstance();

        // Calendar months are 0-based, which is why the date text adds 1 to month. On 5 March at
        // 9:07:03 it shows "05-03-<year>" and "09:07:03".
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dobText.setText(padTwoDigits(day) + "-"
                + padTwoDigits(month + 1) + "-" + year);
        timeText.setText(padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second));

        // Two filters: at most 50 characters, and a character filter. Input that is only letters
        // and spaces passes at once. Any other chunk, including "@" and ".", passes unless it
        // contains a surrogate or other-symbol character.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(50);
        filterArray[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                if (source.equals("")) { // for backspace
                    return source;
                }
                // Returning the source unchanged keeps the typed text as it is.
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                // rejects input containing surrogate pairs (emoji) or other symbols
                for (int i = start; i < end; i++) {
                    int k = Character.getType(source.charAt(i));
                    if (k == Character.SURROGATE || k == Character.OTHER_SYMBOL) {
                        // An empty replacement drops the whole inserted chunk. A paste of "ab😀" is
                        // therefore rejected entirely, not just its emoji.
                        source = "";
                        break;
                    }
                }

                return source;
            }
        };
        emailEdit.setFilters(filterArray);
        showKundliButton.setOnClickListener(this);
        dobText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        // required fields marked with red
        setRequiredLabel(nameLabel, context.getString(R.string.IDS_Menu_Boy_Details_1));
        setRequiredLabel(cityLabel, context.getString(R.string.IDS_Menu_City));
        setRequiredLabel(dobLabel, context.getString(R.string.IDS_enter_date_time));

        String advance = "[ + "
                + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]";
        advanceToggleText.setText(advance);

        dontKnowCheckBox = (CheckBox) view.findViewById(R.id.dont_know_chbox);
        // Checking clears the time to 00:00:00 and disables the field. Unchecking re-enables it
        // and resets both the text and the time fields to the current clock time, so the previous
        // pick is lost.
        dontKnowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeText.setEnabled(false);
                    timeText.setText("00:00:00");
                    timeUnknown = true;

                    timeText.setBackground(getResources().getDrawable(R.drawable.field_unselected));


                } else {
                    timeText.setBackground(getResources().getDrawable(R.drawable.all_bg));
                    timeText.setEnabled(true);
                    calendar = Calendar.getInstance();
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    second = calendar.get(Calendar.SECOND);
                    timeText.setText(padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second));
                    timeUnknown = false;
                }


            }
        });
    }


    /**
     * A static nested dialog fragment, so it can be recreated by the framework. It reaches the
     * form only through the static day/month/year and dobText fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The dialog opens on today at first, then updateDate below moves it to the date
            // already in the form.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), 3, this, year, month, day);

            // Lower bound is 1 January 1900, at the current time of day, because only year, month
            // and day are changed.
            final Calendar c3 = Calendar.getInstance();
            c3.set(Calendar.YEAR, 1900);
            c3.set(Calendar.MONTH, 0);
            c3.set(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMinDate(c3.getTimeInMillis());

            // The upper bound is the current moment, so a birth date after today cannot be picked.
            final Calendar c2 = Calendar.getInstance();

            datePickerDialog.getDatePicker().setMaxDate(c2.getTimeInMillis());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                datePickerDialog.getDatePicker().setCalendarViewShown(false);

            datePickerDialog.getDatePicker().setVerticalScrollBarEnabled(true);
            // show the date currently selected in the form
            datePickerDialog.updateDate(KundliFragment.year, KundliFragment.month, KundliFragment.day);
            return datePickerDialog;
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {


            // The picker's month is 0-based, like the static field, so it is stored unchanged.
            KundliFragment.day = day;
            KundliFragment.month = month;
            KundliFragment.year = year;

            String dayText = String.valueOf((day < 10 ? "0" + day : day));
            // The pre-increment turns the 0-based month into a display month. Day 5 and month 2
            // give "05-03-<year>".
            String monthText = String.valueOf(++month < 10 ? "0" + month : month);
            dobText.setText(dayText + "-" + monthText + "-" + KundliFragment.year);

        }
    }


    private void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), context.getString(R.string.IDS_Date_picker));
    }

    /**
     * The static panchang caches are cleared before validation, so they are rebuilt for every
     * attempted submission. Checks run in order and stop at the first failure: empty name, blank
     * name, empty date, empty city, then email.
     */
    private void validateAndSubmit() {
        PanchangState.instance = null;
        NumberTables.dayTable = null;
        NumberTables.yearTable = null;
        if (nameEdit.getText().toString().equalsIgnoreCase("")) {
            Snackbar.make(nameEdit, context.getString(R.string.IDS_Menu_Kundali_2), Snackbar.LENGTH_SHORT).show();
        } else if (!isNotEmpty(nameEdit.getText().toString())) {
            Snackbar.make(nameEdit, context.getString(R.string.IDS_Menu_Kundali_3), Snackbar.LENGTH_SHORT).show();
        } else if (dobText.getText().toString().equalsIgnoreCase("")) {
            Snackbar.make(dobText, context.getString(R.string.IDS_choose_birth_date), Snackbar.LENGTH_SHORT).show();

        } else if (cityText.getText().toString().equalsIgnoreCase("")) {
            Snackbar.make(cityText, context.getString(R.string.IDS_choose_birth_city), Snackbar.LENGTH_SHORT).show();

        } else if (emailEdit.getText().toString().trim().length() == 0 || isValidEmail(emailEdit.getText().toString().trim())) {

            // This branch is reached when email is empty or matches the email pattern, so email is
            // optional. The value is stored and the form is copied into the model before any
            // network call.
            prefs.putString("EMAIL", emailEdit.getText().toString());
            saveFormToModel();
            if (AppUtils.isNetworkConnected(context)) {
                requestKundli();
            } else {
                // Offline, the error layout is shown without a retry button. onEvent re-sends the
                // request when connectivity returns.
                hideProgress();
                netErrorLayout.setVisibility(View.VISIBLE);
                mainScrollView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
            }
        } else {
            Snackbar.make(emailEdit, context.getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT).show();
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the advanced section and swaps the label between "[ + …]" and "[ - …]".
            case R.id.kadvance_plus:
                if (advanceShowLayout.getVisibility() == View.GONE) {


                    advanceShowLayout.setVisibility(View.VISIBLE);
                    advanceToggleText.setText("[ - " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");

                } else {

                    advanceShowLayout.setVisibility(View.GONE);
                    advanceToggleText.setText("[ + " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                }
                break;

            case R.id.btn_show_kundli:
                validateAndSubmit();
                break;

            // The form is saved to the model before leaving, so onResume can restore it after the
            // location screen returns.
            case R.id.tv_city_search:
                nameEdit.setCursorVisible(false);
                // Source 2 and tab 0 are set on shared statics before starting the location
                // activity.
                AppNavigator.getInstance().setSource(2);
                KundliLocationActivity.selectedTab = 0;
                saveFormToModel();
                startActivity(new Intent(context, KundliLocationActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.tv_kdob:
                nameEdit.setCursorVisible(false);
                hideKeyboard();
                showDatePicker();
                break;
            case R.id.tv_kdobtime:
                nameEdit.setCursorVisible(false);
                hideKeyboard();
                showTimePicker();
                break;

            // The cursor is shown on click only when the name already has text.
            case R.id.ed_kname:
                if (!nameEdit.getText().toString().equals(""))
                    nameEdit.setCursorVisible(true);
                break;
            case R.id.et_email:
                nameEdit.setCursorVisible(false);
                emailEdit.setCursorVisible(true);
                break;
        }
    }

    /**
     * Opens the seconds-capable picker from this package, starting at the current hour, minute and
     * second fields.
     */
    private void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(
                context, 3, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view,
                                  int hourOfDay, int minute, int seconds) {
                hour = hourOfDay;
                // The qualified name is needed because the listener's minute parameter shadows the
                // field.
                KundliFragment.this.minute = minute;
                second = seconds;
                timeText.setText(padTwoDigits(hourOfDay)
                        + ":" + padTwoDigits(minute)
                        + ":" + padTwoDigits(seconds));
            }
        }, hour, minute, second, true) {
        };

        dialog.show();
    }

    /**
     * Does nothing when no view in the activity has focus, since there is then no window token to
     * hide the keyboard from.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Pads with one leading zero below 10: 7 gives "07", 12 gives "12".
     */
    private String padTwoDigits(int number) {
        return (number >= 10) ? Integer.toString(number)
                : String.format("0%s", Integer.toString(number));
    }

    /**
     * EventBus delivers a String message here while the fragment is registered, between onResume
     * and onStop. Only "sungleKundli" is handled.
     */
    @Subscribe
    public void onEvent(String menuItem) {
        // A retry happens only when the error layout is showing and the device is connected again.
        // The form is restored before the request is re-sent.
        if (menuItem.equalsIgnoreCase("sungleKundli")) {
            if (netErrorLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(context)) {
                    mainScrollView.setVisibility(View.VISIBLE);
                    netErrorLayout.setVisibility(View.GONE);
                    requestKundli();

                }
            }

        }
    }

    /**
     * Restores the form from kundliModel, or shows the city hint when there is none. If
     * SunMoonTimes.getOffset() is 2, the values from AstroCacheUtil then overwrite it.
     */
    private void fillFormFromData() {
        if (kundliModel == null) {
            cityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
        } else {

            cityText.setText(kundliModel.getRegion());
            nameEdit.setText(kundliModel.getCityName());
            dobText.setText(kundliModel.getStateName());
            timeText.setText(kundliModel.getCountryName());
            // setChecked runs the checkbox listener when the state changes. That listener sets
            // timeUnknown, which the branch below reads.
            if (kundliModel.getCountryName().equalsIgnoreCase("00:00:00")) {
                dontKnowCheckBox.setChecked(true);
            } else {
                dontKnowCheckBox.setChecked(false);
            }
            // The date text is expected as dd-MM-yyyy. "05-03-1990" gives day 5, month 2 (0-based)
            // and year 1990. Any other shape throws here.
            String[] dobArray = kundliModel.getStateName().split("-");

            day = Integer.parseInt(dobArray[0]);
            month = Integer.parseInt(dobArray[1]) - 1;
            year = Integer.parseInt(dobArray[2]);
            // With unknown time the fields are zeroed. Otherwise the stored text must be HH:mm:ss,
            // and "10:30:00" gives 10, 30 and 0.
            if (timeUnknown) {
                hour = 0;
                minute = 0;
                second = 0;
            } else {
                String[] timeArray = kundliModel.getCountryName().split(":");


                hour = Integer.parseInt(timeArray[0]);
                minute = Integer.parseInt(timeArray[1]);
                second = Integer.parseInt(timeArray[2]);


            }
        }
        // The cached location was built as "City State,Country" on a successful response.
        // Splitting on spaces keeps only the first token, so "Pune Maharashtra,India" fills the
        // city field with "Pune".
        if (SunMoonTimes.getInstance().getOffset() == 2) {
            AstroCacheUtil cache = AstroCacheUtil.getInstance();
            String location = cache.getLocation().toString();
            String[] cityArray = location.split(" ");
            cityText.setText(cityArray[0]);
            nameEdit.setText(cache.getName());
            dobText.setText(cache.getBirthDate());
            timeText.setText(cache.getBirthTime());

            String cacheDob = cache.getBirthDate();

            String[] dobArray = cacheDob.split("-");

            day = Integer.parseInt(dobArray[0]);
            month = Integer.parseInt(dobArray[1]) - 1;
            year = Integer.parseInt(dobArray[2]);
            String cacheTime = cache.getBirthTime();
            String[] timeArray = cacheTime.split(":");


            hour = Integer.parseInt(timeArray[0]);
            minute = Integer.parseInt(timeArray[1]);
            second = Integer.parseInt(timeArray[2]);

        }

    }

    /**
     * Null or empty text is invalid. Otherwise the whole string must match Android's EMAIL_ADDRESS
     * pattern.
     */
    private boolean isValidEmail(String email) {
        return !(email == null || TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Paired with the registration in onResume, so events are not delivered while the fragment is
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    /**
     * Shows the progress dialog and builds the JSON body from the form fields. It then posts to
     * serviceUrl + "GetKundliInfo". The listeners either parse and navigate on, or show the
     * matching error state.
     */
    private void requestKundli() {
        showProgress();

        try {
            AppPreferences prefs = AppPreferences.getInstance();
            // The body is rebuilt only when SunMoonTimes holds a location. Otherwise requestBody
            // keeps whatever value it already had.
            if (SunMoonTimes.getInstance().getSunrise() != null) {
                SunMoonTimes panchang = SunMoonTimes.getInstance();

                String userName = AppUtils.collapseSpaces(nameEdit.getText().toString());

                requestBody = new JSONObject();
                requestBody.put("Name", userName);

                // Month is converted back to 1-based for the service. A birth on 5 March 1990 is
                // sent as Year 1990, Month 3, Day 5.
                requestBody.put("Year", year);
                requestBody.put("Month", month + 1);
                requestBody.put("Day", day);
                if (timeUnknown) {
                    requestBody.put("Hour", 0);
                    requestBody.put("Minute", 0);

                    requestBody.put("Second", 0);
                } else {
                    requestBody.put("Hour", hour);
                    requestBody.put("Minute", minute);

                    requestBody.put("Second", second);
                }

                // GeoId comes from getSunset, the same value used as the last part of the save
                // key.
                requestBody.put("GeoId", panchang.getSunset());
                requestBody.put("Latitude", panchang.getLatitude());
                requestBody.put("Longitude", panchang.getLongitude());

                // The posted JSON text and the getSunset value are kept in AppPreferences through
                // these setters.
                prefs.setLanguage(requestBody.toString());
                prefs.setCalendarType(panchang.getSunset());
            }
        } catch (JSONException e) {
            hideProgress();
            ThrowableExtension.printStackTrace(e);
        }


        // Volley calls both listeners on the main thread, so they can touch the views directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "GetKundliInfo",
                requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any response resets the timeout streak, even one that later fails to parse.
                timeoutCount = 0;
                AppUtils.logIfEnabled("Get kundali susc. " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\nPost peramer:" + requestBody + "\n\n" + response.toString(), "astrogurulogs.txt");
                try {
                    KundliSession session = KundliSession.getInstance();
                    // Any missing key or wrong type throws a JSONException, which goes to the
                    // catch below and shows the error screen.
                    JSONObject rawResponse = response.getJSONObject("GetKundliInfoResult");
                    session.setIsEx(rawResponse.getBoolean("ISEX"));
                    JSONObject RV = rawResponse.getJSONObject("RV");
                    // The response's TransactionId is stored in the static AppUtils.dayCount.
                    AppUtils.dayCount = RV.getInt("TransactionId");
                    PanchangDay day = new PanchangDay();
                    day.setName(RV.getString("KarakamsaAscendent"));

                    ArrayList<String> kundlis = new ArrayList<String>();
                    ArrayList<TimeWindow> planets = new ArrayList<TimeWindow>();
                    day.setItems(kundlis);
                    day.setEntries(planets);
                    session.setChartData(day);
                    // Each Kundlis entry is kept as its string form, in response order.
                    for (int i = 0; i < RV.getJSONArray("Kundlis").length(); i++) {
                        kundlis.add(RV.getJSONArray("Kundlis").get(i).toString());
                    }

                    for (int i = 0; i < RV.getJSONArray("Planets").length(); i++) {
                        // Planet fields are mapped onto TimeWindow setters: Id to index,
                        // IsCombusted to auspicious, IsRetrograde to inauspicious, Longitude to
                        // durationHours, NakshtraId to startHour and Pada to endHour.
                        TimeWindow planet = new TimeWindow();
                        JSONObject planetJSONObj = RV.getJSONArray("Planets").getJSONObject(i);
                        planet.setIndex(planetJSONObj.getInt("Id"));
                        planet.setAuspicious(planetJSONObj.getBoolean("IsCombusted"));
                        planet.setInauspicious(planetJSONObj.getBoolean("IsRetrograde"));
                        planet.setDurationHours(planetJSONObj.getDouble("Longitude"));
                        planet.setStartHour(planetJSONObj.getInt("NakshtraId"));
                        planet.setEndHour(planetJSONObj.getInt("Pada"));

                        planets.add(planet);

                    }

                    AstroCacheUtil util = AstroCacheUtil.getInstance();
                    // Builds "City State,Country", for example "Pune Maharashtra,India".
                    // fillFormFromData later reads this back when the offset is 2.
                    JSONObject city = RV.getJSONObject("LocationInfo");
                    String location = city.getString("City") + " " + city.getString("State") + ","
                            + city.getString("Country");
                    util.setLocation(location);
                    util.setName(AppUtils.collapseSpaces(nameEdit.getText().toString()));
                    util.setBirthDate(dobText.getText().toString());
                    // The cached time follows timeUnknown rather than the picker, so an unknown
                    // time is always cached as 00:00:00.
                    if (timeUnknown) {
                        util.setBirthTime("00:00:00");
                    } else {
                        util.setBirthTime(timeText.getText().toString());
                    }

                    util.setType(0);


                    // A failure while saving is printed and ignored, so navigation still happens.
                    if (saveCheckBox.isChecked()) {
                        try {
                            // The key is name/date/time/GeoId, for example
                            // "<name>/05-03-1990/10:30:00/<geoId>". The same birth details and
                            // place therefore produce the same key after AppUtils.md5.
                            StringBuffer key = new StringBuffer();
                            StringBuffer data = new StringBuffer();
                            key.append(nameEdit.getText().toString().trim()+"/")
                                    .append(dobText.getText().toString().trim()+"/")
                                    .append(timeText.getText().toString().trim()+"/");

                            SunMoonTimes panchang = SunMoonTimes.getInstance();

                            key.append(panchang.getSunset().trim());

                            // Ten fields are joined with "/": name, date, time (00:00:00 when
                            // unknown), GeoId, latitude, longitude, getSunrise, getMoonrise,
                            // getMoonset and gender.
                            data.append(nameEdit.getText().toString().trim()+"/")
                                    .append(dobText.getText().toString().trim()+"/");
                            if(timeUnknown)
                                data.append("00:00:00/");
                            else
                                data.append(timeText.getText().toString().trim()+"/");


                            data.append(panchang.getSunset().trim()+"/")
                                    .append(panchang.getLatitude()+"/")
                                    .append(panchang.getLongitude()+"/")
                                    .append(panchang.getSunrise()+"/")
                                    .append(panchang.getMoonrise()+"/")
                                    .append(panchang.getMoonset()+"/")
                                    .append(gender);
                            saveKundli(AppUtils.md5(key.toString()),data.toString());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // The origin marker "K" is stored in preferences before the chart screen is
                    // opened.
                    prefs.putString("come_from", "K");
                    // The progress dialog is hidden only after the next activity has been started.
                    Intent kundliIntent = new Intent(context, VargaActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(kundliIntent);
                    hideProgress();
                } catch (Exception e) {
                    // Any parsing failure hides the progress dialog and shows the error screen
                    // without navigating.
                    hideProgress();
                    showNetworkError();
                    ThrowableExtension.printStackTrace(e);
                    e.getMessage();
                }


            }
        }, new Response.ErrorListener() {

            // The request and error are logged. Then, if offline, the offline layout is shown. If
            // online, a timeout is retried, and other errors show the retryable error screen.
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logIfEnabled("Get kundali error. " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\nPost peramer:" + requestBody + "\n\n" + error.toString(), "astrogurulogs.txt");
                hideProgress();
                if (AppUtils.isNetworkConnected(context)) {
                    // Connection, network and server errors skip the inner checks and go straight
                    // to the error screen.
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError) && !(error instanceof ServerError)) {
                        if (error instanceof ParseError) {
                            showNetworkError();
                        }
                        // timeouts are retried until the third one in a row
                        if (error instanceof TimeoutError) {
                            // The streak decides whether to retry. The first and second timeouts
                            // re-send at once and return. The third resets the streak and falls
                            // through to the error screen.
                            timeoutCount++;
                            if (timeoutCount != 3) {
                                requestKundli();
                                return;
                            }
                            timeoutCount = 0;
                        }
                    }
                    showNetworkError();
                } else {
                    // Same offline state as in validateAndSubmit: error layout shown, retry button
                    // hidden.
                    hideProgress();
                    netErrorLayout.setVisibility(View.VISIBLE);
                    mainScrollView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                }

            }
        });

        // Volley waits 60000 ms per attempt with up to 3 internal retries and a backoff multiplier
        // of 0. These retries happen before the error listener's own timeout counting.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0));
        // The queue is created on first use and reused for every later request from any instance.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        requestQueue.add(request);
    }

    /*
    Method that shows net error
    @params
    none
@return
    void
     */
    private void showNetworkError() {
        hideProgress();
        waitingNetLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.VISIBLE);
        mainScrollView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // The retry listener is set again on each call, and the new one replaces the previous one.
        // Retrying shows the form again and re-sends the request.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorLayout.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.VISIBLE);
                requestKundli();
            }
        });
    }


    /**
     * Inserts the record on an AsyncTask worker thread using insertIfNotExists with the given key
     * and data. A positive count yields "inserted", which is passed to handleResult.
     */
    private void insertKundli(String key, String data) {
        new AsyncTask<String, Void, String>() {
            protected String runInBackground(String... backgroundData) {
                try {

                    if (kundliActivity.adLoader == null)
                        kundliActivity.adLoader = new AstrologyDatabase(context);

                    // insertIfNotExists returns a count; anything above 0 produces "inserted", and
                    // 0 or an exception produces null.
                    int success = kundliActivity.adLoader.insertIfNotExists("kundali", "kundalitype", "kundalidata", key, data);
                    kundliModel.setCityId(0);
                    if (success > 0)
                        return "inserted";
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            protected void handleResult(String data) {


            }

            @Override
            protected String doInBackground(String... backgroundData) {
                return runInBackground(backgroundData);

            }


            @Override
            protected void onPostExecute(String data) {
                handleResult(data);
            }
        }.execute();
    }


    /**
     * Static so other screens can call it without an instance. It needs a created view, because
     * mainScrollView is null before onViewCreated.
     */
    public static void scrollToTop() {
        mainScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.fullScroll(View.FOCUS_UP);
            }
        }, 50);
    }


    /**
     * This runs before onViewCreated, so context is ready when the view is set up there.
     */
    @Override
    public void onAttach(Context con) {
        super.onAttach(con);
        context = con;
        // The host must be a SingleKundliActivity. Otherwise this cast throws, and the database
        // saves depend on its adLoader.
        kundliActivity = (SingleKundliActivity) con;
    }

    /**
     * Applies the language, registers for events and copies the current SunMoonTimes location into
     * the city field and the model. It then refills the form and restores the email text.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyLanguage(getActivity());
        mainScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.fullScroll(View.FOCUS_UP);
            }
        }, 50);
        // Sets AppUtils.lastMessage to the same value that onEvent checks for.
        AppUtils.lastMessage = "sungleKundli";
        // The check avoids registering twice, since EventBus throws if a subscriber is already
        // registered.
        if (!eventBus.isRegistered(this)) {

            eventBus.register(this);

        }
        // Returning from the location screen brings a new location in SunMoonTimes. It is applied
        // here before fillFormFromData reads the model back.
        if (SunMoonTimes.getInstance().getSunrise() != null) {
            SunMoonTimes panchang = SunMoonTimes.getInstance();

            cityText.setText(SunMoonTimes.getInstance().getSunrise());

            if (kundliModel != null) {
                kundliModel.setTimezoneName(panchang.getSunset());
                kundliModel.setLatitude(Double.valueOf(panchang.getLatitude().doubleValue()));
                kundliModel.setLongitude(Double.valueOf(panchang.getLongitude().doubleValue()));
                kundliModel.setRegion(panchang.getSunrise());
                kundliModel.setDisplayName(panchang.getMoonrise());
                kundliModel.setShortName(panchang.getMoonset());
                StringBuffer key = new StringBuffer();
                key.append(kundliModel.getCityName().trim() + "/").append(kundliModel.getStateName().trim()+"/").append(kundliModel.getCountryName().trim()+"/").append(kundliModel.getTimezoneName().trim());

            }
        }

        // This must run after the model update above, because it overwrites the city field with
        // the model's region.
        fillFormFromData();
        String cachedEmail = prefs.getString("EMAIL");

        // The email text already in the field is kept when it differs from the cached one. The
        // cached email is only rewritten when the two match.
        if (prefs != null && cachedEmail != null) {
            if (!cachedEmail.toString().equalsIgnoreCase(emailEdit.getText().toString().trim())) {
                emailEdit.setText("" + emailEdit.getText().toString());
            } else
                emailEdit.setText("" + cachedEmail);
        }
        mainScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.fullScroll(View.FOCUS_UP);
            }
        }, 50);
    }

    /**
     * Saving the form when the fragment pauses lets it be restored in onResume, for example after
     * the location or picker screens.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveFormToModel();
    }
}
