/*
 * Shows the Rahu Kalam period (start, end and duration) for one date and city inside
 * ShubhaMuhuratActivity, and lets the user move between dates. The date to show comes from the
 * static ShubhaMuhuratFragment.currentDateString, from a date-picker callback, or from a tap or
 * swipe on the description text; a null key means today. Each path builds a zero-padded MM-dd-yyyy
 * key and looks up RahukalamActivity.responseCache under that key plus the geo code. On a miss it
 * posts a .NET-tick timestamp and the geo code to the GetRahuKalamOfDay service through one static
 * Volley queue. Timeouts are retried, other errors show a retry panel, and a successful response
 * is rendered and cached.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.RahukalamActivity;
import com.zenrivik.mpanchang.activity.ShubhaMuhuratActivity;
import com.zenrivik.mpanchang.listener.OnSwipeTouchListener;
import com.zenrivik.mpanchang.model.DateListener;
import com.zenrivik.mpanchang.model.DateObject;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.DateFormat;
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
 * The host must be a ShubhaMuhuratActivity, because onAttach casts the context to it.
 * onViewCreated must run before any date navigation, since it sets up the calendar, preferences
 * and view fields that those methods read.
 */
public class RahukalamFragment extends Fragment implements DateListener {
    /**
     * needsRefresh is shared by all instances and is consumed by onResume.
     */
    public static boolean needsRefresh;
    /**
     * Unpadded M-d-yyyy text of the day last reached by previousDay or nextDay, e.g. "2-29-2024",
     * held in a static field.
     */
    public static String currentDateString;
    /**
     * Geo id read from the GEO_CODE preference in onViewCreated and again in each onResume. It is
     * appended with no separator to every cache key and is sent as GeoId in each request.
     */
    public static int geoCode;
    /**
     * Points at the most recently constructed instance, because the constructor overwrites it
     * every time.
     */
    static RahukalamFragment currentInstance;
    EventBus eventBus = EventBus.getDefault();
    TextView disText;
    Context context;
    private int screenWidth, screenHeight;
    /**
     * Unpadded M-d-yyyy date chosen by navigation or the date picker. showSelectedDate parses it
     * into month, day and year.
     */
    String selectedDate;
    DateObject panchangDate;
    DisplayMetrics metrics;
    ShubhaMuhuratActivity activity;
    Preferences preferences;
    AdView adView;
    SimpleDateFormat dateFormat;
    int day;
    int month;
    int year;
    /**
     * Zero-padded MM-dd-yyyy key of the date on screen, or null for today. refreshRahukalam
     * chooses its branch on this value, and onDestroy resets it.
     */
    String currentKey;
    TextView currentDateText, currentDate1Text, startTimeText, durationText, currentTimeText, dayNameText, monthYearText, cityText, aboutText;
    /**
     * Counts consecutive Volley timeouts across the refetches started by the error listener. A
     * successful response resets it to 0, and so does the third timeout in a row.
     */
    int retryCount = 0;
    /**
     * Shared day cursor. previousDay and nextDay move it, while onViewCreated and the today branch
     * of refreshRahukalam replace it with the current time.
     */
    Calendar calendar;
    RelativeLayout netLayout, waitingNetLayout;
    LinearLayout rahuLayout;
    TextView sorryText, waitText;
    ProgressBar progressBar;
    Button retryButton;
    ProgressDialog progressDialog;
    ScrollView scrollView;
    /**
     * Static, so all instances share one queue that stays alive after a fragment is gone.
     * fetchRahukalam creates it lazily from the application context.
     */
    private static RequestQueue requestQueue;

    /**
     * Each construction records itself as currentInstance.
     */
    public RahukalamFragment() {
        currentInstance = this;
    }

    /**
     * Moves the shown date back one day. It reads panchangDate, shifts the shared calendar, writes
     * the result back into panchangDate and the static fields, then redraws through
     * showSelectedDate.
     */
    private void previousDay() {

        // Built from the getters with no padding, e.g. "3-1-2024". The MM-dd-yyyy parser below
        // still accepts one-digit fields, because a '-' follows each of them.
        String SelectedDate = panchangDate.getMonth() + "-" + panchangDate.getDay() + "-" + panchangDate.getYear();

        dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date rDate = null;
        try {
            rDate = dateFormat.parse(SelectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.add handles month and year rollover. For example, 3-1-2024 minus one day gives
        // 02-29-2024, and 1-1-2024 gives 12-31-2023.
        calendar.setTime(rDate);
        calendar.add(Calendar.DATE, -1);
        // Formatted back with zero padding, so index 0 of the split is the month, 1 the day and 2
        // the year.
        currentDateString = dateFormat.format(calendar.getTime());
        panchangDate.setMonth(Integer.parseInt(currentDateString.split("-")[0]));
        panchangDate.setDay(Integer.parseInt(currentDateString.split("-")[1]));
        panchangDate.setYear(Integer.parseInt(currentDateString.split("-")[2]));

        // The header is written with the default locale and time zone, e.g. "February 2024
        // Thursday".
        SimpleDateFormat sdf_label = new SimpleDateFormat("MMMM yyyy EEEE");
        panchangDate.setHeader(sdf_label.format(calendar.getTime()));

        // Integer.parseInt strips the padding again, so "02-29-2024" becomes "2-29-2024", the same
        // unpadded form that onDateSet produces.
        selectedDate = Integer.parseInt(currentDateString.split("-")[0]) + "-" + Integer.parseInt(currentDateString.split("-")[1]) + "-" + Integer.parseInt(currentDateString.split("-")[2]);
        showSelectedDate();

    }

    /**
     * Same steps as previousDay but one day forward. For example, 12-31-2024 rolls over to
     * 01-01-2025 and is stored as "1-1-2025".
     */
    private void nextDay() {

        String SelectedDate = panchangDate.getMonth() + "-" + panchangDate.getDay() + "-" + panchangDate.getYear();

        dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date rDate = null;
        try {
            rDate = dateFormat.parse(SelectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(rDate);
        calendar.add(Calendar.DATE, 1);
        currentDateString = dateFormat.format(calendar.getTime());
        panchangDate.setMonth(Integer.parseInt(currentDateString.split("-")[0]));
        panchangDate.setDay(Integer.parseInt(currentDateString.split("-")[1]));
        panchangDate.setYear(Integer.parseInt(currentDateString.split("-")[2]));
        SimpleDateFormat sdf_label = new SimpleDateFormat("MMMM yyyy EEEE");
        panchangDate.setHeader(sdf_label.format(calendar.getTime()));
        selectedDate = Integer.parseInt(currentDateString.split("-")[0]) + "-" + Integer.parseInt(currentDateString.split("-")[1]) + "-" + Integer.parseInt(currentDateString.split("-")[2]);

        showSelectedDate();

    }

    /**
     * The banner is hidden when loading fails and made visible in the listener's onAdLoaded(). onAdClicked() also
     * logs an AD_BANNER event.
     */
    private void loadAd() {
        // The ad SDK is initialised with the app id from resources each time the view is created,
        // before the banner request is made.
        com.google.android.gms.ads.MobileAds.initialize(context, context.getString(R.string.account_id));
        // The banner belongs to the host activity's layout rather than this fragment's, so it is
        // looked up through getActivity().
        adView = (AdView) getActivity().findViewById(R.id.ad_view_homeactivity);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int arg0) {
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AppUtils.sendEventDetailed(context,
                                "AD_BANNER", "RAHUKAAL_FRAGMENT_TOP",
                                "AD");
                    }
                });


    }


    /**
     * Fills the screen for today when currentKey is null, otherwise for currentKey. Each branch
     * serves from the cache, fetches when online, or shows the offline panel. Each branch also
     * fills the date, month, weekday, city and current-time labels directly, without waiting for
     * the response.
     */
    private void refreshRahukalam() {
        if (currentKey == null) {
            setDescription();
            // Replaced with the current instant, so the timestamp and key below describe the
            // moment of the call in the device's time zone.
            calendar = Calendar.getInstance();
            // .NET ticks: 100 ns units since 0001-01-01
            final long currentTimestamp = (calendar
                    .getTimeInMillis() + 62135596800000L) * 10000;
            // Key in the same zero-padded MM-dd-yyyy form that showSelectedDate builds, e.g.
            // "03-06-2024", so cache entries match across both paths.
            SimpleDateFormat keyFormat = new SimpleDateFormat("MM-dd-yyyy");
            final String todayKey = keyFormat.format(calendar.getTime());
            cityText.setText(preferences
                    .getString("city") + ", " + preferences.getString("country"));

            // A null cache is created on the spot. Since it is then empty, the code goes straight
            // to the network check without a lookup.
            if (RahukalamActivity.responseCache != null) {
                // Lookup key is the date key followed directly by the geo id. For example,
                // "03-06-2024" with geo id 1234 gives "03-06-20241234".
                if (RahukalamActivity.responseCache.containsKey(todayKey + geoCode)) {
                    final JSONObject responseObject = RahukalamActivity.responseCache
                            .get(todayKey + geoCode);
                    displayRahukalam(responseObject);
                } else if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    rahuLayout.setVisibility(View.VISIBLE);
                    fetchRahukalam(currentTimestamp, geoCode, todayKey);

                } else {
                    // Offline case: the network panel replaces the content, the waiting layout and
                    // apology text are shown, and the retry button is hidden.
                    netLayout.setVisibility(View.VISIBLE);
                    rahuLayout.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            } else {
                RahukalamActivity.responseCache = new HashMap<String, JSONObject>();
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    rahuLayout.setVisibility(View.VISIBLE);
                    fetchRahukalam(currentTimestamp, geoCode, todayKey);

                } else {
                    netLayout.setVisibility(View.VISIBLE);
                    rahuLayout.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            }

            Date date = new Date();
            // Today's date is formatted in the local zone, e.g. "06-March-2024 ,Wednesday". The
            // splits below rely on the " ," separator.
            SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MMMM-yyyy ,EEEE");
            String strDt = simpleDate.format(date.getTime());

            DateFormat yyyymmdd = new SimpleDateFormat("hh:mm:ss a");
            yyyymmdd.setTimeZone(TimeZone.getTimeZone("UTC"));
            String currentT = yyyymmdd.format(date.getTime());

            // Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so token 3 is the
            // 24-hour local time, e.g. "14:05:09".
            String real_Time_S = context.getString(R.string.IDS_Menu_Rahukaal_3) + " : " + "<font color=#d9924c>" + date.toString().split(" ")[3] + "</font>";
            currentTimeText.setText(Html.fromHtml(real_Time_S));

            String duration = context.getString(R.string.IDS_Menu_Rahukaal_2) + " : " + "<font color=#d9924c>" + "01:41" + "</font>";
            durationText.setText(Html.fromHtml(duration));

            // With strDt "06-March-2024 ,Wednesday", day_text is "06-March-2024", and month_Year
            // becomes "2024 (Wednesday)".
            String day_text = strDt.split(" ,")[0];
            String html_day = "<font color=#d9924c>" + day_text.split("-")[0] + "</font>";
            String month_Year = day_text.split("-")[2] + " (" + strDt.split(" ,")[1] + ")";

            // The padded day "06" is parsed to 6 before being passed to AppUtils.setDaySuffix,
            // which fills both date views.
            AppUtils.setDaySuffix(context, Integer.parseInt(day_text.split("-")[0].trim()), currentDateText, currentDate1Text);
            // Calendar.MONTH is 0-based, so 1 is added to get the 1-based number that getMonthName
            // receives, e.g. 2 becomes 3 for March.
            dayNameText.setText("" + AppUtils.getMonthName(context, calendar.get(Calendar.MONTH) + 1));
            monthYearText.setText(Html.fromHtml(month_Year));
        } else {
            // Branch for a specific saved key. It may arrive unpadded from
            // ShubhaMuhuratFragment.currentDateString, so it is re-split and padded before use.
            setDescription();
            String selectedDate = String.valueOf(currentKey);
            final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            month = Integer.parseInt(selectedDate.split("-")[0]);
            day = Integer.parseInt(selectedDate.split("-")[1]);
            year = Integer.parseInt(selectedDate.split("-")[2]);
            // One-digit values get a leading zero. For example, "3-6-2024" gives date "06", mnt
            // "03" and the key "03-06-2024".
            String date = (day < 10 ? "0" + day : day) + "";
            String mnt = (month < 10 ? "0" + month : month) + "";
            String yr = year + "";
            final String key = mnt + "-" + date + "-" + yr;

            Date date1 = new Date();
            SimpleDateFormat simpleDate1 = new SimpleDateFormat("dd-MMMM-yyyy ,EEEE");
            simpleDate1.setTimeZone(TimeZone.getTimeZone("UTC"));
            String strDt1 = simpleDate1.format(date1.getTime());

            DateFormat yyyymmdd1 = new SimpleDateFormat("hh:mm:ss a");
            yyyymmdd1.setTimeZone(TimeZone.getTimeZone("UTC"));
            String currentT = yyyymmdd1.format(date1.getTime());

            // Same Date.toString() token as in the today branch: the device's current local time,
            // whatever date is selected.
            String real_Time_S = context.getString(R.string.IDS_Menu_Rahukaal_3) + " : " + "<font color=#d9924c>" + date1.toString().split(" ")[3] + "</font>";
            currentTimeText.setText(Html.fromHtml(real_Time_S));

            try {
                // Parsed in UTC, so date2 is midnight UTC of the selected day whatever the
                // device's zone.
                final Date date2 = sdf.parse(selectedDate);
                // Converts Unix milliseconds to 100 ns ticks counted from 0001-01-01. For example,
                // 01-01-1970 gives (0 + 62135596800000) * 10000 = 621355968000000000.
                final long currentTimestamp = (date2
                        .getTime() + 62135596800000L) * 10000;
                // Use Calendar to get dayOfWeek
                Calendar cal = Calendar.getInstance();
                cal.setTime(date2);
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                // Create a DateFormatter object for displaying date in
                // specified format.

                Date date_name = sdf.parse(selectedDate);
                // The weekday is formatted in UTC from a UTC-midnight date, so it names the
                // selected day even where the local zone is behind UTC.
                SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE");
                simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                String strDt = simpleDate.format(date_name);

                String html_day = "<font color=#d9924c>" + day + "</font>";
                String month_Year = year + " (" + strDt + ")";
                AppUtils.setDaySuffix(context, day, currentDateText, currentDate1Text);
                // month here is already 1-based because it came from the M-d-yyyy text, so unlike
                // the today branch nothing is added.
                dayNameText.setText("" + AppUtils.getMonthName(context, month));

                monthYearText.setText(month_Year);
                cityText.setText(preferences
                        .getString("city") + ", " + preferences.getString("country"));

                for (String cmp_key : RahukalamActivity.responseCache.keySet()) {
                }

                // From here on, the cache hit, fetch and offline cases are the same as in the
                // today branch, but use the padded key built above.
                if (RahukalamActivity.responseCache != null) {
                    if (RahukalamActivity.responseCache.containsKey(key + geoCode)) {
                        final JSONObject responseObject = RahukalamActivity.responseCache
                                .get(key + geoCode);
                        displayRahukalam(responseObject);

                    } else if (AppUtils.isNetworkConnected(context)) {
                        netLayout.setVisibility(View.GONE);
                        rahuLayout.setVisibility(View.VISIBLE);
                        fetchRahukalam(currentTimestamp, geoCode, key);
                    } else {
                        netLayout.setVisibility(View.VISIBLE);
                        rahuLayout.setVisibility(View.GONE);
                        waitingNetLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        sorryText.setVisibility(View.VISIBLE);
                    }
                } else {
                    RahukalamActivity.responseCache = new HashMap<String, JSONObject>();

                    if (AppUtils.isNetworkConnected(context)) {
                        netLayout.setVisibility(View.GONE);
                        rahuLayout.setVisibility(View.VISIBLE);
                        fetchRahukalam(currentTimestamp, geoCode, key);

                    } else {
                        netLayout.setVisibility(View.VISIBLE);
                        rahuLayout.setVisibility(View.GONE);
                        waitingNetLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        sorryText.setVisibility(View.VISIBLE);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the date held in selectedDate, using the same steps as the keyed branch of
     * refreshRahukalam. It also saves that date so later refreshes keep it: the unpadded form goes
     * into ShubhaMuhuratFragment.currentDateString and the padded key into currentKey.
     */
    private void showSelectedDate() {
        setDescription();
        String selectedDate = String.valueOf(this.selectedDate);
        // Written unpadded, e.g. "2-29-2024". When the view is next created, onViewCreated reads
        // this value back into currentKey.
        ShubhaMuhuratFragment.currentDateString = this.selectedDate;
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        month = Integer.parseInt(selectedDate.split("-")[0]);
        day = Integer.parseInt(selectedDate.split("-")[1]);
        year = Integer.parseInt(selectedDate.split("-")[2]);
        String date = (day < 10 ? "0" + day : day) + "";
        String mnt = (month < 10 ? "0" + month : month) + "";
        String yr = year + "";
        final String key = mnt + "-" + date + "-" + yr;
        // Saving the padded key means the next refreshRahukalam, from an event or from
        // loadContent, takes the keyed branch and stays on this date instead of returning to
        // today.
        currentKey = key;
        Date date1 = new Date();
        SimpleDateFormat simpleDate1 = new SimpleDateFormat("dd-MMMM-yyyy ,EEEE");
        simpleDate1.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strDt1 = simpleDate1.format(date1.getTime());

        DateFormat yyyymmdd1 = new SimpleDateFormat("hh:mm:ss a");
        yyyymmdd1.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentT = yyyymmdd1.format(date1.getTime());

        String real_Time_S = context.getString(R.string.IDS_Menu_Rahukaal_3) + " : " + "<font color=#d9924c>" + date1.toString().split(" ")[3] + "</font>";
        currentTimeText.setText(Html.fromHtml(real_Time_S));

        try {
            final Date date2 = sdf.parse(selectedDate);
            final long currentTimestamp = (date2
                    .getTime() + 62135596800000L) * 10000;
            // Use Calendar to get dayOfWeek
            Calendar cal = Calendar.getInstance();
            cal.setTime(date2);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Create a DateFormatter object for displaying date in
            // specified format.

            Date date_name = sdf.parse(selectedDate);
            SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE");
            simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            String strDt = simpleDate.format(date_name);

            String html_day = "<font color=#d9924c>" + day + "</font>";
            AppUtils.setDaySuffix(this.context, day, currentDateText, currentDate1Text);
            String month_Year = year + " (" + strDt + ")";
            dayNameText.setText("" + AppUtils.getMonthName(context, month));

            monthYearText.setText(month_Year);
            cityText.setText(preferences
                    .getString("city") + ", " + preferences.getString("country"));

            for (String cmp_key : RahukalamActivity.responseCache.keySet()) {
            }

            if (RahukalamActivity.responseCache != null) {
                if (RahukalamActivity.responseCache.containsKey(key + geoCode)) {
                    final JSONObject responseObject = RahukalamActivity.responseCache
                            .get(key + geoCode);
                    displayRahukalam(responseObject);

                } else if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    rahuLayout.setVisibility(View.VISIBLE);
                    fetchRahukalam(currentTimestamp, geoCode, key);
                } else {
                    netLayout.setVisibility(View.VISIBLE);
                    rahuLayout.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            } else {
                RahukalamActivity.responseCache = new HashMap<String, JSONObject>();

                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    rahuLayout.setVisibility(View.VISIBLE);
                    fetchRahukalam(currentTimestamp, geoCode, key);

                } else {
                    netLayout.setVisibility(View.VISIBLE);
                    rahuLayout.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every label through the host activity's view hierarchy, then sizes the text from
     * screenHeight. computeScreenMetrics must therefore have run first.
     */
    private void initViews() {
        waitingNetLayout = (RelativeLayout) getActivity().findViewById(R.id.waiting_net);
        rahuLayout = (LinearLayout) getActivity().findViewById(R.id.rahu_ll);
        sorryText = (TextView) getActivity().findViewById(R.id.sorry);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.waitpro);
        waitText = (TextView) getActivity().findViewById(R.id.waittext);
        netLayout = (RelativeLayout) getActivity().findViewById(R.id.net_layout);
        retryButton = (Button) getActivity().findViewById(R.id.retry_net);
        netLayout.setVisibility(View.GONE);
        startTimeText = (TextView) getActivity().findViewById(R.id.tv_rahu_start_time);
        durationText = (TextView) getActivity().findViewById(R.id.tv_rahu_duration);
        currentTimeText = (TextView) getActivity().findViewById(R.id.tv_rahu_current_time);
        currentDateText = (TextView) getActivity().findViewById(R.id.tv_rahu_current_Date);
        currentDate1Text = (TextView) getActivity().findViewById(R.id.tv_rahu_current_Date1);
        dayNameText = (TextView) getActivity().findViewById(R.id.tv_rahu_current_Day_name);
        monthYearText = (TextView) getActivity().findViewById(R.id.tv_rahu_month_year);

        cityText = (TextView) getActivity().findViewById(R.id.tv_rahu_city);
        aboutText = (TextView) getActivity().findViewById(R.id.tv_rahu_about);
        disText = (TextView) getActivity().findViewById(R.id.tv_rahu_dis);

        // Branch for wide, short screens. For example, with a height of 1280 the int expression 2
        // * 1280 / 100 truncates 25.6 to 25 pixels before fitTextSize, while the float form 2.8 *
        // 1280 / 100 keeps 35.84.
        if (screenWidth >= 800 && screenHeight <= 1280) {
            startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(startTimeText.getTypeface(),
                            2 * screenHeight / 100));
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(durationText.getTypeface(),
                            2 * screenHeight / 100));
            currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(currentTimeText.getTypeface(),
                            2 * screenHeight / 100));
            currentDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(currentDateText.getTypeface(),
                            (float) (2.8 * screenHeight / 100)));
            dayNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(currentDateText.getTypeface(),
                            2 * screenHeight / 100));
            monthYearText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(monthYearText.getTypeface(),
                            (float) (2.2 * screenHeight / 100)));
            cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(cityText.getTypeface(),
                            2 * screenHeight / 100));
            currentDate1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(currentDate1Text.getTypeface(), (float) (2.2 * screenHeight / 100)));
        } else {
            // Larger percentages for other screens. For example, with a height of 1920, 3 * 1920 /
            // 100 is 57 after integer truncation.
            startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(startTimeText.getTypeface(),
                            3 * screenHeight / 100));
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(durationText.getTypeface(),
                            3 * screenHeight / 100));
            currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(currentTimeText.getTypeface(),
                            3 * screenHeight / 100));
            currentDate1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(currentDate1Text.getTypeface(),
                            (float) (2.4 * screenHeight / 100)));
            currentDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(currentDateText.getTypeface(),
                            (float) (3.4 * screenHeight / 100)));
            dayNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(currentDateText.getTypeface(),
                            (float) (2.6 * screenHeight / 100)));
            monthYearText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(monthYearText.getTypeface(),
                            (float) (2.8 * screenHeight / 100)));
            cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TextSizeUtils.fitTextSize(cityText.getTypeface(),
                            3 * screenHeight / 100));
        }

        // The about and description sizes are set outside both branches, so they always use 4% and
        // 3% of the height.
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TextSizeUtils.fitTextSize(cityText.getTypeface(),
                        4 * screenHeight / 100));
        disText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TextSizeUtils.fitTextSize(cityText.getTypeface(),
                        3 * screenHeight / 100));

    }

    /**
     * Replaces the content with the network panel and a retry button. The click listener captures
     * this request's timestamp, geo id and key, so the retry asks for the same day and place. Each
     * call installs a fresh listener.
     */
    private void showRetry(final long currentTimestamp, final int geoCode,
                           final String key) {

        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitingNetLayout.setVisibility(View.GONE);
        rahuLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked again on tap. When offline, only a toast is shown and the
                // panel stays.
                if (AppUtils.isNetworkConnected(context)) {
                    showProgress();
                    netLayout.setVisibility(View.GONE);
                    rahuLayout.setVisibility(View.VISIBLE);
                    fetchRahukalam(currentTimestamp, geoCode, key);

                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.internet_con_toast_msg),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Unregisters from EventBus to match the registration in onViewCreated. selectedDate and
     * currentKey are cleared to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        selectedDate = null;
        currentKey = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.rahukalam_fragment_layout, container, false);
    }

    /**
     * Converts fractional hours to unpadded h:m text from absolute values. For example, 7.5 gives
     * "7:30", and -1.7 gives "1:42", because (int)(1.7 * 60) = 102 and 102 % 60 = 42.
     */
    public String toHoursMinutes(double d) {
        int minutes = (int) (Math.abs(d) * 60) % 60;
        return Math.abs((int) d) + ":" + minutes;
    }


    /**
     * DateListener callback. monthOfYear goes into the month slot of the M-d-yyyy text that
     * showSelectedDate parses as MM-dd-yyyy, so it is read as a 1-based month. The same values are
     * also stored into the shared panchangDate.
     */
    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        selectedDate = monthOfYear + "-" + dayOfMonth + "-" + year;
        panchangDate.setDay(dayOfMonth);
        panchangDate.setMonth(monthOfYear);
        panchangDate.setYear(year);
        showSelectedDate();

    }

    /**
     * Posts the request for one day and geo id and shows the blocking progress dialog until a
     * result or error arrives. On success it fills the time and duration labels and caches the raw
     * response under key plus geoCode, the same form the lookups use.
     */
    public void fetchRahukalam(final long currentTimestamp, final int geoCode,
                               final String key) {
        showProgress();

        final String url = AppConstants.serviceUrl + "GetRahuKalamOfDay";
        String str = null;

        JSONObject jObject = null;

        // The body carries CurrentDate as ticks, GeoId as the int geo id, and an IPAddress field.
        try {
            jObject = new JSONObject(
                    str = "{ \"CurrentDate\":" + currentTimestamp + ",\"GeoId\":" + geoCode + ",\"IPAddress\":\"\"}");
        } catch (JSONException e) {
            e.printStackTrace();

        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                jObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Any success resets the timeout counter, so a later timeout gets its full set
                    // of retries again.
                    retryCount = 0;

                    JSONObject jsonObject = response
                            .getJSONObject("GetRahuKalamOfDayResult").getJSONObject("RV");
                    // ST and ET are read as decimal hours and turned into h:m text, e.g. ST "7.5"
                    // becomes "7:30".
                    String rahu_start_time = toHoursMinutes((new Double(jsonObject.getString("ST"))).doubleValue());
                    String rahu_end_time = toHoursMinutes((new Double(jsonObject.getString("ET"))).doubleValue());
                    // Computed as ST minus ET. toHoursMinutes takes absolute values, so a start
                    // before the end still gives a positive length. For example, 7.5 - 9.0 = -1.5
                    // gives "1:30".
                    String rahu_duration = toHoursMinutes((Double.valueOf(jsonObject.getString("ST"))) - (Double.valueOf(jsonObject
                            .getString("ET"))));
                    // Pads both sides of each time to two digits, e.g. "7:5" becomes "07:05". If
                    // this throws, the start/end label is left unchanged, while the duration and
                    // cache steps still run.
                    try {
                        String stat=rahu_start_time.split(":")[0];
                        String shot=rahu_start_time.split(":")[1];
                        String cts=rahu_end_time.split(":")[0];
                        String sts=rahu_end_time.split(":")[1];
                        String sh=(Integer.parseInt(stat)<10?"0"+Integer.parseInt(stat):""+Integer.parseInt(stat))+":"+(Integer.parseInt(shot)<10?"0"+Integer.parseInt(shot):""+Integer.parseInt(shot));
                        String ct=(Integer.parseInt(cts)<10?"0"+Integer.parseInt(cts):""+Integer.parseInt(cts))+":"+(Integer.parseInt(sts)<10?"0"+Integer.parseInt(sts):""+Integer.parseInt(sts));

                        String text_time = context.getString(R.string.IDS_Menu_Rahukaal_1) + " : " + "<font color=#d9924c> " + sh + " </font>  " + context.getString(R.string.IDS_Menu_to) + " <font color=#d9924c> " + ct + "</font>";
                        startTimeText.setText(Html.fromHtml(text_time));

                    }catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    String s = context.getString(R.string.IDS_Menu_Rahukaal_2) + " : " + "<font color=#d9924c>" + rahu_duration + "</font>";
                    durationText.setText(Html.fromHtml(s));
                    // The raw response is cached under the key passed in plus the geo id, as the
                    // lookups read it, and only after ST and ET have parsed.
                    RahukalamActivity.responseCache.put(key + geoCode, response);

                    hideProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRetry(currentTimestamp, geoCode, key);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Error handling depends on connectivity. While the device is online, connection,
                // network, server and parse errors lead to the retry panel. Timeouts are instead
                // retried automatically.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError
                            || error instanceof NetworkError)
                        showRetry(currentTimestamp, geoCode, key);
                    else if (error instanceof ServerError) {

                        netLayout.setVisibility(View.GONE);
                        rahuLayout.setVisibility(View.VISIBLE);
                        showRetry(currentTimestamp, geoCode, key);

                    } else {
                        if (error instanceof ParseError) {
                            showRetry(currentTimestamp, geoCode, key);

                        }
                        // Each timeout refetches with the same arguments until three occur in a
                        // row. For example, the first timeout sets the count to 1 and refetches,
                        // the second sets 2 and refetches, and the third sets 3, resets the count
                        // to 0 and shows the retry panel.
                        if (error instanceof TimeoutError) {
                            retryCount++;
                            if (retryCount != 3) {
                                fetchRahukalam(currentTimestamp, geoCode, key);
                                return;
                            }
                            retryCount = 0;
                        }
                        showRetry(currentTimestamp, geoCode, key);
                    }

                } else {
                    // If connectivity is lost, the dialog closes and the offline panel replaces
                    // the content instead of the retry button.
                    hideProgress();
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    sorryText.setVisibility(View.VISIBLE);
                    rahuLayout.setVisibility(View.GONE);
                }
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                3, 0f));
        // Besides the fetch-level retries, Volley's own policy gives each request a 60 s timeout
        // with up to 3 retries. The 0 backoff multiplier keeps every retry at 60 s.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        requestQueue.add(
                request);
    }

    /**
     * context is stored before super.onAttach, and the cast below throws if the host is not a
     * ShubhaMuhuratActivity.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
        // panchangDate is the activity's own object, so date changes made here are seen by the
        // activity. The fragment also registers itself as the activity's calendarController.
        activity = (ShubhaMuhuratActivity) context;
        panchangDate = activity.panchangDate;
        activity.calendarController = this;
    }

    /**
     * Sets up state in a fixed order: event bus, dialog, cache, calendar and preferences, geo
     * code, screen metrics, views (which need the metrics), ad, saved date key, and gestures.
     * loadContent comes last because it needs all of these.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AppUtils.lastMessage is set to "rahu", the same tag onEvent reacts to.
        AppUtils.lastMessage = "rahu";
        // The isRegistered guard keeps EventBus from rejecting a second registration when the view
        // is created again for the same instance.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        progressDialog = new ProgressDialog(context);
        // Ensures the shared cache exists before any lookup, since the keyed branches iterate its
        // key set.
        if (RahukalamActivity.responseCache == null) {
            RahukalamActivity.responseCache = new HashMap<String, JSONObject>();
        }
        calendar = Calendar.getInstance();
        preferences = Preferences.getInstance(context);
        geoCode = preferences.getInt("GEO_CODE");
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        metrics = new DisplayMetrics();
        // Must run before initViews, which sizes text from screenHeight.
        computeScreenMetrics();
        initViews();
        loadAd();
        // Resumes the date last navigated to, if any. A null value makes refreshRahukalam show
        // today.
        currentKey = ShubhaMuhuratFragment.currentDateString;
        // Gestures on the description text: a tap moves one day forward and an upward swipe one
        // day back.
        disText.setOnTouchListener(new OnSwipeTouchListener(context) {

            @Override
            public void onTap() {
                super.onTap();
                nextDay();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                previousDay();

            }

        });
        loadContent();
    }

    /**
     * Renders a cached or stored response: it shows the labels, pads the ST and ET times, writes
     * the start–end range and the duration, refreshes the city, about, description and
     * current-time texts, and closes the dialog.
     */
    public void displayRahukalam(JSONObject response) {

        startTimeText.setVisibility(View.VISIBLE);
        aboutText.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);

        currentTimeText.setVisibility(View.VISIBLE);
        currentDateText.setVisibility(View.VISIBLE);
        dayNameText.setVisibility(View.VISIBLE);
        monthYearText.setVisibility(View.VISIBLE);
        cityText.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = response.getJSONObject(
                    "GetRahuKalamOfDayResult").getJSONObject("RV");

            // ST and ET are decimal hours, converted here to unpadded h:m text, e.g. 13.25 becomes
            // "13:15".
            String rahu_start_time = toHoursMinutes((Double.valueOf(jsonObject.getString("ST"))));
            String rahu_end_time = toHoursMinutes((Double.valueOf(jsonObject.getString("ET"))));
            // Padding replaces the times only after both padded strings are built. If parsing
            // throws, the unpadded h:m text is shown instead.
            try {
                String stat=rahu_start_time.split(":")[0];
                String shot=rahu_start_time.split(":")[1];
                String cts=rahu_end_time.split(":")[0];
                String sts=rahu_end_time.split(":")[1];
                String sh=(Integer.parseInt(stat)<10?"0"+Integer.parseInt(stat):""+Integer.parseInt(stat))+":"+(Integer.parseInt(shot)<10?"0"+Integer.parseInt(shot):""+Integer.parseInt(shot));
                String ct=(Integer.parseInt(cts)<10?"0"+Integer.parseInt(cts):""+Integer.parseInt(cts))+":"+(Integer.parseInt(sts)<10?"0"+Integer.parseInt(sts):""+Integer.parseInt(sts));

                rahu_start_time = sh;
                rahu_end_time=ct;
            }catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }
            String text_time = context.getString(R.string.IDS_Menu_Rahukaal_1) + " : " + "<font color=#d9924c> " + rahu_start_time + "</font>  " + context.getString(R.string.IDS_Menu_to) + " <font color=#d9924c> " + rahu_end_time + "</font>";
            startTimeText.setText(Html.fromHtml(text_time));
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = format.parse(rahu_start_time);
                date2 = format.parse(rahu_end_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long difference = date2.getTime() - date1.getTime();
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            difference -= days * (1000 * 60 * 60 * 24);
            int hours = (int) (difference / (1000 * 60 * 60));
            difference -= hours * (1000 * 60 * 60);
            int minutes = (int) (difference / (1000 * 60));
            String timedifff = (hours < 0 ? -hours : hours) + ":" + minutes;

            // Same ST minus ET rule as in fetchRahukalam, padded to two digits. For example, 7.5
            // and 9.0 give "1:30" and then "01:30". If padding fails, the unpadded text is kept.
            String rahu_duration = toHoursMinutes(Double.valueOf(jsonObject.getString("ST")) - (Double.valueOf(jsonObject.getString("ET"))));
            try {
                String stat=rahu_duration.split(":")[0];
                String shot=rahu_duration.split(":")[1];
                rahu_duration=(Integer.parseInt(stat)<10?"0"+Integer.parseInt(stat):""+Integer.parseInt(stat))+":"+(Integer.parseInt(shot)<10?"0"+Integer.parseInt(shot):""+Integer.parseInt(shot));
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
            String s = context.getString(R.string.IDS_Menu_Rahukaal_2) + " : " + "<font color=#d9924c>" + rahu_duration + "</font>";
            durationText.setText(Html.fromHtml(s));
            cityText.setText(preferences
                    .getString("city") + ", " + preferences.getString("country"));

            // The about and description texts are refreshed each time, so they follow the current
            // language resources.
            aboutText.setText(context.getString(R.string.IDS_Menu_Rahukaal));
            setDescription();
            Calendar now = Calendar.getInstance();

            // Unlike the labels set in refreshRahukalam, here the current time is shown in 12-hour
            // form with an AM/PM marker, in the device's zone.
            SimpleDateFormat sdf_time = new SimpleDateFormat("hh:mm:ss a");
            String que = sdf_time.format(now.getTime());
            String ct = context.getString(R.string.IDS_Menu_Rahukaal_3) + " : " + "<font color=#d9924c>" + que + "</font>";
            currentTimeText.setText(Html.fromHtml(ct));
            hideProgress();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the six description strings with <br><br>. Html.fromHtml treats the "\n" as plain
     * whitespace, so the <br> tags alone make the blank lines.
     */
    public void setDescription() {
        String des = context.getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_1) + "\n<br><br>" +
                context.getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_2) + "\n<br><br>" +
                context.getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_3) + "\n<br><br>" +
                context.getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_4) + "\n<br><br>" +
                context.getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_5) + "\n<br><br>" +
                context.getString(R.string.IDS_Menu_Muhu_Rahu_Kaal_Dec_6);
        disText.setText(Html.fromHtml(des));
    }

    /**
     * Lazily creates a non-cancelable spinner. The isFinishing check keeps it from being shown
     * over a closing activity, and any exception, including a failed cast of context to Activity,
     * is only logged.
     */
    public void showProgress() {
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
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

    /**
     * Cancels the dialog if one exists, ignoring errors. It is safe to call when the dialog was
     * never shown.
     */
    public void hideProgress() {

        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {

        }

    }

    /**
     * Entry point for drawing: online it shows the content and calls refreshRahukalam, offline it
     * shows the network panel without touching the cache.
     */
    public void loadContent() {
        if (AppUtils.isNetworkConnected(context)) {
            netLayout.setVisibility(View.GONE);
            rahuLayout.setVisibility(View.VISIBLE);
            refreshRahukalam();
        } else {
            netLayout.setVisibility(View.VISIBLE);
            rahuLayout.setVisibility(View.GONE);

            waitingNetLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            sorryText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills metrics from the default display in pixels. initViews reads screenHeight and
     * screenWidth from it.
     */
    public void computeScreenMetrics() {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Receives String events posted on the default EventBus. Only "rahu" (any case) triggers a
     * refresh, and only while online. When offline the event changes nothing on screen.
     */
    @Subscribe
    public void onEvent(String eventTag) {
        if (eventTag.equalsIgnoreCase("rahu")) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                rahuLayout.setVisibility(View.VISIBLE);
                refreshRahukalam();
            }
        }
    }

    /**
     * Reapplies the app language, resumes the banner, and rereads the geo code so a changed
     * location takes effect in later keys and requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyLanguage(getActivity());
        if (adView != null) {
            adView.resume();
        }
        // Reread before the refresh below, so a reload triggered by needsRefresh uses the new
        // location.
        geoCode = preferences.getInt("GEO_CODE");
        if (needsRefresh) {
            needsRefresh = false;
            loadContent();
        }
    }

    /**
     * The banner is paused before super.onPause, the reverse of onResume's order.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
}
