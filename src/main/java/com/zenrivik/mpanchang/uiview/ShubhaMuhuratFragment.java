/*
 * Shows day and night timing tables for one date at the stored location, in three modes chosen by
 * ShubhaMuhuratActivity.selectedTab: choghadiya (0), gowri (1) and hora (2). refreshMuhurat builds
 * a day/month/year/geo/language key and looks it up in the activity's static cache maps. On a hit
 * it fills the rows at once. On a miss it POSTs the date and geo id with Volley, parses the JSON
 * into model objects, caches them under that key and then fills the rows. The prev/next texts, a
 * tap, an upward swipe and the activity's date picker (through onDateSet) each change the shared
 * dateInfo and then refresh. When offline or after a failed fetch, a net layout replaces the
 * content; a retry button or an EventBus "shubha" string event starts the fetch again.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.GeoLocationTask;
import com.zenrivik.mpanchang.activity.ShubhaMuhuratActivity;
import com.zenrivik.mpanchang.activity.SplashActivity;
import com.zenrivik.mpanchang.listener.OnSwipeTouchListener;
import com.zenrivik.mpanchang.model.ChoghadiyaData;
import com.zenrivik.mpanchang.model.ChoghadiyaItem;
import com.zenrivik.mpanchang.model.ChoghadiyaLocation;
import com.zenrivik.mpanchang.model.DateListener;
import com.zenrivik.mpanchang.model.DateObject;
import com.zenrivik.mpanchang.model.GowriData;
import com.zenrivik.mpanchang.model.GowriDay;
import com.zenrivik.mpanchang.model.GowriItem;
import com.zenrivik.mpanchang.model.GowriLocation;
import com.zenrivik.mpanchang.model.HoraDay;
import com.zenrivik.mpanchang.model.HoraItem;
import com.zenrivik.mpanchang.model.HoraLocation;
import com.zenrivik.mpanchang.model.HoraResponse;
import com.zenrivik.mpanchang.model.MuhuratDay;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click handler for the prev/next texts and the DateListener the host activity
 * reaches through its calendarController field. Its view fields are bound in onViewCreated, so no
 * method that touches them may run before that callback.
 */
public class ShubhaMuhuratFragment extends Fragment implements View.OnClickListener, DateListener {
    AdView adView;
    /**
     * These are copies of dateInfo's day, month, year and header, taken in onAttach or
     * onCreateView. refreshMuhurat falls back to them when dateInfo is null.
     */
    int savedYear, savedMonth, savedDay;
    String savedHeader;
    View rootView;
    ShubhaMuhuratFragment spareFragment;
    Context context;
    /**
     * This is the process-wide default bus. It is registered in onViewCreated and unregistered in
     * onDestroy, so onEvent only receives posts between those two callbacks.
     */
    EventBus eventBus = EventBus.getDefault();
    TextView timeText;
    /**
     * One dialog instance is reused by every showProgress and hideProgress call. It is first built
     * in onCreateView from the context saved by onAttach.
     */
    ProgressDialog progressDialog;
    RelativeLayout netLayout, touchLayout;
    LinearLayout headerLayout, buttonLayout;
    TextView dayHeading, nightHeading;
    LinearLayout dayLayout, nightLayout;
    ProgressBar progressBar;
    TextView waitText, sorryText, prevText, nextText, dateText, dateOnlyText;
    Button retryButton;
    private RelativeLayout waitingLayout;
    ScrollView contentScroll;
    ImageView rotateImage1, rotateImage2;
    Preferences prefs;
    /**
     * dateFormat is reassigned to a fresh "MM-dd-yyyy" formatter in onViewCreated, onDateSet and
     * each day step. Its output is what fills currentDateString.
     */
    SimpleDateFormat dateFormat;
    /**
     * The calendar is created only in onViewCreated. nextDay, previousDay and onDateSet call
     * setTime on it, so they depend on that callback having run first.
     */
    Calendar calendar;
    DisplayMetrics metrics;
    /**
     * Holds the wall-clock time as "HH:mm", captured at the last navigation or fill. It is shown
     * in brackets before the city and country in the location line.
     */
    String currentTime;
    /**
     * The date being shown. When it comes from onAttach, it is the same object as the activity's
     * panchangDate, so the setters called during navigation also change the object the activity
     * holds.
     */
    DateObject dateInfo;
    /**
     * A single counter shared by all three fetch kinds. It counts timeouts in a row, is reset on
     * any successful parse, and is reset again when it reaches 3.
     */
    int retryCount = 0;
    /**
     * Created lazily by getRequestQueue. onDestroy stops it and sets it back to null.
     */
    private RequestQueue requestQueue;
    /**
     * Filled by measureScreen from the default display metrics. bindViews uses screenHeight to
     * size the date-number text.
     */
    private int screenHeight, screenWidth;
    /**
     * Static, so it is shared by every instance. It is re-read from the "GEO_CODE" preference in
     * onCreateView, onDateSet and refreshMuhurat, and its value becomes the GeoId in each request
     * and the geo part of each cache key.
     */
    public static int geoCode;
    /**
     * Static "MM-dd-yyyy" text of the date last chosen through onDateSet or a day step,
     * zero-padded by the formatter, for example "04-01-" followed by the year.
     */
    public static String currentDateString;
    /**
     * When set, the next onResume call reloads the timings once and then clears it.
     */
    public static boolean needsRefresh;

    /**
     * Unregistering here pairs with the register call in onViewCreated. Stopping the queue and
     * setting the field to null means a later getRequestQueue call builds a new queue instead of
     * adding to a stopped one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Builds the Volley queue with the host activity on first use and returns that same instance
     * to every fetch after that.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }

    /**
     * Takes the date from the saved state when there is one. Otherwise it keeps the value onAttach
     * read from the activity. It inflates the layout, creates the progress dialog and measures the
     * screen before onViewCreated binds the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The "dateobject" key matches the one onSaveInstanceState writes. A restored parcel
        // replaces the activity's object, so later date changes no longer reach panchangDate.
        if (savedInstanceState != null) {
            dateInfo = savedInstanceState.getParcelable("dateobject");
            if (dateInfo != null) {
                savedDay = dateInfo.getDay();
                savedMonth = dateInfo.getMonth();
                savedYear = dateInfo.getYear();
                savedHeader = dateInfo.getHeader();
            }
        }
        // With no date from either source there is nothing to key the timings by. An Intent for
        // SplashActivity is passed to startActivity and getActivity().finish() is called, but inflation still continues
        // below, so later lifecycle steps can see a null dateInfo.
        if (dateInfo == null) {
            startActivity(new Intent(getActivity(), SplashActivity.class));
            getActivity().finish();
        }
        rootView = inflater.inflate(R.layout.fragment_shubha_muhurat, container, false);
        prefs = Preferences.getInstance(getActivity());
        // context was stored by onAttach, which the fragment lifecycle runs before onCreateView,
        // so it is already set here.
        progressDialog = new ProgressDialog(context);
        geoCode = prefs.getInt("GEO_CODE");
        metrics = new DisplayMetrics();
        // measureScreen must run here, before bindViews in onViewCreated, because bindViews reads
        // screenHeight to size the date text.
        measureScreen();
        return rootView;
    }

    /**
     * Called with a picked date. It rebuilds the header, the date string, the clock text and the
     * day suffix, then reloads the timings for the new date through refreshMuhurat.
     */
    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {


        // The arguments are joined without padding, for example month 3, day 5 gives "3-5-" plus
        // the year. The lenient default parse of the "MM-dd-yyyy" pattern still reads single-digit
        // fields.
        String dateSelected = monthOfYear + "-" + dayOfMonth + "-" + year;
        geoCode = prefs.getInt("GEO_CODE");
        dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(dateSelected);

        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // calendar comes from onViewCreated, so onDateSet has to arrive after the view is created.
        calendar.setTime(date);
        SimpleDateFormat dateText = new SimpleDateFormat("MMMM yyyy EEEE");
        // The header uses the default locale, so month 4 and day 1 give the month name, then the
        // year, then the weekday name, such as "April <year> Monday".
        dateInfo.setHeader(dateText.format(calendar.getTime()));
        currentDateString = dateFormat.format(calendar.getTime());
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
        currentTime = simpleDateFormat1.format(cal1.getTime());
        // dateInfo takes the raw arguments here, while the header and currentDateString come from
        // the parsed calendar.
        dateInfo.setDay(dayOfMonth);
        dateInfo.setMonth(monthOfYear);
        dateInfo.setYear(year);
        setDaySuffix(dateInfo.getDay());
        this.dateText.setText(dateInfo.getHeader());
        // The location line is written only once a city is stored. Until then onResume or onEvent fill
        // it when GeoLocationTask finishes.
        if (prefs.getString("city") != null) {
            timeText.setText("  (" + currentTime + ") " + prefs.getString("city") + ", " + prefs.getString("country"));
        }
        // This reloads the timings for the tab ShubhaMuhuratActivity.selectedTab currently holds,
        // using the new dateInfo values.
        refreshMuhurat();
    }

    /**
     * Keeps the context for dialogs, toasts and resources. It reads the activity's panchangDate
     * and registers this fragment as its calendarController.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast means the host must be a ShubhaMuhuratActivity; any other host throws
        // ClassCastException here.
        dateInfo = ((ShubhaMuhuratActivity) context).panchangDate;
        ((ShubhaMuhuratActivity) context).calendarController = this;
        if (dateInfo != null) {
            savedDay = dateInfo.getDay();
            savedMonth = dateInfo.getMonth();
            savedYear = dateInfo.getYear();
            savedHeader = dateInfo.getHeader();
        }
    }

    /**
     * Binds views, subscribes to the bus, prepares the calendar, ads and gesture listeners, writes
     * the date and location labels, and then makes the first refreshMuhurat call.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews has to come first. setupSwipe(netLayout), setDaySuffix and the label writes
        // below all use the fields it assigns.
        bindViews(view);
        AppUtils.lastMessage = "shubha";
        // EventBus throws if the same subscriber is registered twice, so the check covers a view
        // that is created again while the fragment instance stays alive.
        if (!eventBus.isRegistered(ShubhaMuhuratFragment.this)) {
            eventBus.register(ShubhaMuhuratFragment.this);
        }

        // These are the only places calendar is created. Without them, nextDay, previousDay and
        // onDateSet would call setTime on null.
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        setupAds();
        // When dateInfo is null, the dateInfo.getDay() call throws here. The catch swallows it, so
        // the labels stay unset and refreshMuhurat below falls back to the saved day, month and
        // year.
        try {
            spareFragment = new ShubhaMuhuratFragment();
            touchLayout = (RelativeLayout) view.findViewById(R.id.parent_touch);
            setupSwipe(touchLayout);
            // The net layout gets the same gestures as the content area, so the user can still
            // change the day while the offline or retry screen is showing.
            setupSwipe(netLayout);
            setDaySuffix(dateInfo.getDay());
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
            currentTime = simpleDateFormat1.format(cal1.getTime());
            if (dateInfo.getHeader() != null) {
                dateText.setText(dateInfo.getHeader());
            }
            if (prefs.getString("city") != null) {
                timeText.setText("  (" + currentTime + ") " + prefs.getString("city") + ", " + prefs.getString("country"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The first load happens here. A cached key shows at once; otherwise the offline layout
        // appears or a fetch starts.
        refreshMuhurat();
    }

    /**
     * Closes the shared dialog. Any exception from cancel, for example when the window is already
     * gone, is caught and ignored.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the full default-display size in pixels through the window service. It needs an
     * attached activity, which is why it runs in onCreateView.
     */
    public void measureScreen() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Makes the dialog if needed, sets it to a spinner that cannot be cancelled with the
     * please-wait text, and shows it. Each fetch calls this, including silent re-fetches, which
     * show the same instance again.
     */
    public void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage(context.getString(R.string.please_wait));
            // A finishing activity is skipped, because showing a dialog on a window that is being
            // torn down can throw.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Saves the current date under "dateobject". onCreateView and onViewStateRestored read it back
     * under that same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dateInfo != null) {
            outState.putParcelable("dateobject", dateInfo);
        }
    }

    /**
     * This callback runs after onViewCreated, so the restored dateInfo takes the place of the
     * object the first refreshMuhurat already used. The labels are not written again here.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                dateInfo = savedInstanceState.getParcelable("dateobject");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Steps the date for the two arrow texts and then refreshes. Any other id returns before
     * refreshMuhurat, so no reload happens.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.next_text:
                nextDay();
                break;
            case R.id.prev_text:
                previousDay();
                break;
            default:
                return;
        }
        refreshMuhurat();
    }

    /**
     * Handles bus posts of plain strings. It acts only on "shubha", compared without case, and
     * only when the offline layout is showing and the network is back, so it is a way out of the
     * offline state.
     */
    @Subscribe
    public void onEvent(String result) {
        if (result.equalsIgnoreCase("shubha")) {
            // Both conditions must hold. If the content is already showing, or the device is still
            // offline, the event changes nothing.
            if (netLayout.getVisibility() == View.VISIBLE && AppUtils.isNetworkAvailable((context))) {
                netLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                // This key has no language suffix, unlike the key refreshMuhurat builds, so the
                // entry a fetch stores under it is not the one refreshMuhurat looks up later.
                String key = dateInfo.getDay() + "/" + dateInfo.getMonth() + "/" + dateInfo.getYear() + "/" + geoCode;
                if (ShubhaMuhuratActivity.selectedTab == 0) {
                    fetchChoghadiya(dateInfo.getMonth(), dateInfo.getDay(), dateInfo.getYear(), geoCode, key, 0);
                } else if (ShubhaMuhuratActivity.selectedTab == 1) {
                    fetchGowri(dateInfo.getMonth(), dateInfo.getDay(), dateInfo.getYear(), geoCode, key, 1);
                } else if (ShubhaMuhuratActivity.selectedTab == 2) {
                    fetchHora(dateInfo.getMonth(), dateInfo.getDay(), dateInfo.getYear(), geoCode, key, 2);
                }
                // When no city is stored yet, GeoLocationTask runs. On finish it rewrites the
                // location line with currentTime and the city and country read from prefs at that
                // moment.
                if (prefs.getString("city") == null) {
                    new GeoLocationTask(getActivity()) {
                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            timeText.setText("  (" + currentTime + ") " + prefs.getString("city") + ", " + prefs.getString("country"));
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Resumes the ad banner, runs one pending refresh if needsRefresh was set, and starts a
     * location lookup if no city is stored and the device is online.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.onScreenResumed((getActivity()));
        if (adView != null) {
            adView.resume();
        }
        // The refresh runs before the flag is cleared, so the flag stays true if refreshMuhurat is
        // never reached. refreshMuhurat catches its own exceptions.
        if (needsRefresh) {
            refreshMuhurat();
            needsRefresh = false;
        }
        // The lookup needs both a missing city and a network, so offline resumes leave the
        // location line empty until onEvent or a later resume.
        if (prefs.getString("city") == null && AppUtils.isNetworkAvailable((context))) {
            new GeoLocationTask(getActivity()) {
                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    timeText.setText("  (" + currentTime + ") " + prefs.getString("city") + ", " + prefs.getString("country"));
                }
            }.execute();
        }
    }

    /**
     * The banner is paused before super.onPause, mirroring onResume, where it resumes after
     * super.onResume.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Attaches a gesture listener that handles tap and upward swipe. Each gesture moves the date
     * one day and reloads the timings.
     */
    private void setupSwipe(RelativeLayout touchLayout) {

        touchLayout.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onTap() {
                super.onTap();
                nextDay();
                refreshMuhurat();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                previousDay();
                refreshMuhurat();
            }
        });

    }

    /**
     * The banner is looked up with getActivity().findViewById rather than in rootView.
     * R.id.ad_view_homeactivity must therefore be found there, or adView is null when loadAd is
     * called.
     */
    private void setupAds() {
        // Initializes the ads SDK with the id string from resources before the banner's first
        // loadAd call.
        MobileAds.initialize(context, context.getString(R.string.account_id));
        adView = (AdView) getActivity().findViewById(R.id.ad_view_homeactivity);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd is called. The banner is shown only on onAdLoaded
        // and hidden on onAdFailedToLoad.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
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
                // Each banner click is logged with the category "AD_BANNER", the label
                // "SHUBHA_MUHURAT_FRAGMENT_TOP" and the action "AD".
                AppUtils.logEvent(context, "AD_BANNER", "SHUBHA_MUHURAT_FRAGMENT_TOP", "AD");
            }
        });
    }

    /**
     * Moves dateInfo back one day through the calendar, so month and year boundaries roll over. It
     * updates the day suffix, header, clock and location labels but does not reload; the callers
     * call refreshMuhurat afterwards.
     */
    private void previousDay() {
        // The text is built unpadded, such as "3-1-" plus the year. After the calendar subtracts a
        // day, the formatter writes "02-28-" plus the year in a non-leap year, or "02-29-" plus
        // the year in a leap year.
        String dateString = dateInfo.getMonth() + "-" + dateInfo.getDay() + "-" + dateInfo.getYear();
        dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        calendar.setTime(date);
        // The calendar does the rollover, so day 1 of month 1 goes to day 31 of month 12 of the
        // year before.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        currentDateString = dateFormat.format(calendar.getTime());
        // The day, month and year are read back by splitting the zero-padded "MM-dd-yyyy" text on
        // "-". parseInt removes the leading zero, so "02" becomes 2.
        dateInfo.setMonth(Integer.parseInt(currentDateString.split("-")[0]));
        dateInfo.setDay(Integer.parseInt(currentDateString.split("-")[1]));
        setDaySuffix(dateInfo.getDay());
        dateInfo.setYear(Integer.parseInt(currentDateString.split("-")[2]));
        SimpleDateFormat dateText = new SimpleDateFormat("MMMM yyyy EEEE");
        dateInfo.setHeader(dateText.format(calendar.getTime()));
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
        currentTime = simpleDateFormat1.format(cal1.getTime());
        this.dateText.setText(dateInfo.getHeader());
        if (prefs.getString("city") != null) {
            timeText.setText("  (" + currentTime + ") " + prefs.getString("city") + ", " + prefs.getString("country"));
        }
    }

    /**
     * This mirrors previousDay with +1. For example, month 3, day 31 gives "3-31-" plus the year,
     * which becomes "04-01-" plus the year, so the month is 4 and the day is 1, and setDaySuffix
     * writes "1st".
     */
    private void nextDay() {
        String dateString = dateInfo.getMonth() + "-" + dateInfo.getDay() + "-" + dateInfo.getYear();
        dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        calendar.setTime(date);
        // Adding one day to the last day of month 12 moves to day 1 of month 1, and the year goes
        // up by one.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        currentDateString = dateFormat.format(calendar.getTime());
        dateInfo.setMonth(Integer.parseInt(currentDateString.split("-")[0]));
        dateInfo.setDay(Integer.parseInt(currentDateString.split("-")[1]));
        setDaySuffix(dateInfo.getDay());
        dateInfo.setYear(Integer.parseInt(currentDateString.split("-")[2]));
        SimpleDateFormat dateText = new SimpleDateFormat("MMMM yyyy EEEE");
        dateInfo.setHeader(dateText.format(calendar.getTime()));
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
        currentTime = simpleDateFormat1.format(cal1.getTime());
        this.dateText.setText(dateInfo.getHeader());
        if (prefs.getString("city") != null) {
            timeText.setText("  (" + currentTime + ") " + prefs.getString("city") + ", " + prefs.getString("country"));
        }
    }

    /**
     * Picks the cache map for the selected tab and builds the key. It shows cached data, shows the
     * offline layout, or starts a fetch. A selectedTab outside 0 to 2 matches no case, and nothing
     * happens.
     */
    private void refreshMuhurat() {

        try {
            int selectedPos = ShubhaMuhuratActivity.selectedTab;
            geoCode = prefs.getInt("GEO_CODE");
            int selectedDay;
            int selectedMonth;
            int selectedYear;
            String datePath;
            // When dateInfo is null, the fallback uses the saved fields from onAttach or
            // onCreateView. If those were never set, they are 0.
            if (dateInfo != null) {
                selectedDay = dateInfo.getDay();
                selectedMonth = dateInfo.getMonth();
                selectedYear = dateInfo.getYear();
                datePath = selectedDay + "/" + selectedMonth + "/" + selectedYear + "/" + geoCode;
            } else {
                selectedDay = savedDay;
                selectedMonth = savedMonth;
                selectedYear = savedYear;
                datePath = selectedDay + "/" + selectedMonth + "/" + selectedYear + "/" + geoCode;
            }
            String priLan;
            // Language 1 maps to "en" and 2 to "hi". Any other value also falls back to "en", so
            // the cache key always ends in one of those two codes.
            switch (prefs.getLanguage()) {
                case 1:
                    priLan = "en";
                    break;

                case 2:
                    priLan = "hi";
                    break;
                default:
                    priLan = "en";
            }
            // For example, day 5, month 3, geo 101 and Hindi give "5/3/<year>/101/hi". The same
            // date in English is a separate cache entry.
            String key = datePath + "/" + priLan;
            switch (selectedPos) {
                case 0:
                    // A hit shows the cached tables without any network call or progress dialog.
                    if (ShubhaMuhuratActivity.choghadiyaMap != null) {
                        if (ShubhaMuhuratActivity.choghadiyaMap.containsKey(key)) {
                            showMuhurat(selectedPos, key);
                        } else {
                            // On a miss while offline, the offline layout shows with its waiting
                            // part and no retry button. onEvent or a gesture starts things again
                            // later.
                            if (!AppUtils.isNetworkAvailable(context)) {
                                contentScroll.setVisibility(View.GONE);
                                netLayout.setVisibility(View.VISIBLE);
                                waitingLayout.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.GONE);
                            } else {
                                contentScroll.setVisibility(View.VISIBLE);
                                netLayout.setVisibility(View.GONE);
                                fetchChoghadiya(selectedMonth, selectedDay, selectedYear, geoCode, key, 0);
                            }
                        }
                    } else {
                        // A null static map is created on first use, then the offline-or-fetch
                        // choice runs exactly as on a miss.
                        ShubhaMuhuratActivity.choghadiyaMap = new HashMap<>();
                        if (!AppUtils.isNetworkAvailable(context)) {
                            contentScroll.setVisibility(View.GONE);
                            netLayout.setVisibility(View.VISIBLE);
                            waitingLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                        } else {
                            contentScroll.setVisibility(View.VISIBLE);
                            netLayout.setVisibility(View.GONE);
                            fetchChoghadiya(selectedMonth, selectedDay, selectedYear, geoCode, key, 0);
                        }
                    }
                    break;
                // The gowri case has the same shape as choghadiya, using gowriMap and fetchGowri.
                case 1:
                    if (ShubhaMuhuratActivity.gowriMap != null) {
                        if (ShubhaMuhuratActivity.gowriMap.containsKey(key)) {
                            showMuhurat(selectedPos, key);
                        } else {
                            if (!AppUtils.isNetworkAvailable(context)) {
                                contentScroll.setVisibility(View.GONE);
                                netLayout.setVisibility(View.VISIBLE);
                                waitingLayout.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.GONE);
                            } else {
                                contentScroll.setVisibility(View.VISIBLE);
                                netLayout.setVisibility(View.GONE);
                                fetchGowri(selectedMonth, selectedDay, selectedYear, geoCode, key, 1);
                            }
                        }
                    } else {
                        ShubhaMuhuratActivity.gowriMap = new HashMap<>();
                        if (!AppUtils.isNetworkAvailable(context)) {
                            contentScroll.setVisibility(View.GONE);
                            netLayout.setVisibility(View.VISIBLE);
                            waitingLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                        } else {
                            contentScroll.setVisibility(View.VISIBLE);
                            netLayout.setVisibility(View.GONE);
                            fetchGowri(selectedMonth, selectedDay, selectedYear, geoCode, key, 1);
                        }
                    }
                    break;

                // The hora case has the same shape again, using horaMap and fetchHora.
                case 2:
                    if (ShubhaMuhuratActivity.horaMap != null) {
                        if (ShubhaMuhuratActivity.horaMap.containsKey(key)) {
                            showMuhurat(selectedPos, key);
                        } else {
                            if (!AppUtils.isNetworkAvailable(context)) {
                                contentScroll.setVisibility(View.GONE);
                                netLayout.setVisibility(View.VISIBLE);
                                waitingLayout.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.GONE);
                            } else {
                                contentScroll.setVisibility(View.VISIBLE);
                                netLayout.setVisibility(View.GONE);
                                fetchHora(selectedMonth, selectedDay, selectedYear, geoCode, key, 2);
                            }
                        }
                    } else {
                        ShubhaMuhuratActivity.horaMap = new HashMap<>();
                        if (!AppUtils.isNetworkAvailable(context)) {
                            contentScroll.setVisibility(View.GONE);
                            netLayout.setVisibility(View.VISIBLE);
                            waitingLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                        } else {
                            contentScroll.setVisibility(View.VISIBLE);
                            netLayout.setVisibility(View.GONE);
                            fetchHora(selectedMonth, selectedDay, selectedYear, geoCode, key, 2);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Fills the day and night rows for the tab from the cache entry under the key, then closes the
     * progress dialog.
     */
    private void showMuhurat(int selectedTab, String key) {
        switch (selectedTab) {
            case 0:
                fillChoghadiyaDay(key);
                fillChoghadiyaNight(key);
                break;
            case 1:
                fillGowriDay(key);
                fillGowriNight(key);
                break;
            case 2:
                // Hora views are only filled while the fragment is attached
                if (isAdded()) {
                    fillHoraDay(key);
                    fillHoraNight(key);
                    break;
                }
                return;
            default:
                return;
        }
        // Only tabs 0 and 1, and tab 2 when attached, reach this point, so the dialog closes after
        // the rows are filled.
        hideProgress();
    }

    /**
     * POSTs the date and geo id to the GetChoghadiya endpoint. On success it parses the reply into
     * ChoghadiyaData, caches it and shows it. On failure it picks a silent re-fetch, the retry
     * layout or the offline layout. It returns the request Volley queued.
     */
    private Request fetchChoghadiya(final int month, final int day, final int year, final int geoCode, final String cacheKey, final int selectedTab) {
        showProgress();
        String url = AppConstants.BASE_URL + "GetChoghadiya";
        JSONObject requestBody;
        try {
            // For example, month 3, day 5, year Y and geo 101 give {"Month":3,
            // "Day":5,"Year":Y,"GeoId":101,"IPAddress":""}.
            String body = new StringBuilder().append("{ \"Month\":").append(month).append(", \"Day\":").append(day)
                    .append(",\"Year\":").append(year).append(",\"GeoId\":").append(geoCode).append(",\"IPAddress\":\"\"}")
                    .toString();
            requestBody = new JSONObject(body);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            e.getMessage();
            requestBody = null;
        }
        // The success and error callbacks run on Volley's delivery thread, which is the main
        // thread, so they can change views directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ChoghadiyaData choghadiyaData = new ChoghadiyaData();
                    ChoghadiyaLocation location = new ChoghadiyaLocation();
                    MuhuratDay muhuratDay = new MuhuratDay();
                    ArrayList<ChoghadiyaItem> dayItems = new ArrayList<>();
                    ArrayList<ChoghadiyaItem> nightItems = new ArrayList<>();
                    // The expected shape is GetChoghadiyaResult containing ISEX and RV, where RV
                    // holds GeoId, Location and a "choghadiya" array. A missing key or a wrong
                    // type throws JSONException and goes to showRetry.
                    JSONObject result = response.getJSONObject("GetChoghadiyaResult");
                    choghadiyaData.setIsEx(result.getBoolean("ISEX"));
                    choghadiyaData.setResult(location);
                    JSONObject resultValue = result.getJSONObject("RV");
                    location.setGeoId(resultValue.getInt("GeoId"));
                    location.setLocation(resultValue.getString("Location"));
                    location.setTimings(muhuratDay);
                    muhuratDay.setDayList(dayItems);
                    muhuratDay.setNightList(nightItems);
                    JSONArray choghadiyaArray = resultValue.getJSONArray("choghadiya");
                    // Day and night entries from every element of the outer array are appended in
                    // order to one day list and one night list. The fill methods later draw at
                    // most the first eight of each.
                    for (int i = 0; i < choghadiyaArray.length(); i++) {
                        JSONObject choghadiyaObject = choghadiyaArray.getJSONObject(i);
                        JSONArray dayArray = choghadiyaObject.getJSONArray("DayChoghadiya");
                        for (int j = 0; j < dayArray.length(); j++) {
                            JSONObject itemObject = dayArray.getJSONObject(j);
                            ChoghadiyaItem item = new ChoghadiyaItem();
                            item.setName(itemObject.getString("Choghadiya"));
                            item.setEndTime(itemObject.getString("EndTime"));
                            item.setStartTime(itemObject.getString("StartTime"));
                            item.setVela(itemObject.getString("Vela"));
                            item.setIsGood(itemObject.getInt("isGood"));
                            dayItems.add(item);
                        }
                        JSONArray nightArray = choghadiyaObject.getJSONArray("NightChoghadiya");
                        for (int j = 0; j < nightArray.length(); j++) {
                            JSONObject itemObject = nightArray.getJSONObject(j);
                            ChoghadiyaItem item = new ChoghadiyaItem();
                            item.setName(itemObject.getString("Choghadiya"));
                            item.setEndTime(itemObject.getString("EndTime"));
                            item.setStartTime(itemObject.getString("StartTime"));
                            item.setVela(itemObject.getString("Vela"));
                            item.setIsGood(itemObject.getInt("isGood"));
                            nightItems.add(item);
                        }
                    }
                    // The counter is reset and the data is stored before showMuhurat, because the
                    // fill methods read the entry back from the map by cacheKey.
                    retryCount = 0;
                    ShubhaMuhuratActivity.choghadiyaMap.put(cacheKey, choghadiyaData);
                    showMuhurat(0, cacheKey);
                } catch (JSONException e) {
                    // A reply missing any expected field is not cached, and the retry layout is
                    // offered with the same arguments.
                    ThrowableExtension.printStackTrace(e);
                    showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (AppUtils.isNetworkAvailable(context)) {
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
                        // A ServerError shows the content area here and then reaches the showRetry
                        // call after this if-else, which swaps it for the retry layout.
                        if (error instanceof ServerError) {
                            netLayout.setVisibility(View.GONE);
                            contentScroll.setVisibility(View.VISIBLE);
                        } else {
                            if (error instanceof ParseError) {
                                showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                            }
                            if (!(error instanceof TimeoutError)) {
                                showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                                return;
                            }
                            // Timeouts are retried silently up to three times
                            retryCount++;
                            // Trace: the first timeout sets the count to 1 and re-fetches, the
                            // second sets it to 2 and re-fetches, and the third reaches 3, resets
                            // it to 0 and shows the retry layout.
                            if (retryCount != 3) {
                                fetchChoghadiya(month, day, year, geoCode, cacheKey, selectedTab);
                                return;
                            }
                            retryCount = 0;
                        }
                        showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                        return;
                    }
                    showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                    return;
                }
                // This offline branch closes the dialog, shows the waiting and sorry parts, and
                // hides the retry button, so recovery comes from onEvent or a gesture rather than
                // a tap on retry.
                hideProgress();
                netLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.VISIBLE);
                sorryText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                contentScroll.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String culture = "en";
                switch (prefs.getLanguage()) {
                    case 1:
                        culture = "en";
                        break;
                    case 2:
                        culture = "hi-IN";
                        break;
                    default:
                        break;
                }
                headers.put("culture", culture);
                return headers;
            }
        };
        // Volley's own policy is a 60000 ms timeout, up to 3 retries, and a backoff multiplier of
        // 0, so each retry also waits 60000 ms. A TimeoutError reaches the listener only after
        // those tries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0.0F));
        // One RequestQueue is created on first use and shared by every fetch, including each
        // silent re-fetch.
        return getRequestQueue().add(request);
    }

    /**
     * Works like fetchChoghadiya but calls GetGowriPanchangam and builds GowriData, whose items
     * carry no vela field.
     */
    private Request fetchGowri(final int month, final int day, final int year, final int geoCode, final String cacheKey, final int selectedTab) {
        showProgress();
        String url = AppConstants.BASE_URL + "GetGowriPanchangam";
        JSONObject requestBody;
        try {
            String body = new StringBuilder().append("{ \"Month\":").append(month).append(", \"Day\":").append(day)
                    .append(",\"Year\":").append(year).append(",\"GeoId\":").append(geoCode).append(",\"IPAddress\":\"\"}")
                    .toString();
            requestBody = new JSONObject(body);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            e.getMessage();
            requestBody = null;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    GowriData gowriData = new GowriData();
                    GowriLocation location = new GowriLocation();
                    GowriDay gowriDay = new GowriDay();
                    ArrayList<GowriItem> dayItems = new ArrayList<>();
                    ArrayList<GowriItem> nightItems = new ArrayList<>();
                    // The reply is read from GetGowriPanchangamResult. RV holds GeoId, Location
                    // and the "gawriPanjang" array, whose elements hold DayGowriPanchangam and
                    // NightGowriPanchangam lists.
                    JSONObject result = response.getJSONObject("GetGowriPanchangamResult");
                    gowriData.setIsEx(result.getBoolean("ISEX"));
                    gowriData.setResult(location);
                    JSONObject resultValue = result.getJSONObject("RV");
                    location.setGeoId(resultValue.getInt("GeoId"));
                    location.setLocation(resultValue.getString("Location"));
                    location.setTimings(gowriDay);
                    gowriDay.setDayList(dayItems);
                    gowriDay.setNightList(nightItems);
                    JSONArray gowriArray = resultValue.getJSONArray("gawriPanjang");
                    for (int i = 0; i < gowriArray.length(); i++) {
                        JSONObject gowriObject = gowriArray.getJSONObject(i);
                        JSONArray dayArray = gowriObject.getJSONArray("DayGowriPanchangam");
                        for (int j = 0; j < dayArray.length(); j++) {
                            JSONObject itemObject = dayArray.getJSONObject(j);
                            GowriItem item = new GowriItem();
                            item.setName(itemObject.getString("GowriPanchangam"));
                            item.setEndTime(itemObject.getString("EndTime"));
                            item.setStartTime(itemObject.getString("StartTime"));
                            // A gowri item gets only its name, times and isGood value.
                            item.setIsGood(itemObject.getInt("isGood"));
                            dayItems.add(item);
                        }
                        JSONArray nightArray = gowriObject.getJSONArray("NightGowriPanchangam");
                        for (int j = 0; j < nightArray.length(); j++) {
                            JSONObject itemObject = nightArray.getJSONObject(j);
                            GowriItem item = new GowriItem();
                            item.setName(itemObject.getString("GowriPanchangam"));
                            item.setEndTime(itemObject.getString("EndTime"));
                            item.setStartTime(itemObject.getString("StartTime"));
                            item.setIsGood(itemObject.getInt("isGood"));
                            nightItems.add(item);
                        }
                    }
                    // Success resets the shared counter, which also clears any timeouts counted by
                    // an earlier fetch of another kind.
                    retryCount = 0;
                    ShubhaMuhuratActivity.gowriMap.put(cacheKey, gowriData);
                    showMuhurat(1, cacheKey);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling is the same as in fetchChoghadiya, and a silent re-fetch calls
                // fetchGowri again with the same arguments.
                if (AppUtils.isNetworkAvailable(context)) {
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
                        if (error instanceof ServerError) {
                            netLayout.setVisibility(View.GONE);
                            contentScroll.setVisibility(View.VISIBLE);
                        } else {
                            if (error instanceof ParseError) {
                                showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                            }
                            if (!(error instanceof TimeoutError)) {
                                showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                                return;
                            }
                            // Timeouts are retried silently up to three times
                            retryCount++;
                            if (retryCount != 3) {
                                fetchGowri(month, day, year, geoCode, cacheKey, selectedTab);
                                return;
                            }
                            retryCount = 0;
                        }
                        showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                        return;
                    }
                    showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                    return;
                }
                hideProgress();
                netLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.VISIBLE);
                sorryText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                contentScroll.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String culture = "en";
                switch (prefs.getLanguage()) {
                    case 1:
                        culture = "en";
                        break;
                    case 2:
                        culture = "hi-IN";
                        break;
                    default:
                        break;
                }
                headers.put("culture", culture);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0.0F));
        return getRequestQueue().add(request);
    }

    /**
     * Works like fetchChoghadiya but calls GetHora and builds HoraResponse. Hora items hold only a
     * name and times, with no isGood or vela.
     */
    private Request fetchHora(final int month, final int day, final int year, final int geoCode, final String cacheKey, final int selectedTab) {
        showProgress();
        String url = AppConstants.BASE_URL + "GetHora";
        JSONObject requestBody;
        try {
            String body = new StringBuilder().append("{ \"Month\":").append(month).append(", \"Day\":").append(day)
                    .append(",\"Year\":").append(year).append(",\"GeoId\":").append(geoCode).append(",\"IPAddress\":\"\"}")
                    .toString();
            requestBody = new JSONObject(body);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            e.getMessage();
            requestBody = null;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    HoraResponse horaResponse = new HoraResponse();
                    HoraLocation location = new HoraLocation();
                    HoraDay horaDay = new HoraDay();
                    ArrayList<HoraItem> dayItems = new ArrayList<>();
                    ArrayList<HoraItem> nightItems = new ArrayList<>();
                    JSONObject result = response.getJSONObject("GetHoraResult");
                    horaResponse.setIsEx(result.getBoolean("ISEX"));
                    horaResponse.setResult(location);
                    JSONObject resultValue = result.getJSONObject("RV");
                    location.setGeoId(resultValue.getInt("GeoId"));
                    location.setLocation(resultValue.getString("Location"));
                    location.setTimings(horaDay);
                    horaDay.setDayList(dayItems);
                    horaDay.setNightList(nightItems);
                    // The reply is read from GetHoraResult. RV holds GeoId, Location and a "hora"
                    // array, whose elements hold DayHora and NightHora lists.
                    JSONArray horaArray = resultValue.getJSONArray("hora");
                    for (int i = 0; i < horaArray.length(); i++) {
                        JSONObject horaObject = horaArray.getJSONObject(i);
                        JSONArray dayArray = horaObject.getJSONArray("DayHora");
                        for (int j = 0; j < dayArray.length(); j++) {
                            JSONObject itemObject = dayArray.getJSONObject(j);
                            HoraItem item = new HoraItem();
                            item.setEndTime(itemObject.getString("EndTime"));
                            item.setStartTime(itemObject.getString("StartTime"));
                            item.setName(itemObject.getString("Hora"));
                            dayItems.add(item);
                        }
                        JSONArray nightArray = horaObject.getJSONArray("NightHora");
                        for (int j = 0; j < nightArray.length(); j++) {
                            JSONObject itemObject = nightArray.getJSONObject(j);
                            HoraItem item = new HoraItem();
                            item.setEndTime(itemObject.getString("EndTime"));
                            item.setStartTime(itemObject.getString("StartTime"));
                            item.setName(itemObject.getString("Hora"));
                            nightItems.add(item);
                        }
                    }
                    // The result is cached under horaMap and shown with tab 2, which showMuhurat
                    // fills only while the fragment is attached.
                    retryCount = 0;
                    ShubhaMuhuratActivity.horaMap.put(cacheKey, horaResponse);
                    showMuhurat(2, cacheKey);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (AppUtils.isNetworkAvailable(context)) {
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
                        if (error instanceof ServerError) {
                            netLayout.setVisibility(View.GONE);
                            contentScroll.setVisibility(View.VISIBLE);
                        } else {
                            if (error instanceof ParseError) {
                                showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                            }
                            if (!(error instanceof TimeoutError)) {
                                showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                                return;
                            }
                            // Timeouts are retried silently up to three times
                            retryCount++;
                            if (retryCount != 3) {
                                fetchHora(month, day, year, geoCode, cacheKey, selectedTab);
                                return;
                            }
                            retryCount = 0;
                        }
                        showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                        return;
                    }
                    showRetry(month, day, year, geoCode, cacheKey, selectedTab);
                    return;
                }
                hideProgress();
                netLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.VISIBLE);
                sorryText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                contentScroll.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String culture = "en";
                switch (prefs.getLanguage()) {
                    case 1:
                        culture = "en";
                        break;
                    case 2:
                        culture = "hi-IN";
                        break;
                    default:
                        break;
                }
                headers.put("culture", culture);
                return headers;
            }
        };
        // This uses the same 60000 ms, 3-retry, zero-backoff Volley policy as the other two
        // fetches.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0.0F));
        return getRequestQueue().add(request);
    }

    /**
     * Closes the dialog, shows the net layout with its retry button, and hides the waiting part
     * and the content. It then wires the button to repeat the failed fetch with the captured
     * arguments.
     */
    private void showRetry(final int month, final int day, final int year, final int geoCode, final String statCacheKey, final int selectedTab) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // Each call puts a new listener on the same button, so a tap repeats only the most recent
        // failed request.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast and leaves the retry layout in place. An
                // online tap hides it and fetches again.
                if (AppUtils.isNetworkAvailable((context))) {
                    showProgress();
                    netLayout.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);
                    if (selectedTab == 0) {
                        fetchChoghadiya(month, day, year, geoCode, statCacheKey, selectedTab);
                    } else if (selectedTab == 1) {
                        fetchGowri(month, day, year, geoCode, statCacheKey, selectedTab);
                    } else {
                        fetchHora(month, day, year, geoCode, statCacheKey, selectedTab);
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks up the fixed views from the inflated layout, sizes the date-number text, starts the
     * rotating images and wires the arrow texts to onClick.
     */
    private void bindViews(View view) {
        timeText = (TextView) view.findViewById(R.id.mid_time);
        headerLayout = (LinearLayout) view.findViewById(R.id.shu_view_1);
        buttonLayout = (LinearLayout) view.findViewById(R.id.shu_botton_ll);
        dayHeading = (TextView) view.findViewById(R.id.shubha_day_txt);
        nightHeading = (TextView) view.findViewById(R.id.shubha_night_txt);
        dayLayout = (LinearLayout) view.findViewById(R.id.day_ll);
        nightLayout = (LinearLayout) view.findViewById(R.id.night_ll);
        netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        waitingLayout = (RelativeLayout) view.findViewById(R.id.waiting_net);
        contentScroll = (ScrollView) view.findViewById(R.id.muhar_sv);
        retryButton = (Button) view.findViewById(R.id.retry_net);
        progressBar = (ProgressBar) view.findViewById(R.id.waitpro);
        waitText = (TextView) view.findViewById(R.id.waittext);
        sorryText = (TextView) view.findViewById(R.id.sorry);
        rotateImage1 = (ImageView) view.findViewById(R.id.rotate_img1);
        rotateImage2 = (ImageView) view.findViewById(R.id.rotate_img2);
        prevText = (TextView) view.findViewById(R.id.prev_text);
        nextText = (TextView) view.findViewById(R.id.next_text);

        dateOnlyText = (TextView) view.findViewById(R.id.mid_date_only);
        Typeface dateTypeFace = dateOnlyText.getTypeface();
        // The target height is 5 percent of the screen height, so a 1920-pixel-tall screen asks
        // fitTextSize for 96 pixels. Unit 0 means the result is set in raw pixels.
        dateOnlyText.setTextSize(0, TextSizeUtils.fitTextSize(dateTypeFace, (5 * screenHeight) / 100));
        dateText = (TextView) view.findViewById(R.id.mid_date);


        // One animation object turns both images a full circle about their centres every 3500 ms
        // at constant speed, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateImage1.startAnimation(rotateAnimation);
        rotateImage2.startAnimation(rotateAnimation);

        nextText.setOnClickListener(this);
        prevText.setOnClickListener(this);
    }

    /**
     * Fills the night rows from the cached ChoghadiyaData. It hides rows nine to twelve and fills
     * slots one to eight. Any exception, such as a missing key, is swallowed and leaves the rows
     * as they were.
     */
    private void fillChoghadiyaNight(String key) {
        try {
            ChoghadiyaData choghadiyaData = ShubhaMuhuratActivity.choghadiyaMap.get(key);
            ArrayList<ChoghadiyaItem> choghadiyaItems = choghadiyaData.getResult().getTimings().getNightList();
            LinearLayout nine = (LinearLayout) rootView.findViewById(R.id.ll_night_nine);
            LinearLayout ten = (LinearLayout) rootView.findViewById(R.id.ll_night_ten);
            LinearLayout eleven = (LinearLayout) rootView.findViewById(R.id.ll_night_eleven);
            LinearLayout twelve = (LinearLayout) rootView.findViewById(R.id.ll_night_twelve);
            // Rows nine to twelve are filled only by the hora methods, which show them again, so
            // they are hidden here for the eight-slot choghadiya table.
            nine.setVisibility(View.GONE);
            ten.setVisibility(View.GONE);
            eleven.setVisibility(View.GONE);
            twelve.setVisibility(View.GONE);
            // Item index i goes to slot i + 1 through the switch. With more than eight items the
            // extras match no case and are skipped, and with fewer the remaining slots keep their
            // earlier text.
            for (int i = 0; i < choghadiyaItems.size(); i++) {
                ChoghadiyaItem choghadiya = choghadiyaItems.get(i);
                switch (i) {
                    case 0:
                        TextView timeOne = (TextView) rootView.findViewById(R.id.tv_night_SE_one);
                        TextView vela_one = (TextView) rootView.findViewById(R.id.tv_night_one);
                        TextView choghadiyaOne = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_one);
                        timeOne.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        // isGood 1 selects muhurat_good2, 2 selects muhurat_good1, 3 selects
                        // muhurat_good3, and any other value gives a plain white background.
                        if (choghadiya.getIsGood() == 1) {

                            timeOne.setBackground(rootView.getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeOne.setBackground(rootView.getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeOne.setBackground(rootView.getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeOne.setBackgroundColor(rootView.getResources().getColor(R.color.white));
                        }
                        // An empty vela hides that slot's vela view. Otherwise the view is shown
                        // with the text and the vela background.
                        if (choghadiya.getVela().length() == 0) {
                            vela_one.setVisibility(View.GONE);
                        } else {
                            vela_one.setVisibility(View.VISIBLE);
                            vela_one.setText(choghadiya.getVela());
                            vela_one.setBackground(rootView.getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiyaOne.setText(choghadiya.getName());

                        break;
                    case 1:
                        TextView timeTwo = (TextView) rootView.findViewById(R.id.tv_night_SE_two);
                        TextView vela_two = (TextView) rootView.findViewById(R.id.tv_night_two);
                        TextView choghadiyaTwo = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_two);
                        timeTwo.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            // Slot one reads resources through rootView, while the other slots go
                            // through getActivity(). If the fragment detaches partway through, the
                            // exception is caught and the remaining slots are left as they were.
                            timeTwo.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeTwo.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeTwo.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeTwo.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_two.setVisibility(View.GONE);
                        } else {
                            vela_two.setVisibility(View.VISIBLE);
                            vela_two.setText(choghadiya.getVela());
                            vela_two.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiyaTwo.setText(choghadiya.getName());
                        break;
                    case 2:
                        TextView timeThree = (TextView) rootView.findViewById(R.id.tv_night_SE_three);
                        TextView vela_three = (TextView) rootView.findViewById(R.id.tv_night_three);
                        TextView choghadiyaThree = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_three);
                        timeThree.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeThree.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeThree.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeThree.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeThree.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_three.setVisibility(View.GONE);
                        } else {
                            vela_three.setVisibility(View.VISIBLE);
                            vela_three.setText(choghadiya.getVela());
                            vela_three.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiyaThree.setText(choghadiya.getName());
                        break;
                    case 3:
                        TextView timeFour = (TextView) rootView.findViewById(R.id.tv_night_SE_four);
                        TextView vela_four = (TextView) rootView.findViewById(R.id.tv_night_four);
                        TextView choghadiyaFour = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_four);
                        timeFour.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeFour.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeFour.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeFour.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeFour.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_four.setVisibility(View.GONE);
                        } else {
                            vela_four.setVisibility(View.VISIBLE);
                            vela_four.setText(choghadiya.getVela());
                            vela_four.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiyaFour.setText(choghadiya.getName());
                        break;
                    case 4:
                        TextView timeFive = (TextView) rootView.findViewById(R.id.tv_night_SE_five);
                        TextView vela_five = (TextView) rootView.findViewById(R.id.tv_night_five);
                        TextView choghadiyaFive = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_five);
                        timeFive.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeFive.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeFive.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeFive.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeFive.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_five.setVisibility(View.GONE);
                        } else {
                            vela_five.setVisibility(View.VISIBLE);
                            vela_five.setText(choghadiya.getVela());
                            vela_five.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiyaFive.setText(choghadiya.getName());
                        break;
                    case 5:
                        TextView timeSix = (TextView) rootView.findViewById(R.id.tv_night_SE_six);
                        TextView vela_six = (TextView) rootView.findViewById(R.id.tv_night_six);
                        TextView choghadiyaSix = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_six);
                        timeSix.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeSix.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeSix.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeSix.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeSix.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_six.setVisibility(View.GONE);
                        } else {
                            vela_six.setVisibility(View.VISIBLE);
                            vela_six.setText(choghadiya.getVela());
                            vela_six.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiyaSix.setText(choghadiya.getName());
                        break;
                    case 6:
                        TextView timeSeven = (TextView) rootView.findViewById(R.id.tv_night_SE_seven);
                        TextView vela_seven = (TextView) rootView.findViewById(R.id.tv_night_seven);
                        TextView choghadiyaSeven = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_seven);
                        timeSeven.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeSeven.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeSeven.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeSeven.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeSeven.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_seven.setVisibility(View.GONE);
                        } else {
                            vela_seven.setVisibility(View.VISIBLE);
                            vela_seven.setText(choghadiya.getVela());
                            vela_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiyaSeven.setText(choghadiya.getName());
                        break;

                    // Slot eight is the last one the choghadiya night table fills.
                    case 7:
                        TextView timeEight = (TextView) rootView.findViewById(R.id.tv_night_SE_eight);
                        TextView vela_eight = (TextView) rootView.findViewById(R.id.tv_night_eight);
                        TextView choghadiyaEight = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_eight);
                        timeEight.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeEight.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeEight.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeEight.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeEight.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_eight.setVisibility(View.GONE);
                        } else {
                            vela_eight.setVisibility(View.VISIBLE);
                            vela_eight.setText(choghadiya.getVela());
                            vela_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiyaEight.setText(choghadiya.getName());
                        break;
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Sets the choghadiya headings and shows the button and header rows, then fills day slots one
     * to eight from the cache in the same way as the night method.
     */
    private void fillChoghadiyaDay(String key) {
        // The headings are passed through Html.fromHtml with underline tags, so the localized
        // labels render underlined.
        String sB = "<u>" + context.getString(R.string.IDS_Menu_Muhu_Chog_1) + "<u>";
        String nT = "<u>" + context.getString(R.string.IDS_Menu_Muhu_Chog_2) + "<u>";
        dayHeading.setText(Html.fromHtml(sB));
        nightHeading.setText(Html.fromHtml(nT));
        // Both rows are shown again here, because fillHoraDay hides the button row and
        // fillGowriDay hides the header row.
        buttonLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        try {

            ChoghadiyaData choghadiyaData = ShubhaMuhuratActivity.choghadiyaMap.get(key);
            ArrayList<ChoghadiyaItem> choghadiyaItems = choghadiyaData.getResult().getTimings().getDayList();

            LinearLayout nine = (LinearLayout) rootView.findViewById(R.id.ll_day_nine);
            LinearLayout ten = (LinearLayout) rootView.findViewById(R.id.ll_day_ten);
            LinearLayout eleven = (LinearLayout) rootView.findViewById(R.id.ll_day_eleven);
            LinearLayout twelve = (LinearLayout) rootView.findViewById(R.id.ll_day_twelve);
            nine.setVisibility(View.GONE);
            ten.setVisibility(View.GONE);
            eleven.setVisibility(View.GONE);
            twelve.setVisibility(View.GONE);
            // Slot mapping, the isGood backgrounds and vela handling are the same as in
            // fillChoghadiyaNight, but for the day views.
            for (int i = 0; i < choghadiyaItems.size(); i++) {
                ChoghadiyaItem choghadiya = choghadiyaItems.get(i);

                switch (i) {
                    case 0:
                        TextView timeOne = (TextView) rootView.findViewById(R.id.tv_day_SE_one);
                        TextView vela_one = (TextView) rootView.findViewById(R.id.tv_day_one);
                        TextView choghadiya_one = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_one);
                        timeOne.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeOne.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeOne.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeOne.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeOne.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_one.setVisibility(View.GONE);
                        } else {
                            vela_one.setVisibility(View.VISIBLE);
                            vela_one.setText(choghadiya.getVela());
                            vela_one.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiya_one.setText(choghadiya.getName());
                        break;
                    case 1:
                        TextView timeTwo = (TextView) rootView.findViewById(R.id.tv_day_SE_two);
                        TextView vela_two = (TextView) rootView.findViewById(R.id.tv_day_two);
                        TextView choghadiya_two = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_two);
                        timeTwo.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeTwo.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeTwo.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeTwo.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeTwo.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_two.setVisibility(View.GONE);
                        } else {
                            vela_two.setVisibility(View.VISIBLE);
                            vela_two.setText(choghadiya.getVela());
                            vela_two.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiya_two.setText(choghadiya.getName());
                        break;
                    case 2:
                        TextView timeThree = (TextView) rootView.findViewById(R.id.tv_day_SE_three);
                        TextView vela_three = (TextView) rootView.findViewById(R.id.tv_day_three);
                        TextView choghadiya_three = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_three);
                        timeThree.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeThree.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeThree.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeThree.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeThree.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_three.setVisibility(View.GONE);
                        } else {
                            vela_three.setVisibility(View.VISIBLE);
                            vela_three.setText(choghadiya.getVela());
                            vela_three.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiya_three.setText(choghadiya.getName());
                        break;
                    case 3:
                        TextView timeFour = (TextView) rootView.findViewById(R.id.tv_day_SE_four);
                        TextView vela_four = (TextView) rootView.findViewById(R.id.tv_day_four);
                        TextView choghadiya_four = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_four);
                        timeFour.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeFour.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeFour.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeFour.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeFour.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_four.setVisibility(View.GONE);
                        } else {
                            vela_four.setVisibility(View.VISIBLE);
                            vela_four.setText(choghadiya.getVela());
                            vela_four.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiya_four.setText(choghadiya.getName());
                        break;
                    case 4:
                        TextView timeFive = (TextView) rootView.findViewById(R.id.tv_day_SE_five);
                        TextView vela_five = (TextView) rootView.findViewById(R.id.tv_day_five);
                        TextView choghadiya_five = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_five);
                        timeFive.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeFive.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeFive.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeFive.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeFive.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_five.setVisibility(View.GONE);
                        } else {
                            vela_five.setVisibility(View.VISIBLE);
                            vela_five.setText(choghadiya.getVela());
                            vela_five.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiya_five.setText(choghadiya.getName());
                        break;
                    case 5:
                        TextView timeSix = (TextView) rootView.findViewById(R.id.tv_day_SE_six);
                        TextView vela_six = (TextView) rootView.findViewById(R.id.tv_day_six);
                        TextView choghadiya_six = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_six);
                        timeSix.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeSix.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeSix.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeSix.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeSix.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_six.setVisibility(View.GONE);
                        } else {
                            vela_six.setVisibility(View.VISIBLE);
                            vela_six.setText(choghadiya.getVela());
                            vela_six.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiya_six.setText(choghadiya.getName());
                        break;
                    case 6:
                        TextView timeSeven = (TextView) rootView.findViewById(R.id.tv_day_SE_seven);
                        TextView vela_seven = (TextView) rootView.findViewById(R.id.tv_day_seven);
                        TextView choghadiya_seven = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_seven);
                        timeSeven.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeSeven.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeSeven.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeSeven.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeSeven.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_seven.setVisibility(View.GONE);
                        } else {
                            vela_seven.setVisibility(View.VISIBLE);
                            vela_seven.setText(choghadiya.getVela());
                            vela_seven.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiya_seven.setText(choghadiya.getName());
                        break;
                    case 7:
                        TextView timeEight = (TextView) rootView.findViewById(R.id.tv_day_SE_eight);
                        TextView vela_eight = (TextView) rootView.findViewById(R.id.tv_day_eight);
                        TextView choghadiya_eight = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_eight);
                        timeEight.setText(choghadiya.getStartTime() + " - " + choghadiya.getEndTime());
                        if (choghadiya.getIsGood() == 1) {

                            timeEight.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good2));
                        } else if (choghadiya.getIsGood() == 2) {

                            timeEight.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good1));
                        } else if (choghadiya.getIsGood() == 3) {
                            timeEight.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_good3));
                        } else {
                            timeEight.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        }
                        if (choghadiya.getVela().length() == 0) {
                            vela_eight.setVisibility(View.GONE);
                        } else {
                            vela_eight.setVisibility(View.VISIBLE);
                            vela_eight.setText(choghadiya.getVela());
                            vela_eight.setBackground(getActivity().getResources().getDrawable(R.drawable.muhurat_vela));
                        }
                        choghadiya_eight.setText(choghadiya.getName());
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception stops the fill at the slot where it happened, and the earlier slots
            // keep their new values.
            e.getMessage();
        }

    }

    /**
     * Refreshes the date header and location line, sets the gowri headings, shows the button row
     * and hides the header row, then fills day slots one to eight from the cached GowriData.
     */
    private void fillGowriDay(String key) {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
        currentTime = simpleDateFormat1.format(cal1.getTime());
        // Unlike the choghadiya fill, this rewrites the date header and the clock-and-city line,
        // so they reflect the time of the fill.
        this.dateText.setText(dateInfo.getHeader());
        if (prefs.getString("city") != null) {
            timeText.setText("  (" + currentTime + ") " + prefs.getString("city") + ", " + prefs.getString("country"));
        }
        String sB = "<u>" + context.getString(R.string.IDS_Menu_Muhu_gowri_1) + "<u>";
        String nT = "<u>" + context.getString(R.string.IDS_Menu_Muhu_gowri_2) + "<u>";
        dayHeading.setText(Html.fromHtml(sB));
        nightHeading.setText(Html.fromHtml(nT));
        buttonLayout.setVisibility(View.VISIBLE);
        // The header row is hidden for gowri and shown again by fillChoghadiyaDay.
        headerLayout.setVisibility(View.GONE);


        try {
            GowriData gowriData = ShubhaMuhuratActivity.gowriMap.get(key);
            ArrayList<GowriItem> gowriItems = gowriData.getResult().getTimings().getDayList();
            LinearLayout nine = (LinearLayout) rootView.findViewById(R.id.ll_day_nine);
            LinearLayout ten = (LinearLayout) rootView.findViewById(R.id.ll_day_ten);
            LinearLayout eleven = (LinearLayout) rootView.findViewById(R.id.ll_day_eleven);
            LinearLayout twelve = (LinearLayout) rootView.findViewById(R.id.ll_day_twelve);
            nine.setVisibility(View.GONE);
            ten.setVisibility(View.GONE);
            eleven.setVisibility(View.GONE);
            twelve.setVisibility(View.GONE);
            for (int i = 0; i < gowriItems.size(); i++) {
                GowriItem item = gowriItems.get(i);

                switch (i) {
                    case 0:
                        TextView timeOne = (TextView) rootView.findViewById(R.id.tv_day_SE_one);
                        TextView vela_one = (TextView) rootView.findViewById(R.id.tv_day_one);
                        TextView choghadiya_one = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_one);
                        timeOne.setText(item.getStartTime() + " - " + item.getEndTime());
                        // The nested choice gives isGood 1 muhurat_good2 and 2 muhurat_good1.
                        // Every other value, 3 included, gets muhurat_good3, so gowri times never
                        // fall back to white.
                        timeOne.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_one.setText(item.getName());
                        break;
                    case 1:
                        TextView timeTwo = (TextView) rootView.findViewById(R.id.tv_day_SE_two);
                        TextView vela_two = (TextView) rootView.findViewById(R.id.tv_day_two);
                        TextView choghadiya_two = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_two);
                        timeTwo.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeTwo.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_two.setText(item.getName());
                        break;
                    case 2:
                        TextView timeThree = (TextView) rootView.findViewById(R.id.tv_day_SE_three);
                        TextView vela_three = (TextView) rootView.findViewById(R.id.tv_day_three);
                        TextView choghadiya_three = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_three);
                        timeThree.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeThree.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_three.setText(item.getName());
                        break;
                    case 3:
                        TextView timeFour = (TextView) rootView.findViewById(R.id.tv_day_SE_four);
                        TextView vela_four = (TextView) rootView.findViewById(R.id.tv_day_four);
                        TextView choghadiya_four = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_four);
                        timeFour.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeFour.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_four.setText(item.getName());
                        break;
                    case 4:
                        TextView timeFive = (TextView) rootView.findViewById(R.id.tv_day_SE_five);
                        TextView vela_five = (TextView) rootView.findViewById(R.id.tv_day_five);
                        TextView choghadiya_five = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_five);
                        timeFive.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeFive.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_five.setText(item.getName());
                        break;
                    case 5:
                        TextView timeSix = (TextView) rootView.findViewById(R.id.tv_day_SE_six);
                        TextView vela_six = (TextView) rootView.findViewById(R.id.tv_day_six);
                        TextView choghadiya_six = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_six);
                        timeSix.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeSix.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_six.setText(item.getName());
                        break;
                    case 6:
                        TextView timeSeven = (TextView) rootView.findViewById(R.id.tv_day_SE_seven);
                        TextView vela_seven = (TextView) rootView.findViewById(R.id.tv_day_seven);
                        TextView choghadiya_seven = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_seven);
                        timeSeven.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeSeven.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_seven.setText(item.getName());
                        break;
                    case 7:
                        TextView timeEight = (TextView) rootView.findViewById(R.id.tv_day_SE_eight);
                        TextView vela_eight = (TextView) rootView.findViewById(R.id.tv_day_eight);
                        TextView choghadiya_eight = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_eight);
                        timeEight.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeEight.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_eight.setText(item.getName());
                        break;
                }
            }
        } catch (Exception e) {
            // An exception stops the fill silently, as in the choghadiya methods.
            e.getMessage();
        }
    }

    /**
     * Hides night rows nine to twelve and fills night slots one to eight from the cached
     * GowriData, using the same background choice as fillGowriDay. The vela views are looked up
     * but not changed.
     */
    private void fillGowriNight(String key) {

        try {
            GowriData gowriData = ShubhaMuhuratActivity.gowriMap.get(key);
            ArrayList<GowriItem> gowriItems = gowriData.getResult().getTimings().getNightList();
            LinearLayout nine = (LinearLayout) rootView.findViewById(R.id.ll_night_nine);
            LinearLayout ten = (LinearLayout) rootView.findViewById(R.id.ll_night_ten);
            LinearLayout eleven = (LinearLayout) rootView.findViewById(R.id.ll_night_eleven);
            LinearLayout twelve = (LinearLayout) rootView.findViewById(R.id.ll_night_twelve);
            nine.setVisibility(View.GONE);
            ten.setVisibility(View.GONE);
            eleven.setVisibility(View.GONE);
            twelve.setVisibility(View.GONE);
            // Items past index 7 match no case and are not shown.
            for (int i = 0; i < gowriItems.size(); i++) {
                GowriItem item = gowriItems.get(i);

                switch (i) {
                    case 0:
                        TextView timeOne = (TextView) rootView.findViewById(R.id.tv_night_SE_one);
                        TextView vela_one = (TextView) rootView.findViewById(R.id.tv_night_one);
                        TextView choghadiya_one = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_one);
                        timeOne.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeOne.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_one.setText(item.getName());
                        break;
                    case 1:
                        TextView timeTwo = (TextView) rootView.findViewById(R.id.tv_night_SE_two);
                        TextView vela_two = (TextView) rootView.findViewById(R.id.tv_night_two);
                        TextView choghadiya_two = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_two);
                        timeTwo.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeTwo.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_two.setText(item.getName());
                        break;
                    case 2:
                        TextView timeThree = (TextView) rootView.findViewById(R.id.tv_night_SE_three);
                        TextView vela_three = (TextView) rootView.findViewById(R.id.tv_night_three);
                        TextView choghadiya_three = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_three);
                        timeThree.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeThree.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_three.setText(item.getName());
                        break;
                    case 3:
                        TextView timeFour = (TextView) rootView.findViewById(R.id.tv_night_SE_four);
                        TextView vela_four = (TextView) rootView.findViewById(R.id.tv_night_four);
                        TextView choghadiya_four = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_four);
                        timeFour.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeFour.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_four.setText(item.getName());
                        break;
                    case 4:
                        TextView timeFive = (TextView) rootView.findViewById(R.id.tv_night_SE_five);
                        TextView vela_five = (TextView) rootView.findViewById(R.id.tv_night_five);
                        TextView choghadiya_five = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_five);
                        timeFive.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeFive.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_five.setText(item.getName());
                        break;
                    case 5:
                        TextView timeSix = (TextView) rootView.findViewById(R.id.tv_night_SE_six);
                        TextView vela_six = (TextView) rootView.findViewById(R.id.tv_night_six);
                        TextView choghadiya_six = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_six);
                        timeSix.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeSix.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_six.setText(item.getName());
                        break;
                    case 6:
                        TextView timeSeven = (TextView) rootView.findViewById(R.id.tv_night_SE_seven);
                        TextView vela_seven = (TextView) rootView.findViewById(R.id.tv_night_seven);
                        TextView choghadiya_seven = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_seven);
                        timeSeven.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeSeven.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_seven.setText(item.getName());
                        break;
                    case 7:
                        TextView timeEight = (TextView) rootView.findViewById(R.id.tv_night_SE_eight);
                        TextView vela_eight = (TextView) rootView.findViewById(R.id.tv_night_eight);
                        TextView choghadiya_eight = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_eight);
                        timeEight.setText(item.getStartTime() + " - " + item.getEndTime());
                        timeEight.setBackground((item.getIsGood() == 1) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good2) : ((item.getIsGood() == 2) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good1) : ((item.getIsGood() == 3) ? getActivity().getResources().getDrawable(R.drawable.muhurat_good3) : getActivity().getResources().getDrawable(R.drawable.muhurat_good3))));
                        choghadiya_eight.setText(item.getName());
                        break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Styles the night area for hora and fills up to twelve night slots from the cached
     * HoraResponse. It resets the twelve row backgrounds to white and sets the heading colour and
     * both section backgrounds before reading the cache.
     */
    private void fillHoraNight(String key) {

        View night_1 = rootView.findViewById(R.id.night_1);
        View night_2 = rootView.findViewById(R.id.night_2);
        View night_3 = rootView.findViewById(R.id.night_3);
        View night_4 = rootView.findViewById(R.id.night_4);
        View night_5 = rootView.findViewById(R.id.night_5);
        View night_6 = rootView.findViewById(R.id.night_6);
        View night_7 = rootView.findViewById(R.id.night_7);
        View night_8 = rootView.findViewById(R.id.night_8);
        View night_9 = rootView.findViewById(R.id.night_9);
        View night_10 = rootView.findViewById(R.id.night_10);
        View night_11 = rootView.findViewById(R.id.night_11);
        View night_12 = rootView.findViewById(R.id.night_12);
        // The backgrounds of all twelve rows are reset first, so styling left over from a previous
        // table does not remain.
        night_1.setBackgroundColor(getResources().getColor(R.color.white));
        night_2.setBackgroundColor(getResources().getColor(R.color.white));
        night_3.setBackgroundColor(getResources().getColor(R.color.white));
        night_4.setBackgroundColor(getResources().getColor(R.color.white));
        night_5.setBackgroundColor(getResources().getColor(R.color.white));
        night_6.setBackgroundColor(getResources().getColor(R.color.white));
        night_7.setBackgroundColor(getResources().getColor(R.color.white));
        night_8.setBackgroundColor(getResources().getColor(R.color.white));
        night_9.setBackgroundColor(getResources().getColor(R.color.white));
        night_10.setBackgroundColor(getResources().getColor(R.color.white));
        night_11.setBackgroundColor(getResources().getColor(R.color.white));
        night_12.setBackgroundColor(getResources().getColor(R.color.white));
        // These style changes run before the try block, so they apply even when the cache lookup
        // below fails.
        nightHeading.setTextColor(getResources().getColor(R.color.muhurat_night1));
        dayLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.shubha_bg_day));
        nightLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.shubha_bg_night));
        try {
            HoraResponse horaResponse = ShubhaMuhuratActivity.horaMap.get(key);
            ArrayList<HoraItem> horaItems = horaResponse.getResult().getTimings().getNightList();
            LinearLayout nine = (LinearLayout) rootView.findViewById(R.id.ll_night_nine);
            LinearLayout ten = (LinearLayout) rootView.findViewById(R.id.ll_night_ten);
            LinearLayout eleven = (LinearLayout) rootView.findViewById(R.id.ll_night_eleven);
            LinearLayout twelve = (LinearLayout) rootView.findViewById(R.id.ll_night_twelve);
            // Rows nine to twelve are shown, because a hora night has up to twelve entries while
            // the other tables hide these rows.
            nine.setVisibility(View.VISIBLE);
            ten.setVisibility(View.VISIBLE);
            eleven.setVisibility(View.VISIBLE);
            twelve.setVisibility(View.VISIBLE);
            for (int i = 0; i < horaItems.size(); i++) {
                HoraItem item = horaItems.get(i);


                switch (i) {
                    case 0:
                        TextView timeOne = (TextView) rootView.findViewById(R.id.tv_night_SE_one);
                        TextView vela_one = (TextView) rootView.findViewById(R.id.tv_night_one);
                        TextView choghadiya_one = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_one);
                        timeOne.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_one.setText(item.getName());
                        // Time text is set to white, and the name is coloured muhurat_night1 and
                        // centred. No isGood background is set, since hora items carry none.
                        timeOne.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_one.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_one.setGravity(Gravity.CENTER);
                        break;
                    case 1:
                        TextView timeTwo = (TextView) rootView.findViewById(R.id.tv_night_SE_two);
                        TextView vela_two = (TextView) rootView.findViewById(R.id.tv_night_two);
                        TextView choghadiya_two = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_two);
                        timeTwo.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_two.setText(item.getName());
                        timeTwo.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_two.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_two.setGravity(Gravity.CENTER);
                        break;
                    case 2:
                        TextView timeThree = (TextView) rootView.findViewById(R.id.tv_night_SE_three);
                        TextView vela_three = (TextView) rootView.findViewById(R.id.tv_night_three);
                        TextView choghadiya_three = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_three);
                        timeThree.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_three.setText(item.getName());
                        timeThree.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_three.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_three.setGravity(Gravity.CENTER);
                        break;
                    case 3:
                        TextView timeFour = (TextView) rootView.findViewById(R.id.tv_night_SE_four);
                        TextView vela_four = (TextView) rootView.findViewById(R.id.tv_night_four);
                        TextView choghadiya_four = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_four);
                        timeFour.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_four.setText(item.getName());
                        timeFour.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_four.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_four.setGravity(Gravity.CENTER);
                        break;
                    case 4:
                        TextView timeFive = (TextView) rootView.findViewById(R.id.tv_night_SE_five);
                        TextView vela_five = (TextView) rootView.findViewById(R.id.tv_night_five);
                        TextView choghadiya_five = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_five);
                        timeFive.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_five.setText(item.getName());
                        timeFive.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_five.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_five.setGravity(Gravity.CENTER);
                        break;
                    case 5:
                        TextView timeSix = (TextView) rootView.findViewById(R.id.tv_night_SE_six);
                        TextView vela_six = (TextView) rootView.findViewById(R.id.tv_night_six);
                        TextView choghadiya_six = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_six);
                        timeSix.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_six.setText(item.getName());
                        timeSix.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_six.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_six.setGravity(Gravity.CENTER);
                        break;
                    case 6:
                        TextView timeSeven = (TextView) rootView.findViewById(R.id.tv_night_SE_seven);
                        TextView vela_seven = (TextView) rootView.findViewById(R.id.tv_night_seven);
                        TextView choghadiya_seven = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_seven);
                        timeSeven.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_seven.setText(item.getName());
                        timeSeven.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_seven.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_seven.setGravity(Gravity.CENTER);
                        break;
                    case 7:
                        TextView timeEight = (TextView) rootView.findViewById(R.id.tv_night_SE_eight);
                        TextView vela_eight = (TextView) rootView.findViewById(R.id.tv_night_eight);
                        TextView choghadiya_eight = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_eight);
                        timeEight.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_eight.setText(item.getName());
                        timeEight.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_eight.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_eight.setGravity(Gravity.CENTER);
                        break;
                    // Slots nine to twelve exist only in hora mode and have no vela view to look
                    // up.
                    case 8:
                        TextView timeNine = (TextView) rootView.findViewById(R.id.tv_night_SE_nine);
                        TextView choghadiya_nine = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_nine);
                        timeNine.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_nine.setText(item.getName());
                        timeNine.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_nine.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_nine.setGravity(Gravity.CENTER);
                        break;
                    case 9:
                        TextView timeTen = (TextView) rootView.findViewById(R.id.tv_night_SE_ten);
                        TextView choghadiya_ten = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_ten);
                        timeTen.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_ten.setText(item.getName());
                        timeTen.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_ten.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_ten.setGravity(Gravity.CENTER);
                        break;
                    case 10:
                        TextView timeEleven = (TextView) rootView.findViewById(R.id.tv_night_SE_eleven);
                        TextView choghadiya_eleven = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_eleven);
                        timeEleven.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_eleven.setText(item.getName());
                        timeEleven.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_eleven.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_eleven.setGravity(Gravity.CENTER);
                        break;
                    case 11:
                        TextView timeTwelve = (TextView) rootView.findViewById(R.id.tv_night_SE_twelve);
                        TextView choghadiya_twelve = (TextView) rootView.findViewById(R.id.tv_night_Choghadiya_twelve);
                        timeTwelve.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_twelve.setText(item.getName());
                        timeTwelve.setTextColor(getResources().getColor(R.color.white));
                        choghadiya_twelve.setTextColor(getResources().getColor(R.color.muhurat_night1));
                        choghadiya_twelve.setGravity(Gravity.CENTER);
                        break;

                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Refreshes the date header and location line, sets the hora headings, hides the button row
     * and shows day rows nine to twelve, then fills up to twelve day slots with centred names.
     */
    private void fillHoraDay(String key) {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
        currentTime = simpleDateFormat1.format(cal1.getTime());
        this.dateText.setText(dateInfo.getHeader());
        if (prefs.getString("city") != null) {
            timeText.setText("  (" + currentTime + ") " + prefs.getString("city") + ", " + prefs.getString("country"));
        }
        String sB = "<u>" + context.getString(R.string.IDS_Menu_Muhu_hora_1) + "<u>";
        String nT = "<u>" + context.getString(R.string.IDS_Menu_Muhu_hora_2) + "<u>";
        dayHeading.setText(Html.fromHtml(sB));
        nightHeading.setText(Html.fromHtml(nT));
        // The header row is left as the previous table set it, since only its visibility in the
        // gowri and choghadiya day fills changes it.
        buttonLayout.setVisibility(View.GONE);

        try {
            HoraResponse horaResponse = ShubhaMuhuratActivity.horaMap.get(key);
            ArrayList<HoraItem> horaItems = horaResponse.getResult().getTimings().getDayList();
            LinearLayout nine = (LinearLayout) rootView.findViewById(R.id.ll_day_nine);
            LinearLayout ten = (LinearLayout) rootView.findViewById(R.id.ll_day_ten);
            LinearLayout eleven = (LinearLayout) rootView.findViewById(R.id.ll_day_eleven);
            LinearLayout twelve = (LinearLayout) rootView.findViewById(R.id.ll_day_twelve);
            // These rows stay visible until a choghadiya or gowri fill hides them again.
            nine.setVisibility(View.VISIBLE);
            ten.setVisibility(View.VISIBLE);
            eleven.setVisibility(View.VISIBLE);
            twelve.setVisibility(View.VISIBLE);
            for (int i = 0; i < horaItems.size(); i++) {
                HoraItem item = horaItems.get(i);

                // Day hora slots get only text and centring. Their text colour and background are
                // not set here.
                switch (i) {
                    case 0:
                        TextView timeOne = (TextView) rootView.findViewById(R.id.tv_day_SE_one);
                        TextView choghadiya_one = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_one);
                        timeOne.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_one.setText(item.getName());
                        choghadiya_one.setGravity(Gravity.CENTER);
                        break;
                    case 1:
                        TextView timeTwo = (TextView) rootView.findViewById(R.id.tv_day_SE_two);
                        TextView choghadiya_two = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_two);
                        timeTwo.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_two.setText(item.getName());
                        choghadiya_two.setGravity(Gravity.CENTER);
                        break;
                    case 2:
                        TextView timeThree = (TextView) rootView.findViewById(R.id.tv_day_SE_three);
                        TextView choghadiya_three = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_three);
                        timeThree.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_three.setText(item.getName());
                        choghadiya_three.setGravity(Gravity.CENTER);
                        break;
                    case 3:
                        TextView timeFour = (TextView) rootView.findViewById(R.id.tv_day_SE_four);
                        TextView choghadiya_four = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_four);
                        timeFour.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_four.setText(item.getName());
                        choghadiya_four.setGravity(Gravity.CENTER);
                        break;
                    case 4:
                        TextView timeFive = (TextView) rootView.findViewById(R.id.tv_day_SE_five);
                        TextView choghadiya_five = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_five);
                        timeFive.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_five.setText(item.getName());
                        choghadiya_five.setGravity(Gravity.CENTER);
                        break;
                    case 5:
                        TextView timeSix = (TextView) rootView.findViewById(R.id.tv_day_SE_six);
                        TextView choghadiya_six = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_six);
                        timeSix.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_six.setText(item.getName());
                        choghadiya_six.setGravity(Gravity.CENTER);
                        break;
                    case 6:
                        TextView timeSeven = (TextView) rootView.findViewById(R.id.tv_day_SE_seven);
                        TextView choghadiya_seven = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_seven);
                        timeSeven.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_seven.setText(item.getName());
                        choghadiya_seven.setGravity(Gravity.CENTER);
                        break;
                    case 7:
                        TextView timeEight = (TextView) rootView.findViewById(R.id.tv_day_SE_eight);
                        TextView choghadiya_eight = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_eight);
                        timeEight.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_eight.setText(item.getName());
                        choghadiya_eight.setGravity(Gravity.CENTER);
                        break;
                    case 8:
                        TextView timeNine = (TextView) rootView.findViewById(R.id.tv_day_SE_nine);
                        TextView choghadiya_nine = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_nine);
                        timeNine.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_nine.setText(item.getName());
                        choghadiya_nine.setGravity(Gravity.CENTER);
                        break;
                    case 9:
                        TextView timeTen = (TextView) rootView.findViewById(R.id.tv_day_SE_ten);
                        TextView choghadiya_ten = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_ten);
                        timeTen.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_ten.setText(item.getName());
                        choghadiya_ten.setGravity(Gravity.CENTER);
                        break;
                    case 10:
                        TextView timeEleven = (TextView) rootView.findViewById(R.id.tv_day_SE_eleven);
                        TextView choghadiya_eleven = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_eleven);
                        timeEleven.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_eleven.setText(item.getName());
                        choghadiya_eleven.setGravity(Gravity.CENTER);
                        break;
                    case 11:
                        TextView timeTwelve = (TextView) rootView.findViewById(R.id.tv_day_SE_twelve);
                        TextView choghadiya_twelve = (TextView) rootView.findViewById(R.id.tv_day_Choghadiya_twelve);
                        timeTwelve.setText(item.getStartTime() + " - " + item.getEndTime());
                        choghadiya_twelve.setText(item.getName());
                        choghadiya_twelve.setGravity(Gravity.CENTER);
                        break;


                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Writes the day number with an English ordinal suffix into the date-only text.
     */
    private void setDaySuffix(int s) {
        // 31 is handled before the switch and gives "31st".
        if (s != 31) {
            switch (s) {
                case 1:
                    dateOnlyText.setText(s + "st");
                    break;
                case 2:
                    dateOnlyText.setText(s + "nd");
                    break;
                case 3:
                    dateOnlyText.setText(s + "rd");
                    break;
                case 21:
                    dateOnlyText.setText(s + "st");
                    break;
                case 22:
                    dateOnlyText.setText(s + "nd");
                    break;
                case 23:
                    dateOnlyText.setText(s + "rd");
                    break;
                // Every other day gets "th", so 11 gives "11th", 12 gives "12th" and 13 gives
                // "13th", while 22 takes the case above and gives "22nd".
                default:
                    dateOnlyText.setText(s + "th");
            }
        } else {
            dateOnlyText.setText(s + "st");
        }
    }
}
