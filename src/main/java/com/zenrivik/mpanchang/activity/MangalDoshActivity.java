/*
 * Collects a name, an optional email, a birth date, a birth time (or a "time not known" flag), a
 * gender and a birth city, then validates them and POSTs them as JSON to the GetMangaldoshResponse
 * service with a culture header. The date and time pickers write into the birth* fields. City data
 * is read from the SunMoonTimes singleton, which onResume also copies into the city label. When
 * the response carries error code 200, the result goes into KundliSession, the result screen
 * opens, and the entered details are written to AstrologyDatabase under an MD5 key built from
 * name, date, time and the GeoId value. Failures swap the form for a waiting or retry panel:
 * timeouts are resubmitted automatically up to twice, and an EventBus string event re-runs
 * submission once the network returns.
 */
package com.zenrivik.mpanchang.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.common.BasicModel;
import com.zenrivik.mpanchang.model.mangaldoshResponseResult.MangalDosh;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TimePicker;
import com.zenrivik.mpanchang.util.TimePickerDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks in onClick, which dispatches on view id. Every listener set in initViews
 * points here.
 */
public class MangalDoshActivity extends BannerAdActivity implements View.OnClickListener {

    ProgressDialog progressDialog;
    EditText nameEdit, emailEdit;
    TextView dateTv, timeTv, cityTv, plusMinusTv;
    Button retryButton;
    int screenHeight, screenWidth;

    Calendar calendar;
    ScrollView mainContainer;
    LinearLayout advancedLayout;
    AdView adView;
    private RelativeLayout noNetLayout, waitingNetLayout;
    /**
     * birthMonth is zero-based, as in Calendar and DatePicker, so one is added wherever it is
     * shown or sent. timeoutRetries counts consecutive Volley timeouts for the resubmit limit in
     * the error listener.
     */
    int birthYear, birthMonth, birthDay, birthHour, birthMinute, timeoutRetries, birthSecond;
    AstrologyDatabase kundaliDatabase;
    private Preferences preferences;
    /**
     * birthTimeUnknown forces 00:00:00 in both the request and the cache key. fromNotification
     * comes from the "backstack" extra and changes what back navigation does.
     */
    boolean birthTimeUnknown, fromNotification;
    /**
     * Assigned in submitMangalDoshRequest and read again by openResultWithCacheKey, which runs
     * only from the success callback, so it is already set by then.
     */
    SunMoonTimes cityLocation;
    org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();

    /**
     * Registered and unregistered only on API level N and above; both calls must keep the same
     * condition, because unregistering a receiver that was never registered throws.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Created on the first submit and reused for retries; stopped in onDestroy.
     */
    com.android.volley.RequestQueue requestQueue;

    String birthTimeText;
    /**
     * Static so it outlives this instance. It is cleared just before the result screen is
     * launched, and onResume finishes this screen whenever it is true.
     */
    public static boolean resultShown;
    /**
     * Static value from the radio group: 0 when the male button is checked, 1 for any other
     * checked id. It is appended last to the stored cache value.
     */
    public static int gender;

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Stores the picked date and shows it as dd-MM-yyyy. For example, day 5 with
                // monthOfYear 2 is shown as "05-03-" followed by the year.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    String month = formatTwoDigits(monthOfYear + 1);
                    String day = formatTwoDigits(dayOfMonth);
                    dateTv.setText(day + "-" + month + "-" + year);

                    birthYear = year;
                    birthMonth = monthOfYear;
                    birthDay = dayOfMonth;

                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, because every findViewById there depends on
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mangaldosh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // A missing extra leaves fromNotification false, so back falls through to the default
        // behaviour.
        if (getIntent() != null && getIntent().getExtras() != null)
            fromNotification = getIntent().getExtras().getBoolean("backstack");
        kundaliDatabase = new AstrologyDatabase(this);
        loadScreenMetrics();
        initViews();
        preferences = Preferences.getInstance(this);
        Astromux.appKey = "0";
    }

    private void initViews() {
        adView = findViewById(R.id.ad_view);
        RelativeLayout backButton = findViewById(R.id.back_button);
        TextView title = findViewById(R.id.title_center_tv);
        TextView enterDate_txt = findViewById(R.id.date_time_tv);
        TextView cityName = findViewById(R.id.city_name_tv);
        TextView name_txt = findViewById(R.id.name_txt);
        plusMinusTv = findViewById(R.id.plus_minus_tv);
        noNetLayout = findViewById(R.id.net_layout);
        waitingNetLayout = findViewById(R.id.waiting_net);
        retryButton = findViewById(R.id.retry_net);
        mainContainer = findViewById(R.id.main_container);
        advancedLayout = findViewById(R.id.advance_show_ll);
        CheckBox dontKnowChBox = findViewById(R.id.dont_know_chbox);
        RadioGroup radioGroup = findViewById(R.id.group_radio_btn);
        Button submitButton = findViewById(R.id.submit_btn);
        nameEdit = findViewById(R.id.ed_kname);
        dateTv = findViewById(R.id.date_tv);
        timeTv = findViewById(R.id.time_tv);
        cityTv = findViewById(R.id.city_tv);
        emailEdit = findViewById(R.id.et_email);

        plusMinusTv.setText("[ + " + getString(R.string.IDS_Menu_Astr_Details_7) + " ]");

        title.setText(getResources().getString(R.string.mangal_dosha));
        // Marks the date, name and city labels as required by appending a red asterisk.
        setLabelWithAsterisk(enterDate_txt, getString(R.string.IDS_enter_date_time));
        setLabelWithAsterisk(name_txt, getString(R.string.IDS_Menu_Boy_Details_1));
        setLabelWithAsterisk(cityName, getString(R.string.IDS_Menu_City));
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dateTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
        cityTv.setOnClickListener(this);
        plusMinusTv.setOnClickListener(this);
        advancedLayout.setOnClickListener(this);

        // Defaults both birth date and birth time to the current moment, so the form can be
        // submitted without opening either picker.
        calendar = Calendar.getInstance();
        birthHour = calendar.get(Calendar.HOUR_OF_DAY);
        birthMinute = calendar.get(Calendar.MINUTE);
        birthSecond = calendar.get(Calendar.SECOND);
        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        dateTv.setText(formatTwoDigits(birthDay) + "-" + formatTwoDigits(birthMonth + 1) + "-" + birthYear);
        timeTv.setText(formatTwoDigits(birthHour) + ":" + formatTwoDigits(birthMinute) + ":" + formatTwoDigits(birthSecond));

        // Each spinner gets a single option, and neither selection is read when the request is
        // built.
        String[] ayans, charts;
        ayans = new String[]{getString(R.string.IDS_N_C_Lahiri)};
        charts = new String[]{getString(R.string.IDS_north_indian)};

        Spinner ayanSpinner = findViewById(R.id.sp_ayan);
        Spinner chartSpinner = findViewById(R.id.sp_chart);
        ArrayAdapter<String> ayanAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, ayans);
        ArrayAdapter<String> chartAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, charts);
        ayanSpinner.setAdapter(ayanAdapter);
        chartSpinner.setAdapter(chartAdapter);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Runs only when the checked radio button changes, so gender keeps its earlier
                // static value until the user picks one.
                gender = checkedId == R.id.male_radio ? 0 : 1;
            }
        });

        dontKnowChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // While checked, the time label is disabled and blank. The birth* time fields keep
                // their old values, but the submit path and cache key substitute zeros.
                if (isChecked) {
                    timeTv.setEnabled(false);
                    timeTv.setText("");
                    birthTimeUnknown = true;
                } else {
                    timeTv.setEnabled(true);
                    // Unchecking does not restore the earlier pick; it resets the time to the
                    // current clock time.
                    calendar = Calendar.getInstance();
                    birthHour = calendar.get(Calendar.HOUR_OF_DAY);
                    birthMinute = calendar.get(Calendar.MINUTE);
                    birthSecond = calendar.get(Calendar.SECOND);
                    timeTv.setText(formatTwoDigits(birthHour) + ":" + formatTwoDigits(birthMinute) + ":" + formatTwoDigits(birthSecond));
                    birthTimeUnknown = false;
                }
            }
        });

    }

    /**
     * Html.fromHtml renders the font tag, so the asterisk shows in red after the label text.
     */
    private void setLabelWithAsterisk(TextView textView, String label) {
        String redAsterisk = "<font color='red'> *</font>";
        textView.setText(Html.fromHtml(label + redAsterisk));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.date_tv:
                // Goes through the managed-dialog path: onCreateDialog builds the picker for id 1
                // once, and onPrepareDialog re-syncs it on every showing.
                showDialog(1);
                break;
            case R.id.time_tv:
                showTimePicker();
                break;
            case R.id.submit_btn:
                // Connectivity is checked before validation. When offline, the form is replaced by
                // the waiting panel and onEvent later resumes the submit.
                if (AppUtils.isNetworkConnected(this)) {
                    noNetLayout.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    validateInput();
                } else {
                    noNetLayout.setVisibility(View.VISIBLE);
                    mainContainer.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
                break;
            case R.id.city_tv:
                // Records source screen 5 on the shared navigator before opening the location
                // picker. onResume then shows the chosen city from SunMoonTimes.
                AppNavigator.getInstance().setSourceScreen(5);
                Intent locationIntent = new Intent(MangalDoshActivity.this, KundliLocationActivity.class);
                startActivity(locationIntent);
                break;
            case R.id.plus_minus_tv:
                // Toggles the advanced-options layout and keeps the label's sign in step: "-"
                // while it is visible, "+" while it is gone.
                if (advancedLayout.getVisibility() == View.GONE) {
                    advancedLayout.setVisibility(View.VISIBLE);
                    plusMinusTv.setText("[ - " + getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                } else {
                    advancedLayout.setVisibility(View.GONE);
                    plusMinusTv.setText("[ + " + getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, this screen clears its task affinity and starts Home in a
        // new task with the "taptonotification" extra instead of returning to an earlier screen.
        if (fromNotification) {
            finishAffinity();
            startActivity(new Intent(this, Home.class).putExtra("taptonotification", true)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onBackPressed();
        }
        // The slide-out transition is applied on both branches.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    private void showTimePicker() {
        // Seeded with the current birth hour, minute and second, so reopening the picker shows the
        // last chosen time.
        TimePickerDialog TimePicker = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int sethourOfDay, int set_minute, int set_second) {
                birthHour = sethourOfDay;
                birthMinute = set_minute;
                birthSecond = set_second;
                String minute = formatTwoDigits(set_minute);
                String hour = formatTwoDigits(sethourOfDay);
                String second = formatTwoDigits(set_second);
                timeTv.setText(hour + ":" + minute + ":" + second);
            }
        }, birthHour, birthMinute, birthSecond, true) {
        };
        TimePicker.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog; any other id returns null.
        if (id == 1) {
            DatePickerDialog dialog;
            dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, birthYear,
                    birthMonth, birthDay);
            Calendar minDate = Calendar.getInstance();
            // Birth dates are limited to the range from 1 January 1900 up to the current moment,
            // which is set as the max date below.
            minDate.set(1900, 0, 1);
            Calendar calendar = Calendar.getInstance();
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Hides the calendar view so the picker shows only its spinners.
                dialog.getDatePicker().setCalendarViewShown(false);
            }
            dialog.getDatePicker().setVerticalScrollBarEnabled(true);

            return dialog;
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        ((DatePickerDialog) dialog).updateDate(birthYear, birthMonth, birthDay);
    }

    /**
     * Checks run in order and stop at the first failure, each shown as a Snackbar: empty name,
     * whitespace-only name, bad email, no city. Only when all pass is the request sent.
     */
    private void validateInput() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            Snackbar.make(nameEdit, getString(R.string.IDS_Menu_Kundali_2), Snackbar.LENGTH_SHORT).show();
        } else if (!isNotBlank(nameEdit.getText().toString())) {
            Snackbar.make(nameEdit, getString(R.string.IDS_Menu_Kundali_3), Snackbar.LENGTH_SHORT).show();
        } else if ((emailEdit.getText().toString().trim().length() != 0)
                && !isValidEmail(emailEdit.getText().toString().trim())
                || (emailEdit.getText().toString().trim().length() != 0)
                && hasRepeatedSpecialChar(emailEdit.getText().toString().trim())) {
            Snackbar.make(emailEdit, getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cityTv.getText().toString())) {
            Snackbar.make(cityTv, getString(R.string.IDS_choose_birth_city), Snackbar.LENGTH_SHORT).show();
        } else {
            submitMangalDoshRequest();
        }
    }

    /**
     * Submit mangal dosh request
     */
    private void submitMangalDoshRequest() {
        // The progress dialog is shown before the request is built. Every exit path (success, the
        // retry panel, the offline panel) dismisses it, except the automatic timeout resubmit,
        // which simply shows it again.
        showProgress();
        final JSONObject params = new JSONObject();
        try {
            BasicModel basicModel = BasicModel.getInstance();
            params.put("Name", AppUtils.collapseSpaces(nameEdit.getText().toString().trim()));
            params.put("Year", birthYear);
            params.put("Month", birthMonth + 1);
            params.put("Day", birthDay);
            // With an unknown birth time, zeros go into both the request and the shared
            // BasicModel, and IsBirthTimeNotAvailable tells the service so.
            if (birthTimeUnknown) {
                params.put("Hour", 0);
                params.put("Minute", 0);
                params.put("Second", 0);
                basicModel.setHour(0);
                basicModel.setMinute(0);
                basicModel.setSecond(0);
            } else {
                params.put("Hour", birthHour);
                params.put("Minute", birthMinute);
                params.put("Second", birthSecond);
                basicModel.setHour(birthHour);
                basicModel.setMinute(birthMinute);
                basicModel.setSecond(birthSecond);
            }
            cityLocation = SunMoonTimes.getInstance();
            // GeoId, latitude and longitude are sent only when getSunset() is non-null; the city
            // field is sent either way.
            if (cityLocation.getSunset() != null) {
                params.put("GeoId", cityLocation.getSunset());
                params.put("Latitude", cityLocation.getLatitude());
                params.put("Longitude", cityLocation.getLongitude());
            }
            // The email is sent as typed, untrimmed, even though validation trimmed it.
            params.put("Email", emailEdit.getText().toString());
            params.put("City", cityLocation.getSunrise());
            params.put("IsBirthTimeNotAvailable", birthTimeUnknown);
            params.put("MobileNumber", "");

            basicModel.setTitle(AppUtils.collapseSpaces(nameEdit.getText().toString().trim()));
            // Integer.parseInt requires the getSunset() value to be a decimal integer string; the
            // same value is parsed again for the cache value.
            basicModel.setWeekday(Integer.parseInt(cityLocation.getSunset()));
            basicModel.setYear(birthYear);
            basicModel.setMonth(birthMonth + 1);
            basicModel.setDay(birthDay);
            basicModel.setLatitude(cityLocation.getLatitude());
            basicModel.setLongitude(cityLocation.getLongitude());
            basicModel.setSubtitle(cityLocation.getSunrise());
            basicModel.setDateText(cityLocation.getMoonrise());
            basicModel.setTimeText(cityLocation.getMoonset());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Method 1 is Volley's POST. The JSONObject is the request body, and the response is
        // parsed as a JSONObject.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, AppConstants.serviceUrl +
                "GetMangaldoshResponse", params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.logIfEnabled("MangalDosha responce " + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + " Post Perameter :" + String.valueOf(params) + response.toString(), "astrogurulogs.txt");
                        dismissProgress();
                        // Gson maps the raw JSON onto MangalDosh. Success requires the nested
                        // error code to be exactly 200; any other code dismisses the progress
                        // dialog and does nothing else.
                        MangalDosh mangalDosh = new Gson().fromJson(response.toString(), MangalDosh.class);
                        if (mangalDosh != null && mangalDosh.getMangaldoshResponseResult().getErrorCode() != null && mangalDosh.getMangaldoshResponseResult().getErrorCode().intValue() == 200) {
                            KundliSession kundliSession = KundliSession.getInstance();
                            PanchangDay panchangDay = new PanchangDay();
                            panchangDay.setItems(mangalDosh.getMangaldoshResponseResult().getResult().getKundlis());
                            kundliSession.setPanchangDay(panchangDay);
                            // Cleared before launching the result screen, so returning here does
                            // not immediately finish this screen through onResume.
                            resultShown = false;
                            Intent resultIntent = new Intent(MangalDoshActivity.this, MangalDoshResultActivity.class);
                            // The whole parsed MangalDosh goes to the result screen as an extra;
                            // the kundli list is also stored in KundliSession.
                            resultIntent.putExtra("mangaldosh", mangalDosh);
                            startActivity(resultIntent);


                            try {
                                AppUtils.sendEvent(MangalDoshActivity.this, getResources().getString(R.string.mangal_dosha_tracking), "MangalDosha_screen");
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                            // The local cache write happens after the result screen is started, so
                            // a failure while storing does not block the result.
                            openResultWithCacheKey();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logIfEnabled("MangalDosha Error " + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + " Post Perameter :" + String.valueOf(params) + error.toString(), "astrogurulogs.txt");
                        // A live connection means the service failed; no connection switches to
                        // the waiting panel, from which onEvent can resume.
                        if (AppUtils.isNetworkConnected(MangalDoshActivity.this)) {
                            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                                showRetryLayout();
                            } else if (error instanceof ServerError) {
                                noNetLayout.setVisibility(View.GONE);
                                mainContainer.setVisibility(View.VISIBLE);
                                showRetryLayout();
                            } else if (error instanceof ParseError) {
                                showRetryLayout();
                            } else if (error instanceof TimeoutError) {
                                // With 3 as the limit, the first two timeouts resubmit the same
                                // form and the third resets the counter and shows the retry panel.
                                // Each TimeoutError here arrives only after Volley's own retry
                                // policy has run out.
                                timeoutRetries++;
                                if (timeoutRetries != 3) {
                                    submitMangalDoshRequest();
                                } else {
                                    timeoutRetries = 0;
                                    showRetryLayout();
                                }
                            } else {
                                showRetryLayout();
                            }
                        } else {
                            dismissProgress();
                            mainContainer.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                            waitingNetLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                int languageId = Preferences.getInstance(MangalDoshActivity.this).getLanguageId();
                String culture = "en";

                switch (languageId) {
                    case 1:
                        culture = "en";
                        break;
                    case 2:
                        culture = "hi-IN";
                        break;

                }
                params.put("culture", culture);
                return params;
            }
        };


        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MangalDoshActivity.this);
        }
        com.android.volley.RequestQueue queue = requestQueue;
        // The policy is set on every new request, so resubmits and retry-button submits get the
        // same timeout, retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        queue.add(jsonObjectRequest);
    }

    /**
     * Stores the entered birth details locally, keyed by an MD5 of name, date, time and place.
     */
    private void openResultWithCacheKey() {
        // The key and value are slash-separated. The key is name/dd-MM-yyyy/HH:mm:ss/GeoId, for
        // example "X/05-03-YYYY/00:00:00/" plus the GeoId string when the time is unknown.
        try {
            StringBuffer key = new StringBuffer().append(AppUtils.collapseSpaces(nameEdit.getText()
                    .toString()
                    .trim()) + "/");

            String birthDate = formatTwoDigits(birthDay)
                    + "-"
                    + formatTwoDigits(birthMonth + 1)
                    + "-"
                    + birthYear;
            // Matches what was sent: an unknown time becomes 00:00:00, so it shares a key with an
            // entry made at exactly midnight.
            if (birthTimeUnknown) {
                birthTimeText = "00:00:00";
            } else {
                birthTimeText = formatTwoDigits(birthHour)
                        + ":"
                        + formatTwoDigits(birthMinute)
                        + ":"
                        + formatTwoDigits(birthSecond);
            }
            // Only name, date, time and the trimmed getSunset() value make up the key;
            // coordinates, city text and gender go into the value alone.
            StringBuffer generalKey = key.append(birthDate.toString()
                    .trim()
                    + "/")
                    .append(birthTimeText.toString()
                            .trim()
                            + "/")
                    .append(SunMoonTimes.getInstance()
                            .getSunset()
                            .trim());
            // The value repeats the key fields and adds the parsed GeoId, latitude, longitude, the
            // getSunrise, getMoonrise and getMoonset values, and finally gender.
            StringBuffer value = new StringBuffer().append(AppUtils.collapseSpaces(nameEdit.getText()
                    .toString()
                    .trim()) + "/")
                    .append(birthDate.toString()
                            .trim()
                            + "/")
                    .append(birthTimeText.toString()
                            .trim()
                            + "/")
                    .append(Integer.parseInt(cityLocation.getSunset()) + "/")
                    .append(cityLocation.getLatitude() + "/")
                    .append(cityLocation.getLongitude() + "/")
                    .append(cityLocation.getSunrise() + "/")
                    .append(cityLocation.getMoonrise() + "/")
                    .append(cityLocation.getMoonset() + "/")
                    .append(gender);
            // The hex digest of the key string is the database lookup key. The full value string
            // is stored beside it.
            String hexString = md5Hex(generalKey.toString());
            loadOrRequestKundali(hexString, value.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadOrRequestKundali(String hexString, String value) {
        // A null result means no row exists for this key.
        String kundaliResult = kundaliDatabase.getKundaliData(hexString);
        if (kundaliResult == null) {
            insertKundali(hexString, value);
            // The key is saved in preferences only for a new entry, and it is written at once,
            // before the background insert has finished.
            preferences.putString("key_kundali", hexString);
        } else {
            // An existing entry is updated rather than inserted, passing the stored data along
            // with the new value.
            saveKundaliIfAbsent(hexString, kundaliResult, value);
        }
    }

    private void saveKundaliIfAbsent(final String cacheKey, final String cacheIdentifier, final String keyValue) {
        // The database write runs off the UI thread. If the field is null, the database is
        // recreated with the activity as context.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String status = null;
                try {
                    if (kundaliDatabase == null) {
                        kundaliDatabase = new AstrologyDatabase(MangalDoshActivity.this);
                    }
                    long result = kundaliDatabase.updateRow("kundali",
                            "kundalitype",
                            "kundalidata",
                            cacheKey,
                            cacheIdentifier,
                            keyValue);
                    // The status is worked out but onPostExecute ignores it, so the outcome of the
                    // write is never reported.
                    status = result > 0 ? "present" : null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return status;
            }

            @Override
            protected void onPostExecute(String status) {
            }
        }.execute();
    }

    private void insertKundali(final String hexString, final String parameters) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String status = null;
                try {
                    if (kundaliDatabase == null) {
                        kundaliDatabase = new AstrologyDatabase(MangalDoshActivity.this);
                    }
                    // Inserts a row keyed by the hex string with the slash-separated value; a
                    // result above zero counts as inserted.
                    long result = kundaliDatabase.insertIfNotExists("kundali",
                            "kundalitype",
                            "kundalidata",
                            hexString,
                            parameters);
                    status = result > 0 ? "inserted" : null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return status;
            }

            @Override
            protected void onPostExecute(String status) {
            }
        }.execute();
    }

    /**
     * To check for email validations
     *
     * @param email
     * @return true if the address is valid.
     */
    public static boolean isValidEmail(String email) {
        String regExpn =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\ ]+)*@"
                        + "[A-Za-z0-9-\\ ]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        CharSequence inputStr = email;

        Pattern pattern;
        Matcher matcher;


        pattern = Pattern.compile(regExpn);
        matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasRepeatedSpecialChar(String email) {
        char[] chars = email.toCharArray();
        boolean prevSplChar = false;
        for (int index = 0; index < chars.length; index++) {
            // Each character is tested on its own as a one-character string, so the regex below
            // only has to recognise a single character.
            boolean specialChar = containsSpecialChar("" + chars[index]);
            if (specialChar) {
                if (prevSplChar) {
                    return true;
                }
                prevSplChar = true;
            } else
                prevSplChar = false;
        }
        return false;
    }

    private boolean containsSpecialChar(String s) {
        // A character class of punctuation that includes "@", "." and "-" (the hyphen is escaped).
        // find() succeeds on a one-character string only when that character is in the class.
        String specialCharactersString = "[$&+,:;=\\\\?@#|/'<>.^*()%!\\-_]";
        Pattern specialCharPatten = Pattern.compile(specialCharactersString);
        Matcher matcher = specialCharPatten.matcher(s);
        return matcher.find() ? true : false;
    }

    /**
     * Returns false for null, empty or whitespace-only text. validateInput uses it after the empty
     * check, so in practice it catches names made only of spaces.
     */
    public boolean isNotBlank(String value) {
        return (value != null) && (!value.isEmpty()) && !(value.trim()
                .isEmpty());
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as
     * lowercase hex.
     */
    public String md5Hex(String text) {
        String no = "";
        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(text.getBytes());
            byte b[] = m.digest();
            for (int i = 0; i < b.length; i++) {
                // Each byte is masked to 0 to 255 and appended without zero padding. A byte such
                // as 0x0a adds just "a", so the result is 16 to 32 characters long, and stored
                // keys depend on this exact form.
                sb.append(Integer.toHexString(b[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the unhashed text itself is returned and becomes the key.
            return no + text;
        }
    }

    /**
     * Reads the default display's size in pixels into screenHeight and screenWidth.
     */
    public void loadScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Display dialog.
     */
    public void showProgress() {
        // The dialog is created once and reused. It cannot be cancelled by the user, so only
        // dismissProgress removes it.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Not shown while the activity is finishing, since showing a dialog on a closing
            // window can throw.
            if (!isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissing dialog.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                // Cancels rather than dismisses; any exception is ignored so the error paths can
                // call this freely.
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }

    }

    public void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(MangalDoshActivity.this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private String formatTwoDigits(int digit) {
        // Left-pads values below 10 with one zero: 7 becomes "07", and 12 stays "12".
        return digit >= 10 ? Integer.toString(digit) : String.format("0%s", Integer.toString(digit));
    }

    /**
     * Received on EventBus while registered from onResume. Only the "MangalDoshActivity" string
     * acts, and only while the no-network panel is visible and the connection is back, in which
     * case the form is validated and resubmitted.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(String eventType) {
        if (eventType.equalsIgnoreCase("MangalDoshActivity")) {
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(this)) {
                    noNetLayout.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    validateInput();
                }
            }
        }
    }

    /**
     * Shows the retry panel in place of the form: the waiting view is hidden and the retry button
     * shown.
     */
    private void showRetryLayout() {
        dismissProgress();
        noNetLayout.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // The listener is reset on each call. A tap resubmits the same form fields without
        // re-running validation, or shows a toast if still offline.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(MangalDoshActivity.this)) {
                    noNetLayout.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.VISIBLE);
                    submitMangalDoshRequest();
                } else {
                    Toast.makeText(MangalDoshActivity.this,
                            getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tears down in reverse of setup: the receiver (API N and above only), the EventBus
     * subscription, and the request queue, which stops any pending requests.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * The language is reapplied and AppUtils.lastMessage is set to this screen's name on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyLanguage(this);
        AppUtils.lastMessage = "MangalDoshActivity";
        // finish() does not return from this method, so the rest of onResume still runs once
        // before the screen closes.
        if (resultShown)
            finish();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // Fills the city label from the shared SunMoonTimes state each time this screen comes
        // back; validateInput relies on that label.
        if (SunMoonTimes.getInstance().getSunrise() != null)
            cityTv.setText(SunMoonTimes.getInstance().getSunrise());
        loadBannerAd(this, adView, "MANGALDOSH_ACTIVITY_BOTTOM");
    }

}
