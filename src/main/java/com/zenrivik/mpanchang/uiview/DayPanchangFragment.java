/*
 * Loads and shows the panchang for one day, whose date comes from the public day, month and year
 * fields, in a fragment hosted by DayPanchangActivity. The load first runs PanchangFetchTask for a
 * month keyed by month, year and geo code. onResult and parseDayResponse then look for the
 * selected day in that month; if the day is missing or the data reports an error, a Volley POST
 * fetches that single day, or an offline panel appears when there is no network. Both JSON shapes
 * end in showPanchangJson, which fills the rows through the set...Time helpers; these convert
 * Julian days with julianToTimeString. A time past the shown day appears as an hour of 24 or more,
 * with a tappable span whose popup names the next date through setTimeLink. The fragment shares
 * the activity's network, retry and wait views, writes timeZoneId before any conversion and
 * selectedTime before a span can be tapped, and reloads on a "dailyactivity" EventBus event or
 * when reloadPending is set.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.DayPanchangActivity;
import com.zenrivik.mpanchang.activity.GeoLocationTask;
import com.zenrivik.mpanchang.activity.SplashActivity;
import com.zenrivik.mpanchang.listener.Marker;
import com.zenrivik.mpanchang.model.PanchangFetchTask;
import com.zenrivik.mpanchang.model.PanchangListener;
import com.zenrivik.mpanchang.model.ephemeris.EphemerisDetails;
import com.zenrivik.mpanchang.model.ephemeris.EphemerisEnvelope;
import com.zenrivik.mpanchang.model.ephemeris.EphemerisResult;
import com.zenrivik.mpanchang.model.monthPanchangPojo.AbhijitMahurat;
import com.zenrivik.mpanchang.model.monthPanchangPojo.AmritKalam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;
import com.zenrivik.mpanchang.model.monthPanchangPojo.DurmuhurthamsKalam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.GulikaKalam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResponse;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResult;
import com.zenrivik.mpanchang.model.monthPanchangPojo.RahuKalam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.Varjyam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.YamaGandamKalam;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.PopupHelper;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Shows current day Panchang details
 */
public class DayPanchangFragment extends Fragment implements Marker, PanchangListener {

    /**
     * This flag is static, so any code can set it; onResume fetches the data again and then clears it.
     */
    public static boolean reloadPending;
    /**
     * Year of the day shown; this class only reads it. It goes into the fetch key and the request
     * body, into reqDate in parseDayResponse, and into the next-day test in julianToTimeString.
     */
    public int year;
    /**
     * Month of the day shown, 1-based: parseDayResponse subtracts 1 for Calendar.MONTH, and
     * onViewCreated takes 0 to mean no date was supplied and sends the user to SplashActivity.
     */
    public int month;
    /**
     * Optional rows, shown only when the response has a non-zero id for them and set GONE
     * otherwise, so the row striping in showPanchangJson counts only the ones on screen.
     */
    LinearLayout skippedNakLayout;
    LinearLayout skippedYogaLayout;
    LinearLayout skippedKaranLayout;
    TextView skippedNakView;
    TextView skippedYogaView;
    TextView skippedKaranView;
    TextView dateDayLargeView;
    TextView skippedTithiView;
    /**
     * Preference store read for language, geo code, city and country; it is assigned in
     * onViewCreated, so onResume and the request headers depend on that having run.
     */
    Preferences prefs;
    TextView purnimantaView;
    TextView dateDayShortView;
    TextView amantaView;
    TextView samvatView2;
    TextView dayView;
    /**
     * Set by parseDayResponse when a day in the month data has the selected date, and cleared by
     * requestPanchang; false after the scan sends the load to showOfflineState.
     */
    boolean matchFound = false;
    TextView tithiView;
    TextView yogaView;
    TextView nakshatraView;
    TextView firstKaranView;
    TextView secondKaranView;
    TextView moonriseView;
    TextView moonsetView;
    TextView sunriseView;
    TextView sunsetView;
    TextView moonSignView;
    TextView monthYearView;
    TextView dateDayView;
    TextView samvatView;
    TextView monthNameView;
    TextView pakshaView;
    TextView sunSignView;
    TextView pakshaNameView;
    TextView locationView;
    /**
     * Start and end views of the single kalam rows. A null Abhijit or Gulika kalam writes the none
     * text into its pair, while a null Rahu or YamaGandam kalam leaves its pair showing the
     * earlier values.
     */
    TextView abhijitStartView, abhijitEndView;
    TextView yamagandaStartView, yamagandaEndView;
    TextView gulikaiStartView, gulikaiEndView;
    TextView rahuStartView, rahuEndView;
    /**
     * Containers for the list rows; the list setters clear and refill them on each load, while the
     * skipped-tithi layout is only switched between VISIBLE and GONE.
     */
    LinearLayout durmuhurthamsLayout;
    LinearLayout varjyamLayout;
    LinearLayout amritLayout;
    LinearLayout skippedTithiLayout;
    /**
     * Host context kept from onAttach; showProgress casts it to Activity, and the setters use it
     * for strings, colours and inflation, so these methods need the fragment to be attached.
     */
    Context context;
    ProgressBar waitProgress;
    TextView waitTextView,sorryView;
    /**
     * Activity-level error panel shared by the retry and offline states; onEvent reloads only
     * while this panel is visible.
     */
    RelativeLayout netLayout;
    Button retryButton;
    AstrologyDatabase loadingHelper;
    /**
     * Blocking spinner, created in onViewCreated and again in showProgress if null; hideProgress
     * cancels it when a load succeeds or ends in an error state.
     */
    ProgressDialog progressDialog;
    /**
     * geoCode is overwritten from the GEO_CODE preference in onViewCreated and again in onResume.
     */
    public int geoCode;
    /**
     * dailyMainLayout is hidden whenever netLayout is shown and shown again when a load starts or
     * succeeds; containerLayout holds the detail rows that showPanchangJson stripes.
     */
    LinearLayout dailyMainLayout, containerLayout;
    ImageView dayIconView;
    ScrollView panchangScroll;
    TextView centerTitleView;
    /**
     * Popup opened by setTimeLink; it is also stored as act.panchangInfo, through which
     * togglePopup passes it the text before showing it.
     */
    PopupHelper popupHelper;
    /**
     * Host cast in onAttach; the cast throws ClassCastException if the fragment is attached to any
     * other activity type.
     */
    DayPanchangActivity act;
    /**
     * Position of the selected date in the month response's day list; it is meaningful only while
     * matchFound is true.
     */
    int matchIndex;
    /**
     * Server tick count of the shown day from getGregorianDate, stored by setSelectedDate;
     * setTimeLink adds one day to it when building a next-day popup.
     */
    long selectedTime;
    /**
     * Created on the first requestPanchang call and reused by later requests from this fragment.
     */
    RequestQueue mRequestQueue;
    /**
     * Zone id string from the last parsed response; showPanchangJson writes it before converting
     * any time in that response, and julianToTimeString consults it when choosing the output zone.
     */
    String timeZoneId;
    /**
     * Default EventBus; onResume registers this fragment once, guarded by isRegistered, and
     * onDestroy unregisters it, so String events posted while the fragment is paused still reach
     * onEvent.
     */
    EventBus eventBus = EventBus.getDefault();
    /**
     * Named as the tick count at the Unix epoch. Ticks are 100-nanosecond units, so subtracting
     * this value and dividing by 10000 turns a server tick value into Java milliseconds.
     */
    private static long unixEpochTicks = 621355968000000000L;
    /**
     * Counts TimeoutError callbacks in requestPanchang; it is cleared only when it reaches 3, and
     * a successful response leaves it unchanged.
     */
    int retryCount = 0;
    /**
     * Language preference read in onViewCreated; 1 selects the name-upto-time order in formatRange
     * and any other value selects the name, time, upto order.
     */
    int languageId = 1;
    /**
     * Day of month shown, 1-based; julianToTimeString reads it as this.day because its own local
     * double day hides the field.
     */
    public int day;
    public String dateText;

    /**
     * Creates the main view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.day_panchang_fragment, container, false);
    }


    /**
     * Used to convert JD to local time and this will adjust as per daylight savings too.
     * A time that falls on the next day is returned with 24 added to the hour.
     *
     * @param jd
     * @return
     */
    public String julianToTimeString(double jd) {

        // Changes the base of the JD from noon to midnight
        jd = jd + 0.5;

        // I = Integer part of JD, F = Decimal part of JD
        int I = (int) jd;
        double F = jd - I;

        // Convert from Julian Day to Calendar Date

        int A, B, C, D, E, G;

        if (I >= 2299161) {
            int tempI = I;

            long tempJd = tempI;
            double tempJdLong = (double) tempJd;

            long nCount = (long) ((tempJdLong - 1867216.25) / 36524.25);
            B = I + 1 + (int) nCount - (int) (nCount / 4);
        } else
            B = I;

        // Continuing the example: C = 2453082, D = 6715 because 2452959.9 / 365.25 truncates to
        // 6715, E = 2452653, and G = 14 because 429 / 30.6001 truncates to 14.
        C = B + 1524;
        D = (int) ((C - 122.1) / 365.25);
        E = (int) (365.25 * D);
        G = (int) ((C - E) / 30.6001);

        // day keeps the fraction F, so its integer part is the day of the month and the rest is
        // the time of day; in the example, day is 429 + 0.5 - 428 = 1.5.
        double day = C - E + F - (int) (30.6001 * G);

        // Continuing, day, month & year calculations
        String dayPart = Integer.toString((int) day);

        // Hours, minutes and seconds are taken off by repeated truncation, not rounding: 0.5 of a
        // day gives hour 12, minute 0 and second 0, and 12:59.99 keeps minute 59.
        double hour = (day - (int) day) * 24;
        String hourPart = Integer.toString((int) hour);
        double minutePart = (hour - (int) hour) * 60;
        String minutePartStr = Integer.toString((int) minutePart);
        double secondPart = (minutePart - (int) minutePart) * 60;

        String monPart;
        // A G of 14 or 15 maps to months 1 and 2, and a smaller G maps to months 3 to 12; in the
        // example G is 14, which gives month 1.
        if (G < 13.5) {
            monPart = Integer.toString(G - 1);
        } else {
            monPart = Integer.toString(G - 13);
        }

        String yearPart;
        // Months 1 and 2 belong to the following year, hence 4715 instead of 4716. In the example,
        // month 1 with D 6715 gives year 2000, so the string built below is 2000-1-1 12:0:0.
        if (Integer.parseInt(monPart) > 2.5) {
            yearPart = Integer.toString(D - 4716);
        } else {
            yearPart = Integer.toString(D - 4715);
        }

        // The fields are not zero-padded; the parser below still reads single digits such as 1 or
        // 0.
        String dateStr = yearPart + "-" + monPart + "-" + dayPart + " " + hourPart + ":" + minutePartStr + ":" + (int) secondPart;

        // Now parsing using the format "yyy-MM-dd HH:mm:ss"
        SimpleDateFormat inFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The assembled fields are a UTC calendar time, so they are parsed in UTC to get the right
        // instant.
        inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            // On a ParseException, date stays null and the format call below throws; in
            // showPanchangJson that lands in its outer catch.
            date = inFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The formatter's zone is switched from UTC to a local zone before formatting. Formatting
        // the same instant in that zone applies its offset and any daylight-saving shift, so 12:00
        // UTC in a zone at +05:30 reads 17:30.
        TimeZone currentTimeZone = TimeZone.getDefault();
        if (currentTimeZone.equals(timeZoneId)) {
            inFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        } else {
            inFormat.setTimeZone(TimeZone.getDefault());
        }

        String result = inFormat.format(date);

        // result has the form yyyy-MM-dd HH:mm:ss in local time; the space separates the date part
        // from the time part that is split below.
        String[] parts = result.split(" ");

        String[] dateval = parts[0].split("-");
        // The local date parts are parsed to numbers so they can be compared with the fragment's
        // day, month and year; leading zeros do not matter, so 03 and 3 compare equal.
        int year_local = Integer.parseInt(dateval[0]);
        int month_local = Integer.parseInt(dateval[1]);
        int day_local = Integer.parseInt(dateval[2]);

        String[] timeval = parts[1].split(":");

        // day, month and year are the fragment's fields, the date shown. A local date past them
        // puts the time on the next day, and the hour is shown plus 24, so 01:15 becomes 25:15.
        if (day_local > this.day || month_local > month || year_local > year) {
            //time should go to next day

            int ihour = Integer.parseInt(timeval[0]) + 24;
            int iMin = Integer.parseInt(timeval[1]);

            // Only hour and minute are kept, padded to two digits as padTwo does, so 9 becomes 09
            // and 25 stays 25.
            String hourval = (ihour < 10) ? "0" + ihour : "" + ihour;
            String minval = (iMin < 10) ? "0" + iMin : "" + iMin;
            result = hourval + ":" + minval;
        } else {
            int ihour = Integer.parseInt(timeval[0]);
            int iMin = Integer.parseInt(timeval[1]);

            // Callers take an hour below 24 as a same-day time and show it as plain text with no
            // link.
            String hourval = (ihour < 10) ? "0" + ihour : "" + ihour;
            String minval = (iMin < 10) ? "0" + iMin : "" + iMin;
            result = hourval + ":" + minval;
        }

        // Callers split the result on ':' and parse both parts, so the return value must stay in
        // HH:mm form with no seconds or suffix.
        return result;
    }

    /**
     * Get tick value as date in C# back to Java date
     *
     * @param ticks
     * @return
     */
    public Date ticksToDate(long ticks) {
        // Example: unixEpochTicks + 864000000000 ticks gives 86400000 ms, one day after the Unix
        // epoch; integer division drops any remainder below a millisecond.
        long mstime = (ticks - unixEpochTicks) / 10000;
        return new Date(mstime);
    }

    /**
     * Show retry button on network error
     *
     * @param day
     * @param month
     * @param year
     * @param geoCode
     */
    public void showRetry(final int day, final int month, final int year, final int geoCode) {

        // Switches the shared activity views to the error state: spinner and wait text hidden,
        // sorry text and retry button shown, day content hidden.
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitProgress.setVisibility(View.GONE);
        waitTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        sorryView.setVisibility(View.VISIBLE);
        dailyMainLayout.setVisibility(View.GONE);
        // The listener is replaced on each call and captures the arguments of the failed request,
        // so a tap repeats that same day, month, year and geo code. Without a network the tap only
        // shows a toast and leaves the error state in place.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppUtils.isNetworkAvailable(context)) {
                    netLayout.setVisibility(View.GONE);
                    dailyMainLayout.setVisibility(View.VISIBLE);
                    // Progress is shown here because requestPanchang does not show it itself;
                    // showPanchangJson or a later showRetry hides it again.
                    showProgress();

                    requestPanchang(day, month, year, geoCode);
                } else {
                    Toast.makeText(context, context.getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps the host activity and registers this fragment with it
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The fragment stores itself as act.panchangDetails so the activity can reach it; context
        // is kept for the resource lookups that follow.
        act = (DayPanchangActivity) context;
        act.panchangDetails = this;
    }

    /**
     * ViewCreated is called after onCreateView()
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // month 0 means the date fields were never filled in, so the user is sent to
        // SplashActivity and this activity is finished.
        if (month == 0 && context != null) {

            context.startActivity(new Intent(act, SplashActivity.class));
            act.finish();
        }

        // These helpers are built here because they need the attached context; popupHelper is also
        // published as act.panchangInfo, which togglePopup later calls with the popup text.
        progressDialog = new ProgressDialog(context);
        loadingHelper = new AstrologyDatabase(context);
        popupHelper = new PopupHelper(act);
        act.panchangInfo = popupHelper;
        if (context != null) {
            AppUtils.appContext = context.getApplicationContext();
        }

        // The title text view belongs to the activity, so it is found through getActivity() rather
        // than through the fragment view.
        TextView centerTitleView = (TextView) getActivity().findViewById(R.id.center_titleTV);
        centerTitleView.setText(context.getResources().getString(R.string.IDS_Menu_Today_Panchang));

        // languageId is read once here and used by the formatRange callers for the rest of this
        // view's life.
        prefs = Preferences.getInstance(context);
        languageId = prefs.getLanguageId();

        // bindViews must run before anything below writes to a view, since the view fields are
        // null until it has run.
        bindViews(view);

        // setDateText receives the day number and the two date views; a failure there is only
        // logged, and the rest of the setup continues.
        try {
            AppUtils.setDateText(context, day, dateDayView, dateDayLargeView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The location line is filled only when a city is stored; otherwise onResume starts
        // GeoLocationTask to look one up when a network is available.
        if (prefs.getString("city") != null)
            locationView.setText(prefs.getString("city") + ", " + prefs.getString("country"));
        // geoCode comes from preferences, not from the host, and is the location key passed to the
        // fetch task and the server request.
        geoCode = prefs.getInt("GEO_CODE");

        dateDayShortView.setText("" + AppUtils.getMonthName(context, month));
        AppUtils.getMonthName(context, month);

        // Start of the load chain: the task's result comes back through onResult on this fragment.
        fetchPanchang(month, year, geoCode);
    }

    /**
     * All views are initialized here.
     *
     * @param view
     */
    private void bindViews(View view) {

        // The scroll view stays hidden until showPanchangJson has filled the rows, so a first load
        // shows no half-filled page.
        panchangScroll = (ScrollView) view.findViewById(R.id.day_panch_sv);
        panchangScroll.setVisibility(View.GONE);
        // These views are looked up through getActivity() rather than through the fragment's own view.
        netLayout = (RelativeLayout) getActivity().findViewById(R.id.net_layout);
        centerTitleView = (TextView) getActivity().findViewById(R.id.center_titleTV);
        // The day content is found in the fragment's own view, unlike the shared activity panel
        // above.
        dailyMainLayout = (LinearLayout) view.findViewById(R.id.daily_main_ll);
        sunSignView = (TextView) view.findViewById(R.id.sunsign1_tv_d);
        pakshaNameView = (TextView) view.findViewById(R.id.paksha1_tv_d);
        locationView = (TextView) view.findViewById(R.id.popuplocation_tv_d);
        dayIconView = (ImageView) view.findViewById(R.id.day_icon_iv_d);
        monthNameView = (TextView) view.findViewById(R.id.popmonthname_tv_d);

        pakshaView = (TextView) view.findViewById(R.id.poppakhsha_tv_d);
        samvatView = (TextView) view.findViewById(R.id.popsamvat_tv_d);
        dateDayView = (TextView) view.findViewById(R.id.popdateDay_tv_d);
        monthYearView = (TextView) view.findViewById(R.id.popmonthYear_tv_d);
        moonSignView = (TextView) view.findViewById(R.id.moonsign1_tv_d);
        sunriseView = (TextView) view.findViewById(R.id.psunrise_tv_d);

        sunsetView = (TextView) view.findViewById(R.id.pSunset_tv_d);
        moonriseView = (TextView) view.findViewById(R.id.pmoonrise_tv_d);
        moonsetView = (TextView) view.findViewById(R.id.pmoonset_tv_d);
        tithiView = (TextView) view.findViewById(R.id.tithi2_tv_d);
        nakshatraView = (TextView) view.findViewById(R.id.nakshtra2_tv_d);
        firstKaranView = (TextView) view.findViewById(R.id.first_karan_tv_d);
        secondKaranView = (TextView) view.findViewById(R.id.second_karan_tv_d);
        yogaView = (TextView) view.findViewById(R.id.yoga2_tv_d);
        dayView = (TextView) view.findViewById(R.id.day2_tv_d);
        samvatView2 = (TextView) view.findViewById(R.id.samvat1_tv_d);
        amantaView = (TextView) view.findViewById(R.id.amanta_tv_d);
        purnimantaView = (TextView) view.findViewById(R.id.purminta_tv_d);
        dateDayShortView = (TextView) view.findViewById(R.id.popdateDay1_tv_d);
        dateDayLargeView = (TextView) view.findViewById(R.id.popdateDay_tv_d1);
        abhijitStartView = (TextView) view.findViewById(R.id.abhijitST_tv_d);
        abhijitEndView = (TextView) view.findViewById(R.id.abhijitET_tv_d);
        gulikaiStartView = (TextView) view.findViewById(R.id.Gulikai_KalamST_tv_d);
        gulikaiEndView = (TextView) view.findViewById(R.id.Gulikai_KalamET_tv_d);
        rahuStartView = (TextView) view.findViewById(R.id.Rahu_KalamST_tv_d);
        rahuEndView = (TextView) view.findViewById(R.id.Rahu_KalamET_tv_d);
        yamagandaStartView = (TextView) view.findViewById(R.id.YamagandaST_tv_d);
        yamagandaEndView = (TextView) view.findViewById(R.id.YamagandaET_tv_d);
        durmuhurthamsLayout = (LinearLayout) view.findViewById(R.id.pop_parent_layout_d);

        amritLayout = (LinearLayout) view.findViewById(R.id.amrit_parent_layout_d);
        varjyamLayout = (LinearLayout) view.findViewById(R.id.vk_parent_layout_d);
        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout_d);
        // Retry, wait and sorry views also belong to the activity; showRetry, showOfflineState,
        // onResult and requestPanchang switch them together as one error panel.
        retryButton = (Button) getActivity().findViewById(R.id.retry_net);
        waitProgress = (ProgressBar) getActivity().findViewById(R.id.waitpro);
        waitTextView = (TextView) getActivity().findViewById(R.id.waittext);
        sorryView=(TextView)getActivity().findViewById(R.id.sorry);

        // Label texts are set in code from string resources, each followed by ': '.
        TextView sunriseLabelView = (TextView) view.findViewById(R.id.sunrise_tv_d);
        sunriseLabelView.setText(context.getResources().getString(R.string.IDS_Menu_Sunrise) + ": ");
        TextView sunsetLabelView = (TextView) view.findViewById(R.id.sunset_tv_d);
        sunsetLabelView.setText(context.getResources().getString(R.string.IDS_Menu_Sunset) + ": ");
        TextView moonriseLabelView = (TextView) view.findViewById(R.id.moonrice_tv_d);
        TextView moonsetLabelView = (TextView) view.findViewById(R.id.moonset_tv_d);
        moonriseLabelView.setText(context.getResources().getString(R.string.IDS_Menu_Moonrise) + ": ");
        moonsetLabelView.setText(context.getResources().getString(R.string.IDS_Menu_Moonset) + ": ");

        skippedTithiLayout = (LinearLayout) view.findViewById(R.id.skipedTithi_linear);

        skippedNakLayout = (LinearLayout) view.findViewById(R.id.skipped_nak_layout);
        skippedYogaLayout = (LinearLayout) view.findViewById(R.id.skippedyoga_layout);
        skippedKaranLayout = (LinearLayout) view.findViewById(R.id.skippedKarn_layout);

        skippedYogaView = (TextView) view.findViewById(R.id.skipped_yoga_tv_d);
        skippedKaranView = (TextView) view.findViewById(R.id.skipped_karan_tv_d);
        skippedNakView = (TextView) view.findViewById(R.id.skipedNK_tv_d);
        skippedTithiView = (TextView) view.findViewById(R.id.skippedTithi_tv_d);


        // The large date text is sized from the screen height at 2.4% of heightPixels, so a
        // 1920-pixel-tall display asks for 46.08 px; TextSizeUtils.fitTextSize adjusts that for
        // the view's typeface before it is applied in pixel units.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;

        float desiredTextSize = (float) (height * 2.4 / 100);
        dateDayLargeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateDayLargeView.getTypeface(), desiredTextSize));
    }

    /**
     * Make calls for getting Panchang details
     *
     * @param monthIndex
     * @param year
     * @param geoCode
     */
    private void fetchPanchang(int monthIndex, int year, int geoCode) {

        // The task key packs month, year and geo code with slashes, for example 3/2024/17 for
        // month 3, year 2024 and geo code 17; onResult splits its date argument the same way. The
        // day is not in the key, so parseDayResponse finds it afterwards.
        String date = monthIndex + "/" + year + "/" + geoCode;
        // The spinner is shown here and hidden by whichever path ends the load.
        showProgress();
        PanchangFetchTask task = new PanchangFetchTask(context, date, prefs.getLanguage(), loadingHelper);
        // The listener is set before execute so that onResult is wired in before the task can
        // finish.
        task.listener = this;
        task.execute();
    }

    /**
     * Displays Panchang details
     *
     * @param jsonResponse
     * @param offlineMatchIndex
     */
    private void showPanchangJson(String jsonResponse, int offlineMatchIndex) {

        // offlineMatchIndex selects the JSON shape: -2 marks a single-day response from
        // requestPanchang, and any other value is the index of the day inside a month response
        // found by parseDayResponse.
        netLayout.setVisibility(View.GONE);
        dailyMainLayout.setVisibility(View.VISIBLE);

        CAL dp = null;

        Gson gson = new Gson();

        try {
            if (offlineMatchIndex != -2) {
                MonthPanchangResult monthResult = gson.fromJson(jsonResponse, MonthPanchangResponse.class).getMonthPanchangFromEphemeriesResult();

                // timeZoneId is written before any julianToTimeString call below, because those
                // conversions read it.
                timeZoneId = monthResult.getResult().getTimeZone();

                // An index outside the days list throws here and lands in the outer catch, which
                // only hides the spinner.
                dp = monthResult.getResult().getDays().get(offlineMatchIndex);
            } else {
                EphemerisEnvelope dayResponse = gson.fromJson(jsonResponse, EphemerisEnvelope.class);

                EphemerisResult dayResult = dayResponse.getDayPanchang();

                EphemerisDetails mp = dayResult.getResult();
                // A day response is used only with error code 200; otherwise dp stays null,
                // nothing is written, and only the row striping and the scroll display below still
                // run.
                if (dayResult.getErrorCode() == 200) {
                    timeZoneId = mp.getTimezone();

                    dp = mp.getCalendar();
                }
            }

            // Fields whose id or value is 0 are taken as absent, and their rows keep their earlier
            // text; the kalam lists, Abhijit, Gulika and moonrise instead fall back to the none or
            // no-moonrise text.
            if (dp != null) {

                if (dp.getAmantaMonthId() != 0) {
                    amantaView.setText("" + dp.getAmantaMonthName());
                }

                // A null list gets a single none row. The list setters also clear the layout
                // first, so rows from an earlier load do not pile up under the new ones.
                List<AmritKalam> amritKalamList = dp.getAmritKalams();
                if (amritKalamList != null) {
                    try {
                        setAmritList(amritKalamList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The fallback row is inflated against amritLayout only for its layout
                    // parameters, then added after the old rows are removed.
                    View view = LayoutInflater.from(context).inflate(R.layout.details_child_layout, amritLayout, false);
                    amritLayout.removeAllViews();
                    TextView startTimeTextView = (TextView) view.findViewById(R.id.startTime_tv);
                    TextView endTimeTextView = (TextView) view.findViewById(R.id.endTime_tv);

                    startTimeTextView.setText(context.getString(R.string.none));
                    endTimeTextView.setText(context.getString(R.string.none));

                    amritLayout.addView(view);

                }

                // A missing Abhijit kalam writes the none text into both views so that no earlier
                // day's times remain.
                AbhijitMahurat abhijitKalam = dp.getAbhijitMahurat();
                if (abhijitKalam != null) {
                    setAbhijitTimes(abhijitKalam);
                } else {
                    abhijitStartView.setText(context.getString(R.string.none));
                    abhijitEndView.setText(context.getString(R.string.none));
                }

                List<DurmuhurthamsKalam> durKalamList = dp.getDurmuhurthamsKalams();
                if (durKalamList != null) {
                    setDurmuhurthamsList(durKalamList);
                } else {
                    View view = LayoutInflater.from(context).inflate(R.layout.details_child_layout, durmuhurthamsLayout, false);
                    durmuhurthamsLayout.removeAllViews();
                    TextView startTimeTextView = (TextView) view.findViewById(R.id.startTime_tv);
                    TextView endTimeTextView = (TextView) view.findViewById(R.id.endTime_tv);

                    startTimeTextView.setText(context.getString(R.string.none));
                    endTimeTextView.setText(context.getString(R.string.none));

                    durmuhurthamsLayout.addView(view);
                }

                // The karana rows are written before setSelectedDate; their click handlers read
                // selectedTime only when tapped, so this order still gives the right next-day
                // date.
                if (dp.getKarana() != 0) {
                    setFirstKaranTime(dp.getKaranaName(), dp.getKaranaEndTime());
                }

                // A non-zero Gregorian tick value updates dayView, monthYearView and selectedTime,
                // and selectedTime later supplies the date in next-day popups.
                long gdate = dp.getGregorianDate();
                if (gdate != 0) {
                    setSelectedDate(gdate);
                }

                GulikaKalam gulikaiKalam = dp.getGulikaKalam();
                if (gulikaiKalam != null) {
                    setGulikaiTimes(gulikaiKalam);
                } else {
                    gulikaiStartView.setText(context.getString(R.string.none));
                    gulikaiEndView.setText(context.getString(R.string.none));
                }

                // The moon phase image uses the tithi number and the getSthiti value;
                // setMoonPhaseImage decides how 15 and 30 are handled.
                int iTithi = dp.getTithi();
                if (iTithi != 0) {
                    setMoonPhaseImage(iTithi, dp.getSthiti());
                }

                // A moonrise of 0 is passed on as 0 so that setMoonriseTime can show the
                // no-moonrise text; both branches make the same call with the same value.
                double imoonrise = dp.getMoonrise();
                if (imoonrise != 0) {
                    setMoonriseTime(imoonrise);
                } else {
                    setMoonriseTime(0);
                }

                // A moonset of 0 leaves moonsetView unchanged.
                double imoonSet = dp.getMoonset();
                if (imoonSet != 0) {
                    setMoonsetTime(imoonSet);
                }

                int iMoonSign = dp.getMoonsign();
                if (iMoonSign != 0) {
                    setMoonSign(dp.getMoonsignName(), dp.getMoonsetEndTime());
                }

                int nakshatraId = dp.getNakshatra();
                if (nakshatraId != 0) {
                    setNakshatraTime(dp.getNakshatraLabel(), dp.getNakshatraEndTime());
                }

                // A null paksha skips both paksha views; setPakshaName shows the krishna text for
                // any value other than the shukla_pk string.
                String paksha = dp.getPaksha();
                if (paksha != null) {
                    setPakshaName(paksha, dp.getTithiName());
                }

                if (dp.getPurnimantaMonthId() != 0) {
                    monthDayNameSetter(dp.getPurnimantaMonthName());
                }

                RahuKalam rahuKalam = dp.getRahuKalam();
                if (rahuKalam != null) {
                    setRahuTimes(rahuKalam);
                }

                // The second karan row is filled from the getSukarma fields and keys on getSukarma
                // being non-zero.
                if (dp.getSukarma() != 0) {
                    double stime = dp.getSukarmaEndTime();
                    setSecondKaranTime(dp.getSukarmaName(), stime);
                }




                // The skipped-karan row is shown only when getSankrantiId is non-zero, using
                // getSankrantiName and getSunSukarmaEndTime; otherwise it is set GONE, so the
                // striping below skips it.
                if (dp.getSankrantiId() != 0) {

                    String sunSukarma = dp.getSankrantiName();
                    double sunSukarmatime = dp.getSunSukarmaEndTime();

                    skippedKaranLayout.setVisibility(View.VISIBLE);
                    skippedKaranLayout.invalidate();

                    setSkippedKaranTime(sunSukarma, sunSukarmatime);

                } else {

                    skippedKaranLayout.setVisibility(View.GONE);
                    skippedKaranLayout.invalidate();

                }


                // Sunrise and sunset are written as plain HH:mm even when the hour is 24 or more;
                // unlike the other times, they get no next-day link.
                double iSunrise = dp.getSunrise();
                if (iSunrise != 0) {
                    String formatted = julianToTimeString(iSunrise);
                    String stime = formatted;
                    sunriseView.setText("" + stime);
                }

                double iSunSet = dp.getSunset();
                if (iSunSet != 0) {
                    String formatted = julianToTimeString(iSunSet);
                    String stime = formatted;
                    sunsetView.setText("" + stime);
                }

                if (dp.getSunsign() != 0) {
                    String sunSign = dp.getSunsignName();

                    sunSignView.setText(sunSign);
                }

                // The Samvat year and name go to two views, the header and the detail row, as year
                // followed by name.
                if (dp.getSamvatId() != 0) {
                    String samvat = dp.getSamvatName();
                    int year = dp.getSamvatYear();
                    samvatView.setText(year + " " + samvat);
                    samvatView2.setText(year + " " + samvat);
                }

                // getSthiti is both the flag for the skipped-tithi row and the second argument
                // passed to setMoonPhaseImage above.
                if (dp.getSthiti() != 0) {

                    skippedTithiLayout.setVisibility(View.VISIBLE);
                    skippedTithiLayout.invalidate();
                    String sttime_str = dp.getSthitiName();
                    double sttime = dp.getSthitiEndTime();
                    setSkippedTithiTime(sttime_str, sttime);
                } else {
                    skippedTithiLayout.setVisibility(View.GONE);
                    skippedTithiLayout.invalidate();
                }

                int tithi = dp.getTithi();
                if (tithi != 0) {
                    String tithi_str = dp.getTithiName();
                    double tithi_time = dp.getTithiEndTime();
                    setTithiTime(tithi_str, tithi_time);
                }

                // As with the amrit and durmuhurtham lists, a null varjyam list becomes one none
                // row after the old rows are removed.
                List<Varjyam> varjyamList = dp.getVarjyams();
                if (varjyamList != null) {
                    setVarjyamList(varjyamList);
                } else {
                    View view = LayoutInflater.from(context).inflate(R.layout.details_child_layout, varjyamLayout, false);
                    varjyamLayout.removeAllViews();
                    TextView startTimeTextView = (TextView) view.findViewById(R.id.startTime_tv);
                    TextView endTimeTextView = (TextView) view.findViewById(R.id.endTime_tv);

                    startTimeTextView.setText(context.getString(R.string.none));
                    endTimeTextView.setText(context.getString(R.string.none));

                    varjyamLayout.addView(view);
                }

                if (dp.getYogaId() != 0) {
                    setYogaTime(dp.getYogaName(), dp.getYogaEndTime());
                }

                YamaGandamKalam ygKalam = dp.getYamaGandamKalam();
                if (ygKalam != null) {
                    setYamaGandamTimes(ygKalam);
                }

                // The skipped-nakshatra row keys on getNakshatraId, while the main nakshatra row
                // above keys on getNakshatra; the two getters are separate fields.
                if (dp.getNakshatraId() != 0) {


                    String sunNakshtra = dp.getNakshatraName();

                    double sunNakshtraTime = dp.getSunNakshatraEndTime();

                    skippedNakLayout.setVisibility(View.VISIBLE);
                    skippedNakLayout.invalidate();

                    setSkippedNakTime(sunNakshtra, sunNakshtraTime);
                } else {


                    skippedNakLayout.setVisibility(View.GONE);
                    skippedNakLayout.invalidate();
                }

                // The skipped-yoga row keys on getSunYoga and shows getSunYogaName with
                // getSunYogaEndTime; otherwise it is set GONE.
                if (dp.getSunYoga() != 0) {


                    String sunYoga = dp.getSunYogaName();
                    double syTime = dp.getSunYogaEndTime();


                    skippedYogaLayout.setVisibility(View.VISIBLE);
                    skippedYogaLayout.invalidate();
                    setSkippedYogaTime(sunYoga, syTime);

                } else {


                    skippedYogaLayout.setVisibility(View.GONE);
                    skippedYogaLayout.invalidate();

                }

            }


            // Hidden rows stay in containerLayout so that a later load can show them again, and the
            // alternating colours below count only the rows still shown.
            // Even positions among the shown rows get white and odd positions get the gray row
            // colour, so shown rows 0, 1 and 2 are white, gray and white.
            int shown = 0;
            for (int i = 0; i < containerLayout.getChildCount(); i++) {
                // Each child is cast to LinearLayout; a child of another type throws, and the
                // outer catch handles it.
                LinearLayout row = (LinearLayout) containerLayout.getChildAt(i);
                if (row != null && row.getVisibility() == View.VISIBLE) {
                    row.setBackgroundColor(shown % 2 == 0 ? context.getResources().getColor(R.color.color_white) : context.getResources().getColor((R.color.detail_row_graycolor)));
                    shown++;
                }
            }
            // The scroll view is shown and the spinner hidden only after all rows are written; an
            // exception above jumps to the catch, which hides the spinner but leaves the scroll
            // view as it was.
            panchangScroll.setVisibility(View.VISIBLE);
            hideProgress();

        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }

    }

    /**
     * Shows the given text in a popup at the view, or closes the popup when one is open
     *
     * @param strVal
     * @param displayTextView
     */
    private void togglePopup(SpannableString strVal, TextView displayTextView) {
        // The text is handed to the popup before show runs, so it is in place when the popup
        // opens; if a popup is already open, the tap only closes it, and the new text shows on the
        // next tap.
        act.panchangInfo.onResult(strVal + "");
        if (!popupHelper.isShowing()) {
            {
                popupHelper.show(displayTextView);
            }
        } else {
            popupHelper.dismiss();
        }
    }

    private void setSkippedTithiTime(String str, double s1) {

        // julianToTimeString returns HH:mm with an hour of 24 or more for a next-day time, so the
        // split gives hour and minute for the test below.
        String formatted = julianToTimeString(s1);
        String[] str1 = formatted.split(":");
        final int hours = Integer.parseInt(str1[0]);
        final int mins = Integer.parseInt(str1[1]);

        String timeVal = str;

        // Next-day times become an underlined, black, clickable span; tapping it opens the popup
        // with the next date and the hour minus 24, so 25:10 shows as 01:10.
        if (hours >= 24) {

            String fullVal = padTwo(hours) + ":" + padTwo(mins);
            timeVal = formatRange(languageId, timeVal, fullVal);

            SpannableString content = new SpannableString(timeVal);
            // The transparent background span is applied before the click span, so the row's
            // stripe colour stays visible behind the link text.
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(skippedTithiView, hours, mins);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            skippedTithiView.setText(content);
            // Make TextView clickable.
            skippedTithiView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // A same-day time is shown as plain text with no link, with the name and time joined
            // by formatRange.
            String strHour = padTwo(hours);
            String strMin = padTwo(mins);
            String timeVal1 = strHour + ":" + strMin;

            timeVal = formatRange(languageId, timeVal, timeVal1);

            skippedTithiView.setText(timeVal);
        }
    }

    private void setSelectedDate(Long selected_date) {
        this.selectedTime = selected_date;

        // Date.toString starts with the English weekday abbreviation in the device's zone, for
        // example Mon; split takes it as dt1[0], and AppUtils.getDayName receives it.
        String dt = ticksToDate(selectedTime).toString();

        String[] dt1 = dt.split("\\s");

        dayView.setText(AppUtils.getDayName(context, dt1[0]));
        // monthYearView combines the fragment's year field with the localized weekday name in
        // parentheses.
        monthYearView.setText(year + " (" + AppUtils.getDayName(context, dt1[0]) + ")");
    }

    private void monthDayNameSetter(String month) {
        // The purnimanta month name is written both to the detail row and to the header's month
        // view.
        purnimantaView.setText(month);
        monthNameView.setText(month);
    }

    /**
     * Pads only values below 10, so 7 gives 07 and 25 stays 25; callers here pass hours and
     * minutes that are not negative.
     */
    private String padTwo(int timeval) {
        String timeString=Integer.toString(timeval);
        if (timeval >= 10) {
            return timeString;
        } else {
            return String.format("0%s", Integer.toString(timeval));
        }
    }

    /**
     * Reached when the month data lacks the selected day or reports an error. With a network it
     * asks the server for the single day; without one it shows the wait panel with the retry
     * button hidden, and the reload then waits for a dailyactivity event in onEvent.
     */
    private void showOfflineState() {

        if (AppUtils.isNetworkAvailable(context)) {
            requestPanchang(day, month, year, geoCode);
        } else {
            hideProgress();
            netLayout.setVisibility(View.VISIBLE);
            dailyMainLayout.setVisibility(View.GONE);
            waitProgress.setVisibility(View.VISIBLE);
            waitTextView.setVisibility(View.VISIBLE);
            sorryView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        }
    }

    private void setPakshaName(String pakAbbr, String tithiName) {

        // Compares against the shukla_pk string resource, so the abbreviation must match that
        // resource's text in the current locale. The paksha view gets the full name plus the tithi
        // name, and the short view gets only the name.
        try {
            String shukla = context.getString(R.string.shukla_pk);

            if (pakAbbr.equals(shukla)) {
                pakshaView.setText(context.getString(R.string.shukla) + ", " + tithiName);
                pakshaNameView.setText(context.getString(R.string.shukla));
            } else {
                pakshaView.setText(context.getString(R.string.krishna) + ", " + tithiName);
                pakshaNameView.setText(context.getString(R.string.krishna));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the named rows, the moonset link text is the bare time with a spanTextColor
     * background and no name or upto text.
     */
    private void setMoonsetTime(double s1) {

        String formatted = julianToTimeString(s1);
        String[] str1 = formatted.split(":");
        final int hours = Integer.parseInt(str1[0].trim());
        final int mins = Integer.parseInt(str1[1].trim());

        if (hours >= 24) {

            String strHour = padTwo(hours);
            String strMin = padTwo(mins);
            String timeVal = strHour + ":" + strMin;


            SpannableString moonSetSpan = new SpannableString(timeVal);
            moonSetSpan.setSpan(new UnderlineSpan(), 0, moonSetSpan.length(), 0);
            moonSetSpan.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.spanTextColor)), 0, moonSetSpan.length(), 0);
            final int finalHours = hours;
            final int finalMins = mins;
            ClickableSpan moonSetSpanClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    setTimeLink(moonsetView, finalHours, finalMins);
                }
            };
            moonSetSpan.setSpan(moonSetSpanClick, 0, moonSetSpan.length(), 0);
            // The movement method lets the ClickableSpan receive taps; without it, the span would
            // draw but not respond.
            moonsetView.setMovementMethod(LinkMovementMethod.getInstance());
            moonsetView.setText(moonSetSpan);
        } else {
            String strHour = padTwo(hours);
            String strMin = padTwo(mins);
            String timeVal = strHour + ":" + strMin;

            moonsetView.setText(timeVal);
        }
    }

    /**
     * Tithi end time: formatRange joins the name and time in both branches, and only a next-day
     * hour adds the underline and link.
     */
    private void setTithiTime(String tithi_str, double s1) {

        String formatted = julianToTimeString(s1);
        String[] str1 = formatted.split(":");

        final int timeValue = Integer.parseInt(str1[0]);
        final int minvalue = Integer.parseInt(str1[1]);

        String strHour = padTwo(timeValue);
        String strMin = padTwo(minvalue);
        String timeVal = strHour + ":" + strMin;

        String padTime;
        if (timeValue >= 24) {

            padTime = formatRange(languageId, tithi_str, timeVal);

            SpannableString content = new SpannableString(padTime);
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(tithiView, timeValue, minvalue);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            tithiView.setText(content);
            // Make TextView clickable.
            tithiView.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            padTime = formatRange(languageId, tithi_str, timeVal);
            tithiView.setText(padTime);
        }
    }

    /**
     * Same layout as setTithiTime, but for the main nakshatra row; the link opens the popup with
     * the date after the selected day.
     */
    private void setNakshatraTime(String nakshatra, double s1) {

        String formatted = julianToTimeString(s1);
        String[] str_nak = formatted.split(":");

        final int timeValue = Integer.parseInt(str_nak[0]);
        final int minvalue = Integer.parseInt(str_nak[1]);

        String strHour = padTwo(timeValue);
        String strMin = padTwo(minvalue);
        String timeVal = strHour + ":" + strMin;

        String padTime;
        if (timeValue >= 24) {

            padTime = formatRange(languageId, nakshatra, timeVal);

            SpannableString content = new SpannableString(padTime);
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(nakshatraView, timeValue, minvalue);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            nakshatraView.setText(content);
            // Make TextView clickable.
            nakshatraView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            padTime = formatRange(languageId, nakshatra, timeVal);
            nakshatraView.setText(padTime);
        }
    }

    /**
     * padTime is built once before the branch because both branches show the same text; the
     * next-day branch only wraps it in spans.
     */
    private void setYogaTime(String yoga, double s1) {

        String formatted = julianToTimeString(s1);
        String[] str_yoga = formatted.split(":");

        final int timeValue = Integer.parseInt(str_yoga[0]);
        final int minvalue = Integer.parseInt(str_yoga[1]);

        String strHour = padTwo(timeValue);
        String strMin = padTwo(minvalue);
        String timeVal = strHour + ":" + strMin;

        String padTime = formatRange(languageId, yoga, timeVal);
        if (timeValue >= 24) {

            SpannableString content = new SpannableString(padTime);
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(yogaView, timeValue, minvalue);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            yogaView.setText(content);
            // Make TextView clickable.
            yogaView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            yogaView.setText(padTime);
        }
    }


    /**
     * Skipped-nakshatra row: the label from getNakshatraName and its time go through formatRange,
     * and the link targets skippedNakView.
     */
    private void setSkippedNakTime(String nakshatra, double s1) {

        String formatted = julianToTimeString(s1);
        String[] str_nak = formatted.split(":");

        final int timeValue = Integer.parseInt(str_nak[0]);
        final int minvalue = Integer.parseInt(str_nak[1]);

        String strHour = padTwo(timeValue);
        String strMin = padTwo(minvalue);
        String timeVal = strHour + ":" + strMin;

        String padTime;
        if (timeValue >= 24) {


            // The span covers the whole formatted text, name included, so a tap anywhere on the
            // row text opens the popup.
            SpannableString content = new SpannableString(formatRange(languageId, nakshatra, timeVal));
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(skippedNakView, timeValue, minvalue);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            skippedNakView.setText(content);
            // Make TextView clickable.
            skippedNakView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            padTime = formatRange(languageId, nakshatra, timeVal);
            skippedNakView.setText(padTime);
        }
    }

    /**
     * @param iSunYoga
     * @param iSunYogaEndTime
     */
    private void setSkippedYogaTime(String iSunYoga, double iSunYogaEndTime) {

        // Skipped-yoga row, formatted like setSkippedNakTime; the link targets skippedYogaView
        // with the parsed hour and minute.
        String formatted = julianToTimeString(iSunYogaEndTime);
        String[] str_nak = formatted.split(":");

        final int timeValue = Integer.parseInt(str_nak[0]);
        final int minvalue = Integer.parseInt(str_nak[1]);

        String strHour = padTwo(timeValue);
        String strMin = padTwo(minvalue);
        String timeVal = strHour + ":" + strMin;

        String padTime;
        if (timeValue >= 24) {


            SpannableString content = new SpannableString(formatRange(languageId, iSunYoga, timeVal));
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(skippedYogaView, timeValue, minvalue);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            skippedYogaView.setText(content);
            // Make TextView clickable.
            skippedYogaView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            padTime = formatRange(languageId, iSunYoga, timeVal);
            skippedYogaView.setText(padTime);
        }


    }

    private void setFirstKaranTime(String str, double s1) {
        String formatted = julianToTimeString(s1);
        String[] str1 = formatted.split(":");

        final int hours = Integer.parseInt(str1[0]);
        final int mins = Integer.parseInt(str1[1]);
        // This setter rereads the language from prefs instead of using the languageId field, so it
        // follows a language change made after onViewCreated.
        int languageId = prefs.getLanguageId();
        String strHour = padTwo(hours);
        String strMin = padTwo(mins);
        String timeVal = strHour + ":" + strMin;

        if (hours >= 24) {
            String fromVal = formatRange(languageId, str, timeVal);


            SpannableString content = new SpannableString(fromVal);
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(firstKaranView, hours, mins);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            firstKaranView.setText(content);
            // Make TextView clickable.
            firstKaranView.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            String timeString = formatRange(languageId, str, timeVal);
            firstKaranView.setText(timeString);
        }
    }

    /**
     * Fed from the getSukarma fields in showPanchangJson; it formats like setFirstKaranTime but
     * uses the languageId field.
     */
    private void setSecondKaranTime(String skipKaranName, double ssTime) {

        String formatted = julianToTimeString(ssTime);
        String[] str = formatted.split(":");

        final int hours = Integer.parseInt(str[0]);
        final int mins = Integer.parseInt(str[1]);

        String strHour = padTwo(hours);
        String strMin = padTwo(mins);
        String timeVal = strHour + ":" + strMin;

        if (hours >= 24) {
            String fromVal = formatRange(languageId, skipKaranName, timeVal);

            SpannableString content = new SpannableString(fromVal);
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(secondKaranView, hours, mins);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            secondKaranView.setText(content);

            // Make TextView clickable.
            secondKaranView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String timeString = formatRange(languageId, skipKaranName, timeVal);
            secondKaranView.setText(timeString);
        }
    }

    /**
     * Word order depends on the language. For languageId 1, name X and 25:10 give 'X <upto>
     * 25:10'; for any other id they give 'X, 25:10 <upto>', where <upto> is the IDS_upto string.
     */
    private String formatRange(int languageId, String from, String to) {
        if (languageId == 1)
            return from + " " + context.getString(R.string.IDS_upto) + " " + to;
        else {
            return from + ", " + to + " " + context.getString(R.string.IDS_upto);
        }
    }

    private void setMoonSign(String iMoon, double moonEndTime) {

        // Only the sign name is written to moonSignView.
        moonSignView.setText(iMoon);
    }

    /**
     * Skipped-karan row: it trims the parts before parsing, as the kalam setters do, and otherwise
     * formats like setSecondKaranTime.
     */
    private void setSkippedKaranTime(String skipKaranName, double ssTime) {

        String formatted = julianToTimeString(ssTime);
        String[] str = formatted.split(":");
        final int hours = Integer.parseInt(str[0].trim());
        final int mins = Integer.parseInt(str[1].trim());

        String strHour = padTwo(hours);
        String strMin = padTwo(mins);
        String timeVal = strHour + ":" + strMin;

        String fromVal;

        if (hours >= 24) {
            fromVal = formatRange(languageId, skipKaranName, timeVal);

            SpannableString content = new SpannableString(fromVal);
            content.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, content.length(), 0);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    try {
                        setTimeLink(skippedKaranView, hours, mins);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            };

            content.setSpan(clickableSpan, 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
            skippedKaranView.setText(content);
            // Make TextView clickable.
            skippedKaranView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            fromVal = formatRange(languageId, skipKaranName, timeVal);
            skippedKaranView.setText(fromVal);
        }

    }

    private void setRahuTimes(RahuKalam junTime) {
        try {

            // Start and end are converted and checked separately, so a kalam that begins before
            // midnight and ends after it shows a plain start and a linked end, such as 23:10 and
            // 24:40. A null end value throws when it is unboxed, and the catch leaves the views as
            // they were.
            Double endTimeInD = junTime.getEndTime();

            double dVal = junTime.getStartTime();

            String formatted_from = julianToTimeString(dVal);

            String formatted_to = julianToTimeString(endTimeInD);

            String[] str1 = formatted_from.split(":");

            String[] str2 = formatted_to.split(":");

            final int fromVal = Integer.parseInt(str1[0].trim());
            final int toVal = Integer.parseInt(str2[0].trim());

            final int fromMins = Integer.parseInt(str1[1].trim());
            final int toMins = Integer.parseInt(str2[1].trim());

            // Next-day start: an underlined black link with no background span, the same as in the
            // list rows.
            if (fromVal >= 24) {

                String strHour = padTwo(fromVal);
                String strMin = padTwo(fromMins);
                String timeVal = strHour + ":" + strMin;

                SpannableString content = new SpannableString(timeVal);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        setTimeLink(rahuStartView, fromVal, fromMins);
                    }
                };

                content.setSpan(clickableSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                rahuStartView.setText(content);
                // Make TextView clickable.
                rahuStartView.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                // An hour of 0 is shown as the none text alone rather than as a time, so a start
                // at 00:40 reads as none; other hours show HH:mm.
                String strHour = (fromVal == 0) ? context.getString(R.string.none) : padTwo(fromVal);
                String strMin = (fromVal == 0) ? context.getString(R.string.none) : padTwo(fromMins);
                String fromTime = (fromVal == 0) ? strHour : strHour + ":" + strMin;
                rahuStartView.setText(fromTime);
            }

            if (toVal >= 24) {

                String strHour = padTwo(toVal);
                String strMin = padTwo(toMins);
                String timeVal = strHour + ":" + strMin;

                SpannableString content = new SpannableString(timeVal);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        setTimeLink(rahuEndView, toVal, toMins);
                    }
                };

                content.setSpan(clickableSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                rahuEndView.setText(content);
                // Make TextView clickable.
                rahuEndView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // The end time follows the same rule: hour 0 shows only the none text, and any
                // other hour below 24 shows HH:mm.
                String strHour = (toVal == 0) ? context.getString(R.string.none) : padTwo(toVal);
                String strMin = (toVal == 0) ? context.getString(R.string.none) : padTwo(toMins);
                String toTime = (toVal == 0) ? strHour : strHour + ":" + strMin;

                rahuEndView.setText(toTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setGulikaiTimes(GulikaKalam junTime) {

        // Same rules as setRahuTimes, for the Gulika row: separate start and end handling, linked
        // next-day hours, and hour 0 shown as the none text.
        try {

            Double endTimeInD = junTime.getEndTime();

            double dVal = junTime.getStartTime();

            String formatted_from = julianToTimeString(dVal);

            String formatted_to = julianToTimeString(endTimeInD);

            String[] str1 = formatted_from.split(":");

            String[] str2 = formatted_to.split(":");

            final int fromVal = Integer.parseInt(str1[0].trim());
            final int toVal = Integer.parseInt(str2[0].trim());

            final int fromMins = Integer.parseInt(str1[1].trim());
            final int toMins = Integer.parseInt(str2[1].trim());

            if (fromVal >= 24) {

                String strHour = padTwo(fromVal);
                String strMin = padTwo(fromMins);
                String timeVal = strHour + ":" + strMin;

                SpannableString content = new SpannableString(timeVal);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        setTimeLink(gulikaiStartView, fromVal, fromMins);
                    }
                };

                content.setSpan(clickableSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                gulikaiStartView.setText(content);
                // Make TextView clickable.
                gulikaiStartView.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                // As in setRahuTimes, hour 0 gives the none text in place of the start time.
                String strHour = (fromVal == 0) ? context.getString(R.string.none) : padTwo(fromVal);
                String strMin = (fromVal == 0) ? context.getString(R.string.none) : padTwo(fromMins);
                String fromTime = (fromVal == 0) ? strHour : strHour + ":" + strMin;
                gulikaiStartView.setText(fromTime);
            }

            if (toVal >= 24) {

                String strHour = padTwo(toVal);
                String strMin = padTwo(toMins);
                String timeVal = strHour + ":" + strMin;

                SpannableString content = new SpannableString(timeVal);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        setTimeLink(gulikaiEndView, toVal, toMins);
                    }
                };

                content.setSpan(clickableSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                gulikaiEndView.setText(content);
                // Make TextView clickable.
                gulikaiEndView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                String strHour = (toVal == 0) ? context.getString(R.string.none) : padTwo(toVal);
                String strMin = (toVal == 0) ? context.getString(R.string.none) : padTwo(toMins);
                String toTime = (toVal == 0) ? strHour : strHour + ":" + strMin;

                gulikaiEndView.setText(toTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setYamaGandamTimes(YamaGandamKalam junTime) {

        // Same rules as setRahuTimes, for the YamaGandam row; when the response has no YamaGandam
        // data this method is not called, and the row keeps its earlier times.
        try {

            Double endTimeInD = junTime.getEndTime();

            double dVal = junTime.getStartTime();

            String formatted_from = julianToTimeString(dVal);

            String formatted_to = julianToTimeString(endTimeInD);

            String[] str1 = formatted_from.split(":");

            String[] str2 = formatted_to.split(":");

            final int fromVal = Integer.parseInt(str1[0].trim());
            final int toVal = Integer.parseInt(str2[0].trim());

            final int fromMins = Integer.parseInt(str1[1].trim());
            final int toMins = Integer.parseInt(str2[1].trim());

            if (fromVal >= 24) {

                String strHour = padTwo(fromVal);
                String strMin = padTwo(fromMins);
                String timeVal = strHour + ":" + strMin;

                SpannableString content = new SpannableString(timeVal);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        setTimeLink(yamagandaStartView, fromVal, fromMins);
                    }
                };

                content.setSpan(clickableSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                yamagandaStartView.setText(content);
                // Make TextView clickable.
                yamagandaStartView.setMovementMethod(LinkMovementMethod.getInstance());

            } else {

                // Hour 0 here also shows the none text alone, for both start and end.
                String strHour = (fromVal == 0) ? context.getString(R.string.none) : padTwo(fromVal);
                String strMin = (fromVal == 0) ? context.getString(R.string.none) : padTwo(fromMins);
                String fromTime = (fromVal == 0) ? strHour : strHour + ":" + strMin;
                yamagandaStartView.setText(fromTime);
            }

            if (toVal >= 24) {

                String strHour = padTwo(toVal);
                String strMin = padTwo(toMins);
                String timeVal = strHour + ":" + strMin;

                SpannableString content = new SpannableString(timeVal);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        setTimeLink(yamagandaEndView, toVal, toMins);
                    }
                };

                content.setSpan(clickableSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                yamagandaEndView.setText(content);
                // Make TextView clickable.
                yamagandaEndView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {

                String strHour = (toVal == 0) ? context.getString(R.string.none) : padTwo(toVal);
                String strMin = (toVal == 0) ? context.getString(R.string.none) : padTwo(toMins);
                String toTime = (toVal == 0) ? strHour : strHour + ":" + strMin;

                yamagandaEndView.setText(toTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set Abhijit time values
     *
     * @param junTime AbhijitMahurat Object
     */
    private void setAbhijitTimes(AbhijitMahurat junTime) {

        // Abhijit times follow the setRahuTimes rules; an exception in either conversion skips the
        // rest of the method, so the end view may keep its earlier text.
        try {

            Double endTimeInD = junTime.getEndTime();

            double dVal = junTime.getStartTime();

            String formatted_from = julianToTimeString(dVal);

            String formatted_to = julianToTimeString(endTimeInD);

            String[] str1 = formatted_from.split(":");

            String[] str2 = formatted_to.split(":");

            final int fromVal = Integer.parseInt(str1[0].trim());
            final int toVal = Integer.parseInt(str2[0].trim());

            final int fromMins = Integer.parseInt(str1[1].trim());
            final int toMins = Integer.parseInt(str2[1].trim());

            if (fromVal >= 24) {

                String strHour = padTwo(fromVal);
                String strMin = padTwo(fromMins);
                String timeVal = strHour + ":" + strMin;

                SpannableString content = new SpannableString(timeVal);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        setTimeLink(abhijitStartView, fromVal, fromMins);
                    }
                };

                content.setSpan(clickableSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                abhijitStartView.setText(content);
                // Make TextView clickable.
                abhijitStartView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {

                // Hour 0 gives the none text alone; other same-day hours show as HH:mm.
                String strHour = (fromVal == 0) ? context.getString(R.string.none) : padTwo(fromVal);
                String strMin = (fromVal == 0) ? context.getString(R.string.none) : padTwo(fromMins);
                String fromTime = (fromVal == 0) ? strHour : strHour + ":" + strMin;

                abhijitStartView.setText(fromTime);
            }

            if (toVal >= 24) {
                String strHour = padTwo(toVal);
                String strMin = padTwo(toMins);
                String timeVal = strHour + ":" + strMin;

                SpannableString content = new SpannableString(timeVal);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        setTimeLink(abhijitEndView, toVal, toMins);
                    }
                };

                content.setSpan(clickableSpan, 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                abhijitEndView.setText(content);
                // Make TextView clickable.
                abhijitEndView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {

                String strHour = (toVal == 0) ? context.getString(R.string.none) : padTwo(toVal);
                String strMin = (toVal == 0) ? context.getString(R.string.none) : padTwo(toMins);
                String toTime = (toVal == 0) ? strHour : strHour + ":" + strMin;
                abhijitEndView.setText(toTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setDurmuhurthamsList(List<DurmuhurthamsKalam> kalamList) {

        try {
            // rowView is inflated up front but added only for an empty list, where it shows none
            // in both columns; a non-empty list gets a freshly inflated row for each entry.
            View rowView = LayoutInflater.from(context).inflate(R.layout.details_child_layout, durmuhurthamsLayout, false);

            // Clearing first stops rows from a previous day from staying above the new ones.
            durmuhurthamsLayout.removeAllViews();
            int len = kalamList.size();

            if (len == 0) {

                TextView startTimeTextView = (TextView) rowView.findViewById(R.id.startTime_tv);
                TextView endTimeTextView = (TextView) rowView.findViewById(R.id.endTime_tv);

                startTimeTextView.setText(context.getString(R.string.none));
                endTimeTextView.setText(context.getString(R.string.none));

                durmuhurthamsLayout.addView(rowView);
            }

            // One try wraps the whole loop, so an entry that fails to convert stops the rows after
            // it, while rows already added stay.
            for (int i = 0; i < len; i++) {

                DurmuhurthamsKalam durmuhurthamsKalam = kalamList.get(i);

                Double endTimeInD = durmuhurthamsKalam.getEndTime();

                double dVal = durmuhurthamsKalam.getStartTime();

                String formatted_from = julianToTimeString(dVal);

                String formatted_to = julianToTimeString(endTimeInD);

                String[] str1 = formatted_from.split(":");

                String[] str2 = formatted_to.split(":");

                final int fromVal = Integer.parseInt(str1[0].trim());
                final int toVal = Integer.parseInt(str2[0].trim());

                final int fromMins = Integer.parseInt(str1[1].trim());
                final int toMins = Integer.parseInt(str2[1].trim());


                // Each row's text views are final so that the click handlers refer to this row's
                // own views and not to the last row built.
                View row = LayoutInflater.from(context).inflate(R.layout.details_child_layout, durmuhurthamsLayout, false);
                final TextView startTime = (TextView) row.findViewById(R.id.startTime_tv);
                final TextView endTime = (TextView) row.findViewById(R.id.endTime_tv);

                if (fromVal >= 24) {
                    String strHour = padTwo(fromVal);
                    String strMin = padTwo(fromMins);
                    String timeVal = strHour + ":" + strMin;

                    SpannableString content = new SpannableString(timeVal);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            setTimeLink(startTime, fromVal, fromMins);
                        }
                    };

                    content.setSpan(clickableSpan, 0, content.length(), 0);
                    content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                    startTime.setText(content);
                    // Make TextView clickable.
                    startTime.setMovementMethod(LinkMovementMethod.getInstance());

                } else {

                    // In the list rows an hour of 0 is shown as 00, unlike the single kalam
                    // setters, which show none for it.
                    String strHour = padTwo(fromVal);
                    String strMin = padTwo(fromMins);

                    String fromTime = strHour + ":" + strMin;
                    startTime.setText(fromTime);
                }

                if (toVal >= 24) {

                    String strHour = padTwo(toVal);
                    String strMin = padTwo(toMins);

                    String timeVal = strHour + ":" + strMin;

                    SpannableString content = new SpannableString(timeVal);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            setTimeLink(endTime, toVal, toMins);
                        }
                    };

                    content.setSpan(clickableSpan, 0, content.length(), 0);

                    content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                    endTime.setText(content);

                    // Make TextView clickable.
                    endTime.setMovementMethod(LinkMovementMethod.getInstance());


                } else {

                    String strHour = padTwo(toVal);
                    String strMin = padTwo(toMins);

                    String toTime = strHour + ":" + strMin;
                    endTime.setText(toTime);
                }

                durmuhurthamsLayout.addView(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set amrit time values
     *
     * @param amritKalamList List of amrit kalams
     */
    private void setAmritList(List<AmritKalam> amritKalamList) {

        // Unlike setDurmuhurthamsList, the try sits inside the loop, so a failing entry is skipped
        // and later entries still get rows.
        View rowView = LayoutInflater.from(context).inflate(R.layout.details_child_layout, amritLayout, false);
        amritLayout.removeAllViews();

        int len = amritKalamList.size();
        if (len == 0) {

            TextView startTimeTextView = (TextView) rowView.findViewById(R.id.startTime_tv);
            TextView endTimeTextView = (TextView) rowView.findViewById(R.id.endTime_tv);

            startTimeTextView.setText(context.getString(R.string.none));
            endTimeTextView.setText(context.getString(R.string.none));

            amritLayout.addView(rowView);
        }
        for (int i = 0; i < len; i++) {
            try {
                AmritKalam amritKalam = amritKalamList.get(i);

                // Both times are boxed Doubles; null in either throws when unboxed for conversion,
                // and the catch skips that entry.
                Double endTime = amritKalam.getEndTime();

                Double startTime = amritKalam.getStartTime();

                View row = LayoutInflater.from(context).inflate(R.layout.details_child_layout, amritLayout, false);
                final TextView startTimeTextView = (TextView) row.findViewById(R.id.startTime_tv);
                final TextView endTimeTextView = (TextView) row.findViewById(R.id.endTime_tv);

                String formatted_from = julianToTimeString(startTime);

                String formatted_to = julianToTimeString(endTime);

                String[] str1 = formatted_from.split(":");

                String[] str2 = formatted_to.split(":");

                final int fromVal = Integer.parseInt(str1[0].trim());
                final int toVal = Integer.parseInt(str2[0].trim());

                final int fromMins = Integer.parseInt(str1[1].trim());
                final int toMins = Integer.parseInt(str2[1].trim());

                if (fromVal >= 24) {
                    String strHour = padTwo(fromVal);
                    String strMin = padTwo(fromMins);
                    String timeVal = strHour + ":" + strMin;

                    SpannableString content = new SpannableString(timeVal);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            setTimeLink(startTimeTextView, fromVal, fromMins);
                        }
                    };

                    content.setSpan(clickableSpan, 0, content.length(), 0);
                    content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                    startTimeTextView.setText(content);
                    // Make TextView clickable.
                    startTimeTextView.setMovementMethod(LinkMovementMethod.getInstance());

                } else {
                    String strHour = padTwo(fromVal);
                    String strMin = padTwo(fromMins);

                    String fromTime = strHour + ":" + strMin;
                    startTimeTextView.setText(fromTime);
                }

                if (toVal >= 24) {

                    String strHour = padTwo(toVal);
                    String strMin = padTwo(toMins);

                    String timeVal = strHour + ":" + strMin;

                    SpannableString content = new SpannableString(timeVal);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            setTimeLink(endTimeTextView, toVal, toMins);
                        }
                    };

                    content.setSpan(clickableSpan, 0, content.length(), 0);
                    content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                    endTimeTextView.setText(content);

                    // Make TextView clickable.
                    endTimeTextView.setMovementMethod(LinkMovementMethod.getInstance());

                } else {

                    String strHour = padTwo(toVal);
                    String strMin = padTwo(toMins);

                    String endTime_str = strHour + ":" + strMin;
                    endTimeTextView.setText(endTime_str);
                }

                // The row is added only after both times are set, so a failing entry adds nothing
                // to the layout.
                amritLayout.addView(row);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set varjyam time values
     *
     * @param varjyamsList List of varjyams
     */
    private void setVarjyamList(List<Varjyam> varjyamsList) {

        // Same structure as setAmritList: clear the layout, add one none row for an empty list,
        // and otherwise build one row per varjyam, each inside its own try.
        View rowView = LayoutInflater.from(context).inflate(R.layout.details_child_layout, varjyamLayout, false);
        varjyamLayout.removeAllViews();

        int len = varjyamsList.size();

        if (len == 0) {

            TextView startTimeTextView = (TextView) rowView.findViewById(R.id.startTime_tv);
            TextView endTimeTextView = (TextView) rowView.findViewById(R.id.endTime_tv);

            startTimeTextView.setText(context.getString(R.string.none));
            endTimeTextView.setText(context.getString(R.string.none));

            varjyamLayout.addView(rowView);
        }

        for (int i = 0; i < len; i++) {
            try {
                Varjyam varjyam = varjyamsList.get(i);

                Double endTimeInD = varjyam.getEndTime();

                double dVal = varjyam.getStartTime();

                View row = LayoutInflater.from(context).inflate(R.layout.details_child_layout, varjyamLayout, false);
                final TextView startTimeTextView = (TextView) row.findViewById(R.id.startTime_tv);
                final TextView endTimeTextView = (TextView) row.findViewById(R.id.endTime_tv);

                String formatted_from = julianToTimeString(dVal);

                String formatted_to = julianToTimeString(endTimeInD);

                String[] str1 = formatted_from.split(":");

                String[] str2 = formatted_to.split(":");

                final int fromVal = Integer.parseInt(str1[0].trim());
                final int toVal = Integer.parseInt(str2[0].trim());

                final int fromMins = Integer.parseInt(str1[1].trim());
                final int toMins = Integer.parseInt(str2[1].trim());

                if (fromVal >= 24) {
                    String strHour = padTwo(fromVal);
                    String strMin = padTwo(fromMins);
                    String timeVal = strHour + ":" + strMin;

                    SpannableString content = new SpannableString(timeVal);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            setTimeLink(startTimeTextView, fromVal, fromMins);
                        }
                    };

                    content.setSpan(clickableSpan, 0, content.length(), 0);
                    content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                    startTimeTextView.setText(content);

                    // Make TextView clickable.
                    startTimeTextView.setMovementMethod(LinkMovementMethod.getInstance());

                } else {
                    String strHour = padTwo(fromVal);
                    String strMin = padTwo(fromMins);

                    String fromTime = strHour + ":" + strMin;
                    startTimeTextView.setText(fromTime);
                }

                if (toVal >= 24) {

                    String strHour = padTwo(toVal);
                    String strMin = padTwo(toMins);

                    String timeVal = strHour + ":" + strMin;

                    SpannableString content = new SpannableString(timeVal);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            setTimeLink(endTimeTextView, toVal, toMins);
                        }
                    };

                    content.setSpan(clickableSpan, 0, content.length(), 0);
                    content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, content.length(), 0);
                    endTimeTextView.setText(content);

                    // Make TextView clickable.
                    endTimeTextView.setMovementMethod(LinkMovementMethod.getInstance());


                } else {

                    String strHour = padTwo(toVal);
                    String strMin = padTwo(toMins);

                    String endTime_str = strHour + ":" + strMin;
                    endTimeTextView.setText(endTime_str);
                }

                // Adding the row last means an entry that throws before this point leaves no
                // half-filled row behind.
                varjyamLayout.addView(row);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Show 'Moonrise' details
     *
     * @param moonrise
     */
    private void setMoonriseTime(double moonrise) {
        try {
            // 0 is the caller's marker for no moonrise and shows the no_moon_rise text; a non-zero
            // value is formatted like moonset, with a spanTextColor background link for next-day
            // hours.
            if (moonrise == 0) {
                moonriseView.setText(context.getResources().getString(R.string.no_moon_rise));
            } else {

                String formatted = julianToTimeString(moonrise);

                final String[] str1 = formatted.split(":");
                final int hours = Integer.parseInt(str1[0].trim());
                final int mins = Integer.parseInt(str1[1].trim());

                if (hours >= 24) {

                    String strHour = padTwo(hours);
                    String strMin = padTwo(mins);
                    String timeVal = strHour + ":" + strMin;

                    SpannableString moonRiseSpan = new SpannableString(timeVal);
                    moonRiseSpan.setSpan(new UnderlineSpan(), 0, moonRiseSpan.length(), 0);
                    moonRiseSpan.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.spanTextColor)), 0, moonRiseSpan.length(), 0);
                    final int finalHours = hours;
                    final int finalMins = mins;
                    ClickableSpan moonRiseSpanClick = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            setTimeLink(moonriseView, finalHours, finalMins);
                        }
                    };
                    moonRiseSpan.setSpan(moonRiseSpanClick, 0, moonRiseSpan.length(), 0);
                    moonriseView.setMovementMethod(LinkMovementMethod.getInstance());
                    moonriseView.setText(moonRiseSpan);
                } else {
                    String strHour = padTwo(hours);
                    String strMin = padTwo(mins);
                    String timeVal = strHour + ":" + strMin;
                    moonriseView.setText(timeVal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set moon phase image
     *
     * @param tithi
     * @param skTthi
     */

    private void setMoonPhaseImage(int tithi, int skTthi) {

        // A tithi of 30 or 15 picks m30 or m15 directly. Otherwise a skTthi of 15 or 30 picks
        // those images, and any other case loads the drawable named m plus the tithi number, so
        // tithi 7 loads m7.
        if (tithi == 30) {
            dayIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.m30));
        } else if (tithi == 15) {
            dayIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.m15));
        } else {

            if (skTthi == 15)
                dayIconView.setImageDrawable(getResources().getDrawable(R.drawable.m15));
            else if (skTthi == 30)
                dayIconView.setImageDrawable(getResources().getDrawable(R.drawable.m30));
            else
                dayIconView.setImageDrawable(getDrawableByName("m" + tithi));

        }
    }

    /**
     * Make webservice call to get days Panchang
     *
     * @param day
     * @param month
     * @param year
     * @param locId
     */
    private void requestPanchang(final int day, final int month, final int year, final int locId) {
        // matchFound is cleared because the server path replaces the month lookup; the response
        // arrives as a single-day envelope.
        matchFound = false;
        JSONObject jobj = null;
        try {
            // Request body: the date parts, GeoId from the location key, and fixed values MonthId
            // 1, CalcMethod 0, an empty IPAdress and IsSendFastival 0.
            jobj = new JSONObject();
            jobj.put("Day", day);
            jobj.put("Month", month);
            jobj.put("Year", year);
            jobj.put("GeoId", locId);
            jobj.put("MonthId",1);
                jobj.put("CalcMethod", 0);
            jobj.put("IPAdress", "");
            jobj.put("IsSendFastival", 0);


        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }
        // The queue is created lazily on the first request and then reused, so later retries add
        // to the same queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "GetDayPanchangFromEphemeries", jobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // -2 tells showPanchangJson to parse the EphemerisEnvelope shape rather
                        // than the month shape.
                        showPanchangJson(response.toString(),-2);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // This listener runs only after Volley's own retries are spent; with no network at
                // all, the wait panel is shown in place of the retry panel.
                if (AppUtils.isNetworkAvailable(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRetry(day, month, year, locId);
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        dailyMainLayout.setVisibility(View.VISIBLE);
                        showRetry(day, month, year, locId);
                    } else if (error instanceof ParseError) {
                        showRetry(day, month, year, locId);

                    } else if (error instanceof TimeoutError) {
                        // A TimeoutError repeats the request from here. On the third timeout
                        // callback the count resets to 0 and the retry screen appears; with
                        // Volley's 3 internal retries per request, that allows up to 3 × 4 = 12
                        // attempts before Retry is shown.
                        retryCount += 1;
                        if (retryCount == 3) {
                            retryCount = 0;
                            showRetry(day, month, year, locId);

                        } else {
                            requestPanchang(day, month, year, locId);
                        }

                    }
                } else {

                    // Without a network the spinner is hidden and the wait and sorry texts are
                    // shown; the retry button keeps whatever visibility it had.
                    hideProgress();
                    netLayout.setVisibility(View.VISIBLE);
                    waitProgress.setVisibility(View.GONE);
                    waitTextView.setVisibility(View.VISIBLE);
                    sorryView.setVisibility(View.VISIBLE);
                    dailyMainLayout.setVisibility(View.GONE);

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The culture header carries the language: 1 gives en, 2 gives hi-IN, and any
                // other id falls back to en.
                Map<String, String> headers = new HashMap<>();

                int languageId = prefs.getLanguageId();
                String lan = "en";

                switch (languageId) {
                    case 1:
                        lan = "en";
                        break;
                    case 2:
                        lan = "hi-IN";
                        break;
                }

                headers.put("culture", lan);
                return headers;
            }
        };

        // 60000 ms per attempt, 3 retries and a backoff multiplier of 0, so the timeout stays at
        // 60 seconds on each retry instead of growing.
        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 0f);
        jsonObjectRequest.setRetryPolicy(policy);

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the selected day from the month response, otherwise requests it from the server
     *
     * @param jobj month response as JSON text
     */
    private void parseDayResponse(String jobj) {

        // reqDate is built from the fragment's day, month and year in the same dd/MM/yyyy pattern
        // used below for each day's tick date, so matching is a string comparison in the device's
        // zone; for day 5 and month 3, Calendar gets MONTH 2 and reqDate starts with 05/03/.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);

        String reqDate = format.format(cal.getTime());

        try {
            Gson gson = new Gson();

            MonthPanchangResponse monthResponse = gson.fromJson(jobj, MonthPanchangResponse.class);

            MonthPanchangResult monthResult = monthResponse.getMonthPanchangFromEphemeriesResult();

            // errorCode is an Integer; a null value throws on the comparison, and the catch hides
            // the spinner without trying the server.
            Integer errorCode = monthResult.getErrorCode();

            monthResult.getIsException();

            if (errorCode == 200) {
                List<CAL> dailyPanchangList = monthResult.getResult().getDays();
                // The loop stops at the first day whose formatted date matches; a day with a 0
                // tick value cannot match and the scan moves on.
                for (int i = 0; i < dailyPanchangList.size(); i++) {
                    CAL panchang = dailyPanchangList.get(i);
                    long gdate = panchang.getGregorianDate();
                    if (gdate != 0) {
                        Date ddobj = ticksToDate(gdate);
                        String currentDate = format.format(ddobj);

                        if (reqDate.equals(currentDate)) {
                            matchFound = true;
                            matchIndex = i;
                            break;
                        } else
                            matchFound = false;

                    } else
                        matchFound = false;
                }

                // A match parses the same JSON again in showPanchangJson at that index; no match
                // asks the server or shows the offline panel.
                if (matchFound)
                    showPanchangJson(jobj, matchIndex);
                else
                    showOfflineState();
            } else {
                showOfflineState();
            }

        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }

    }

    @Override
    public void onResult(String jsonString, String date) {
        // The date string is only checked to be numeric here
        String[] parts = date.split("/");
        // A part that is not a number throws NumberFormatException out of onResult before any view
        // changes.
        Integer.parseInt(parts[0]);
        Integer.parseInt(parts[1]);
        Integer.parseInt(parts[2]);

        // A non-null result is a month response. A null result means the task returned nothing, so
        // the day comes from the server or, when offline, the wait panel is shown as in
        // showOfflineState.
        if (jsonString != null) {
            try {
                parseDayResponse(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
            }
        } else {
            if (AppUtils.isNetworkAvailable(context)) {
                requestPanchang(day, month, year, geoCode);
            } else {
                hideProgress();
                netLayout.setVisibility(View.VISIBLE);
                dailyMainLayout.setVisibility(View.GONE);
                waitProgress.setVisibility(View.VISIBLE);
                waitTextView.setVisibility(View.VISIBLE);
                sorryView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            }
        }
    }

    public Drawable getDrawableByName(String str) {
        // Looks up a drawable id by name in this app's package; getIdentifier returns 0 for an
        // unknown name, and getDrawable(0) then throws Resources.NotFoundException.
        Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier(str, "drawable",
                context.getPackageName());

        return resources.getDrawable(resourceId);
    }

    public void showProgress() {

        // Reuses one dialog that the user cannot cancel, and shows it only while the host activity
        // is not finishing; any exception is logged and ignored.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));

            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        // Can be called when no dialog is showing; any exception is swallowed without logging, so
        // the caller continues.
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onEvent(String refresh) {
        // Only the "dailyactivity" event is handled, which is the value onResume stores in
        // AppUtils.lastMessage, and only while the network layout is showing, so a page that
        // already loaded is not reloaded.
        if (refresh.equalsIgnoreCase("dailyactivity")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkAvailable(context)) {
                    netLayout.setVisibility(View.GONE);
                    dailyMainLayout.setVisibility(View.VISIBLE);

                    // The panels are switched before fetchPanchang so the spinner shows over the
                    // content area. If no city is stored yet, GeoLocationTask looks one up, and
                    // its onPostExecute writes the new city and country into locationView.
                    fetchPanchang(month, year, geoCode);
                    if (prefs.getString("city") == null) {
                        new GeoLocationTask(getActivity()) {
                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                locationView.setText(prefs.getString("city") + ", " + prefs.getString("country"));
                            }

                        }.execute();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as current via AppUtils and lastMessage, then registers for events;
        // isRegistered prevents a second registration on later resumes, which EventBus would
        // reject.
        AppUtils.setCurrentActivity(getActivity());
        AppUtils.lastMessage = "dailyactivity";
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // geoCode and the location text are read again on every resume, so the next fetch uses a
        // changed GEO_CODE preference.
        geoCode = prefs.getInt("GEO_CODE");
        if (prefs.getString("city") != null) {
            locationView.setText(prefs.getString("city") + ", " + prefs.getString("country"));
        }
        // reloadPending is cleared only after fetchPanchang returns without throwing; an exception
        // leaves it set, so the next resume tries again.
        if (reloadPending) {
            try {

                fetchPanchang(month, year, geoCode);
                reloadPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The city lookup runs only when a network is available and no city is stored; its
        // onPostExecute writes the result into locationView.
        if (prefs.getString("city") == null && AppUtils.isNetworkAvailable(context)) {
            new GeoLocationTask(getActivity()) {
                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    locationView.setText(prefs.getString("city") + ", " + prefs.getString("country"));
                }
            }.execute();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery to this fragment; the registration was made in
        // onResume.
        eventBus.unregister(this);
    }

    public void setTimeLink(TextView textView, int hour, int min) {

        // Called only for hours of 24 or more: it adds one day to selectedTime and shows that date
        // with the hour minus 24, so hour 25 and minute 5 give the next day's date followed by
        // 01:05.
        Calendar calendar = Calendar.getInstance();
        Date currentTime = ticksToDate(selectedTime);
        calendar.setTime(currentTime);
        calendar.add(Calendar.DATE, 1);
        Date nextDay = calendar.getTime();

        // The pattern EEE MMM d yyyy uses the default locale for the weekday and month names.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d yyyy");
        String dateFormat = sdf.format(nextDay) + " ";
        dateFormat = dateFormat + padTwo(hour - 24) + ":" + padTwo(min);
        SpannableString strVal;
        strVal = new SpannableString(dateFormat);
        // The popup text is drawn in white; togglePopup shows it at the tapped view or closes a
        // popup that is already open.
        strVal.setSpan(new ForegroundColorSpan(Color.WHITE), 0, strVal.length(), 0);
        togglePopup(strVal, textView);
    }

}
