/*
 * Shows one month of panchang data for the stored location (geoId): a day grid, a header for the
 * selected day, and a list of days that carry festivals. fetchPanchang starts a PanchangFetchTask
 * for the key "month/year/geoId". Its onResult either parses the returned text with
 * parseAndShowMonth, or, when the text is null and the network is up, calls loadMonthFromServer,
 * which POSTs a JSON request, parses the reply and saves it to the database. The selected day,
 * month and year live both in fields and in the Preferences keys SELECT_DATE, SELECT_MONTH and
 * SELECT_YEAR. Swipes, grid taps and the date picker change them and refetch, while loadingMonth
 * blocks swipes and taps until a load completes.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.gson.Gson;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.adapter.CalendarAdapter;
import com.zenrivik.mpanchang.adapter.FestivalAdapter;
import com.zenrivik.mpanchang.listener.OnSwipeTouchListener;
import com.zenrivik.mpanchang.model.LocationModel;
import com.zenrivik.mpanchang.model.MonthCache;
import com.zenrivik.mpanchang.model.PanchangFetchTask;
import com.zenrivik.mpanchang.model.PanchangListener;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangData;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResponse;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResult;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.MyGridView;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AdPermissionActivity implements View.OnClickListener, PanchangListener {

    /**
     * Cleared when a grid cell starts the popup activity and set again in onResume, so repeated
     * taps before the popup appears start at most one popup.
     */
    public static boolean canOpenPopup = true;
    /**
     * When true, onResume refetches the stored month and then clears it.
     */
    public static boolean pendingReload = false;

    Context context;
    ProgressDialog progressDialog;
    boolean exiting = false;
    RequestQueue requestQueue;

    ImageView dayIcon;
    Calendar nowCalendar;
    Calendar todayCalendar;
    int selectedDay;
    /**
     * Set in initViews to the current date plus one month and handed unchanged to every
     * CalendarAdapter built in parseAndShowMonth.
     */
    public GregorianCalendar nextMonthCalendar;

    AstrologyDatabase panchangRepo;
    Preferences prefs;

    /**
     * Toggled each time a day numbered 1 is met while scanning the day list. The list begins with
     * trailing days of the previous month, so the first 1 switches it on and the next 1 switches
     * it off. Both parseAndShowMonth and computeWeekRows toggle it.
     */
    boolean inCurrentMonth = false;
    /**
     * Holds a cell count for the grid, not a row count: 28, 35 or 42, that is four, five or six
     * weeks of seven cells. It keeps its previous value (initially 0) if computeWeekRows never
     * enters the month.
     */
    int weekRows;
    int screenHeight;
    /**
     * Scratch calendar that several methods re-point to the first day of the selected month before
     * reading month facts from it.
     */
    Calendar monthStartCalendar = new GregorianCalendar();
    EventBus eventBus = EventBus.getDefault();

    private RelativeLayout backButtonLayout;
    private RelativeLayout locationButtonLayout;
    private RelativeLayout calendarButtonLayout;
    private MyGridView calendarGrid;
    private RecyclerView festRecycler;

    private int geoId;
    private int selectedMonth;
    private int selectedYear;
    private int currentYear;
    private int currentMonth;
    public ArrayList<CAL> calList;
    public ArrayList<CAL> festivalList;

    private TextView monthNameTv;
    private TextView pakshaTv;
    private TextView samvatTv;
    private TextView dateDayTv;
    private TextView dateDayTopTv;
    private TextView dateDay1Tv;
    private TextView monthYearTv;
    private TextView locationTv;
    private TextView centerTitleTv;
    private TextView waitTextTv;
    private TextView sorryTv;
    private TextView noFestivalTv;

    String timeZone;
    LocationModel locationModel;


    Button retryButton;
    NestedScrollView scrollView;
    private RelativeLayout homeLayout;
    private RelativeLayout netLayout;
    ProgressBar waitProgress;
    AdView adView;
    boolean fromBackStack;

    /**
     * Registered at runtime only on API 24 and later in onCreate, and unregistered under the same
     * check in onDestroy. The two checks must stay identical.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();


    /**
     * DatePicker months are zero-based, so the month is stored one-based. All three SELECT_ values
     * are written before fetching, so updateHeader later highlights the picked day rather than the
     * old one.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear, int dayOfMonth) {

            // Raised before every month change, as in showNextMonth and showPreviousMonth.
            Home.pendingGeoReload = true;
            selectedMonth = monthOfYear + 1;
            selectedYear = year;
            pickerDay = dayOfMonth;
            prefs.putInt("SELECT_DATE", dayOfMonth);
            prefs.putInt("SELECT_MONTH", monthOfYear + 1);
            prefs.putInt("SELECT_YEAR", year);
            fetchPanchang(selectedMonth, selectedYear, geoId);
        }
    };

    /**
     * True from fetchPanchang until updateHeader finishes or a non-200 code arrives. While true,
     * swipes do not change month and taps do not install the item listener.
     */
    boolean loadingMonth = true;

    /**
     * Requests one month directly from the service, bypassing the local lookup done by
     * PanchangFetchTask. A success is parsed with isFromServer true, so the reply is also written
     * to the database. Failures go to the offline screen or the retry screen, depending on
     * connectivity and the Volley error type.
     */
    private void loadMonthFromServer(final int month, final int year) {
        netLayout.setVisibility(View.GONE);
        homeLayout.setVisibility(View.VISIBLE);

        JSONObject json = null;
        try {

            Home.spaceEscape = "";
            json = new JSONObject();
            // Request body fields. GeoId comes from the field, not from a parameter, so a retry
            // uses whatever location is current when it runs.
            json.put("Month", month);
            json.put("MonthId", 1);
            json.put("Year", year);
            json.put("CalcMethod", 0);
            json.put("IPAdress", "");
            json.put("GeoId", geoId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        String url = AppConstants.serviceUrl + "GetMonthPanchangFromEphemeries";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(

                Request.Method.POST, url, json,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        response.toString();

                        // Must follow the same "month/year/geoId" pattern as fetchPanchang.
                        // parseAndShowMonth splits this key back into integers when the reply
                        // carries an error code.
                        String monthKey = month + "/" + year + "/" + geoId;

                        // A success ends any run of timeouts, so a later timeout starts counting
                        // from zero again.
                        timeoutRetries = 0;
                        parseAndShowMonth(response.toString(), monthKey, true);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // When there is no connection, the offline screen shows the wait text without a
                // retry button. onEvent reloads the month once a "homeactivity" event arrives
                // while this layout is visible and the device is connected.
                if (!AppUtils.isNetworkConnected(context)) {

                    hideProgress();
                    netLayout.setVisibility(View.VISIBLE);
                    waitProgress.setVisibility(View.GONE);
                    waitTextTv.setVisibility(View.VISIBLE);
                    sorryTv.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);

                } else {

                    if (error instanceof NoConnectionError || error instanceof NetworkError) {

                        showRetryState(month, year, geoId);

                    } else if (error instanceof TimeoutError) {
                        // Counts timeouts across re-issued requests. The first and second timeouts
                        // re-send the same request, and the third shows the retry screen and
                        // resets the counter. Each request already ran Volley's own retries under
                        // the policy set below before it reached this listener.
                        timeoutRetries++;

                        if (timeoutRetries == 3) {
                            timeoutRetries = 0;
                            showRetryState(month, year, geoId);
                        } else
                            loadMonthFromServer(month, year);

                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        homeLayout.setVisibility(View.VISIBLE);
                        showRetryState(month, year, geoId);
                    } else if (error instanceof ParseError) {
                        showRetryState(month, year, geoId);
                    } else {
                        showRetryState(month, year, geoId);
                    }
                }

            }
        }) {

            // Passing the request language as a header
            @Override

            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();

                int languageId = prefs.getLanguage();

                String langTag = "en";

                // Language id 2 sends "hi-IN". Id 1 and any other value fall back to "en".
                switch (languageId) {

                    case 1:

                        langTag = "en";

                        break;

                    case 2:

                        langTag = "hi-IN";

                        break;

                }

                headers.put("culture", langTag);

                return headers;

            }

        };
        // The queue is created on first use and reused for every later request from this activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);

        // Timeout, retry count and backoff all come from AppConstants. Volley exhausts these
        // retries before calling the error listener above.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(

                AppConstants.timeoutMillis,

                AppConstants.maxRetries,

                AppConstants.backoffMultiplier));

        requestQueue.add(jsObjRequest);

    }


    /**
     * Deserializes a month reply with Gson and stores it in MonthCache. When the error code is
     * 200, it fills calList and festivalList, refreshes the header, sizes the grid and installs
     * new adapters. The lists are cleared and reused, but both adapters are rebuilt on every call.
     * Any exception, such as malformed JSON or a missing result, is logged and only hides the
     * progress dialog, leaving the layouts and loadingMonth as they were.
     */
    private void parseAndShowMonth(String response, String monthKey, boolean isFromServer) {

        if (calList != null)
            calList.clear();
        else
            calList = new ArrayList<>();

        if (festivalList != null)
            festivalList.clear();
        else
            festivalList = new ArrayList<>();

        netLayout.setVisibility(View.GONE);
        homeLayout.setVisibility(View.VISIBLE);

        // Resets the toggle so the scan below starts outside the shown month.
        inCurrentMonth = false;

        try {

            Gson gson = new Gson();
            MonthPanchangResponse panchang = gson.fromJson(response, MonthPanchangResponse.class);
            MonthCache.getInstance().store(panchang);
            MonthPanchangResult result = panchang.getMonthPanchangFromEphemeriesResult();

            final Integer code = result.getErrorCode();
            result.getIsException();

            if (code == 200) {

                // Only server replies are saved, keyed by monthKey, in the Hindi table when the
                // language is 2. Replies that came from PanchangFetchTask arrive with isFromServer
                // false and are not written again. A database failure is logged and the month is
                // still shown.
                if (isFromServer)
                    try {
                        if (prefs.getLanguage() == 2)
                            panchangRepo.addCalendarHindiEntry(response, monthKey);
                        else
                            panchangRepo.addCalendarEntry(response, monthKey);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                MonthPanchangData monthData = result.getResult();

                // The location label is replaced only when both parts are present. Otherwise it
                // keeps the city and country text taken from preferences.
                if (monthData.getLocation() != null && monthData.getCountry() != null) {
                    locationTv.setText(monthData.getLocation() + ", " + monthData.getCountry());
                }
                // Kept so a tapped cell can pass it to the popup as the "tZ" extra.
                timeZone = monthData.getTimeZone();

                // Example: for a list 28, 29, 30, 1 … 31, 1, 2, the first 1 switches
                // inCurrentMonth on and the second switches it off. Only days 1 to 31 of the shown
                // month can enter festivalList, even though every day goes into calList.
                for (CAL cal : monthData.getDays()) {
                    calList.add(cal);
                    Date date = ticksToDate(cal.getGregorianDate());
                    String dayCount = date.getDate() + "";
                    // each first day of a month toggles whether the days belong to the shown month
                    if (Integer.parseInt(dayCount) <= 1) {
                        if (inCurrentMonth)
                            inCurrentMonth = false;
                        else
                            inCurrentMonth = true;
                    }

                    if (inCurrentMonth && cal.getFestivals().size() > 0)
                        festivalList.add(cal);

                }

                // With an empty day list, the old grid adapter stays and updateHeader is not
                // called.
                if (calList.size() > 0) {
                    updateHeader();

                    computeWeekRows();
                    // weekRows must be computed before this line, because the adapter receives the
                    // cell count as a constructor argument.
                    CalendarAdapter calendarAdapter = new CalendarAdapter(this, progressDialog, calList, nextMonthCalendar, selectedMonth, selectedYear, weekRows);
                    calendarGrid.setAdapter(calendarAdapter);
                    calendarAdapter.notifyDataSetChanged();
                }

                // Either the festival list or the "no festivals" text is shown, never both.
                if (festivalList.size() == 0) {
                    festRecycler.setVisibility(View.GONE);
                    noFestivalTv.setVisibility(View.VISIBLE);
                    noFestivalTv.setText(getString(R.string.no_festivals_this_month));
                } else {
                    festRecycler.setVisibility(View.VISIBLE);
                    noFestivalTv.setVisibility(View.GONE);
                    FestivalAdapter festivalAdapter = new FestivalAdapter(HomeActivity.this, selectedMonth, selectedYear, festivalList);
                    festRecycler.setAdapter(festivalAdapter);
                    festivalAdapter.notifyDataSetChanged();
                }
            } else {
                // Clears the block on swipes and taps and rebuilds month, year and geoId from the
                // key for the retry button.
                loadingMonth = false;
                String[] keyParts = monthKey.split("/");
                showRetryState(Integer.parseInt(keyParts[0]), Integer.parseInt(keyParts[1]), Integer.parseInt(keyParts[2]));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            hideProgress();

        }
    }

    /**
     * Entry point for every month change. It marks a load in progress, shows the spinner and runs
     * the task with the current language tag and database. The task reports back through onResult
     * with the same key.
     */
    private void fetchPanchang(int month, int year, int geoId) {
        String monthKey = month + "/" + year + "/" + geoId;
        loadingMonth = true;
        showProgress();
        PanchangFetchTask task = new PanchangFetchTask(context, monthKey, prefs.getLanguageTag(), panchangRepo);
        task.listener = this;
        task.execute(new String[0]);
    }

    /**
     * Points the selection back at currentMonth and currentYear and loads that month. onResume
     * calls it only while festivalList is still null, that is, before parseAndShowMonth has run
     * once.
     */
    private void restoreSelectedDate() {

        selectedYear = currentYear;
        selectedMonth = currentMonth;

        if (prefs.getString("city") != null)
            locationTv.setText(prefs.getString("city") + ", " + prefs.getString("country"));

        try {
            fetchPanchang(currentMonth, currentYear, geoId);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    // converts .NET ticks (100 ns units since 0001-01-01) to a java Date
    public static java.util.Date ticksToDate(final long tickVal) {
        // Tick count at the Unix epoch. Subtracting it and dividing by 10,000 turns 100 ns ticks
        // into milliseconds. For example, the constant plus 864,000,000,000 ticks gives 86,400,000
        // ms, one day past the epoch, and leftover sub-millisecond ticks are truncated. Callers
        // read the result in the default time zone.
        final long javaTicksVal = 621355968000000000L;
        long millisSinceEpoch = (tickVal - javaTicksVal) / (10 * 1000);
        return new java.util.Date(millisSinceEpoch);

    }

    /**
     * Looks up the views, wires the three header buttons to onClick and fills the seven weekday
     * labels from R.array.week_short_name, which needs at least seven entries. It then sizes the
     * top date text and installs the swipe listener. The grid item listener is only installed
     * later, on a tap.
     */
    private void initViews() {

        locationModel = new LocationModel();
        backButtonLayout = (RelativeLayout) findViewById(R.id.back_button);
        calendarButtonLayout = (RelativeLayout) findViewById(R.id.caleadar_button);
        locationButtonLayout = (RelativeLayout) findViewById(R.id.location_button);
        locationButtonLayout.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        calendarButtonLayout.setOnClickListener(this);
        retryButton = (Button) findViewById(R.id.retry_net);
        waitProgress = (ProgressBar) findViewById(R.id.waitpro);
        waitTextTv = (TextView) findViewById(R.id.waittext);
        sorryTv = (TextView) findViewById(R.id.sorry);
        centerTitleTv = (TextView) findViewById(R.id.center_titleTV);

        nextMonthCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        nextMonthCalendar.add(Calendar.MONTH, 1);

        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        scrollView = (NestedScrollView) findViewById(R.id.nested_acrollView);
        monthNameTv = (TextView) findViewById(R.id.monthname_tv);
        pakshaTv = (TextView) findViewById(R.id.pakhsha_tv);
        noFestivalTv = (TextView) findViewById(R.id.no_fest_Tv);
        samvatTv = (TextView) findViewById(R.id.samvat_tv);
        dateDayTv = (TextView) findViewById(R.id.dateDay_tv);
        dateDayTopTv = (TextView) findViewById(R.id.dateDay_tv_top);
        dateDay1Tv = (TextView) findViewById(R.id.dateDay1_tv);
        monthYearTv = (TextView) findViewById(R.id.monthYear_tv);
        locationTv = (TextView) findViewById(R.id.location_tv);
        dayIcon = (ImageView) findViewById(R.id.day_icon_iv);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        homeLayout = (RelativeLayout) findViewById(R.id.home_layout);
        calendarGrid = (MyGridView) findViewById(R.id.recyerView);
        // Every grid column is given the full screen width.
        calendarGrid.setColumnWidth(screenWidth);
        festRecycler = (RecyclerView) findViewById(R.id.festRecyclerView);

        festRecycler.setLayoutManager(new LinearLayoutManager(this));

        TextView day1 = (TextView) findViewById(R.id.day_1);
        TextView day2 = (TextView) findViewById(R.id.day_2);
        TextView day3 = (TextView) findViewById(R.id.day_3);
        TextView day4 = (TextView) findViewById(R.id.day_4);
        TextView day5 = (TextView) findViewById(R.id.day_5);
        TextView day6 = (TextView) findViewById(R.id.day_6);
        TextView day7 = (TextView) findViewById(R.id.day_7);

        String[] dayName = getResources().getStringArray(R.array.week_short_name);

        day1.setText(dayName[0]);
        day2.setText(dayName[1]);
        day3.setText(dayName[2]);
        day4.setText(dayName[3]);
        day5.setText(dayName[4]);
        day6.setText(dayName[5]);
        day7.setText(dayName[6]);

        DisplayMetrics metrics2 = new DisplayMetrics();
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics2);
        screenHeight = metrics2.heightPixels;
        // The target size is 2.4% of the screen height in pixels. For example, 2000 px gives 48
        // px, which fitTextSize adjusts for the typeface.
        dateDayTopTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TextSizeUtils.fitTextSize(dateDayTopTv.getTypeface(), (float) (screenHeight * 2.4 / 100.0)));
        setupSwipeListener();
    }

    /**
     * Picks the grid cell count from the weekday of the month's first day, read as the first word
     * of Date.toString(), and the month length. With Sunday as the first column, a Friday start
     * leaves 5 leading cells and 5 + 31 = 36 cells exceed 35, so six weeks (42) are needed. A
     * Saturday start needs 6 + 30 = 36 or more. A 28-day month starting on Sunday fills exactly
     * 28. Any other in-month day sets 35, and the loop stops only on the 42 or 28 cases.
     */
    private void computeWeekRows() {
        monthStartCalendar.set(Calendar.DATE, 1);
        monthStartCalendar.set(Calendar.MONTH, selectedMonth - 1);
        monthStartCalendar.set(Calendar.YEAR, selectedYear);
        int totalDays = monthStartCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < calList.size(); i++) {
            CAL cal = calList.get(i);
            long gregTicks = cal.getGregorianDate();
            String dat = ticksToDate(gregTicks).getDate() + "";
            String dateStr = ticksToDate(gregTicks).toString();
            String[] dText = dateStr.split("\\s");

            if (Integer.parseInt(dat) <= 1) {
                if (inCurrentMonth)
                    inCurrentMonth = false;
                else
                    inCurrentMonth = true;
            }

            if (inCurrentMonth == true) {
                if (Integer.parseInt(dat) == 1 && dText[0].equalsIgnoreCase("Fri") && totalDays == 31 ||
                        Integer.parseInt(dat) == 1 && dText[0].equalsIgnoreCase("Sat") && totalDays == 31 ||
                        Integer.parseInt(dat) == 1 && dText[0].equalsIgnoreCase("Sat") && totalDays == 30) {
                    weekRows = 42;
                    break;
                } else if (Integer.parseInt(dat) == 1 && dText[0].equalsIgnoreCase("Sun") && totalDays == 28) {
                    weekRows = 28;
                    break;
                } else {
                    weekRows = 35;
                }
            }
        }
    }


    /**
     * Finds the day to feature in the header by matching "day/month" built from preferences
     * against each listed day. Example: a selection of day 5 in month 3 matches "5/3". Because the
     * key has no year and leading or trailing days carry another month number, only the shown
     * month can match. If the selected day does not exist in this month, such as 31 in a 30-day
     * month, the loop reaches "30/month" first, and that last day is featured and stored as
     * SELECT_DATE.
     */
    private void updateHeader() {
        if (LocationActivity.selectedLocation != null) {
            locationTv.setText(prefs.getString("city") + ", " + prefs
                    .getString("country"));
        }

        selectedDay = prefs.getInt("SELECT_DATE");
        selectedMonth = prefs.getInt("SELECT_MONTH");
        String todayDayOfMonth = selectedDay + "/" + selectedMonth;

        nowCalendar = Calendar.getInstance();
        monthStartCalendar.set(Calendar.DATE, 1);
        monthStartCalendar.set(Calendar.MONTH, selectedMonth - 1);
        monthStartCalendar.set(Calendar.YEAR, selectedYear);
        int totalDays = monthStartCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String lastDayOfMonth = totalDays + "/" + selectedMonth;

        for (int i = 0; i < calList.size(); i++) {
            CAL cal = calList.get(i);
            long gregTicks = cal.getGregorianDate();
            String date = ticksToDate(gregTicks).getDate() + "";
            String date1 = ticksToDate(gregTicks) + "";
            String[] dText = ticksToDate(gregTicks).toString().split("\\s");
            String day = dText[0];
            String mon = dText[1];
            // Date.toString() begins with English weekday and month abbreviations, which are split
            // out here and converted to a month number.
            String date1Mon = date + "/" + AppUtils.monthNumberFromAbbr(mon);
            if (todayDayOfMonth.equalsIgnoreCase(date1Mon)) {
                prefs.putInt("SELECT_DATE", selectedDay);
                try {
                    dateDay1Tv.setText(AppUtils.getFullMonthName(context, mon));
                    centerTitleTv.setText(AppUtils.getFullMonthName(context, mon) + " " + context.getString(R.string.IDS_Menu_Panchang));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);

                }
                // Takes the text after the last space of Date.toString(), which is the year with
                // its leading space.
                String d = date1.substring(date1.lastIndexOf(" "), date1.length());
                monthYearTv.setText(d + " " + "(" + AppUtils.getWeekdayFullName(context, day) + ")");
                AppUtils.setDaySuffix(context, Integer.parseInt(date), dateDayTv, dateDayTopTv);
                // The paksha is compared with a localized resource string, so it must match the
                // text the service returns for the current language.
                if (cal.getPaksha().equals(context.getString(R.string.shukla_pk)))
                    pakshaTv.setText(getString(R.string.shukla) + ", " + cal.getTithiName());
                else
                    pakshaTv.setText(getString(R.string.krishna) + ", " + cal.getTithiName());
                // Amavasya uses the m30 icon and purnima uses m15. Any other tithi uses the
                // drawable named "m" plus the tithi number, with m25 when the tithi is 0. The
                // catch branch repeats the number-based choice.
                try {
                    if (cal.getTithiName().equalsIgnoreCase(context.getString(R.string
                            .amavasya))) {
                        dayIcon.setImageResource(R.drawable.m30);
                    } else if (cal.getTithiName().equalsIgnoreCase(context.getString(R.string.purnima))) {
                        dayIcon.setImageResource(R.drawable.m15);
                    } else {
                        if (cal.getTithi() != 0)
                            dayIcon.setImageDrawable(getDrawableByName("m" + cal.getTithi()));
                        else
                            dayIcon.setImageDrawable(getDrawableByName("m" + 25));
                    }
                } catch (NumberFormatException ex) {
                    if (cal.getTithi() != 0)
                        dayIcon.setImageDrawable(getDrawableByName("m" + cal.getTithi()));
                    else
                        dayIcon.setImageDrawable(getDrawableByName("m" + 25));
                }
                monthNameTv.setText(cal.getPurnimantaMonthName() + " ");
                samvatTv.setText(cal.getSamvatYear() + " " + cal.getSamvatName());
                break;
            } else if (lastDayOfMonth.equalsIgnoreCase(date1Mon)) {
                prefs.putInt("SELECT_DATE", totalDays);
                try {
                    dateDay1Tv.setText(AppUtils.getFullMonthName(context, mon));
                    centerTitleTv.setText(AppUtils.getFullMonthName(context, mon) + " " + context.getString(R.string.IDS_Menu_Panchang));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);

                }
                String d = date1.substring(date1.lastIndexOf(" "), date1.length());
                monthYearTv.setText(d + " " + "(" + AppUtils.getWeekdayFullName(context, day) + ")");
                AppUtils.setDaySuffix(context, Integer.parseInt(date), dateDayTv, dateDayTopTv);
                if (cal.getPaksha().equals(context.getString(R.string.shukla_pk)))
                    pakshaTv.setText(getString(R.string.shukla) + ", " + cal.getTithiName());
                else
                    pakshaTv.setText(getString(R.string.krishna) + ", " + cal.getTithiName());

                try {
                    if (cal.getTithiName().equalsIgnoreCase(context.getString(R.string.amavasya))) {
                        dayIcon.setImageResource(R.drawable.m30);
                    } else if (cal.getTithiName().equalsIgnoreCase(context.getString(R.string.purnima))) {
                        dayIcon.setImageResource(R.drawable.m15);
                    } else {
                        if (cal.getTithi() != 0)
                            dayIcon.setImageDrawable(getDrawableByName("m" + cal.getTithi()));
                        else
                            dayIcon.setImageDrawable(getDrawableByName("m" + 25));
                    }
                } catch (NumberFormatException ex) {
                    if (cal.getTithi() != 0)
                        dayIcon.setImageDrawable(getDrawableByName("m" + cal.getTithi()));
                    else
                        dayIcon.setImageDrawable(getDrawableByName("m" + 25));
                }
                monthNameTv.setText(cal.getPurnimantaMonthName() + " ");
                samvatTv.setText(cal.getSamvatYear() + " " + cal.getSamvatName());
                break;
            }
        }
        // A non-200 code clears loadingMonth in parseAndShowMonth. If a month ends with no days,
        // swipes and taps stay blocked until the next successful load.
        loadingMonth = false;
    }


    /**
     * Installed on each tap that arrives while no month is loading. Cells whose tithi is 0 are
     * ignored. A day above 1 placed before the first weekday's index belongs to the previous
     * month. Example: for a month starting on Wednesday, DAY_OF_WEEK is 4, positions 0 to 2 are
     * previous-month days, and position 3 holds day 1. Tapping a day of the shown month opens the
     * popup with that CAL and the time zone.
     */
    private void setupItemClick() {
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                CAL cal = calList.get(position);
                if (cal.getTithi() == 0)
                    return;
                String date = ticksToDate(cal.getGregorianDate()).getDate() + "";

                nowCalendar = Calendar.getInstance();
                monthStartCalendar.set(Calendar.DATE, 1);
                monthStartCalendar.set(Calendar.MONTH, selectedMonth - 1);
                monthStartCalendar.set(Calendar.YEAR, selectedYear);
                int dayOfFirstWeek = monthStartCalendar
                        .get(Calendar.DAY_OF_WEEK);

                monthStartCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                if (Integer.parseInt(date) > 1 && position < dayOfFirstWeek) {

                    // Moves to the previous month unless the grid already shows January 1767, the
                    // lower bound also set on the date picker.
                    if (selectedMonth != 1 || selectedYear != 1767)
                        showPreviousMonth();

                } else if (Integer.parseInt(date) < 16 && position >= 28) {

                    // A position of 28 or more with a day below 16 can only be a trailing cell
                    // from the next month.
                    if (selectedMonth != 12 || selectedYear != 2267)
                        showNextMonth();
                } else {
                    // The flag stays false until onResume, so later taps do nothing until the user
                    // returns to this screen.
                    if (canOpenPopup) {
                        canOpenPopup = false;
                        Intent i = new Intent(HomeActivity.this, PopUplistAcativity.class);
                        i.putExtra("cell_data", cal);
                        i.putExtra("tZ", timeZone);
                        startActivity(i);
                        playSlideAnimation();
                        AppUtils.sendEvent(context, "Month Panchang", "Calendar dates");
                    }
                    return;
                }

                prefs.putInt("SELECT_MONTH", selectedMonth);
                prefs.putInt("SELECT_YEAR", selectedYear);
            }

        });
    }

    /**
     * A right swipe goes to the previous month and a left swipe to the next, within January 1767
     * to December 2267. Both are ignored while loadingMonth is true.
     */
    private void setupSwipeListener() {
        calendarGrid.setOnTouchListener(new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeRight() {

                if (!loadingMonth && (selectedMonth != 1 || selectedYear != 1767))
                    showPreviousMonth();
                super.onSwipeRight();
            }

            @Override
            public void onSwipeLeft() {

                if (!loadingMonth && (selectedMonth != 12 || selectedYear != 2267))
                    showNextMonth();
                super.onSwipeLeft();
            }

            @Override
            public void onTap() {

                if (!loadingMonth)
                    setupItemClick();
                super.onTap();
            }
        });
    }

    private void playSlideAnimation() {
        overridePendingTransition(R.anim.slide_from_right,
                R.anim.slide_to_left);
    }

    /**
     * Wraps December into January of the next year. For example, month 12 becomes month 1 and the
     * year goes up by one. The new month and year are stored before fetching.
     */
    private void showNextMonth() {
        Home.pendingGeoReload = true;
        if (selectedMonth < 12)
            selectedMonth = selectedMonth + 1;
        else if (selectedMonth == 12) {
            selectedMonth = 1;
            selectedYear = selectedYear + 1;
        }
        prefs.putInt("SELECT_MONTH", selectedMonth);
        prefs.putInt("SELECT_YEAR", selectedYear);
        fetchPanchang(selectedMonth, selectedYear, geoId);
    }

    /**
     * Wraps January back to December of the previous year. The new month and year are stored
     * before fetching, like showNextMonth.
     */
    private void showPreviousMonth() {
        Home.pendingGeoReload = true;
        if (selectedMonth > 1)
            selectedMonth = selectedMonth - 1;
        else if (selectedMonth == 1) {
            selectedMonth = 12;
            selectedYear = selectedYear - 1;
        }

        prefs.putInt("SELECT_MONTH", selectedMonth);
        prefs.putInt("SELECT_YEAR", selectedYear);

        fetchPanchang(selectedMonth, selectedYear, geoId);

    }

    /**
     * Resolves a drawable by its resource name at run time. A name with no matching drawable gives
     * identifier 0, for which getDrawable throws Resources.NotFoundException.
     */
    public Drawable getDrawableByName(String name) {
        Resources resources = getBaseContext().getResources();
        return resources.getDrawable(resources.getIdentifier(name, "drawable", getBaseContext().getPackageName()));
    }

    /**
     * Consecutive timeouts for the request currently being re-sent by loadMonthFromServer.
     */
    int timeoutRetries = 0;

    /**
     * Replaces the month content with the error layout and a retry button. The listener captures
     * month and year, and a retry goes straight to the server instead of through the local lookup.
     * Without a connection, a retry only shows a toast.
     */
    public void showRetryState(final int month, final int year, final int geoId) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitProgress.setVisibility(View.GONE);
        waitTextTv.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        sorryTv.setVisibility(View.VISIBLE);
        homeLayout.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(HomeActivity.this)) {
                    netLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.VISIBLE);
                    showProgress();
                    loadMonthFromServer(month, year);
                } else {
                    Toast.makeText(HomeActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    /**
     * Callback from PanchangFetchTask. A non-null response is parsed as local data and not saved
     * again. A null response is fetched from the server when online. When offline, the spinner and
     * wait text are shown without a retry button, and reloading is left to onEvent.
     */
    @Override
    public void onResult(final String response, final String monthKey) {
        String[] args = monthKey.split("/");
        int month = Integer.parseInt(args[0]);
        int year = Integer.parseInt(args[1]);
        Integer.parseInt(args[2]);
        if (response != null) {
            try {
                parseAndShowMonth(response, monthKey, false);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                hideProgress();
            }
        } else {
            if (AppUtils.isNetworkConnected(context)) {
                loadMonthFromServer(month, year);
                netLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
            } else {
                hideProgress();
                netLayout.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.GONE);
                waitProgress.setVisibility(View.VISIBLE);
                waitTextTv.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reuses one dialog that cannot be dismissed by the user. It is shown only while the activity
     * is not finishing, and any failure is logged.
     */
    public void showProgress() {
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing())
                progressDialog.show();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Exceptions from cancelling the dialog are swallowed.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Marks Home.dateSelected. When the activity was opened with the "backstack" extra, it closes
     * the whole task and starts Home fresh with "taptonotification" set.
     */
    @Override
    public void onBackPressed() {
        exiting = true;
        super.onBackPressed();
        Home.dateSelected = true;
        if (fromBackStack) {
            finishAffinity();
            startActivity(new Intent(this, Home.class).putExtra("taptonotification", true)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        overridePendingTransition(R.anim.slide_from_leftt,
                R.anim.slide_to_rightt);
    }

    /**
     * The back button runs onBackPressed, then finish. The calendar button seeds the picker with
     * today's date from todayCalendar, which onResume sets. onPrepareDialog then replaces that
     * date with the stored selection each time the dialog opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                exiting = true;
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.slide_from_leftt,
                        R.anim.slide_to_rightt);
                break;
            case R.id.location_button:
                startActivity(new Intent(this, LocationActivity.class));
                overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
                break;

            case R.id.caleadar_button:
                pickerYear = todayCalendar.get(Calendar.YEAR);
                pickerMonth = todayCalendar.get(Calendar.MONTH);
                pickerDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
                showDialog(1);
                break;
        }
    }

    /**
     * Order matters here. Preferences, geoId and the stored selection are set before initViews,
     * and the first fetch happens later in onResume through restoreSelectedDate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_home);
        context = this;
        progressDialog = new ProgressDialog(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        Astromux.isRunning = true;
        panchangRepo = new AstrologyDatabase(this);
        prefs = Preferences.getInstance(context);
        geoId = prefs.getGeoId("GEO_CODE");

        // SELECT_DATE is zeroed first, so the expression below stores today's day of the month as
        // the selection.
        prefs.putInt("SELECT_DATE", 0);
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);
        selectedDay = (prefs.getInt("SELECT_DATE") == 0) ? cal
                .get(Calendar.DAY_OF_MONTH) : prefs.getInt("SELECT_DATE");
        prefs.putInt("SELECT_DATE", selectedDay);
        // Calendar.MONTH is zero-based, so it is made one-based before it is stored and fetched.
        currentMonth = currentMonth + 1;

        prefs.putInt("SELECT_MONTH", currentMonth);
        prefs.putInt("SELECT_YEAR", currentYear);
        initViews();

        AppUtils.sendScreenView(this, "Monthly Panchang SCREEN");
        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "MONTH_PAN_BOTTOM");

        if (getIntent() != null && getIntent().getExtras() != null)
            fromBackStack = getIntent().getExtras().getBoolean("backstack");

        Date date = new Date();
        // Date.getMonth() is zero-based as well, so one is added to name the current month in the
        // title.
        int month = date.getMonth() + 1;

        try {
            centerTitleTv.setText(AppUtils.getMonthName(context, month) + " " + context.getResources().getString(R.string.IDS_Menu_Panchang));

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;

    /**
     * Only id 1 builds a dialog. The picker is limited to the years 1767 through 2267, the same
     * bounds that swipes and cell taps respect.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            DatePickerDialog dpd = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, pickerYear, pickerMonth, pickerDay);

            Calendar calendarMaxMin = Calendar.getInstance();
            calendarMaxMin.set(Calendar.YEAR, 1767);
            calendarMaxMin.set(Calendar.MONTH, Calendar.JANUARY);
            calendarMaxMin.set(Calendar.DAY_OF_MONTH, 1);
            Calendar calendarMaxMax = Calendar.getInstance();
            calendarMaxMax.set(Calendar.YEAR, 2267);
            calendarMaxMax.set(Calendar.MONTH, Calendar.DECEMBER);
            calendarMaxMax.set(Calendar.DAY_OF_MONTH, 31);
            dpd.getDatePicker().setMinDate(calendarMaxMin.getTimeInMillis());
            dpd.getDatePicker().setMaxDate(calendarMaxMax.getTimeInMillis());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                dpd.getDatePicker().setCalendarViewShown(false);

            dpd.getDatePicker().setVerticalScrollBarEnabled(true);
            return dpd;
        } else {
            return null;
        }
    }


    /**
     * Mirrors the registration in onCreate and onResume. The receiver is removed only under the
     * same API check, and EventBus only if it is registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);
    }

    /**
     * Reloads the shown month when a "homeactivity" message arrives while the offline layout is
     * visible and the device is connected again.
     */
    @Subscribe
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("homeactivity")
                && netLayout.getVisibility() == View.VISIBLE
                && AppUtils.isNetworkConnected(context)) {
            netLayout.setVisibility(View.GONE);
            homeLayout.setVisibility(View.VISIBLE);
            try {
                fetchPanchang(selectedMonth, selectedYear, geoId);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        ((DatePickerDialog) d).updateDate(prefs.getInt("SELECT_YEAR"), prefs.getInt("SELECT_MONTH") - 1, selectedDay);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyLanguage(this);

        if (adView != null) {
            adView.resume();
        }

        // festivalList is created on the first call to parseAndShowMonth, so this restore runs
        // only until a month has been parsed once.
        if (festivalList == null && festivalList == null)
            restoreSelectedDate();

        // Lets grid taps open the popup again after returning from it.
        canOpenPopup = true;

        // Set to the same string that onEvent accepts for reloading.
        AppUtils.lastMessage = "homeactivity";

        if (!eventBus.isRegistered(this))
            eventBus.register(this);

        if (prefs.getString("city") != null)
            locationTv.setText(prefs.getString("city") + ", " + prefs.getString("country"));

        // The selection is re-read from preferences and geoId is reloaded, so the next fetch uses
        // the stored month and location.
        currentYear = prefs.getInt("SELECT_YEAR");
        currentMonth = prefs.getInt("SELECT_MONTH");
        selectedYear = currentYear;
        selectedMonth = currentMonth;
        panchangRepo = new AstrologyDatabase(this);
        geoId = prefs.getGeoId("GEO_CODE");

        if (pendingReload) {
            try {
                fetchPanchang(currentMonth, currentYear, geoId);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            pendingReload = false;

        }
        todayCalendar = Calendar.getInstance();
        // Without a stored city, a GeoLocationTask is started when online, and its result fills
        // the location label once it finishes.
        if (prefs.getString("city") == null && AppUtils.isNetworkConnected(context)) {
            new GeoLocationTask(context) {
                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    locationTv.setText(preferences.getString("city") + ", " + preferences.getString("country"));
                }
            }.execute();
        }
    }

}
