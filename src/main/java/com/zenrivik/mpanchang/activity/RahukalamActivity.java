/*
 * Shows a day's Rahu Kaal window: start and end time, its length, the current time and the stored
 * city, for the saved location and either today or a chosen date. onCreate binds and sizes the
 * views, fills in today's date labels, reads the geo id and calls reloadData. That leads to
 * refreshRahuKalam, which either renders a cached JSON response through displayRahuKalam or calls
 * fetchRahuKalam, a Volley POST whose reply is rendered and stored in the static responseCache
 * under the date key plus geo id. Picking a date goes through showDate and loadForDate on the same
 * cache-or-fetch path. An EventBus "rahu" string and the static needsReload flag, checked in
 * onResume, start a fresh load.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.AdView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.LocationModel;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.HoroscopeDailyFragment;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BannerAdActivity for loadBannerAd, and is itself the click listener for the back,
 * location and calendar buttons.
 */
public class RahukalamActivity extends BannerAdActivity implements View.OnClickListener {

    LinearLayout bannerLayout;
    TextView startTimeText, durationText, currentTimeText, currentDateText, currentDate11Text, dayNameText, monthYearText, cityText, aboutText, disText;
    Context context;
    LinearLayout rahuLayout;
    Preferences preferences;
    /**
     * Starts at the time the activity is built. showDatePicker and loadForDate replace it, and
     * refreshRahuKalam reads it when no date is selected.
     */
    Calendar calendar = Calendar.getInstance();
    EventBus eventBus = EventBus.getDefault();
    ProgressDialog progressDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy, both only on API level N and above, so
     * the two calls stay paired.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    RelativeLayout netLayout, waitingLayout;
    TextView sorryText, waitText;
    Button retryButton;
    ProgressBar progressBar;
    LocationModel locationModel;
    AdView adView;
    private RelativeLayout locationButton, calendarButton;
    ScrollView scrollView;
    /**
     * Static, so it is shared by every instance and keeps entries after this activity is
     * destroyed. It holds raw service responses keyed by "MM-dd-yyyy" date text followed by the
     * geo id.
     */
    public static HashMap<String, JSONObject> responseCache;
    /**
     * Static flag read in onResume. When it is true, onResume clears it and calls reloadData.
     */
    public static boolean needsReload;
    /**
     * pickedMonth is zero-based, as DatePicker uses. All three picked values stay 0 until
     * showDatePicker or showDate sets them. month, dayOfMonth and year are one-based values parsed
     * from selectedDate in refreshRahuKalam.
     */
    int pickedYear, pickedMonth, pickedDay, pickedWeekday, month, dayOfMonth, year;
    /**
     * Null means today. Otherwise it is a date text split on "-" as month, day, year. loadForDate
     * writes it zero-padded, e.g. month 3 and day 5 become "03-05-" followed by the year.
     */
    String selectedDate;
    private int screenWidth, screenHeight;

    /**
     * Static and re-read from the "GEO_CODE" preference in both onCreate and onResume, so a
     * location change made in LocationActivity is applied when this screen returns.
     */
    public static int geoId;

    /**
     * Counts consecutive Volley timeouts in onErrorResponse. It is only cleared there, after the
     * third timeout.
     */
    int retryCount = 0;

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rahukalam);
        context = RahukalamActivity.this;

        // Created up front so the first showProgress call can show it. showProgress also recreates
        // it if it is null.
        progressDialog = new ProgressDialog(context);

        locationModel = new LocationModel();
        adView = findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "RAHUKAAL_HO_TOP");

        // The connectivity receiver is registered only on API level N and above. onDestroy
        // unregisters it under the same check, which avoids unregistering a receiver that was
        // never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            RahukalamActivity.this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Another instance may already have created the static cache, so its entries are kept
        // rather than replaced.
        if (responseCache == null) {
            responseCache = new HashMap<String, JSONObject>();
        }

        scrollView = findViewById(R.id.rahu_scroll);

        RelativeLayout backButton = findViewById(R.id.back_button);
        TextView headerText = findViewById(R.id.center_titleTV);
        headerText.setText(getString(R.string.IDS_Menu_Rahu_Kaal));
        // Both buttons must be found before bindViews runs, because bindViews attaches this
        // activity as their click listener.
        locationButton = findViewById(R.id.location_button);

        calendarButton = findViewById(R.id.caleadar_button);
        preferences = Preferences.getInstance(context);
        // Takes the date chosen on the daily horoscope screen, if any. This decides which branch
        // refreshRahuKalam takes.
        selectedDate = HoroscopeDailyFragment.selectedDate;
        // Must run before the sizing below, because every size is a percentage of screenHeight.
        // bindViews must also run first, because the text view fields are null until it does.
        measureScreen();
        bindViews();
        // Screens at least 800 px wide and at most 1280 px tall get smaller percentages. Example:
        // 800x1280 gives 1280*2/100 = 25 px in integer arithmetic. A 1080x1920 screen takes the
        // else branch, where 1920*3.1/100 = 59.52 px.
        if (screenWidth >= 800 && screenHeight <= 1280) {
            startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(startTimeText.getTypeface(), screenHeight * 2 / 100));
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(durationText.getTypeface(), screenHeight * 2 / 100));
            currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(currentTimeText.getTypeface(), screenHeight * 2 / 100));
            currentDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(currentDateText.getTypeface(), (float) (screenHeight * 2.8 / 100)));
            dayNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(currentDateText.getTypeface(), screenHeight * 2 / 100));
            currentDate11Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(currentDate11Text.getTypeface(), (float) (screenHeight * 2.2 / 100)));
            monthYearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(monthYearText.getTypeface(), screenHeight * 2 / 100));
            cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cityText.getTypeface(), screenHeight * 2 / 100));

        } else {
            startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(startTimeText.getTypeface(), (float) (screenHeight * 3.1 / 100)));
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(durationText.getTypeface(), (float) (screenHeight * 3.1 / 100)));
            currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(currentTimeText.getTypeface(), (float) (screenHeight * 3.1 / 100)));
            currentDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(currentDateText.getTypeface(), (float) (screenHeight * 3.4 / 100)));
            dayNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(currentDateText.getTypeface(), (float) (screenHeight * 2.7 / 100)));
            currentDate11Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(currentDate11Text.getTypeface(), (float) (screenHeight * 2.3 / 100)));
            monthYearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(monthYearText.getTypeface(), screenHeight * 3 / 100));
            cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cityText.getTypeface(), screenHeight * 3 / 100));


        }
        // These two are sized on every screen size. Example: a 1920 px tall screen gives
        // 1920*4/100 = 76 px for the heading and 57 px for the description.
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cityText.getTypeface(), screenHeight * 4 / 100));
        disText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cityText.getTypeface(), screenHeight * 3 / 100));
        new LinearLayout.LayoutParams(screenWidth / 1, screenHeight / 6);

        // The result views stay hidden until onResponse or displayRahuKalam makes them visible
        // again.
        aboutText.setVisibility(View.GONE);
        startTimeText.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        currentTimeText.setVisibility(View.GONE);
        currentDateText.setVisibility(View.GONE);
        dayNameText.setVisibility(View.GONE);
        monthYearText.setVisibility(View.GONE);
        cityText.setVisibility(View.GONE);

        backButton.setOnClickListener(this);

        // Fills in today's date and time labels first. refreshRahuKalam overwrites the date labels
        // when a date was selected.
        showCurrentDate();
        AppUtils.sendScreenView(this, "Horoscope Rahu Kaal SCREEN");
        geoId = preferences.getInt("GEO_CODE");
        // Runs last, after the geo id is read, because both refreshRahuKalam and fetchRahuKalam
        // use geoId.
        reloadData();
    }

    /**
     * Builds today's labels from one formatted string in the default time zone. The current time
     * goes in as HTML with a colored span, and the day number goes to AppUtils.setDaySuffix.
     */
    private void showCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy ,EEEE");
        sdf.setTimeZone(TimeZone.getDefault());
        String currentDate = sdf.format(calendar.getTime());
        Calendar calendar1 = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        String currentTime = sdf1.format(calendar1.getTime());
        currentTime = getString(R.string.IDS_Menu_Rahukaal_3) + ": <font color=#d9924c>" + currentTime + "</font>";
        currentTimeText.setText(Html.fromHtml(currentTime));

        // Splitting on " ," separates the date part from the weekday name. The date part is then
        // split on "-" into the day, the month name and the year, so the format pattern and these
        // splits must change together.
        String datenow = "" + currentDate.split(" ,")[0];
        String date = datenow.split("-")[0] + "";
        String day11Name = currentDate.split(" ,")[1];
        String textDay11 = datenow.split("-")[2] + " (" + day11Name + ")";
        String dayname = datenow.split("-")[1];
        dayNameText.setText(" " + dayname);
        monthYearText.setText(Html.fromHtml(textDay11));
        // The day text still has its leading zero, and Integer.parseInt drops it before the suffix
        // is chosen.
        AppUtils.setDaySuffix(context, Integer.parseInt(date), currentDateText, currentDate11Text);
    }

    /**
     * Seeds the picker with today's date only the first time. After that, the last picked values
     * are kept, so the dialog reopens on the previous choice.
     */
    private void showDatePicker() {
        calendar = Calendar.getInstance();
        if (pickedDay == 0 && pickedMonth == 0 && pickedYear == 0) {
            pickedYear = calendar.get(Calendar.YEAR);
            pickedMonth = calendar.get(Calendar.MONTH);
            pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
            pickedWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        }
        // showDialog builds dialog 1 in onCreateDialog once. Each later show goes through
        // onPrepareDialog, which resets the date.
        showDialog(1);
    }

    /**
     * Turns decimal hours into "H:M" with no padding. Example: 13.75 gives minutes 825, 825 % 60 =
     * 45 and hours 13, so "13:45". The sign is dropped: -1.5 gives "1:30". Fractions of a minute
     * are truncated.
     */
    public String formatTime(double time) {
        double inTime = Math.abs(time);
        double minutes = inTime * 60;
        double realMinutes = minutes % 60;
        // Casting to int first drops the fraction, and Math.abs drops the sign, so -1.5 gives 1
        // hour.
        double hours1 = Math.abs((int) time);
        return (int) hours1 + ":" + (int) realMinutes;
    }

    /**
     * POSTs the date, as the ticks value computed by the callers, and the geo id to the service.
     * On success it renders the result and caches the response under key plus geo. On failure it
     * shows the retry or offline view, or re-issues itself after a timeout. currentDate, geo and
     * key are final so the listeners and the retry button can reuse them.
     */
    public void fetchRahuKalam(final long currentDate, final int geo, final String key) {
        try {
            // Scrolls back to the top before a new result loads. Any failure is only logged, so
            // the fetch still goes ahead.
            scrollView.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        showProgress();
        JSONObject j = null;
        try {
            // The request body is built as text and then parsed. If parsing fails, j stays null
            // and the request is still sent.
            String data = "{ \"CurrentDate\":" + currentDate + ",\"GeoId\":" + geo + ",\"IPAddress\":\"\"}";
            j = new JSONObject(data);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The success and error listeners run later on the main thread, after this method has
        // returned.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "GetRahuKalamOfDay", j,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Unhides the result views that onCreate hid, before the fields are
                        // parsed.
                        startTimeText.setVisibility(View.VISIBLE);
                        aboutText.setVisibility(View.VISIBLE);
                        durationText.setVisibility(View.VISIBLE);
                        currentTimeText.setVisibility(View.VISIBLE);
                        currentDateText.setVisibility(View.VISIBLE);
                        dayNameText.setVisibility(View.VISIBLE);
                        monthYearText.setVisibility(View.VISIBLE);
                        cityText.setVisibility(View.VISIBLE);
                        try {
                            // Expected shape: GetRahuKalamOfDayResult, then the object under
                            // returnValueTag, with ST and ET as strings that formatTime reads as
                            // decimal hours. A missing key throws JSONException, which is logged,
                            // and the progress dialog is then hidden.
                            JSONObject jF = response.getJSONObject("GetRahuKalamOfDayResult").getJSONObject(AppConstants.returnValueTag);
                            // The service sends ST and ET as strings. Double.valueOf throws
                            // NumberFormatException on non-numeric text, which the JSONException
                            // catch below does not handle.
                            String startTime = formatTime(Double.valueOf(jF.getString("ST")));
                            String endTime = formatTime(Double.valueOf(jF.getString("ET")));

                            try {
                                String STnumbers[] = startTime.split(":"),
                                        ETnumbers[] = endTime.split(":");

                                String STHour = "", STMinute = "", ETHour = "", ETMinute = "";
                                // Pads each part to two digits. Example: "6:5" becomes "06:05". If
                                // a split or parse fails, the error is logged and the unpadded
                                // formatTime text is kept.
                                if (Integer.parseInt(STnumbers[0]) < 10) STHour = "0" + Integer.parseInt(STnumbers[0]);
                                else STHour = "" + Integer.parseInt(STnumbers[0]);
                                if (Integer.parseInt(STnumbers[1]) < 10) STMinute = "0" + Integer.parseInt(STnumbers[1]);
                                else STMinute = "" + Integer.parseInt(STnumbers[1]);
                                startTime = STHour + ":" + STMinute;

                                if (Integer.parseInt(ETnumbers[0]) < 10) ETHour = "0" + Integer.parseInt(ETnumbers[0]);
                                else ETHour = "" + Integer.parseInt(ETnumbers[0]);
                                if (Integer.parseInt(ETnumbers[1]) < 10) ETMinute = "0" + Integer.parseInt(ETnumbers[1]);
                                else ETMinute = "" + Integer.parseInt(ETnumbers[1]);
                                endTime = ETHour + ":" + ETMinute;

                            } catch (ArrayIndexOutOfBoundsException e) {
                                ThrowableExtension.printStackTrace(e);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }

                            // The two times are shown as HTML with colored spans between the
                            // localized label and the word for "to".
                            String start = getString(R.string.IDS_Menu_Rahukaal_1) + " : <font color=#d9924c>" + startTime + " </font> " + getString(R.string.IDS_Menu_to) + " <font color=#d9924c>" + endTime + "</font>";
                            startTimeText.setText(Html.fromHtml(start));
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date d1 = null;
                            Date d2 = null;
                            try {
                                d1 = format.parse(startTime);
                                d2 = format.parse(endTime);
                            } catch (ParseException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            long diff = d2.getTime() - d1.getTime();
                            diff = diff - (diff / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24);
                            long hours = (diff / (1000 * 60 * 60));
                            long minutes = (diff - hours * (1000 * 60 * 60)) / (1000 * 60);
                            String duration = (hours < 0 ? -hours : hours) + ":" + minutes;
                            // The displayed length comes from ST minus ET, not from the parsed
                            // times above. formatTime drops the sign. Example: ST 7.5 and ET 9
                            // give -1.5, then "1:30", and after padding "01:30".
                            String Total_Time = formatTime(Double.valueOf(jF.getString("ST")) - Double.valueOf(jF.getString("ET")));

                            try {
                                String Total_Time_number[] = Total_Time.split(":");

                                String STHour = "", STMinute = "";


                                if (Integer.parseInt(Total_Time_number[0]) < 10)
                                    STHour = "0" + Integer.parseInt(Total_Time_number[0]);
                                else STHour = "" + Integer.parseInt(Total_Time_number[0]);
                                if (Integer.parseInt(Total_Time_number[1]) < 10)
                                    STMinute = "0" + Integer.parseInt(Total_Time_number[1]);
                                else STMinute = "" + Integer.parseInt(Total_Time_number[1]);
                                // Same two-digit padding as for the start and end times. On
                                // failure the unpadded text is shown.
                                Total_Time = STHour + ":" + STMinute;

                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                e.getMessage();
                            }

                            String time = getString(R.string.IDS_Menu_Rahukaal_2) + ": <font color=#d9924c>" + Total_Time + "</font>";
                            durationText.setText(Html.fromHtml(time));
                            // The city and country come from preferences, not from the response.
                            cityText.setText(preferences.getString("city") + ", " + preferences.getString("country"));
                            aboutText.setText(getString(R.string.IDS_Menu_Rahukaal));
                            // Fills the long description text below the times.
                            showDescription();
                            Calendar calendar = Calendar.getInstance();
                            Calendar calendar1 = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            String currentTime = sdf.format(calendar1.getTime());
                            currentTime = getString(R.string.IDS_Menu_Rahukaal_3) + ": <font color=#d9924c>" + currentTime + "</font>";
                            currentTimeText.setText(Html.fromHtml(currentTime));

                            // The cache is static, so entries outlive this activity. The key must
                            // match the lookups in refreshRahuKalam and loadForDate: the date
                            // string in "MM-dd-yyyy" form followed by the geo id.
                            responseCache.put(key + geo, response);

                            // The progress dialog is hidden only after the labels are set and the
                            // response is cached.
                            hideProgress();
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            hideProgress();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling depends on connectivity. While connected, ServerError,
                        // ParseError and a third TimeoutError all end at showRetryView. An error
                        // whose type matches none of those checks, or that is a NoConnectionError
                        // or NetworkError, goes straight to showRetryView. While offline, the
                        // offline panel is shown instead.
                        if (AppUtils.isNetworkConnected(context)) {
                            if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
                                // The panels are switched here, but control then falls through to
                                // showRetryView below, which switches them back to the retry view.
                                if (error instanceof ServerError) {
                                    netLayout.setVisibility(View.GONE);
                                    rahuLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // showRetryView runs here and again at the end of this branch.
                                    // The second call only sets the same views and listener again.
                                    if (error instanceof ParseError) {
                                        showRetryView(currentDate, geo, key);
                                    }
                                    // Trace: a first timeout raises the count to 1 and a second to
                                    // 2, and each re-issues the request and returns. A third
                                    // raises it to 3, resets it to 0 and falls through to the
                                    // retry view.
                                    if (error instanceof TimeoutError) {
                                        retryCount++;
                                        if (retryCount != 3) {
                                            fetchRahuKalam(currentDate, geo, key);
                                            return;
                                        }
                                        retryCount = 0;
                                    }
                                }
                            }
                            showRetryView(currentDate, geo, key);
                        } else {
                            // Offline: the dialog is hidden and the offline panel with its waiting
                            // layout and sorry text replaces the results.
                            hideProgress();
                            netLayout.setVisibility(View.VISIBLE);
                            waitingLayout.setVisibility(View.VISIBLE);
                            sorryText.setVisibility(View.VISIBLE);
                            rahuLayout.setVisibility(View.GONE);
                        }
                    }
                });

        // The timeout, retry count and backoff all come from AppConstants, so Volley retries
        // inside one request before onErrorResponse ever sees a TimeoutError.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis,
                AppConstants.maxRetries, AppConstants.backoffMultiplier));
        // One request queue is created on the first fetch and reused, including for timeout re-issues.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Renders a cached response with the same steps as the success listener in fetchRahuKalam, but
     * does not write to the cache. It also hides the progress dialog only when parsing succeeds.
     */
    public void displayRahuKalam(JSONObject response) {
        startTimeText.setVisibility(View.VISIBLE);
        aboutText.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);
        currentTimeText.setVisibility(View.VISIBLE);
        currentDateText.setVisibility(View.VISIBLE);
        dayNameText.setVisibility(View.VISIBLE);
        monthYearText.setVisibility(View.VISIBLE);
        cityText.setVisibility(View.VISIBLE);
        try {
            // Expects the same shape as a live response: GetRahuKalamOfDayResult, then the
            // returnValueTag object with ST and ET.
            JSONObject jF = response.getJSONObject("GetRahuKalamOfDayResult").getJSONObject(AppConstants.returnValueTag);
            String startTime = formatTime(Double.valueOf(jF.getString("ST")));
            String endTime = formatTime(Double.valueOf(jF.getString("ET")));

            try {
                String STnumbers[] = startTime.split(":"),
                        ETnumbers[] = endTime.split(":");

                String STHour = "", STMinute = "", ETHour = "", ETMinute = "";
                if (Integer.parseInt(STnumbers[0]) < 10) STHour = "0" + Integer.parseInt(STnumbers[0]);
                else STHour = "" + Integer.parseInt(STnumbers[0]);
                if (Integer.parseInt(STnumbers[1]) < 10) STMinute = "0" + Integer.parseInt(STnumbers[1]);
                else STMinute = "" + Integer.parseInt(STnumbers[1]);
                startTime = STHour + ":" + STMinute;

                if (Integer.parseInt(ETnumbers[0]) < 10) ETHour = "0" + Integer.parseInt(ETnumbers[0]);
                else ETHour = "" + Integer.parseInt(ETnumbers[0]);
                if (Integer.parseInt(ETnumbers[1]) < 10) ETMinute = "0" + Integer.parseInt(ETnumbers[1]);
                else ETMinute = "" + Integer.parseInt(ETnumbers[1]);
                endTime = ETHour + ":" + ETMinute;

            } catch (ArrayIndexOutOfBoundsException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            String start = getString(R.string.IDS_Menu_Rahukaal_1) + " : <font color=#d9924c>" + startTime + " </font> " + getString(R.string.IDS_Menu_to) + " <font color=#d9924c> " + endTime + "</font>";
            startTimeText.setText(Html.fromHtml(start));
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date d1 = null;
            Date d2 = null;
            try {
                d1 = format.parse(startTime);
                d2 = format.parse(endTime);
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }
            long diff = d2.getTime() - d1.getTime();
            diff = diff - (diff / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24);
            long hours = (diff / (1000 * 60 * 60));
            long minutes = (diff - hours * (1000 * 60 * 60)) / (1000 * 60);
            String duration = (hours < 0 ? -hours : hours) + ":" + minutes;
            String Total_Time = formatTime(Double.valueOf(jF.getString("ST")) - Double.valueOf(jF.getString("ET")));

            try {
                String Total_Time_number[] = Total_Time.split(":");

                String STHour = "", STMinute = "";


                if (Integer.parseInt(Total_Time_number[0]) < 10)
                    STHour = "0" + Integer.parseInt(Total_Time_number[0]);
                else STHour = "" + Integer.parseInt(Total_Time_number[0]);
                if (Integer.parseInt(Total_Time_number[1]) < 10)
                    STMinute = "0" + Integer.parseInt(Total_Time_number[1]);
                else STMinute = "" + Integer.parseInt(Total_Time_number[1]);
                Total_Time = STHour + ":" + STMinute;

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                e.getMessage();
            }


            // The length shown is |ST - ET| formatted and padded, as in fetchRahuKalam. Example:
            // 01:30 for a 1.5 hour window.
            String time = getString(R.string.IDS_Menu_Rahukaal_2) + ": <font color=#d9924c>" + Total_Time + "</font>";
            durationText.setText(Html.fromHtml(time));
            cityText.setText(preferences.getString("city") + ", " + preferences.getString("country"));
            aboutText.setText(getString(R.string.IDS_Menu_Rahukaal));
            showDescription();
            Calendar calendar = Calendar.getInstance();
            Calendar calendar1 = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String currentTime = sdf.format(calendar1.getTime());
            currentTime = getString(R.string.IDS_Menu_Rahukaal_3) + ": <font color=#d9924c>" + currentTime + "</font>";
            currentTimeText.setText(Html.fromHtml(currentTime));
            hideProgress();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Entry point used by onCreate and by onResume when needsReload is set. When offline it shows
     * the waiting spinner and text with no retry button, and never touches the cache.
     */
    public void reloadData() {
        if (AppUtils.isNetworkConnected(context)) {
            netLayout.setVisibility(View.GONE);
            rahuLayout.setVisibility(View.VISIBLE);
            refreshRahuKalam();
        } else {
            netLayout.setVisibility(View.VISIBLE);
            rahuLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            waitText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            sorryText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the date and cache key, then renders from the cache or fetches. With no selected
     * date it uses the calendar field. Otherwise it rebuilds the zero-padded key from selectedDate
     * and also refreshes the date labels from it.
     */
    private void refreshRahuKalam() {
        if (selectedDate == null) {
            // Unix milliseconds are shifted and scaled into ticks as in loadForDate. A timestamp
            // of 0 ms gives 621355968000000000. The time of day in calendar is carried into the
            // value.
            long currentDate = (calendar.getTimeInMillis() + 62135596800000L) * 10000;
            String todayKey = new SimpleDateFormat("MM-dd-yyyy").format(calendar.getTime());
            // Same cache-or-fetch choice as loadForDate. A cache hit needs no network, so it
            // renders even when offline.
            if (responseCache != null) {
                // With no date chosen, the key is the calendar's date in "MM-dd-yyyy" form
                // followed by geoId. Today's result is therefore cached under that key.
                if (responseCache.containsKey(todayKey + geoId)) {
                    displayRahuKalam(responseCache.get(todayKey + geoId));
                } else {
                    if (AppUtils.isNetworkConnected(context)) {
                        netLayout.setVisibility(View.GONE);
                        rahuLayout.setVisibility(View.VISIBLE);
                        fetchRahuKalam(currentDate, geoId, todayKey);
                    } else {
                        netLayout.setVisibility(View.VISIBLE);
                        rahuLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        waitText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        sorryText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                responseCache = new HashMap<>();
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    rahuLayout.setVisibility(View.VISIBLE);
                    fetchRahuKalam(currentDate, geoId, todayKey);
                } else {
                    netLayout.setVisibility(View.VISIBLE);
                    rahuLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    waitText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Selected-date branch: the text is read as month-day-year, separated by "-".
            String dateString = String.valueOf(selectedDate);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // An unpadded text such as "3-5-" plus year is accepted, because parseInt ignores the
            // missing leading zeros.
            month = Integer.parseInt(dateString.split("-")[0]);
            dayOfMonth = Integer.parseInt(dateString.split("-")[1]);
            year = Integer.parseInt(dateString.split("-")[2]);
            String d = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
            String m = month < 10 ? "0" + month : "" + month;
            String y = year + "";
            // This local shadows the field, so the field keeps its original text while the cache
            // key uses the zero-padded form.
            String selectedDate = m + "-" + d + "-" + y;
            AppUtils.setDaySuffix(context, dayOfMonth, currentDateText, currentDate11Text);
            Date date;
            try {
                // Parsed in UTC, so the date is taken as UTC midnight. The ticks value below
                // therefore differs from loadForDate, which keeps the current time of day.
                date = sdf.parse(dateString);
                long currentDate = (date.getTime() + 62135596800000L) * 10000;
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.get(Calendar.DAY_OF_WEEK);
                Date item_date = sdf.parse(dateString);
                SimpleDateFormat day_name = new SimpleDateFormat("EEEE");
                day_name.setTimeZone(TimeZone.getTimeZone("UTC"));
                String day_string = day_name.format(item_date);
                String datenow = "" + dayOfMonth;
                String day11Name = day_string;
                String textDay11 = year + " (" + day11Name + ")";
                // The month name comes from AppUtils using the one-based month. The weekday name
                // is formatted in UTC so it matches the UTC midnight date.
                dayNameText.setText(" " + AppUtils.getMonthName(context, month));
                monthYearText.setText(textDay11);
                AppUtils.setDaySuffix(context, Integer.parseInt(datenow), currentDateText, currentDate11Text);

                for (String key : responseCache.keySet()) {
                }

                // Cache lookups use the padded local key, the same form that loadForDate stores
                // and that fetchRahuKalam caches under.
                if (responseCache != null) {
                    if (responseCache.containsKey(selectedDate + geoId)) {
                        displayRahuKalam(responseCache.get(selectedDate + geoId));
                    } else {
                        if (AppUtils.isNetworkConnected(context)) {
                            netLayout.setVisibility(View.GONE);
                            rahuLayout.setVisibility(View.VISIBLE);
                            fetchRahuKalam(currentDate, geoId, selectedDate);
                        } else {
                            // This offline variant shows the waiting layout without touching the
                            // spinner or wait text, unlike the today branch.
                            netLayout.setVisibility(View.VISIBLE);
                            rahuLayout.setVisibility(View.GONE);
                            waitingLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                            sorryText.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    responseCache = new HashMap<>();
                    if (AppUtils.isNetworkConnected(context)) {
                        netLayout.setVisibility(View.GONE);
                        rahuLayout.setVisibility(View.VISIBLE);
                        fetchRahuKalam(currentDate, geoId, selectedDate);
                    } else {
                        netLayout.setVisibility(View.VISIBLE);
                        rahuLayout.setVisibility(View.GONE);
                        waitingLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        sorryText.setVisibility(View.VISIBLE);
                    }
                }

            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * Stores the default display's size in pixels, which the text sizing in onCreate reads.
     */
    public void measureScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    // bind all views
    private void bindViews() {
        // Looks up the views that the rest of the class reads. It must run before any method that
        // sets their text or visibility.
        bannerLayout = findViewById(R.id.rahu_banner_ll);
        rahuLayout = findViewById(R.id.rahu_ll);
        sorryText = findViewById(R.id.sorry);
        progressBar = findViewById(R.id.waitpro);
        waitText = findViewById(R.id.waittext);

        netLayout = findViewById(R.id.net_layout);
        waitingLayout = findViewById(R.id.waiting_net);
        retryButton = findViewById(R.id.retry_net);
        // The network panel starts hidden, and reloadData or the error paths show it later.
        netLayout.setVisibility(View.GONE);

        startTimeText = findViewById(R.id.tv_rahu_start_time);
        durationText = findViewById(R.id.tv_rahu_duration);
        currentTimeText = findViewById(R.id.tv_rahu_current_time);
        currentDateText = findViewById(R.id.tv_rahu_current_Date);
        currentDate11Text = findViewById(R.id.tv_rahu_current_Date11);
        dayNameText = findViewById(R.id.tv_rahu_current_Day_name);
        monthYearText = findViewById(R.id.tv_rahu_month_year);
        cityText = findViewById(R.id.tv_rahu_city);
        aboutText = findViewById(R.id.tv_rahu_about);
        disText = findViewById(R.id.tv_rahu_dis);

        // These two buttons were found in onCreate before this method runs, so they are not null
        // here.
        calendarButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
    }

    /**
     * Joins six localized paragraphs with HTML line breaks and renders them into the description
     * view.
     */
    public void showDescription() {
        String desc = getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_1) + "\n<br><br>"
                + getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_2) + "\n<br><br>"
                + getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_3) + "\n<br><br>"
                + getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_4) + "\n<br><br>"
                + getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_5) + "\n<br><br>"
                + getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_6);

        disText.setText(Html.fromHtml(desc));
    }

    /**
     * Plays the slide-out transition after the default back handling and then finishes the
     * activity explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        finish();
    }

    /**
     * DatePicker reports a zero-based month, and showDate stores it that way for reopening the
     * dialog.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            showDate(year, month, day);
        }
    };

    /**
     * Records the picked date for the next time the dialog opens, then loads that date and updates
     * the date labels. Labels use the one-based month, while loadForDate and Date.UTC take the
     * zero-based one.
     */
    private void showDate(int year, int month, int day) {
        pickedYear = year;
        pickedDay = day;
        pickedMonth = month;
        // Parameter now one-based. Example: the picker's 2 (March) becomes 3 for getMonthName.
        month = month + 1;
        String date;
        SimpleDateFormat day_name = new SimpleDateFormat("EEEE");
        day_name.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Date.UTC counts years from 1900 and months from zero, hence year - 1900 and month - 1.
        // The weekday name is formatted in UTC to match.
        String day_string = day_name.format(new Date(Date.UTC(year - 1900, month - 1, day, 0, 0, 0)));
        // Called before the labels are set, so any labels the load path writes are overwritten by
        // the lines below.
        loadForDate(year, month - 1, day);
        date = "" + day;
        day_string = year + " (" + day_string + ")";
        dayNameText.setText(" " + AppUtils.getMonthName(context, month));
        monthYearText.setText(day_string);
        AppUtils.setDaySuffix(context, Integer.parseInt(date), currentDateText, currentDate11Text);
    }


    /**
     * Takes a zero-based month. Sets selectedDate to the padded "MM-dd-yyyy" key, so later
     * refreshRahuKalam calls, for example from onEvent, reload this date. It then renders from the
     * cache or fetches.
     */
    private void loadForDate(int year, int month, int day) {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // Only the date fields change. The hour, minute and second stay those of getInstance, so
        // the ticks sent carry the current time of day.
        calendar.set(Calendar.DAY_OF_MONTH, day);

        long timeStamp = calendar.getTimeInMillis();

        String d = day < 10 ? "0" + day : "" + day;
        month = month + 1;
        String m = month < 10 ? "0" + month : "" + month;
        String y = year + "";

        // Example: day 5 and month 2 (zero-based, so 3 after the increment) give "03-05-" plus the
        // year.
        selectedDate = m + "-" + d + "-" + y;
        // Unix milliseconds to .NET ticks (100 ns units since 0001-01-01)
        long currentDate = (timeStamp + 62135596800000L) * 10000;
        for (String key : responseCache.keySet()) {
        }
        // A hit renders straight from the cache, with no network and no progress dialog. A miss
        // fetches when connected, or shows the offline panel otherwise.
        if (responseCache != null) {
            if (responseCache.containsKey(selectedDate + geoId)) {
                displayRahuKalam(responseCache.get(selectedDate + geoId));
            } else {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    rahuLayout.setVisibility(View.VISIBLE);
                    fetchRahuKalam(currentDate, geoId, selectedDate);
                } else {
                    netLayout.setVisibility(View.VISIBLE);
                    rahuLayout.setVisibility(View.GONE);
                    waitingLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            responseCache = new HashMap<String, JSONObject>();
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                rahuLayout.setVisibility(View.VISIBLE);
                fetchRahuKalam(currentDate, geoId, selectedDate);
            } else {
                netLayout.setVisibility(View.VISIBLE);
                rahuLayout.setVisibility(View.GONE);
                waitingLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Dispatches on view id. The back, location and calendar buttons are the only ids handled, and
     * anything else is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.location_button:
                // Opens the location screen. When this activity resumes, onResume re-reads geoId
                // from preferences.
                Intent i1 = new Intent(context, LocationActivity.class);
                startActivity(i1);
                break;
            case R.id.caleadar_button:
                showDatePicker();
                break;

            default:
                break;
        }
    }

    /**
     * Only id 1 builds a dialog: the date picker, opened on the stored picked date. Any other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                DatePickerDialog picker = new DatePickerDialog(RahukalamActivity.this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, pickedYear, pickedMonth, pickedDay);
                // Both bounds start from the current instant, so only year, month and day are
                // overridden and the time of day stays.
                Calendar min = Calendar.getInstance();
                min.set(Calendar.YEAR, 1767);
                min.set(Calendar.MONTH, 0);
                min.set(Calendar.DAY_OF_MONTH, 1);
                Calendar max = Calendar.getInstance();
                max.set(Calendar.YEAR, 2267);
                max.set(Calendar.MONTH, 11);
                max.set(Calendar.DAY_OF_MONTH, 31);
                picker.getDatePicker().setMinDate(min.getTimeInMillis());
                picker.getDatePicker().setMaxDate(max.getTimeInMillis());
                // Hides the calendar view so only the spinner-style pickers show.
                if (Build.VERSION.SDK_INT >= 11)
                    picker.getDatePicker().setCalendarViewShown(false);
                picker.getDatePicker().setVerticalScrollBarEnabled(true);
                return picker;
        }
        return null;
    }


    /**
     * Undoes the registrations made here and in onResume, and stops the request queue, which drops
     * any queued requests.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            RahukalamActivity.this.unregisterReceiver(networkReceiver);
        }
        eventBus.unregister(this);
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Creates the dialog if needed and configures it as a non-cancelable spinner. It skips show()
     * when the activity is finishing, and any exception is only logged.
     */
    public void showProgress() {
        try {
            if (progressDialog == null) progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Skipping show() while finishing keeps the dialog from being attached to a window
            // that is going away.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Safe to call when no dialog is showing. Errors from cancel() are swallowed.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Swaps the result views for the network panel with a retry button. The button gets a new
     * listener each time, bound to this request's date, geo id and key.
     */
    private void showRetryView(final long currentDate, final int geoId, final String key) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        rahuLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // A retry is sent only while connected. Otherwise a toast is shown and the retry view
        // stays up.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    showProgress();
                    netLayout.setVisibility(View.GONE);
                    rahuLayout.setVisibility(View.VISIBLE);
                    fetchRahuKalam(currentDate, geoId, key);
                } else
                    Toast.makeText(context, getResources().getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * EventBus delivers any posted String here. Only "rahu", compared ignoring case, triggers a
     * refresh, and only while connected.
     */
    @Subscribe
    public void onEvent(String url) {
        if (url.equalsIgnoreCase("rahu")) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                rahuLayout.setVisibility(View.VISIBLE);
                refreshRahuKalam();
            }
        }
    }

    /**
     * Pauses the banner ad before the activity pauses. onResume resumes it.
     */
    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    /**
     * showDialog reuses the dialog built the first time, so this resets its date to the latest
     * picked values each time it opens.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        ((DatePickerDialog) dialog).updateDate(pickedYear, pickedMonth, pickedDay);
    }

    /**
     * Marks this screen as the last one shown, resumes the ad, registers for events and re-reads
     * the geo id before any reload. Event registration lasts until onDestroy, so events are also
     * received while the activity is paused.
     */
    @Override
    protected void onResume() {
        AppUtils.lastMessage = "rahu";
        if (adView != null) {
            adView.resume();
        }
        // The check prevents a second registration on each resume, since unregistering only
        // happens in onDestroy.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
        // Read before reloadData, so a reload uses a location chosen in LocationActivity.
        geoId = preferences.getInt("GEO_CODE");
        // The flag is cleared before reloading, so the reload runs once per time the flag is set.
        if (needsReload) {
            needsReload = false;
            reloadData();
        }
        super.onResume();
    }

}
