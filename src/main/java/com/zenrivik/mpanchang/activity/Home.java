/*
 * Loads one month of panchang days and draws them as a moon-phase carousel, with home tiles and
 * drawer rows opening other screens. Month data takes one path. fetchPanchang passes the key
 * "month/year/gid" and the local panchang store to PanchangFetchTask. onResult(String, String)
 * either parses the text it gets back or falls back to fetchMonthPanchang. parseMonthPanchang
 * trims the reply to one calendar month in the static monthDays, and renderMonth then selects a
 * day and builds the carousel. Static fields (monthDays, selectedMonth, selectedYear, daysInMonth
 * and the two reload flags) carry this state across instances, and the carousel, its adapter and
 * onResume all read them. Handler timers run alongside: a two-minute promotion tick, a delayed
 * rate prompt, a delayed update prompt and the opening scroll animation. onCreate must bind views
 * and read Preferences before any of these run.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Gallery;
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
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.zenrivik.mpanchang.AttrRes;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.tarot.TarotActivity;
import com.zenrivik.mpanchang.listener.JsonCallback;
import com.zenrivik.mpanchang.listener.OnSwipeTouchListener;
import com.zenrivik.mpanchang.model.AartiRepository;
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.GetMyProfileModel;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.LocationModel;
import com.zenrivik.mpanchang.model.MonthCache;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.PanchangFetchTask;
import com.zenrivik.mpanchang.model.PanchangListener;
import com.zenrivik.mpanchang.model.ShareHelper;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.common.BasicModel;
import com.zenrivik.mpanchang.model.lookup.NameLookup;
import com.zenrivik.mpanchang.model.mangaldoshResponseResult.MangalDosh;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangData;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResponse;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResult;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogHolder;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;
import com.zenrivik.mpanchang.model.strings.StringMapStore;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.KundliChartFragment2;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Carousel;
import com.zenrivik.mpanchang.util.DigitSumUtil;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing screen. It shows the selected month as a swipeable carousel of moon images and wires the
 * navigation drawer and home tiles. When opened with an action type, it starts the dosh or
 * numerology flow. It also schedules the rate, update and full-screen promotion prompts.
 * ApiService replies arrive in onResult keyed by call name, and month lookups from
 * PanchangFetchTask arrive in onResult(String, String).
 */
public class Home extends BannerAdActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener, JsonCallback, PanchangListener {
    /**
     * Set to true when the user picks a date in the picker. It is static, so it keeps its value
     * after this instance is gone.
     */
    public static boolean dateSelected = false;
    /**
     * Handler for the promotion tick. startRefreshTimer creates it only while it is null.
     * onDestroy, or a tick that finds the app in the background, sets it back to null, so a later
     * onCreate can start a fresh chain.
     */
    public static Handler refreshHandler = null;
    /**
     * Built once by initRefreshRunnable while it is null. The runnable reposts itself on
     * refreshHandler and clears both statics when it finds the app in the background.
     */
    public static Runnable refreshRunnable = null;
    /**
     * When true, onResume rereads GEO_CODE from Preferences, reloads the month, and clears this
     * flag, pendingGeoReload and HomeActivity.pendingReload. It is static, so it can be set
     * without a Home instance.
     */
    public static boolean reloadOnResume = false;
    /**
     * When true, onResume rereads GEO_CODE, reloads the month and clears both reload flags.
     */
    public static boolean pendingGeoReload = false;
    public static Cursor cachedCursor = null;
    ScrollView homeScroll;
    LinearLayout mainBottom;
    /**
     * Guards the rate prompt. scheduleRatePrompt sets it at once, so while it stays true onCreate
     * schedules no further prompt. The delayed runnable sets it back to false if the app has gone
     * to the background, which lets a later onCreate schedule again.
     */
    public static boolean rateDialogShown = false;
    /**
     * Google sign-in request, rebuilt in each onCreate, asking for email, ID token and ID.
     */
    public static GoogleSignInOptions signInOptions;
    /**
     * Built only while null, with auto-manage tied to the activity that built it. onStart connects
     * it, onStop disconnects it, and signOutGoogle signs out through it.
     */
    public static GoogleApiClient apiClient;
    public static ImageView centerImage;
    /**
     * Days of the shown month, from the 1st to its last day. parseMonthPanchang clears and refills
     * this one list instead of replacing it. The language row clears it so that onResume refetches
     * instead of redrawing.
     */
    public static ArrayList<CAL> monthDays = null;
    /**
     * Year of the shown month. Together with selectedMonth, it is reset to today near the end of
     * every onResume.
     */
    public static int selectedYear;
    /**
     * Month as 1 to 12, not the 0-based Calendar value. onCreate and onResume add 1 to the
     * Calendar month, and onDateSet stores monthOfYear + 1.
     */
    public static int selectedMonth;
    public static String spaceEscape = "%20";
    /**
     * Today's date in the +05:30 zone, formatted once in onCreate with the same pattern as
     * formatDate. onResume puts it in the date label.
     */
    public static String todayText;
    /**
     * Geo id sent with month requests. It is read from GEO_CODE in onCreate and reread in onResume
     * when either reload flag is set.
     */
    public static int geoCode;
    /**
     * Number of days in the shown month. GalleryAdapter reports it as its item count, and the
     * arrow handlers and selectCarouselDay use it as the upper bound for an index.
     */
    public static int daysInMonth;
    /**
     * Set by loadScreenSize from the display metrics, then overwritten in onCreate with the values
     * from ScreenMetrics. Most sizes on this screen are fractions of these two numbers.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Chooses the request made for a signed-in user. 1 sends GetMangaldoshResponse, 2 sends
     * GetKaalSarpDoshResponse and 6 opens the numbers dialog; sendKundliRequest does nothing for
     * other values. It comes from the typeOfAction extra, and onResume replaces it with the value
     * parsed from Astromux.appKey.
     */
    public int actionType = 0;
    public ShareHelper shareHelper;
    DisplayMetrics metrics;
    private ImageView galleryImage;
    Calendar calendar;
    private RelativeLayout preMoonLayout;
    private RelativeLayout nextMoonLayout;
    private RelativeLayout netLayout;
    private RelativeLayout centerImageLayout;
    private LinearLayout contentLayout;
    Carousel carousel;
    private Context appContext;
    private TextView locationText;
    private TextView dateText;
    private TextView tithiText;
    private TextView waitText;
    private TextView sorryText;
    private RelativeLayout waitingNetLayout;
    Button retryButton;
    ProgressBar waitProgress;
    private ImageView navProfileImage;
    private ImageView loginLogoutIcon;
    TextView profileEmailText;
    TextView profileNameText;
    View myAccountView;
    TextView logoutText;
    private RelativeLayout headerLayout;
    private RelativeLayout headerProfileLayout;
    LinearLayout oneBottom;
    LinearLayout twoBottom;
    LinearLayout threeBottom;
    LinearLayout fourBottom;
    LinearLayout fiveBottom;
    LinearLayout sixBottom;
    LinearLayout myAccountLayout;
    AdView adView;
    ProgressDialog progressDialog;
    Dialog updateDialog;
    String screenName;
    String homeNavigation;
    String dayText;
    String countryCode;
    TextView langText;
    /**
     * Read from the intent extras. When skippedFromMain is set, onResume shows the login header
     * and hides the account row. tapToNotification does the same, but only while LOGIN_STAT is
     * false.
     */
    boolean skippedFromMain, tapToNotification;
    /**
     * Birth date and time parts as stored strings. sendKundliRequest splits them out of basic_date
     * ("-" separated, day first) and basic_time (":" separated, hour first).
     */
    String birthDay;
    String birthMonth;
    String birthYear;
    String birthHour;
    String birthMinute;
    String birthSecond;
    /**
     * Shared BasicModel, filled from the stored birth details and passed to
     * NotificationDialogActivity along with a dosh result.
     */
    BasicModel basicModel;
    ApiService apiHelper;
    /**
     * Tag keys collected from OneSignal so that registerOneSignal can delete them.
     */
    ArrayList<String> oneSignalTags;
    OneSignal oneSignal;
    int todayYear;
    int todayMonth;
    int todayDay;
    int selectedDay;
    /**
     * Number of stars the rate dialog animation has filled so far. The runnable stops once it
     * reaches 5.
     */
    int ratingStars = 0;
    int retryCount = 0;
    /**
     * Current y offset of the opening scroll animation, shared by the three animateScroll methods.
     */
    int scrollOffset = 0;
    /**
     * Flips at each day numbered 1 while parseMonthPanchang walks the reply. It is reset to false
     * at the start of every parse.
     */
    boolean inRange = false;
    RequestQueue requestQueue;
    /**
     * True during the 2000 ms after a first back press; a second press inside that window exits.
     */
    private boolean backPressed = false;
    public Preferences prefs;
    /**
     * Used only to count the days in a month. The day is set to 1 before month and year, so a day
     * such as 31 cannot roll the date into the following month.
     */
    Calendar selectedCalendar = new GregorianCalendar();
    EventBus eventBus = EventBus.getDefault();
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Captured when the activity object is created. onCreate and onResume reset the selection to
     * this day.
     */
    Calendar today = Calendar.getInstance();
    /**
     * The dosh result dialog and its builder. showDoshDialog builds only while the builder is
     * null, and each button sets it back to null, so only one such dialog is built until the user
     * answers.
     */
    AlertDialog alertDialog = null;
    AlertDialog.Builder alertBuilder = null;
    /**
     * Local panchang store. parseMonthPanchang writes network replies into it, and fetchPanchang
     * hands it to PanchangFetchTask.
     */
    AstrologyDatabase panchangRepo;
    /**
     * Body of the latest month request. It is kept as a field so that the success and error log
     * lines can print it.
     */
    JSONObject requestBody = null;
    /**
     * Receives a picked date, saves it as the selection and loads that month.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateSelected = true;
            // The month is stored 1-based. For example, March arrives as monthOfYear 2 and is
            // saved and fetched as 3.
            prefs.putSelectionInt("SELECT_DATE", dayOfMonth);
            prefs.putSelectionInt("SELECT_MONTH", monthOfYear + 1);
            prefs.putYearInt("SELECT_YEAR", year);
            selectedMonth = monthOfYear + 1;
            selectedYear = year;
            selectedDay = dayOfMonth;
            try {
                // Shows the content area in place of any offline screen before the load. If the
                // load fails, the error paths show the offline screen again.
                netLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                fetchPanchang(1 + monthOfYear, year, geoCode);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Counts the days of the picked month for the carousel bounds. For example, February
            // of a leap year gives 29.
            selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
            selectedCalendar.set(Calendar.MONTH, monthOfYear);
            selectedCalendar.set(Calendar.YEAR, year);
            daysInMonth = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    };

    /**
     * Builds the promotion tick once. Each tick runs while this app is in the foreground and no
     * full-screen ad has been shown yet. It opens the promotion activity or shows the loaded
     * interstitial, then reposts itself for two minutes later. Once the app is found in the
     * background, it removes itself and nulls both statics, which ends the chain.
     */
    private void initRefreshRunnable() {

        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isAppInBackground(appContext)) {
                            if (!AppUtils.fullAdShown) {
                                // When the checked package is not installed, the promotion
                                // activity opens at most once per 24 hours. In between, the
                                // interstitial shows only while that activity is not visible. When
                                // the package is installed, only the interstitial is tried.
                                if (!isPackageInstalled("com.falcon.clean.phone.master.junk.cleaner.battery.booster")) {

                                    // shouldShowFalconAd also stores the current time when it
                                    // returns true, so calling it starts the next 24-hour window.
                                    boolean shouldShow = shouldShowFalconAd();

                                    if (shouldShow) {
                                        startActivity(new Intent(Home.this, FalconMobiAddActivity.class));
                                    } else if (!FalconMobiAddActivity.adVisible) {
                                        showFalconInterstitial();
                                    }

                                } else {
                                    showFalconInterstitial();
                                }
                            }
                            // 2 * 60 * 1000 = 120000 ms between ticks.
                            refreshHandler.postDelayed(refreshRunnable, 2 * 60 * 1000);
                        } else {
                            refreshHandler.removeCallbacks(refreshRunnable);
                            refreshHandler = null;
                            refreshRunnable = null;
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            };
        }
    }

    /**
     * Returns true on the first call (nothing stored, read as 0) or when more than 86,400,000 ms
     * (24 hours) have passed since the stored time, and in that case stores now. For example, a
     * time stored 25 hours ago gives true and restarts the window; one stored 23 hours ago gives
     * false.
     */
    private boolean shouldShowFalconAd() {
        long lastShown = prefs.getAdTime("LAST_FALCON_SHOW");

        long diff = millisDifference(System.currentTimeMillis(), lastShown);

        if (lastShown == 0 || diff > 24 * 60 * 60 * 1000) {
            prefs.putAdTime("LAST_FALCON_SHOW", System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Shows the shared interstitial only once it has finished loading. Otherwise it does nothing
     * and the next tick tries again.
     */
    private void showFalconInterstitial() {
        if (AppUtils.fullScreenAd.isLoaded()) {
            AppUtils.fullScreenAd.show();
        }
    }

    /**
     * Fills AppUtils.locationList from the JSON list saved under SAVE_LOCATION. If nothing is
     * stored, Gson returns null: a missing list is then created empty, and an existing list is
     * left as it is. A stored list replaces the contents. Malformed JSON is logged and leaves the
     * list unchanged.
     */
    private void loadSavedLocations() {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
            Gson gson = new Gson();
            String json = pref.getString("SAVE_LOCATION", null);
            Type type = new TypeToken<ArrayList<LocationModel>>() {
            }.getType();
            ArrayList<LocationModel> arrayList = gson.fromJson(json, type);
            if (AppUtils.locationList == null) {
                AppUtils.locationList = new ArrayList<>();
                if (arrayList == null) {
                    return;
                }
                AppUtils.locationList.addAll(arrayList);
            } else {
                if (arrayList == null) {
                    return;
                }
                AppUtils.locationList.clear();
                AppUtils.locationList.addAll(arrayList);
            }
        } catch (Exception e) {
            e.getMessage();
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Marks the prompt as scheduled before checking anything. It schedules only when no pause time
     * is stored, or secondsBetween(now, pause) exceeds 60 * 1000 = 60000, and only while
     * rateus_data is false. Two minutes later the dialog opens if the app is still in the
     * foreground. showRateUsDialog then stores a new pause time.
     */
    private void scheduleRatePrompt() {
        rateDialogShown = true;
        final String rated = prefs.getRateString("RATED_PAUSE");
        final boolean applyRate = prefs.getRateBoolean("rateus_data");
        if ((rated == null || (AppUtils.secondsBetween(System.currentTimeMillis() + "", rated) > 60 * 1000)) && !applyRate) {

            final Handler rateHandler = new Handler();
            rateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isAppInBackground(appContext)) {
                            showRateUsDialog();
                            rateHandler.removeCallbacks(this);
                        } else {
                            rateDialogShown = false;
                            rateHandler.removeCallbacks(this);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

            }, 2 * 60 * 1000);
        }
    }

    /**
     * Reloads the selected month unless the update dialog is showing. That dialog's "no thanks"
     * button calls this again after dismissing it, so the deferred load still happens.
     */
    private void reloadPanchang() {
        try {
            if (updateDialog != null) {
                if (updateDialog.isShowing()) return;
                fetchPanchang(selectedMonth, selectedYear, geoCode);
            } else {
                fetchPanchang(selectedMonth, selectedYear, geoCode);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Wires the drawer and tiles and starts the background zoom. It then sizes the six home tiles
     * to full width and a height of screenHeight divided by a factor picked by screen bucket, and
     * starts the matching scroll animation. The first matching branch wins, so the order matters.
     * For example, 720×1280 fails the first two tests and takes the third: 1280 / 5.1824 = 246.99,
     * truncated to 246 px.
     */
    private void setupLayoutAndArrows() {
        bindDrawerAndMenu();
        ImageView backAnimation = (ImageView) findViewById(R.id.backanimation);
        backAnimation.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.zoom));

        if (screenWidth >= 480 && screenHeight <= 782) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 1), (int) (screenHeight / 5.356));
            oneBottom.setLayoutParams(params);
            twoBottom.setLayoutParams(params);
            threeBottom.setLayoutParams(params);
            fourBottom.setLayoutParams(params);
            fiveBottom.setLayoutParams(params);
            sixBottom.setLayoutParams(params);

            animateScrollMedium();
        } else if (screenWidth >= 800 && screenHeight <= 1280) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 1), (int) (screenHeight / 4.93));
            oneBottom.setLayoutParams(params);
            twoBottom.setLayoutParams(params);
            threeBottom.setLayoutParams(params);
            fourBottom.setLayoutParams(params);
            fiveBottom.setLayoutParams(params);
            sixBottom.setLayoutParams(params);

            animateScrollFast();
        } else if (screenWidth >= 720 && screenHeight <= 1280) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 1), (int) (screenHeight / 5.1824));
            oneBottom.setLayoutParams(params);
            twoBottom.setLayoutParams(params);
            threeBottom.setLayoutParams(params);
            fourBottom.setLayoutParams(params);
            fiveBottom.setLayoutParams(params);
            sixBottom.setLayoutParams(params);
            animateScrollSlow();
        } else if (screenWidth >= 480 && screenHeight <= 800) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 1), (int) (screenHeight / 5.4));
            oneBottom.setLayoutParams(params);
            twoBottom.setLayoutParams(params);
            threeBottom.setLayoutParams(params);
            fourBottom.setLayoutParams(params);
            fiveBottom.setLayoutParams(params);
            sixBottom.setLayoutParams(params);

            animateScrollSlow();
        } else if (screenWidth >= 1440 && screenHeight <= 2400) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 1), (int) (screenHeight / 5.16));
            oneBottom.setLayoutParams(params);
            twoBottom.setLayoutParams(params);
            threeBottom.setLayoutParams(params);
            fourBottom.setLayoutParams(params);
            fiveBottom.setLayoutParams(params);
            sixBottom.setLayoutParams(params);
            animateScrollSlow();
        } else if (screenWidth >= 1080 && screenHeight <= 1776) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 1), (int) (screenHeight / 5.27));
            oneBottom.setLayoutParams(params);
            twoBottom.setLayoutParams(params);
            threeBottom.setLayoutParams(params);
            fourBottom.setLayoutParams(params);
            fiveBottom.setLayoutParams(params);
            sixBottom.setLayoutParams(params);
            animateScrollSlow();
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 1), (int) (screenHeight / 5.22));
            oneBottom.setLayoutParams(params);
            twoBottom.setLayoutParams(params);
            threeBottom.setLayoutParams(params);
            fourBottom.setLayoutParams(params);
            fiveBottom.setLayoutParams(params);
            sixBottom.setLayoutParams(params);

            animateScrollSlow();
        }


        // Steps to the previous day while launchCount is above 0. It updates the tithi and day
        // from monthDays, then sends a DPAD_LEFT key to the carousel.
        preMoonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Astromux.launchCount > 0) {

                    Astromux.launchCount--;
                    selectCarouselDay(Astromux.launchCount);

                    carousel.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);

                    selectedDay = Integer.parseInt(dayText) - 1;
                }
            }
        });

        // Steps forward while launchCount is below daysInMonth, updating the tithi from monthDays
        // and sending a DPAD_RIGHT key to the carousel.
        nextMoonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Astromux.launchCount < daysInMonth) {
                    Astromux.launchCount = Astromux.launchCount++;
                    selectCarouselDay(Astromux.launchCount);

                    carousel.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
        });
    }

    /**
     * A swipe right on the center image goes to the previous day and a swipe left to the next.
     * Each swipe is paired with the matching DPAD key sent to the carousel. It also refreshes the
     * metrics object from the current display.
     */
    private void setupCarouselTouch() {

        centerImageLayout.setOnTouchListener(new OnSwipeTouchListener(appContext) {
            @Override
            public void onSwipeRight() {

                Astromux.launchCount--;
                selectCarouselDay(Astromux.launchCount);

                carousel.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            }

            @Override
            public void onSwipeLeft() {
                Astromux.launchCount = Astromux.launchCount++;
                selectCarouselDay(Astromux.launchCount);

                carousel.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        });


        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }


    /**
     * Looks up the views this class keeps. It must run after setContentView and before
     * setupLayoutAndArrows or any other method that touches these fields. Tapping the date label
     * opens the picker through onClick.
     */
    private void bindViews() {
        adView = (AdView) findViewById(R.id.ad_view);

        navProfileImage = (ImageView) findViewById(R.id.nav_profile_img);
        loginLogoutIcon = (ImageView) findViewById(R.id.login_logout_icon);
        profileEmailText = (TextView) findViewById(R.id.nav_profile_email);
        profileNameText = (TextView) findViewById(R.id.nav_profile_username);

        mainBottom = (LinearLayout) findViewById(R.id.main_bottom_ll);
        homeScroll = (ScrollView) findViewById(R.id.home_sv);
        oneBottom = (LinearLayout) findViewById(R.id.one_bottom);
        twoBottom = (LinearLayout) findViewById(R.id.two_bottom);
        threeBottom = (LinearLayout) findViewById(R.id.three_bottom);
        fourBottom = (LinearLayout) findViewById(R.id.four_bottom);
        fiveBottom = (LinearLayout) findViewById(R.id.five_bottom);
        sixBottom = (LinearLayout) findViewById(R.id.six_bottom);
        centerImageLayout = (RelativeLayout) findViewById(R.id.centerimagelayout);
        centerImage = (ImageView) findViewById(R.id.centerimg);
        carousel = (Carousel) findViewById(R.id.Gallery_h);
        waitProgress = (ProgressBar) findViewById(R.id.waitpro);
        waitText = (TextView) findViewById(R.id.waittext);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        sorryText = (TextView) findViewById(R.id.sorry);
        tithiText = (TextView) findViewById(R.id.tithiName_tv);
        locationText = (TextView) findViewById(R.id.locationName_tv);
        dateText = (TextView) findViewById(R.id.datee);
        logoutText = (TextView) findViewById(R.id.home_logout_txt);

        dateText.setOnClickListener(this);
        preMoonLayout = (RelativeLayout) findViewById(R.id.pre_moon);
        nextMoonLayout = (RelativeLayout) findViewById(R.id.next_moon);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_home);

        retryButton = (Button) findViewById(R.id.retry_net);
    }

    /**
     * Routes every home tile, drawer row and share icon to onClick(View), which switches on the
     * view id. The scrim is transparent, the toolbar shows the menu drawable and the drawer
     * indicator is off, so the drawer opens through the menu icon's click.
     */
    private void bindDrawerAndMenu() {

        RelativeLayout menuIcon = (RelativeLayout) findViewById(R.id.menuIcon);
        RelativeLayout locationRL = (RelativeLayout) findViewById(R.id.location_RL);

        LinearLayout panchangLL = (LinearLayout) findViewById(R.id.panchang_ll);
        LinearLayout dayPanchangLL = (LinearLayout) findViewById(R.id.dayPanchang_ll);
        LinearLayout shubhaMuhuratLl = (LinearLayout) findViewById(R.id.shubhaMuhurat_ll);
        LinearLayout festivalsLL = (LinearLayout) findViewById(R.id.festivals_ll);
        LinearLayout lyricsLL = (LinearLayout) findViewById(R.id.lyrics_ll);
        LinearLayout detailTarot = (LinearLayout) findViewById(R.id.detail_tarot);
        LinearLayout offerLL = (LinearLayout) findViewById(R.id.offer_ll);
        LinearLayout detailAstro = (LinearLayout) findViewById(R.id.detail_astro);
        LinearLayout aboutApp = (LinearLayout) findViewById(R.id.about_app);

        LinearLayout kundliLL = (LinearLayout) findViewById(R.id.kundli_ll);
        LinearLayout kundliMatchLL = (LinearLayout) findViewById(R.id.kundlimatch_ll);
        LinearLayout horoscopeLL = (LinearLayout) findViewById(R.id.horoscope_ll);
        // Same id as shubhaMuhuratLl, so both variables refer to one view and the second
        // setOnClickListener sets the same listener again.
        LinearLayout shubhaMuhuratNavLl = (LinearLayout) findViewById(R.id.shubhaMuhurat_ll);

        LinearLayout languagell = (LinearLayout) findViewById(R.id.language_ll);
        LinearLayout astrologerLl = (LinearLayout) findViewById(R.id.astrologer_ll);

        headerLayout = (RelativeLayout) findViewById(R.id.header_LL);
        headerProfileLayout = (RelativeLayout) findViewById(R.id.header_profile);

        LinearLayout vratAndUpavasLL = (LinearLayout) findViewById(R.id.vrat_andup_ll);
        LinearLayout singOutgoogle = (LinearLayout) findViewById(R.id.logout_ll);

        myAccountLayout = (LinearLayout) findViewById(R.id.myaccount_ll);
        myAccountView = findViewById(R.id.myaccount_view);
        RelativeLayout homeMonthPanchang = (RelativeLayout) findViewById(R.id.home_month_panchang_rl);
        RelativeLayout homeDayPanchang = (RelativeLayout) findViewById(R.id.home_day_panchang_rl);
        RelativeLayout homeKundaliMatch = (RelativeLayout) findViewById(R.id.home_kundalimatch_rl);
        RelativeLayout kundali = (RelativeLayout) findViewById(R.id.home_kundali_rl);
        RelativeLayout hinduCalendar = (RelativeLayout) findViewById(R.id.home_hinducalendar_rl);
        RelativeLayout horoscopeRL = (RelativeLayout) findViewById(R.id.home_horoscpe_rl);
        RelativeLayout vratUpavasRL = (RelativeLayout) findViewById(R.id.home_vratupvas_rl);
        RelativeLayout muhuratRL = (RelativeLayout) findViewById(R.id.home_muhurat_rl);
        RelativeLayout lyricsRL = (RelativeLayout) findViewById(R.id.home_lyrics_rl);
        RelativeLayout tarotRelative = (RelativeLayout) findViewById(R.id.tarot_relative);
        RelativeLayout astrologerRl = (RelativeLayout) findViewById(R.id.astrologer_rl);
        RelativeLayout astrologyRl = (RelativeLayout) findViewById(R.id.astrology_rl);

        headerProfileLayout.setOnClickListener(this);
        homeMonthPanchang.setOnClickListener(this);
        homeDayPanchang.setOnClickListener(this);
        homeKundaliMatch.setOnClickListener(this);
        kundali.setOnClickListener(this);
        hinduCalendar.setOnClickListener(this);
        horoscopeRL.setOnClickListener(this);
        vratUpavasRL.setOnClickListener(this);
        muhuratRL.setOnClickListener(this);
        lyricsRL.setOnClickListener(this);
        tarotRelative.setOnClickListener(this);
        lyricsLL.setOnClickListener(this);
        detailTarot.setOnClickListener(this);
        shubhaMuhuratLl.setOnClickListener(this);
        dayPanchangLL.setOnClickListener(this);
        languagell.setOnClickListener(this);
        vratAndUpavasLL.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        panchangLL.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        kundliMatchLL.setOnClickListener(this);
        kundliLL.setOnClickListener(this);
        horoscopeLL.setOnClickListener(this);
        shubhaMuhuratNavLl.setOnClickListener(this);
        astrologerLl.setOnClickListener(this);
        detailAstro.setOnClickListener(this);
        aboutApp.setOnClickListener(this);
        festivalsLL.setOnClickListener(this);
        locationRL.setOnClickListener(this);
        singOutgoogle.setOnClickListener(this);
        myAccountLayout.setOnClickListener(this);
        offerLL.setOnClickListener(this);
        astrologerRl.setOnClickListener(this);
        astrologyRl.setOnClickListener(this);

        LinearLayout rateLinearLayout = (LinearLayout) findViewById(R.id.rating_ll);
        ImageView facebookImage = (ImageView) findViewById(R.id.facebook_link);
        ImageView whatsappImage = (ImageView) findViewById(R.id.whatsapp_link);
        ImageView messageImage = (ImageView) findViewById(R.id.message_link);
        ImageView shareImage = (ImageView) findViewById(R.id.share_link);

        rateLinearLayout.setOnClickListener(this);
        facebookImage.setOnClickListener(this);
        whatsappImage.setOnClickListener(this);
        messageImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout1);
        drawer.setScrimColor(getResources().getColor(android.R.color.transparent));

        Toolbar toolbar = (Toolbar) findViewById(R.id.custm_toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                super.onDrawerSlide(drawerView, slideOffset);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Scroll the drawer content back to the top
                ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
                try {
                    sv.scrollTo(0, sv.getTop());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }

        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.menu);
        toggle.setDrawerIndicatorEnabled(false);

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

    }

    /**
     * Handles the login/logout drawer row. It first deletes this device's OneSignal tags. If
     * signed in with login_type 1, 2 or 3, it clears the stored login and profile and shows the
     * login header; type 2 also logs out of the Facebook SDK and type 3 signs out of Google. If
     * the row label now reads the login text, it opens LoginActivityNew and finishes this activity
     * along with those below it of the same affinity. That happens after a logout here, or when
     * the user was already signed out.
     */
    private void handleLoginState() {
        registerOneSignal();


        if (prefs.getBoolean("LOGIN_STAT") && prefs.getLoginInt("login_type") == 1) {

            clearUserPrefs();
            prefs.putLoginInt("login_type", 0);
            prefs.putBoolean("LOGIN_STAT", false);
            logoutText.setText(appContext.getResources().getString(R.string.IDS_login_one));
            loginLogoutIcon.setImageDrawable(getResources().getDrawable(R.drawable.sidebar_login));
            headerLayout.setVisibility(View.VISIBLE);
            headerProfileLayout.setVisibility(View.GONE);
            clearUserPrefs();

        } else if (prefs.getBoolean("LOGIN_STAT") && prefs.getLoginInt("login_type") == 2) {

            prefs.putLoginInt("login_type", 0);
            prefs.putBoolean("LOGIN_STAT", false);
            clearUserPrefs();
            logoutText.setText(appContext.getResources().getString(R.string.IDS_login_one));
            loginLogoutIcon.setImageDrawable(getResources().getDrawable(R.drawable.sidebar_login));
            headerLayout.setVisibility(View.VISIBLE);
            headerProfileLayout.setVisibility(View.GONE);
            LoginManager.getInstance().logOut();

        } else if (prefs.getBoolean("LOGIN_STAT") && prefs.getLoginInt("login_type") == 3) {


            prefs.putLoginInt("login_type", 0);
            prefs.putBoolean("LOGIN_STAT", false);
            logoutText.setText(appContext.getResources().getString(R.string.IDS_login_one));
            loginLogoutIcon.setImageDrawable(getResources().getDrawable(R.drawable.sidebar_login));
            headerLayout.setVisibility(View.VISIBLE);
            headerProfileLayout.setVisibility(View.GONE);
            clearUserPrefs();
            signOutGoogle();
        }

        if (logoutText.getText().toString().equalsIgnoreCase(appContext.getResources().getString(R.string.IDS_login_one))) {
            AppUtils.sendEvent(appContext, screenName, "Home Login");
            startActivity(new Intent(Home.this, LoginActivityNew.class));
            finishAffinity();
        }
    }

    /**
     * Nulls the stored profile and birth details and clears the registration and confirmation
     * flags. sendKundliRequest reads the same basic_ keys.
     */
    private void clearUserPrefs() {
        prefs.putBoolean("IS_USER_REGISTERED", false);
        prefs.putBoolean("IS_PROFILE_CONFIRM", false);
        prefs.putProfileInfo("PROFILE_DATE", null);
        prefs.putProfileInfo("PROFILE_TIME", null);
        prefs.putProfileInfo("PROFILE_MARITAL_STS", null);
        prefs.putProfileInfo("PROFILE_GENDER_STS", null);
        prefs.putProfileInfo("PROFILE_CONCERN", null);
        prefs.putBasicString("basic_date", null);
        prefs.putBasicString("basic_time", null);
        prefs.putBasicString("basic_geoid", null);
        prefs.putBasicString("basic_state", null);

        prefs.putBasicString("basic_email", null);
        prefs.putBasicString("basic_username", null);
        prefs.putBasicString("basic_lat", null);
        prefs.putBasicString("basic_long", null);
        prefs.putBasicString("basic_city", null);
        prefs.putBasicString("basic_country", null);
        prefs.putString("zodiac_sign", null);
    }

    private void toggleDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout1);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    private void applySlideTransition() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Records today's date as the picker's starting value for its first creation. showDialog(1)
     * builds the picker in onCreateDialog only once for that id, and onPrepareDialog moves it to
     * the stored selection each time it opens.
     */
    private void showDatePicker() {
        calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        showDialog(1);
    }

    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout1);


        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * GETs GetGeoId and saves the returned RV as GEO_CODE. Errors are ignored. onEvent schedules
     * the month reload 3000 ms later whether or not this reply has arrived.
     */
    private void fetchGeoId() {
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, AppConstants.BASE_URL + "GetGeoId", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("GetGeoIdResult");

                    prefs.putLocationInt("GEO_CODE", Integer.parseInt(jsonObject.getString("RV")));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        sharedQueue().add(stringRequest);
    }

    /**
     * One Volley queue per activity, made on first use. fetchMonthPanchang makes it the same way,
     * and onDestroy stops it.
     */
    private RequestQueue sharedQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Asks for a new access token using the stored refresh token, and sends only while connected.
     * The reply comes back to onResult as "LoginWithRefreshToken" and goes to
     * handleLoginRefreshResult.
     */
    private void loginWithRefreshToken() {


        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AppConstants.KEY_CLIENT_ID, AppConstants.CLIENT_ID);
            jsonObject.put(AppConstants.KEY_CLIENT_SECRET, AppConstants.CLIENT_SECRET);
            jsonObject.put(AppConstants.KEY_REFRESH_TOKEN, prefs.getProfileString("PROFILE_REFRESH_TOKEN"));
            jsonObject.put(AppConstants.KEY_IP_ADDRESS, "");

            if (AppUtils.isNetworkConnected(appContext)) {
                showProgress();
                apiHelper.sendRequest(Request.Method.POST, "LoginWithRefreshToken", jsonObject, appContext, netLayout, waitingNetLayout, retryButton, contentLayout);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * onCreate calls this only while ProductCatalogHolder has no catalog. It uses a 20000 ms
     * timeout, one retry and a backoff multiplier of 1.0. Errors are ignored, so a later onCreate
     * tries again. The reply's string values (such as AppVideoURL) go to StringMapStore.
     */
    private void fetchPriceList() {
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.GET, AppConstants.priceListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            ProductCatalogResponse model = gson.fromJson(response.toString(), ProductCatalogResponse.class);
                            ProductCatalogHolder.getInstance().setResponse(model);
                            HashMap<String, String> strings = new HashMap<>();
                            // Copies only top-level values that are strings; numbers, booleans,
                            // nested objects and arrays are skipped.
                            for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                if (response.get(key) instanceof String) strings.put(key, response.getString(key));
                            }
                            StringMapStore.getInstance().setMap(strings);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue addToRequestQueue = sharedQueue();
        jsonObject.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        addToRequestQueue.add(jsonObject);
    }

    /**
     * Scans days for the first entry whose day of month equals selectedDay, sets launchCount to
     * its list index and fills the date and tithi labels. With no match it returns 0 and leaves
     * the labels unchanged. Either way, dayText ends holding the last day inspected. For example,
     * a list starting on the 1st with selectedDay 15 returns 14.
     */
    private int findTodayIndex(List<CAL> days) {

        for (int i = 0; i < days.size(); i++) {
            // Date.getDate reads the day in the device's default time zone, while formatDate
            // prints in the fixed +05:30 offset.
            long ms = days.get(i).getGregorianDate();
            Date date = HomeActivity.ticksToDate(ms);
            dayText = "" + date.getDate();
            if (date.getDate() == selectedDay) {
                Astromux.launchCount = i;
                dateText.setText(formatDate(ms));
                tithiText.setText(days.get(i).getTithiName());
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the absolute gap between two millisecond times, or 0 when either is 0 or negative.
     * For example, (5000, 2000) and (2000, 5000) both give 3000, and (0, 5000) gives 0.
     */
    public static long millisDifference(long first, long last) {
        if (first == 0L || last == 0L || first < 0 || last < 0) {
            return 0L;
        }
        Date date1 = new Date(first);
        Date date2 = new Date(last);
        long diffInMillisec;
        if (first > last) {
            diffInMillisec = date1.getTime() - date2.getTime();
        } else {
            diffInMillisec = date2.getTime() - date1.getTime();
        }
        return diffInMillisec;
    }

    /**
     * Prints the day in the fixed +05:30 offset as weekday, month abbreviation, two-digit day and
     * four-digit year, in the device's default locale.
     */
    private String formatDate(long ms) {
        DateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");

        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));

        return dateFormat.format(HomeActivity.ticksToDate(ms));
    }

    /**
     * Updates dayText, the tithi label and selectedDay from monthDays at index. An index outside 0
     * to daysInMonth − 1 changes nothing.
     */
    private void selectCarouselDay(int index) {
        try {
            if (index >= 0 && index < daysInMonth) {
                List<CAL> days = Home.monthDays;

                long ms = days.get(index).getGregorianDate();
                dayText = "" + HomeActivity.ticksToDate(ms).getDate();

                tithiText.setText(days.get(index).getTithiName());
                selectedDay = Integer.parseInt(dayText);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Installs the swipe handling and sizes the center image to a third of each screen side;
     * 720×1280 gives a 240×426 px image. It then binds a new adapter over days with the given
     * index selected. It ends by hiding the progress dialog, which is where a successful month
     * load clears the spinner started in fetchPanchang.
     */
    private void setupCarousel(int index, final ArrayList<CAL> days) {

        setupCarouselTouch();
        centerImage.getLayoutParams().height = screenHeight / 3;
        centerImage.getLayoutParams().width = screenWidth / 3;

        carousel.setAdapter(new GalleryAdapter(this, days));
        carousel.setSelection(index);

        carousel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // A tithi of 0 falls back to the "m25" image. Otherwise the image name is "m"
                    // plus the tithi, such as "m7" for tithi 7.
                    if (days.get(position).getTithi() != 0) {
                        int selectedtithi = days.get(position).getTithi();

                        int moonDay = days.get(position).getHinduDay();

                        // Amavasya and Purnima days use their own moon images
                        if (moonDay == 30) {

                            selectedtithi = moonDay;
                        } else if (moonDay == 15) {
                            selectedtithi = moonDay;
                        }

                        centerImage.setImageDrawable(getDrawableByName("m" + selectedtithi));
                    } else {
                        centerImage.setImageDrawable(getDrawableByName("m25"));
                    }
                } catch (Exception e) {

                    ThrowableExtension.printStackTrace(e);
                }
                if (days.size() > 0) {
                    // GalleryAdapter.getItem returns the position itself, so the selected item is
                    // an Integer index into days.
                    int index = (int) carousel.getSelectedItem();

                    try {
                        long ms = days.get(index).getGregorianDate();
                        dayText = "" + HomeActivity.ticksToDate(ms).getDate();
                        // Here launchCount takes the day of month of the selected entry.
                        Astromux.launchCount = Integer.parseInt(dayText);
                        dateText.setText(formatDate(ms));
                        selectedDay = Integer.parseInt(dayText);
                    } catch (Exception e) {

                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        tithiText.setText(days.get(index).getTithiName());
                    } catch (IndexOutOfBoundsException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A tap sets only the center image from the tithi. It skips the day-15 and day-30 images
        // that the selection listener uses.
        carousel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                try {
                    if (days.get(position).getTithi() != 0) {

                        int selectedtithi = days.get(position).getTithi();

                        centerImage.setImageDrawable(getDrawableByName("m" + selectedtithi));
                    } else {
                        centerImage.setImageDrawable(getDrawableByName("m25"));
                    }
                } catch (Exception e) {

                    ThrowableExtension.printStackTrace(e);
                }

            }
        });


        hideProgress();
    }

    private void logEvent(Context context, String screenName, String item) {
        AppUtils.sendEvent(context, screenName, item);
    }

    /**
     * Shows a two-button dialog unless one is already showing or a builder is pending. OK opens
     * MangalDoshActivity for type 0 and KaalSarpDoshaActivity for any other type. Both buttons set
     * Astromux.appKey to "0", so the next onResume parses 0 and sends no dosh request again. They
     * also clear the builder so a later call can build a new dialog.
     */
    private void showDoshDialog(String title, String msg, final int type) {
        if (alertDialog == null || !alertDialog.isShowing()) {
            if (alertBuilder == null) {
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (type == 0)
                                            startActivity(new Intent(appContext, MangalDoshActivity.class));
                                        else
                                            startActivity(new Intent(appContext, KaalSarpDoshaActivity.class));

                                        Astromux.appKey = "0";
                                        dialog.cancel();
                                        alertBuilder = null;
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Astromux.appKey = "0";
                                        dialog.cancel();
                                        alertBuilder = null;
                                    }
                                });

                alertDialog = alertBuilder.create();
                alertDialog.setTitle(title);
                alertDialog.show();
            }
        }
    }


    /**
     * Derives three numbers and opens NotificationDialogActivity with them as lp_no, dst_no and
     * matur_no. The first comes from the name. The second comes from day, month and year joined as
     * one digit string. The third comes from the first two joined the same way.
     */
    private void openNotificationDialog(String fullname, String birthDate, String birthMonth, String birthYear) {
        int life_path = DigitSumUtil.nameToNumber(fullname);

        int destiny = DigitSumUtil.reduceDigits(birthDate + birthMonth + birthYear);
        int mat_no = DigitSumUtil.reduceDigits("" + life_path + "" + destiny);
        Intent intent = new Intent(this, NotificationDialogActivity.class);

        intent.putExtra("lp_no", life_path);

        intent.putExtra("dst_no", destiny);

        intent.putExtra("matur_no", mat_no);
        startActivity(intent);
    }


    /**
     * Parses a month response and rebuilds monthDays in place; the list is static, so every reader
     * of Home.monthDays sees the change. savetoDb is true only for network replies, and replies
     * arriving through onResult(String, String) pass false.
     */
    private void parseMonthPanchang(String response, String key, boolean savetoDb) {
        // Cleared in place because monthDays is shared. A parse that fails after this point leaves
        // the list empty, so the next onResume refetches instead of redrawing.
        if (monthDays != null) monthDays.clear();
        else monthDays = new ArrayList<>();

        netLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        inRange = false;
        Gson gson = new Gson();
        MonthPanchangResponse data = gson.fromJson(response, MonthPanchangResponse.class);
        // The whole parsed reply is also kept in MonthCache.
        MonthCache.getInstance().setResponse(data);
        MonthPanchangResult result = data.getMonthPanchangFromEphemeriesResult();
        Integer resp = result.getErrorCode();
        result.getIsException();
        // An error code of 200 means success. Any other code shows the retry screen for the stored
        // selection.
        if (resp == 200) {
            if (savetoDb) {
                try {
                    // Language id 2 writes to the Hindi table and any other id to the default one,
                    // both under the "month/year/gid" key.
                    if (prefs.getLanguageId() == 2) {
                        panchangRepo.addCalendarHindiEntry(response, key);
                    } else {
                        panchangRepo.addCalendarEntry(response, key);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            MonthPanchangData monthPanchangData = result.getResult();

            // The reply's location replaces the stored city, country, state and GEO_CODE, so later
            // loads use the reply's geo id.
            prefs.putString("city", monthPanchangData.getLocation());
            prefs.putString("country", monthPanchangData.getCountry());
            prefs.putString("state", monthPanchangData.getState());
            prefs.putLocationInt("GEO_CODE", monthPanchangData.getGeoId());
            if ((prefs.getString("city") != null) && (prefs.getString("country") != null)) {
                locationText.setText(prefs.getString("city") + ", " + prefs.getString("country"));
            }
            // A SELECT_DATE of 0 counts as unset and falls back to today's day of month.
            selectedDay = prefs.getSelectionInt("SELECT_DATE") != 0 ? prefs.getSelectionInt("SELECT_DATE") : Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            List<CAL> days = monthPanchangData.getDays();


            for (int i = 0; i < days.size(); i++) {

            }

            // Keep only the days from the first "1st" up to the next "1st" of the month
            for (CAL p : days) {
                // Example: a reply holding the 30th, the 31st, the 1st to the 30th, then the 1st
                // and 2nd keeps the 1st to the 30th. The first 1st turns inRange on, and the
                // second turns it off before it is added. A reply with no 1st keeps nothing.
                dayText = "" + HomeActivity.ticksToDate(p.getGregorianDate()).getDate();
                if (Integer.parseInt(dayText) <= 1) {
                    if (inRange) inRange = false;
                    else inRange = true;
                }
                if (inRange) monthDays.add(p);
            }

            renderMonth(monthDays);
        } else {
            showNoNetwork(prefs.getSelectionInt("SELECT_MONTH"), prefs.getYearInt("SELECT_YEAR"), prefs.getLocationInt("GEO_CODE"));
        }
    }

    private void renderMonth(ArrayList<CAL> days) {

        setupCarousel(findTodayIndex(days), days);
    }

    /**
     * Handles the token refresh reply; a missing status code counts as 0. With error code 8 and
     * status 200, it clears the login and opens LoginActivity, finishing this task's activities.
     * Before that it logs out of the Facebook SDK for login_type 2 or signs out of Google for type
     * 3. Separately, a reply with status 200 and a result holding an access token stores that
     * token and, while connected, requests GetMyProfile. Both parts can run for the same reply.
     */
    private void handleLoginRefreshResult(JSONObject response) throws JSONException {
        JSONObject innerObj = response.getJSONObject("LoginWithRefreshTokenResult");
        int rc = 0;
        if (innerObj.has(AppConstants.KEY_STATUS_CODE)) rc = innerObj.getInt(AppConstants.KEY_STATUS_CODE);
        String msg = "";
        if (innerObj.has(AppConstants.KEY_MESSAGE)) msg = innerObj.getString(AppConstants.KEY_MESSAGE);
        if (innerObj.has(AppConstants.KEY_ERROR_CODE) && innerObj.getInt(AppConstants.KEY_ERROR_CODE) == 8) {
            if (rc == 200) {
                int loginType = prefs.getLoginInt("login_type");
                prefs.putLoginInt("login_type", 0);
                prefs.putBoolean("LOGIN_STAT", false);
                if (loginType == 2) {
                    try {
                        LoginManager.getInstance().logOut();
                        startActivity(new Intent(this, LoginActivity.class));
                        finishAffinity();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (loginType == 3) {
                    try {
                        signOutGoogle();
                        startActivity(new Intent(this, LoginActivity.class));
                        finishAffinity();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    finishAffinity();
                }
            }
        }
        if (innerObj.has(AppConstants.KEY_RESULT) && rc == 200) {
            JSONObject resultObj = innerObj.getJSONObject(AppConstants.KEY_RESULT);
            if (resultObj.has(AppConstants.KEY_ACCESS_TOKEN)) {
                prefs.putProfileString("PROFILE_ACCESS_TOKEN", resultObj.getString(AppConstants.KEY_ACCESS_TOKEN));
                if (AppUtils.isNetworkConnected(appContext)) {
                    showProgress();
                    apiHelper.sendRequest(Request.Method.GET, "GetMyProfile", null, appContext, netLayout, waitingNetLayout, retryButton, contentLayout);
                }
            }
        }
    }

    /**
     * Fetches a month from the server. On success, it stores the reply under "month/year/gid"
     * before parsing; fetchPanchang and onResult(String, String) use the same key format.
     */
    private void fetchMonthPanchang(final int postMonth, final int postYear, final int gid) {


        netLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);


        try {
            // Month goes in 1-based, as kept in selectedMonth.
            requestBody = new JSONObject();
            requestBody.put("Month", postMonth);
            requestBody.put("Year", postYear);
            requestBody.put("GeoId", gid);
            requestBody.put("IPAdress", "");
            requestBody.put("CalcMethod", 0);
            requestBody.put("MonthId", 1);

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            hideProgress();
        }

        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST,
                AppConstants.BASE_URL + "GetMonthPanchangFromEphemeries", requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.logIfEnabled(
                                "Web PanchangCalApi sucs.responce "
                                        + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + "Post perameter :" + requestBody + "\n "
                                        + response.toString(), "astrogurulogs.txt");
                        String key = postMonth + "/" + postYear + "/" + gid;

                        retryCount = 0;
                        // true so that this network reply is written to the local store.
                        parseMonthPanchang(response.toString(), key, true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logIfEnabled(
                        "Web PanchangCalApi error "

                                + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + "Post perameter :" + requestBody + "\n "
                                + error.toString(), "astrogurulogs.txt");

                // Connected but failed: NoConnectionError, NetworkError, ParseError and any type
                // other than ServerError or TimeoutError show the retry screen. A ServerError only
                // hides the spinner and leaves the content showing, with no retry button.
                if (AppUtils.isNetworkConnected(appContext)) {

                    if (error instanceof NoConnectionError) {
                        showNoNetwork(postMonth, postYear, gid);
                    } else if (error instanceof NetworkError) {
                        showNoNetwork(postMonth, postYear, gid);
                    } else if (error instanceof ServerError) {
                        hideProgress();
                        netLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } else if (error instanceof ParseError) {
                        showNoNetwork(postMonth, postYear, gid);
                    } else if (!(error instanceof TimeoutError)) {
                        showNoNetwork(postMonth, postYear, gid);
                    }


                    // TimeoutError is none of the types above, so it is handled here alone. Each
                    // timeout refetches, and the third one resets the counter and shows the retry
                    // screen. For example, timeout, timeout gives two refetches; the third timeout
                    // shows the retry screen with retryCount back to 0. A success resets the
                    // counter.
                    if (error instanceof TimeoutError) {
                        retryCount++;
                        if (retryCount == 3) {
                            retryCount = 0;
                            showNoNetwork(postMonth, postYear, gid);
                        } else {
                            fetchMonthPanchang(postMonth, postYear, gid);
                        }
                    }
                } else {

                    // Offline: shows the sorry text without a retry button. onEvent("home")
                    // reloads once the network returns, because it acts only while this offline
                    // layout is visible.
                    hideProgress();

                    netLayout.setVisibility(View.VISIBLE);
                    waitProgress.setVisibility(View.GONE);
                    waitText.setVisibility(View.VISIBLE);
                    sorryText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);

                }
            }
        }) {
            // Sends the culture header from the language id: 2 sends "hi-IN", and any other id
            // sends "en".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                int languagePrefs = prefs.getLanguageId();
                String appLanguage = "en";
                switch (languagePrefs) {
                    case 1:
                        appLanguage = "en";
                        break;
                    case 2:
                        appLanguage = "hi-IN";
                        break;
                }
                headers.put("culture", appLanguage);
                return headers;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Timeout, retry count and backoff come from AppConstants.
        jsonObject.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, AppConstants.MAX_RETRIES, AppConstants.BACKOFF_MULTIPLIER));
        requestQueue.add(jsonObject);

    }


    /**
     * Groups the positions of the chart string by house code: digits, with 'a' for 10 and 'b' for
     * 11. It drops positions 0, 10, 11 and 12 and takes the lowest and highest houses that still
     * hold a position. If both of those hold position 8 or 9, it opens NotificationDialogActivity
     * with the reply. Otherwise it shows the dialog titled R.string.not_kaal_sarp.
     */
    private void checkKaalSarp(String kundliString, String response) {
        ArrayList<ArrayList<Integer>> indexedArray = new ArrayList<ArrayList<Integer>>();

        char charArray[] = kundliString.toCharArray();
        boolean isKaalSarp = false;
        // One bucket per character, so every house code must be below the string length. A
        // 12-character string covers codes up to 11 ('b').
        for (int i = 0; i < charArray.length; i++) {
            indexedArray.add(new ArrayList<Integer>());
        }
        // Group the positions of the chart string by house number
        for (int i = 0; i < charArray.length; i++) {
            int index = 0;
            switch (charArray[i]) {
                case 'a':
                    index = 10;
                    break;
                case 'b':
                    index = 11;
                    break;
                default:
                    index = Character.getNumericValue(charArray[i]);
                    break;
            }


            ArrayList<Integer> houseArray = indexedArray.get(index);
            houseArray.add(i);
            indexedArray.set(index, houseArray);
        }

        // Keeps the non-empty houses in house order.
        ArrayList<ArrayList<Integer>> filteredArray = new ArrayList<ArrayList<Integer>>();
        int s = indexedArray.size();
        for (int i = 0; i < s; i++) {
            if (indexedArray.get(i).size() == 0) {

            } else {
                filteredArray.add(indexedArray.get(i));
            }
        }

        for (int i = 0; i < filteredArray.size(); i++) {

            ArrayList<Integer> arrarr = filteredArray.get(i);
            for (int j = 0; j < arrarr.size(); j++) {
                if (isKaalSarpPosition(arrarr.get(j))) {
                    arrarr.set(j, -1);
                }
            }
        }

        for (int i = 0; i < filteredArray.size(); i++) {
            ArrayList<Integer> arrarr = filteredArray.get(i);


            for (int j = arrarr.size() - 1; j >= 0; j--) {
                if (arrarr.get(j) == -1) {

                    arrarr.remove(j);
                }
            }
        }

        // If no position is left after the drops, startArrayList stays null, so at least one
        // remaining position is needed. Example: position 8 in house 2, position 9 in house 7 and
        // the rest in houses 2 to 7 gives true. One more position in house 9 makes house 9 the
        // last group, which holds neither 8 nor 9, so the result is false.
        ArrayList<Integer> remainingRahuKetu;
        ArrayList<Integer> startArrayList = null;
        ArrayList<Integer> endArrayList = new ArrayList<Integer>();

        for (int i = 0; i < filteredArray.size(); i++) {
            if (!filteredArray.get(i).isEmpty()) {
                if (startArrayList == null) {
                    startArrayList = filteredArray.get(i);
                }
                endArrayList = filteredArray.get(i);
            }

        }

        remainingRahuKetu = endArrayList;

        if ((startArrayList.contains(8) || startArrayList.contains(9)) && (remainingRahuKetu.contains(8) || remainingRahuKetu.contains(9))) {
            isKaalSarp = true;
        }

        if (isKaalSarp) {
            startActivity(new Intent(Home.this, NotificationDialogActivity.class).putExtra("kaal_sarp_resp", response.toString()).putExtra("basicmodel", basicModel));
        } else {
            showDoshDialog(getString(R.string.not_kaal_sarp), getString(R.string.kaals_content), 1);
        }
    }

    /**
     * True for positions 0, 10, 11 and 12, that is, index + 1 of 1, 11, 12 or 13.
     */
    private boolean isKaalSarpPosition(int index) {
        int rahuKetuPosition = index + 1;

        boolean isPresent = false;
        switch (rahuKetuPosition) {
            case 1:
                isPresent = true;
                break;
            case 13:
                isPresent = true;
                break;
            case 12:
                isPresent = true;
                break;
            case 11:
                isPresent = true;
                break;
            default:
                isPresent = false;
                break;
        }
        return isPresent;
    }

    // Returns true unless this app's package is currently in the foreground
    private boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(
                    ACTIVITY_SERVICE);
            // API 21 and later look for a foreground process whose package list includes this app.
            // Older versions compare the top task's package instead. Any exception leaves the
            // result true, so callers treat a failed check as background.
            if (Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return isInBackground;
    }

    /**
     * Asks PanchangFetchTask for the month under the key "month/year/gid". For example, month 3
     * and geo id 42 in year Y give "3/Y/42". onResult(String, String) splits that key back into three
     * parts, so the format must stay in step.
     */
    private void fetchPanchang(final int month, final int year, final int gid) {
        String key = month + "/" + year + "/" + gid;
        // The progress dialog opened here is closed in setupCarousel on success, or in the error
        // and offline paths.
        showProgress();
        PanchangFetchTask task = new PanchangFetchTask(appContext, key, prefs.getLanguage(), panchangRepo);
        // The task reports back through onResult(String, String).
        task.listener = this;
        task.execute();

    }


    /**
     * True when the package manager knows the package name; NameNotFoundException means it is not
     * installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stores the reply's ISEX flag and Kundlis strings in KundliSession, then checks the chart.
     * showKaalSarpResult runs even if parsing failed, with the session holding whatever was set
     * before the failure.
     */
    private void handleKaalSarpResponse(String response) {
        PanchangDay panchangDay;
        KundliSession kundliSession = KundliSession.getInstance();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject commonObject = jsonObject.getJSONObject("GetKaalSarpDoshResponseResult");
            kundliSession.setExists(commonObject.getBoolean("ISEX"));
            JSONObject kundliObject = commonObject.getJSONObject("RV");
            ArrayList<String> itemList = new ArrayList<>();
            for (int i = 0; i < kundliObject.getJSONArray("Kundlis").length(); i++) {
                itemList.add(kundliObject.getJSONArray("Kundlis").get(i).toString());
            }
            panchangDay = new PanchangDay();
            panchangDay.setItems(itemList);
            kundliSession.setKundliData(panchangDay);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        showKaalSarpResult(response);
    }

    /**
     * Resets the chart-loaded flag and AppConfig, builds the chart string with buildKundli(0) and
     * passes it to checkKaalSarp along with the reply.
     */
    private void showKaalSarpResult(String response) {
        KundliChartFragment2.chartLoaded = false;
        AppConfig.reset();
        AppConfig.init(appContext);
        KundliCalculator calculator = new KundliCalculator();
        String res = calculator.buildKundli(0);

        checkKaalSarp(res, response);
    }


    /**
     * Static, so it can sign out without a Home instance. It needs apiClient to have been built.
     */
    public static void signOutGoogle() {
        com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {

            }
        });
    }


    /**
     * Rebuilds BasicModel from the stored basic_ details, stores an MD5 key of the profile and
     * then acts on actionType. basic_date must be "day-month-year" and basic_time
     * "hour:minute:second". Both must be set along with basic_username, because the key below
     * parses the birth fields and trims the name.
     */
    private void sendKundliRequest() throws JSONException {
        String username = prefs.getBasicString("basic_username");
        String email = prefs.getBasicString("basic_email");
        String timeStr = prefs.getBasicString("basic_time");
        String dateStr = prefs.getBasicString("basic_date");
        String placeStr = prefs.getBasicString("basic_city");
        String countryStr = prefs.getBasicString("basic_country");
        String stateStr = prefs.getBasicString("basic_state");
        String geoIdStr = prefs.getBasicString("basic_geoid");
        String latStr = prefs.getBasicString("basic_lat");
        String longStr = prefs.getBasicString("basic_long");

        basicModel = BasicModel.getInstance();

        if (dateStr != null) {
            String[] dateSplit = dateStr.split("-");
            birthDay = dateSplit[0];
            birthMonth = dateSplit[1];
            birthYear = dateSplit[2];
            try {
                basicModel.setYear(Integer.parseInt(birthYear));
                basicModel.setMonth(Integer.parseInt(birthMonth));
                basicModel.setDay(Integer.parseInt(birthDay));
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (timeStr != null) {
            String[] timeSplit = timeStr.split(":");
            birthHour = timeSplit[0];
            birthMinute = timeSplit[1];
            birthSecond = timeSplit[2];
            try {
                basicModel.setHour(Integer.parseInt(birthHour));
                basicModel.setMinute(Integer.parseInt(birthMinute));
                basicModel.setSecond(Integer.parseInt(birthSecond));
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (username != null) basicModel.setTitle(username);
        if (placeStr != null && latStr != null && longStr != null) {
            try {
                basicModel.setWeekday(Integer.parseInt(geoIdStr));
                basicModel.setLatitude(Double.parseDouble(latStr));
                basicModel.setLongitude(Double.parseDouble(longStr));
                basicModel.setSubtitle(placeStr);//CITY
                basicModel.setTimeText(countryStr);//COUNTRY
                basicModel.setDateText(stateStr);//STATE
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Day, month, hour, minute and second go through AppUtils.toTwoDigits; the year is used as
        // stored.
        String formattedDate = AppUtils.toTwoDigits(Integer.parseInt(birthDay)) + "-" + AppUtils.toTwoDigits(Integer.parseInt(birthMonth)) + "-" + birthYear;

        String formattedTime = AppUtils.toTwoDigits(Integer.parseInt(birthHour)) + ":" + AppUtils.toTwoDigits(Integer.parseInt(birthMinute)) + ":" + AppUtils.toTwoDigits(Integer.parseInt(birthSecond));

        StringBuffer sb = new StringBuffer();

        sb.append(username.trim() + "/");
        sb.append(formattedDate.trim() + "/");
        sb.append(formattedTime.trim() + "/");
        sb.append(geoIdStr);
        // The key is the MD5 of "name/date/time/geoId". The same value is saved as user_id_noti,
        // and from_noti is set to true.
        prefs.putString("key_kundali", AppUtils.md5(sb.toString()));

        prefs.putNotificationBoolean("from_noti", true);
        prefs.putString("user_id_noti", AppUtils.md5(sb.toString()));

        JSONObject jsonObject = new JSONObject();
        // Types 1 and 2 send their request only while connected and with every location and birth
        // field present. Type 6 opens the numbers dialog. Types 3, 4 and 5 do nothing here.
        if (actionType != 0) {
            switch (actionType) {
                case 1:
                    try {
                        jsonObject.put("Name", username);
                        jsonObject.put("Year", Integer.parseInt(birthYear));
                        jsonObject.put("Month", Integer.parseInt(birthMonth));
                        jsonObject.put("Day", Integer.parseInt(birthDay));
                        jsonObject.put("Hour", birthHour.equals("00") ? 0 : Integer.parseInt(birthHour));
                        jsonObject.put("Minute", birthMinute.equals("00") ? 0 : Integer.parseInt(birthMinute));
                        jsonObject.put("Second", birthSecond.equals("00") ? 0 : Integer.parseInt(birthSecond));

                        jsonObject.put("GeoId", Integer.parseInt(geoIdStr));
                        if (latStr != null && longStr != null) {
                            jsonObject.put("Latitude", Double.parseDouble(latStr));
                            jsonObject.put("Longitude", Double.parseDouble(longStr));
                        }

                        jsonObject.put("Email", email);
                        jsonObject.put("City", placeStr);
                        jsonObject.put("IsBirthTimeNotAvailable", false);
                        jsonObject.put("MobileNumber", "");


                    } catch (NumberFormatException e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                    if (AppUtils.isNetworkConnected(appContext)) {
                        if (placeStr != null && dateStr != null && timeStr != null && birthDay != null && birthMonth != null && birthYear != null && geoIdStr != null && latStr != null && longStr != null) {
                            showProgress();
                            apiHelper.sendRequest(Request.Method.POST, "GetMangaldoshResponse", jsonObject, appContext, netLayout, waitingNetLayout, retryButton, contentLayout);
                        }
                    }
                    break;
                case 2:
                    try {
                        jsonObject.put("Name", username);
                        jsonObject.put("Year", Integer.parseInt(birthYear));
                        jsonObject.put("Month", Integer.parseInt(birthMonth));
                        jsonObject.put("Day", Integer.parseInt(birthDay));
                        jsonObject.put("Hour", birthHour.equals("00") ? 0 : Integer.parseInt(birthHour));
                        jsonObject.put("Minute", birthMinute.equals("00") ? 0 : Integer.parseInt(birthMinute));
                        jsonObject.put("Second", birthSecond.equals("00") ? 0 : Integer.parseInt(birthSecond));
                        jsonObject.put("GeoId", Integer.parseInt(geoIdStr));
                        if (latStr != null && longStr != null) {
                            jsonObject.put("Latitude", Double.parseDouble(latStr));
                            jsonObject.put("Longitude", Double.parseDouble(longStr));
                        }

                        jsonObject.put("Email", email);
                    } catch (NumberFormatException e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                    if (AppUtils.isNetworkConnected(appContext)) {
                        if (placeStr != null && dateStr != null && timeStr != null && birthDay != null && birthMonth != null && birthYear != null && geoIdStr != null && latStr != null && longStr != null) {
                            showProgress();
                            apiHelper.sendRequest(Request.Method.POST, "GetKaalSarpDoshResponse", jsonObject, appContext, netLayout, waitingNetLayout, retryButton, contentLayout);
                        }
                    }
                    break;
                case 6:
                    openNotificationDialog(username, birthDay, birthMonth, birthYear);
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
            }
        }

    }

    /**
     * Runs only when APP_VERSION_CODE is set. After 30 s, it proceeds if no update time was stored
     * or more than 86,400,000 ms (24 hours) have passed. It then stores the current time and shows
     * the update dialog unless that dialog is already showing. The stored time is read when the
     * runnable is scheduled, not when it runs.
     */
    private void checkAppUpdate() {
        if (prefs.getVersionBoolean("APP_VERSION_CODE")) {
            final long lastUpdate = prefs.getUpdateTime("LAST_APP_UPDATE_TIME");

            Handler updateHandler = new Handler();
            updateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastUpdate == 0) {
                        prefs.putUpdateTime("LAST_APP_UPDATE_TIME", System.currentTimeMillis());
                        if (updateDialog.isShowing()) return;
                    } else {
                        long diff = millisDifference(System.currentTimeMillis(), lastUpdate);
                        if (diff <= 60 * 60 * 24 * 1000) return;
                        else {
                            prefs.putUpdateTime("LAST_APP_UPDATE_TIME", System.currentTimeMillis());
                            if (updateDialog.isShowing()) return;
                        }
                    }
                    showUpdateDialog();

                }
            }, 30 * 1000);
        }
    }

    /**
     * Requests this device's tag keys asynchronously and deletes them 300 ms later on a fixed
     * timer, so the delete sends whichever keys have been collected by then.
     */
    private void registerOneSignal() {
        oneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                if (tags != null) {
                    Iterator<String> keyIterator = tags.keys();
                    while (keyIterator.hasNext()) {
                        String keyValue = keyIterator.next();

                        oneSignalTags.add(keyValue);
                    }
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                oneSignal.deleteTags(oneSignalTags);
            }
        }, 300);
    }

    /**
     * Applies the stored language to the base resources and sets the drawer flag and label. With
     * no stored value, it saves "en" and applies an empty locale. "hi" applies Hindi with the us
     * drawable, and anything else applies English with the india drawable. The label comes from
     * the just-updated resources, and switchLanguage reads it to choose the next language.
     */
    private void updateLanguageFlag() {

        final ImageView flagImage = (ImageView) findViewById(R.id.navi_flag_img);
        langText = (TextView) findViewById(R.id.change_lang_txt);

        String languageName = prefs.getLanguageString("LANGUAGE_CONSTANT");

        Configuration config = getBaseContext().getResources().getConfiguration();
        if (languageName == null) {
            prefs.putLanguageString("LANGUAGE_CONSTANT", "en");
            Locale locale = new Locale("");
            Locale.setDefault(locale);
            config.locale = locale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            flagImage.setImageResource(R.drawable.india);
            langText.setText(" " + getString(R.string.IDS_change_lang_eng));
        } else if (languageName.equalsIgnoreCase("hi")) {
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            flagImage.setImageResource(R.drawable.us);
            langText.setText(" " + getString(R.string.IDS_change_lang_eng));
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            flagImage.setImageResource(R.drawable.india);
            langText.setText(" " + getString(R.string.IDS_change_lang_eng));
        }
    }

    /**
     * Starts the chain only while no handler exists, so an onCreate that runs while the chain is
     * alive starts no second one. The first tick comes two minutes after the start.
     */
    private void startRefreshTimer() {
        if (refreshHandler == null) {
            refreshHandler = new Handler();
            refreshHandler.postDelayed(refreshRunnable, 2 * 60 * 1000);
        }
    }

    /**
     * Shows the offline layout with a retry button. The click handler is replaced on each call, so
     * it retries the latest month, year and geo id. The retry goes straight to the network, and
     * only while connected.
     */
    public void showNoNetwork(final int postMonth, final int postYear, final int gid) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitProgress.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        sorryText.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(appContext)) {
                    netLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    showProgress();
                    fetchMonthPanchang(postMonth, postYear, gid);
                } else {

                    Toast.makeText(Home.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills metrics from the default display and copies its pixel height and width.
     */
    public void loadScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * POSTs the geo id to GetLocation and stores country_code as "IN" when the country is India in
     * any letter case, otherwise as "Other". Errors are ignored, so onCreate asks again while
     * country_code is missing.
     */
    public void fetchLocation(final String gid) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("GeoId", gid);
            jsonObject.put("IPAdress", "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.BASE_URL + "GetLocation", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject jsonObject1 = response.getJSONObject("GetLocationResult");
                    JSONObject resultObject = jsonObject1.getJSONObject(AppConstants.KEY_RESULT);
                    String country = resultObject.getString("Country");
                    if (country.equalsIgnoreCase("India")) {
                        countryCode = "IN";

                        prefs.putString("country_code", "IN");
                    } else {
                        countryCode = "Other";

                        prefs.putString("country_code", "Other");
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, AppConstants.MAX_RETRIES, AppConstants.BACKOFF_MULTIPLIER));
        sharedQueue().add(stringRequest);
    }

    @Override
    public void onResult(String result, String key) {
        // The key must be "month/year/gid" as built in fetchPanchang; its parts are parsed before
        // the null check.
        String[] keyParts = key.split("/");
        int month = Integer.parseInt(keyParts[0]);
        int year = Integer.parseInt(keyParts[1]);
        int gid = Integer.parseInt(keyParts[2]);
        // A non-null result is parsed without being saved again. A null result means the task
        // returned nothing. If connected, the month is fetched from the network; if offline, the
        // offline layout shows with its spinner and no retry button.
        if (result != null) {
            try {
                parseMonthPanchang(result, key, false);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // A parse failure only hides the spinner, and monthDays may be left empty.
                hideProgress();
            }
        } else {
            if (AppUtils.isNetworkConnected(appContext)) {
                showProgress();
                netLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                fetchMonthPanchang(month, year, gid);
            } else {
                hideProgress();
                netLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                waitProgress.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The type strings are the names passed to ApiService.sendRequest and must match exactly. The
     * progress dialog is hidden before any handling.
     */
    @Override
    public void onResult(JSONObject result, String type) {
        Gson gson = new Gson();
        hideProgress();
        switch (type) {
            case "GetKaalSarpDoshResponse":
                handleKaalSarpResponse(result.toString());
                break;
            case "GetMangaldoshResponse":
                MangalDosh mangalDosh = gson.fromJson(result.toString(), MangalDosh.class);
                // Goes on only with a parsed reply whose error code is 200; otherwise the case
                // ends here.
                if (mangalDosh != null && mangalDosh.getMangaldoshResponseResult().getErrorCode() != null && mangalDosh.getMangaldoshResponseResult().getErrorCode() == 200) {
                    KundliSession kundliSession = KundliSession.getInstance();
                    PanchangDay panchangDay = new PanchangDay();
                    panchangDay.setItems(mangalDosh.getMangaldoshResponseResult().getResult().getKundlis());
                    kundliSession.setKundliData(panchangDay);
                } else {
                    break;
                }
                // 0 shows the R.string.not_maglik dialog, whose OK opens MangalDoshActivity. 1, 2
                // and 3 open NotificationDialogActivity with the reply and BasicModel. Other
                // values do nothing.
                switch (mangalDosh.getMangaldoshResponseResult().getResult().getMangaldosh()) {
                    case 0:
                        showDoshDialog(getString(R.string.not_maglik), getString(R.string.mangal_content), 0);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        startActivity(new Intent(this, NotificationDialogActivity.class).putExtra("mangaldosh", mangalDosh).putExtra("basicmodel", basicModel));
                        break;
                }
                break;
            case "LoginWithRefreshToken":
                try {
                    handleLoginRefreshResult(result);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case "GetMyProfile":
                GetMyProfileModel profileModel = new GetMyProfileModel();
                try {
                    JSONObject jsonObject = result.getJSONObject("GetMyProfileResult");
                    String msg = "";
                    int code = jsonObject.getInt(AppConstants.KEY_STATUS_CODE);
                    if (jsonObject.has(AppConstants.KEY_MESSAGE))
                        msg = jsonObject.getString(AppConstants.KEY_MESSAGE);
                    // Acts only on status 200 with a result present.
                    if (jsonObject.has(AppConstants.KEY_RESULT) && code == 200) {
                        JSONObject commonObject = jsonObject.getJSONObject(AppConstants.KEY_RESULT);
                        boolean hasGeoID = false;
                        // org.json returns the text "null" for a JSON null, so that text counts as
                        // no geo id.
                        if (commonObject.has(AppConstants.KEY_GEO_ID) && !commonObject.getString(AppConstants.KEY_GEO_ID).equals("null"))
                            hasGeoID = true;
                        // Gender and city are copied only when both keys are present.
                        if (commonObject.has(AppConstants.KEY_GENDER)) {

                            if (commonObject.has(AppConstants.KEY_CITY)) {
                                profileModel.setGender(commonObject.getString(AppConstants.KEY_GENDER));

                                profileModel.setCity(commonObject.getString(AppConstants.KEY_CITY));
                            }
                        }

                        if (commonObject.has("Id") && !commonObject.getString("Id").equals("null")) {

                            Intent intent = new Intent(this, UserProfileActivity.class);
                            profileModel.setEmail(commonObject.getString("Id"));
                            // An Id of "0" opens the profile without edit mode and with the slide
                            // transition; any other Id opens it editable.
                            if (commonObject.getString("Id").equals("0")) {
                                intent.putExtra("hasEdit", false);
                                intent.putExtra("profile_model", profileModel);
                                intent.putExtra("isGeoiIdAvailable", hasGeoID);
                                intent.putExtra("fromNotification", true);

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            } else {

                                intent.putExtra("hasEdit", true);
                                intent.putExtra("profile_model", profileModel);
                                intent.putExtra("isGeoiIdAvailable", hasGeoID);
                                intent.putExtra("fromNotification", true);

                                startActivity(intent);
                            }
                        }
                        if (msg.equalsIgnoreCase(AppConstants.MSG_TOKEN_EXPIRED) && code == 401) {
                            loginWithRefreshToken();
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
        }

    }

    /**
     * Returns true without acting, since drawer rows are plain views handled by onClick(View).
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Finds the drawable by resource name in this package. An unknown name gives id 0, and
     * getDrawable then throws Resources.NotFoundException, which the carousel listeners catch and
     * log.
     */
    public Drawable getDrawableByName(String name) {
        Drawable d;
        int res;
        res = getApplicationContext().getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
        if (Build.VERSION.SDK_INT >= 21) {
            d = getResources().getDrawable(res, getTheme());
        } else {
            d = getResources().getDrawable(res);
        }
        return d;
    }

    /**
     * Sets the default and configuration locale. It stores "hi" when the locale text contains "hi"
     * and "en" otherwise, then recreates the activity so every view is rebuilt in that language.
     */
    public void setLanguage(String lang) {
        Configuration config = getBaseContext().getResources().getConfiguration();

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;

        if (locale.toString().contains("hi")) {
            prefs.putLanguageString("LANGUAGE_CONSTANT", "hi");
        } else {
            prefs.putLanguageString("LANGUAGE_CONSTANT", "en");
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        recreate();
    }

    /**
     * Runs once after the first layout pass, since the listener removes itself. It jumps to the
     * bottom of the content, then scrolls up 10 px every 7 ms. For example, content 1200 px tall
     * takes 120 steps, about 840 ms. The last position is the height modulo 10, so 1205 px ends at
     * 5.
     */
    public void animateScrollSlow() {
        homeScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                homeScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                View lastChild = homeScroll.getChildAt(0);
                int bottom = lastChild.getMeasuredHeight();
                homeScroll.scrollTo(0, bottom);
                scrollOffset = bottom;

                final Handler scrollHandler = new Handler();
                scrollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollOffset = scrollOffset - 10;
                        if (scrollOffset >= 0) {
                            scrollHandler.postDelayed(this, 7);
                            homeScroll.scrollTo(0, scrollOffset);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same steps as animateScrollSlow but 12 ms apart, so 1200 px takes about 1440 ms.
     */
    public void animateScrollMedium() {
        homeScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                homeScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                View lastChild = homeScroll.getChildAt(0);
                int bottom = lastChild.getMeasuredHeight();
                homeScroll.scrollTo(0, bottom);

                scrollOffset = bottom;

                final Handler scrollHandler = new Handler();
                scrollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollOffset = scrollOffset - 10;
                        if (scrollOffset >= 0) {
                            scrollHandler.postDelayed(this, 12);
                            homeScroll.scrollTo(0, scrollOffset);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same steps 4 ms apart, so 1200 px takes about 480 ms.
     */
    public void animateScrollFast() {
        homeScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                homeScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                View lastChild = homeScroll.getChildAt(0);
                int bottom = lastChild.getMeasuredHeight();
                homeScroll.scrollTo(0, bottom);

                scrollOffset = bottom;

                final Handler scrollHandler = new Handler();
                scrollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollOffset = scrollOffset - 10;
                        if (scrollOffset >= 0) {
                            scrollHandler.postDelayed(this, 4);
                            homeScroll.scrollTo(0, scrollOffset);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the pending promotion tick and closes the drawer if it is open. A second press within
     * 2000 ms exits with finishAffinity. Otherwise it shows a toast and opens that window.
     */
    @Override
    public void onBackPressed() {

        // Removes the pending tick but leaves refreshHandler set, and startRefreshTimer starts a
        // chain only while refreshHandler is null.
        if (refreshHandler != null) refreshHandler.removeCallbacks(refreshRunnable);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout1);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        if (backPressed) {
            super.onBackPressed();
            android.support.v4.app.ActivityCompat.finishAffinity(this);

        } else {
            backPressed = true;
            Toast.makeText(this, "Tap back again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                    System.gc();
                }
            }, 2000);
        }

    }

    /**
     * Routes every registered view by id. Most rows apply the stored language, start a screen with
     * the slide transition and log an event, then reach closeDrawer. The menu icon and the date
     * label return early, and unlisted ids return without closing the drawer.
     */
    @Override
    public void onClick(View view) {

        Intent intent = null;

        switch (view.getId()) {
            case R.id.rating_ll:

                shareHelper.rateApp();
                AppUtils.sendEvent(appContext, homeNavigation, "RateUs App");
                break;
            case R.id.facebook_link:
                shareHelper.shareOnFacebook();
                break;
            case R.id.whatsapp_link:
                shareHelper.shareOnWhatsApp();
                break;
            case R.id.message_link:
                shareHelper.shareViaMessage();
                break;
            case R.id.share_link:
                shareHelper.shareApp();
                break;
            case R.id.logout_ll:

                handleLoginState();
                applySlideTransition();
                break;
            // The login header only closes the drawer.
            case R.id.header_LL:
                break;
            case R.id.menuIcon:
                applySlideTransition();
                toggleDrawer();
                return;
            case R.id.datee:
                showDatePicker();
                return;
            case R.id.location_RL:
                updateLanguageFlag();
                startActivity(new Intent(appContext, LocationActivity.class));
                applySlideTransition();

                logEvent(appContext, screenName, "Home_Location");
                break;
            case R.id.panchang_ll:
                updateLanguageFlag();
                startActivity(new Intent(appContext, HomeActivity.class));
                applySlideTransition();
                logEvent(appContext, homeNavigation, "Navi_MonthPanchang");

                break;
            case R.id.dayPanchang_ll:
                updateLanguageFlag();
                startActivity(new Intent(appContext, DayPanchangActivity.class));
                applySlideTransition();
                logEvent(appContext, homeNavigation, "Navi_DayPanchang");

                break;
            case R.id.home_month_panchang_rl:
                updateLanguageFlag();
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Home_Month_Panchang");

                break;
            case R.id.home_day_panchang_rl:
                updateLanguageFlag();
                startActivity(new Intent(appContext, DayPanchangActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Home_Day_Panchang");
                break;
            case R.id.shubhaMuhurat_ll:
                updateLanguageFlag();
                startActivity(new Intent(appContext, ShubhaMuhuratActivity.class));
                applySlideTransition();
                logEvent(appContext, homeNavigation, "Navi_Muhurat");
                break;
            case R.id.festivals_ll:
                updateLanguageFlag();
                startActivity(new Intent(appContext, FestivalMonthData.class));
                applySlideTransition();
                logEvent(appContext, homeNavigation, "Navi_HinduCalendar");

                break;
            // Clears both match profiles and the astro cache so that the match screen starts
            // empty.
            case R.id.home_kundalimatch_rl:
                updateLanguageFlag();
                AppNavigator.getInstance().setSecondProfile(null);
                AppNavigator.getInstance().setFirstProfile(null);
                AstroCacheUtil.clear();
                startActivity(new Intent(appContext, KundliMatchActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Home_Kundali_Match");
                break;
            case R.id.kundlimatch_ll:
                updateLanguageFlag();
                AppNavigator.getInstance().setFirstProfile(null);
                AppNavigator.getInstance().setSecondProfile(null);
                AstroCacheUtil.clear();
                startActivity(new Intent(appContext, KundliMatchActivity.class));
                applySlideTransition();
                logEvent(appContext, homeNavigation, "Navi_KundaliMatch");
                break;
            // Clears the stored sunrise, the offset and the astro cache around opening the chart
            // screen.
            case R.id.home_kundali_rl:
                updateLanguageFlag();
                SunMoonTimes.getInstance().setSunrise(null);
                SunMoonTimes.getInstance().setOffset(0);
                startActivity(new Intent(appContext, SingleKundliActivity.class));
                applySlideTransition();

                AstroCacheUtil.clear();
                logEvent(appContext, screenName, "Home_Kundali");
                break;
            case R.id.kundli_ll:
                updateLanguageFlag();
                SunMoonTimes.getInstance().setSunrise(null);
                SunMoonTimes.getInstance().setOffset(0);

                AstroCacheUtil.clear();
                startActivity(new Intent(appContext, SingleKundliActivity.class));
                applySlideTransition();
                logEvent(appContext, homeNavigation, "Navi_Kundali");


                break;
            case R.id.home_horoscpe_rl:
                updateLanguageFlag();
                startActivity(new Intent(appContext, HoroscopeActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Home_Horoscope");
                break;
            case R.id.horoscope_ll:
                updateLanguageFlag();
                startActivity(new Intent(appContext, HoroscopeActivity.class));
                applySlideTransition();
                logEvent(appContext, homeNavigation, "Navi_Horoscope");
                break;
            case R.id.home_hinducalendar_rl:
                updateLanguageFlag();
                startActivity(new Intent(appContext, FestivalMonthData.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Home_Hindu_Calender");
                break;
            case R.id.lyrics_ll:
                updateLanguageFlag();
                startActivity(new Intent(appContext, LyricsActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Navi_Lyrics");
                break;
            case R.id.home_lyrics_rl:
                updateLanguageFlag();
                startActivity(new Intent(appContext, LyricsActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Home_Lyrics");
                break;
            case R.id.vrat_andup_ll:
                updateLanguageFlag();
                startActivity(new Intent(appContext, VratAndUpavasActivity.class));
                applySlideTransition();
                logEvent(appContext, homeNavigation, "Navi_VratUpvas");
                break;
            case R.id.home_vratupvas_rl:
                updateLanguageFlag();
                startActivity(new Intent(appContext, VratAndUpavasActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Home_Vrat_Upavas");
                break;
            case R.id.home_muhurat_rl:
                updateLanguageFlag();
                startActivity(new Intent(appContext, ShubhaMuhuratActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Home_Muhurat");
                break;
            case R.id.tarot_relative:
                startActivity(new Intent(appContext, TarotActivity.class));
                AppUtils.sendEvent(appContext, homeNavigation, "TarotActivity_Main_Screen");
                applySlideTransition();
                break;
            case R.id.detail_tarot:
                updateLanguageFlag();
                startActivity(new Intent(appContext, TarotActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "Navi_Tarot");
                break;
            case R.id.myaccount_ll:
                startActivity(new Intent(appContext, ViewProfileActivity.class));
                applySlideTransition();
                logEvent(appContext, screenName, "My_Account");
                break;
            case R.id.astrologer_rl:
                startActivity(new Intent(appContext, AstrologerActivity.class));
                AppUtils.sendEvent(appContext, homeNavigation, "Astrologer_Main_Screen");
                applySlideTransition();
                break;
            case R.id.astrologer_ll:
                updateLanguageFlag();
                startActivity(new Intent(appContext, AstrologerActivity.class));
                AppUtils.sendEvent(appContext, homeNavigation, "Astrologer_Main_Screen");
                applySlideTransition();
                break;
            case R.id.astrology_rl:
                intent = new Intent(appContext, AstrologyModuelActivity.class);
                startActivity(intent);
                applySlideTransition();
                break;
            case R.id.detail_astro:
                updateLanguageFlag();
                startActivity(new Intent(appContext, AstrologyModuelActivity.class));
                applySlideTransition();
                break;
            case R.id.about_app:
                updateLanguageFlag();
                startActivity(new Intent(appContext, MPancDetailActivity.class));
                applySlideTransition();
                break;
            case R.id.language_ll:
                // Clears the month so that the recreated activity's onResume refetches it in the
                // new language.
                if (monthDays != null && monthDays.size() > 0) monthDays.clear();
                switchLanguage();
                break;
            case R.id.offer_ll:
                startActivity(new Intent(appContext, OfferActivity.class));
                AppUtils.sendEvent(appContext, homeNavigation, "Offers_Main_Screen");
                applySlideTransition();
                break;
            default:
                return;

        }
        closeDrawer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView before any findViewById, Preferences before checkAppUpdate
        // and the selection writes, bindViews before setupLayoutAndArrows, and initRefreshRunnable
        // before startRefreshTimer. apiHelper and oneSignal are created last; onResume and click
        // handlers are the first to use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        appContext = this;
        metrics = new DisplayMetrics();

        loadScreenSize(appContext);
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.google_client_id))
                .requestId()
                .build();
        // Built only while null, with auto-manage tied to the activity that built it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, signInOptions)
                    .addApi(com.google.android.gms.plus.Plus.API)
                    .build();
        }

        // Missing extras default to false and 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            skippedFromMain = getIntent().getExtras().getBoolean("isSkippedFromMain");
            tapToNotification = getIntent().getExtras().getBoolean("taptonotification");
            actionType = getIntent().getExtras().getInt("typeOfAction");
        }
        prefs = Preferences.getInstance(appContext);
        progressDialog = new ProgressDialog(appContext);
        screenName = getResources().getString(R.string.screen_name);
        homeNavigation = getResources().getString(R.string.home_navigation);
        final ScreenMetrics screenSize = ScreenMetrics.getInstance(appContext);
        // Overwrites the values loadScreenSize just set.
        screenHeight = screenSize.getHeight();
        screenWidth = screenSize.getWidth();
        // Created empty here. showUpdateDialog gives it content, and reloadPanchang checks
        // isShowing on it.
        updateDialog = new Dialog(appContext);
        checkAppUpdate();

        // Both catalog fetches request the same URL, and each runs only while its holder is empty.
        if (ProductCatalogHolder.getInstance().getResponse() == null) fetchPriceList();
        if (NameLookup.getInstance().getNames() == null) fetchNotificationUrls();
        // The connectivity receiver is registered only on Android N and later, and onDestroy
        // unregisters it under the same test.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        DateFormat df = new SimpleDateFormat("EEE, MMM dd, yyyy");
        df.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        todayText = df.format(new Date());
        panchangRepo = new AstrologyDatabase(this);
        geoCode = prefs.getLocationInt("GEO_CODE");
        countryCode = prefs.getString("country_code");
        // The selection starts at today; the month is made 1-based two lines below.
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH);
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        selectedMonth = selectedMonth + 1;
        prefs.putSelectionInt("SELECT_DATE", today.get(Calendar.DAY_OF_MONTH));
        prefs.putSelectionInt("SELECT_MONTH", selectedMonth);
        prefs.putSelectionInt("SELECT_YEAR", selectedYear);
        bindViews();
        setupLayoutAndArrows();
        shareHelper = new ShareHelper(appContext);

        AppUtils.sendScreenView(this, "Home SCREEN");
        loadSavedLocations();
        if (!rateDialogShown)
            scheduleRatePrompt();


        // Fits label text to 4% of screen height; for example, 1280 px gives a target of 51 px.
        locationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(locationText.getTypeface(), (screenHeight * 4) / 100));
        tithiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tithiText.getTypeface(), (screenHeight * 4) / 100));

        loadBannerAd(appContext, adView, "HOME_BOTTOM");
        // The first Home stores the application context in AppUtils and loads the full-screen ad.
        // Later ones reload it only when it is missing or not yet loaded.
        if (AppUtils.appContext == null) {
            AppUtils.appContext = appContext.getApplicationContext();
            AppUtils.loadFullScreenAd();
        } else if (AppUtils.fullScreenAd == null || !AppUtils.fullScreenAd.isLoaded()) {
            AppUtils.loadFullScreenAd();
        }

        initRefreshRunnable();
        startRefreshTimer();

        // Looks up the country only when no country_code is stored, using the "gid" setting.
        if (countryCode == null) {
            fetchLocation("" + prefs.getLocationInt("gid"));
        }
        oneSignalTags = new ArrayList<>();
        oneSignal = new OneSignal();
        apiHelper = new ApiService(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Only id 1 builds a dialog. The picker shows spinners without the calendar view and is
        // limited to the years set as its minimum and maximum.
        if (id == 1) {
            DatePickerDialog datepicker = new DatePickerDialog(this, 3, dateSetListener, todayYear, todayMonth, todayDay);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, 1767);
            cal.set(Calendar.MONTH, Calendar.JANUARY);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Calendar cal1 = Calendar.getInstance();
            cal1.set(Calendar.YEAR, 2267);
            cal1.set(Calendar.MONTH, Calendar.DECEMBER);
            cal1.set(Calendar.DAY_OF_MONTH, 31);

            datepicker.getDatePicker().setMinDate(cal.getTimeInMillis());
            datepicker.getDatePicker().setMaxDate(cal1.getTimeInMillis());
            if (Build.VERSION.SDK_INT >= 11) {
                datepicker.getDatePicker().setCalendarViewShown(false);
            }
            datepicker.getDatePicker().setVerticalScrollBarEnabled(true);
            return datepicker;

        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the promotion tick and nulls both statics so the next Home builds new ones. It
        // also stops the request queue and undoes the receiver and EventBus registrations.
        super.onDestroy();
        if (refreshHandler != null) refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler = null;
        refreshRunnable = null;
        if (requestQueue != null) requestQueue.stop();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
        if (eventBus.isRegistered(this)) eventBus.unregister(this);
    }

    /**
     * EventBus subscriber for string events. "home" acts only while the offline layout shows and
     * the network is up: it restores the content and reloads the month. When GEO_CODE is 0, it
     * first fetches a geo id and waits 3000 ms. A showing update dialog skips the load.
     */
    @Subscribe
    public void onEvent(String event) {

        if (event.equalsIgnoreCase("home") && netLayout.getVisibility() == View.VISIBLE) {
            if (AppUtils.isNetworkConnected(appContext)) {
                netLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                if (prefs.getLocationInt("GEO_CODE") == 0) {
                    fetchGeoId();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (updateDialog != null) {
                                    if (updateDialog.isShowing()) return;
                                    fetchPanchang(selectedMonth, selectedYear, geoCode);
                                } else {
                                    fetchPanchang(selectedMonth, selectedYear, geoCode);
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                    }, 3000);
                } else {

                    try {
                        if (updateDialog != null) {
                            if (updateDialog.isShowing()) return;
                            fetchPanchang(selectedMonth, selectedYear, geoCode);
                        } else {
                            fetchPanchang(selectedMonth, selectedYear, geoCode);
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }

            }
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Moves the picker to the stored selection each time it opens. The stored month is
        // 1-based, so 1 is subtracted for DatePicker.
        super.onPrepareDialog(id, dialog);
        ((DatePickerDialog) dialog).updateDate(prefs.getSelectionInt("SELECT_YEAR"), prefs.getSelectionInt("SELECT_MONTH") - 1, selectedDay);
    }

    @Override
    protected void onResume() {
        // Applies the language and login state to the drawer, registers for EventBus, scrolls to
        // the top and chooses what to load. A reload flag rereads GEO_CODE and fetches. Otherwise,
        // with no update dialog showing, it redraws monthDays, or fetches when the list is empty.
        // Later it resets the selection to today and may start a pending action request.
        super.onResume();

        updateLanguageFlag();

        if (prefs.getBoolean("LOGIN_STAT")) {
            logoutText.setText(appContext.getResources().getString(R.string.IDS_logout));
            loginLogoutIcon.setImageDrawable(getResources().getDrawable(R.drawable.sidebar_logout));
            headerLayout.setVisibility(View.GONE);
            headerProfileLayout.setVisibility(View.VISIBLE);
        }

        if (prefs != null) {
            if (prefs.getProfileString("PROFILE_FULL_NAME") != null)
                profileNameText.setText(prefs.getProfileString("PROFILE_FULL_NAME"));
            if (prefs.getProfileString("PROFILE_EMAIL") != null)
                profileEmailText.setText(prefs.getProfileString("PROFILE_EMAIL"));
        }

        if (adView != null) adView.resume();

        AppUtils.lastMessage = "home";
        if (!eventBus.isRegistered(this)) eventBus.register(this);

        homeScroll.fullScroll(View.FOCUS_UP);
        if (reloadOnResume) {
            geoCode = prefs.getLocationInt("GEO_CODE");
            reloadOnResume = false;
            pendingGeoReload = false;
            HomeActivity.pendingReload = false;
            reloadPanchang();
        }
        if (pendingGeoReload) {
            geoCode = prefs.getLocationInt("GEO_CODE");
            pendingGeoReload = false;
            reloadOnResume = false;
            reloadPanchang();
        } else if (updateDialog != null && !updateDialog.isShowing()) {
            if (monthDays != null && monthDays.size() > 0) {
                renderMonth(monthDays);
            } else {
                reloadPanchang();
            }
        }

        if (prefs.getString("city") == null) {
            locationText.setText("");
        } else {
            locationText.setText(prefs.getString("city") + ", " + prefs.getString("country"));
        }

        try {
            dateText.setText("" + todayText);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // daysInMonth comes from the selection as it stands before the reset to today just below.
        selectedCalendar.set(Calendar.MONTH, selectedMonth - 1);
        selectedCalendar.set(Calendar.YEAR, selectedYear);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        daysInMonth = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH);
        selectedMonth = selectedMonth + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        prefs.putSelectionInt("SELECT_DATE", today.get(Calendar.DAY_OF_MONTH));
        prefs.putSelectionInt("SELECT_MONTH", selectedMonth);
        prefs.putSelectionInt("SELECT_YEAR", selectedYear);


        if (skippedFromMain) {
            logoutText.setText(appContext.getResources().getString(R.string.IDS_login_one));
            loginLogoutIcon.setImageDrawable(getResources().getDrawable(R.drawable.sidebar_login));
            headerLayout.setVisibility(View.VISIBLE);
            headerProfileLayout.setVisibility(View.GONE);
            myAccountLayout.setVisibility(View.GONE);
            myAccountView.setVisibility(View.GONE);
        }
        if (tapToNotification && !prefs.getBoolean("LOGIN_STAT")) {
            logoutText.setText(appContext.getResources().getString(R.string.IDS_login_one));
            loginLogoutIcon.setImageDrawable(getResources().getDrawable(R.drawable.sidebar_login));
            headerLayout.setVisibility(View.VISIBLE);
            headerProfileLayout.setVisibility(View.GONE);
            myAccountLayout.setVisibility(View.GONE);
            myAccountView.setVisibility(View.GONE);
        }

        // Astromux.appKey overrides the intent's action. A non-numeric value is logged and leaves
        // actionType as it was.
        if (Astromux.appKey != null && !Astromux.appKey.isEmpty()) {
            try {
                actionType = Integer.parseInt(Astromux.appKey);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (actionType != 0 && prefs.getBoolean("LOGIN_STAT")) {
                try {
                    // With a stored latitude or longitude, the request is built now; otherwise the
                    // profile is fetched first and its reply handled in onResult.
                    if (prefs.getBasicString("basic_lat") != null || prefs.getBasicString("basic_long") != null) {
                        sendKundliRequest();
                    } else {
                        if (AppUtils.isNetworkConnected(appContext)) {
                            showProgress();
                            apiHelper.sendRequest(Request.Method.GET, "GetMyProfile", null, appContext, netLayout, waitingNetLayout, retryButton, contentLayout);
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // apiClient is connected only between onStart and onStop.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    /**
     * Reuses one non-cancelable spinner dialog. It is not shown while the activity is finishing,
     * and errors are logged.
     */
    public void showProgress() {

        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(appContext);

            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(appContext.getString(R.string.please_wait));

            if (!((Activity) appContext).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Cancels the dialog if it exists. Exceptions are ignored, so any error path can call it.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {
        }
    }

    public void switchLanguage() {
        // Picks "hi" when the drawer label contains the fixed text in this line and "en"
        // otherwise, then resets AppConfig and clears the AartiRepository instance.
        setLanguage(langText.getText().toString().contains("\u0939\u093f\u0902\u0926\u0940 \u092e\u0947\u0902 \u092c\u0926\u0932\u0947\u0902") ? "hi" : "en");
        AppConfig.reset();
        AartiRepository.clearInstance();
    }

    public void showRateUsDialog() {
        try {
            // Records the current time as RATED_PAUSE before showing; scheduleRatePrompt compares
            // against it. Choosing to rate sets rateus_data to true, which stops later prompts,
            // while "no thanks" sets it to false.
            prefs.putRateString("RATED_PAUSE", "" + System.currentTimeMillis());
            final Dialog rateDialog = new Dialog(appContext);

            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            rateDialog.setContentView(R.layout.rateusdialog);
            rateDialog.setCancelable(true);
            rateDialog.setCanceledOnTouchOutside(false);
            final LinearLayout rateLayout = (LinearLayout) rateDialog.findViewById(R.id.rate_ll);
            final TextView noThanks = (TextView) rateDialog.findViewById(R.id.dialog_nothanks);
            final TextView rateUs = (TextView) rateDialog.findViewById(R.id.dialog_rateus);
            final LinearLayout bottomL = (LinearLayout) rateDialog.findViewById(R.id.rateus_bottom_ll);
            final LinearLayout middleL = (LinearLayout) rateDialog.findViewById(R.id.middle_d_ll);
            final TextView requestText = (TextView) rateDialog.findViewById(R.id.request_txt_dialog);
            final TextView topText = (TextView) rateDialog.findViewById(R.id.top_txt_dialog);
            final ImageView starOne = (ImageView) rateDialog.findViewById(R.id.d_img1);
            final ImageView starTwo = (ImageView) rateDialog.findViewById(R.id.d_img2);
            final ImageView starThree = (ImageView) rateDialog.findViewById(R.id.d_img3);
            final ImageView starFour = (ImageView) rateDialog.findViewById(R.id.d_img4);
            final ImageView starFive = (ImageView) rateDialog.findViewById(R.id.d_img5);

            requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(requestText.getTypeface(), (float) ((screenHeight * 3.6) / 100.0)));
            topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(topText.getTypeface(), (screenHeight * 5) / 100));
            noThanks.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(noThanks.getTypeface(), (screenHeight * 4) / 100));
            rateUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(rateUs.getTypeface(), (screenHeight * 4) / 100));

            // Sizes come from the screen. For example, 720×1280 gives parts 654 px wide, a 91 px
            // bottom row, a 128 px rate row and a 278 px middle.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (screenWidth / 1.1), (screenHeight / 14));
            LinearLayout.LayoutParams rateparam = new LinearLayout.LayoutParams((int) (screenWidth / 1.1), (screenHeight / 10));
            LinearLayout.LayoutParams middleparam = new LinearLayout.LayoutParams((int) (screenWidth / 1.1), (int) (screenHeight / 4.6));
            bottomL.setLayoutParams(imageParams);
            rateLayout.setLayoutParams(rateparam);
            middleL.setLayoutParams(middleparam);

            // Stars grow from first to fifth because each uses a smaller divisor; a 720 px width
            // gives 65, 72, 80, 90 and 102 px.
            LinearLayout.LayoutParams stars1 = new LinearLayout.LayoutParams((screenWidth / 11), (screenHeight / 11));
            LinearLayout.LayoutParams stars2 = new LinearLayout.LayoutParams((screenWidth / 10), (screenHeight / 10));
            LinearLayout.LayoutParams stars3 = new LinearLayout.LayoutParams((screenWidth / 9), (screenHeight / 9));
            LinearLayout.LayoutParams stars4 = new LinearLayout.LayoutParams((screenWidth / 8), (screenHeight / 8));
            LinearLayout.LayoutParams stars5 = new LinearLayout.LayoutParams((screenWidth / 7), (screenHeight / 7));
            starOne.setLayoutParams(stars1);
            starTwo.setLayoutParams(stars2);
            starThree.setLayoutParams(stars3);
            starFour.setLayoutParams(stars4);
            starFive.setLayoutParams(stars5);

            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

            // Screens 800 px or more wide and at most 1280 px high use 1/2.8 of the height; the
            // rest use 1/2.4.
            if (screenWidth >= 800 && screenHeight <= 1280)
                rateDialog.getWindow().setLayout((int) (screenWidth / 1.1), (int) (screenHeight / 2.8));
            else rateDialog.getWindow().setLayout((int) (screenWidth / 1.1), (int) (screenHeight / 2.4));

            rateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareHelper.rateApp();
                    prefs.putRateBoolean("rateus_data", true);
                    rateDialog.dismiss();
                }
            });
            rateUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareHelper.rateApp();
                    prefs.putRateBoolean("rateus_data", true);
                    rateDialog.dismiss();
                }
            });
            noThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateDialog.dismiss();

                    prefs.putRateBoolean("rateus_data", false);
                }
            });

            // Fill the stars one by one
            final Handler ratingHandler = new Handler();
            // The first star fills at once and each next one 600 ms later, so the fifth fills at
            // 2400 ms.
            ratingHandler.post(new Runnable() {
                @Override
                public void run() {
                    ratingStars++;
                    switch (ratingStars) {
                        case 1:
                            starOne.setImageResource(R.drawable.rating_fil);
                            break;
                        case 2:
                            starTwo.setImageResource(R.drawable.rating_fil);
                            break;
                        case 3:
                            starThree.setImageResource(R.drawable.rating_fil);
                            break;
                        case 4:
                            starFour.setImageResource(R.drawable.rating_fil);
                            break;
                        case 5:
                            starFive.setImageResource(R.drawable.rating_fil);
                            break;
                    }
                    if (ratingStars >= 5) return;
                    ratingHandler.postDelayed(this, 600);
                }
            });
            if (!((Activity) appContext).isFinishing()) {
                rateDialog.show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void showUpdateDialog() {

        // Fills the shared update dialog, shows it and then sizes it. Android requires
        // requestWindowFeature to come before setContentView.
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(R.layout.updateapp_layout);
        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        final LinearLayout rateLayout = (LinearLayout) updateDialog.findViewById(R.id.rate_ll);
        final TextView noThanks = (TextView) updateDialog.findViewById(R.id.dialog_nothanks);
        final TextView rateUs = (TextView) updateDialog.findViewById(R.id.dialog_rateus);
        final LinearLayout bottomL = (LinearLayout) updateDialog.findViewById(R.id.rateus_bottom_ll);
        final LinearLayout middleL = (LinearLayout) updateDialog.findViewById(R.id.middle_d_ll);
        final TextView messageContent = (TextView) updateDialog.findViewById(R.id.message_content);
        final TextView topText = (TextView) updateDialog.findViewById(R.id.top_txt_dialog);
        final ImageView upgradeOne = (ImageView) updateDialog.findViewById(R.id.d_img1);

        messageContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(messageContent.getTypeface(), (float) ((screenHeight * 3.6) / 100.0)));
        topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(topText.getTypeface(), (screenHeight * 5) / 100));

        noThanks.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(noThanks.getTypeface(), (screenHeight * 4) / 100));
        rateUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(rateUs.getTypeface(), (screenHeight * 4) / 100));
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((screenWidth / 1), (screenHeight / 8));
        upgradeOne.setLayoutParams(imageParams);
        LinearLayout.LayoutParams rateparam = new LinearLayout.LayoutParams((screenWidth / 1), (screenHeight / 14));

        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        // Height by bucket: 800 px or more wide and at most 1280 high uses 1/2.5; 480 or more wide
        // and at most 800 high uses 1/2.2; others use 1/2.33.
        if (screenWidth >= 800 && screenHeight <= 1280)
            updateDialog.getWindow().setLayout((int) (screenWidth / 1.1), (int) (screenHeight / 2.5));
        else if (screenWidth >= 480 && screenHeight <= 800)
            updateDialog.getWindow().setLayout((int) (screenWidth / 1.1), (int) (screenHeight / 2.2));

        else updateDialog.getWindow().setLayout((int) (screenWidth / 1.1), (int) (screenHeight / 2.33));


        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareHelper.rateApp();
                updateDialog.dismiss();
            }
        });
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes first, because reloadPanchang returns early while this dialog is
                // showing.
                updateDialog.dismiss();
                reloadPanchang();
            }
        });


    }

    /**
     * Reads the "urlToLoad" object from the price-list URL into an Integer-keyed map held by
     * NameLookup. For actionType 1 to 7, it saves that type's entry as noti_url; for example,
     * actionType 2 saves the value under key "2". Errors are ignored.
     */
    public void fetchNotificationUrls() {

        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.GET,
                AppConstants.priceListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.getJSONObject("urlToLoad");
                            Type type = new TypeToken<HashMap<Integer, String>>() {
                            }.getType();
                            HashMap<Integer, String> notificationMap = gson.fromJson(jsonObject.toString(), type);
                            NameLookup.getInstance().setNames(notificationMap);

                            if (actionType == 1 ||
                                    actionType == 2 ||
                                    actionType == 3 ||
                                    actionType == 4 ||
                                    actionType == 5 ||
                                    actionType == 6 ||
                                    actionType == 7) {

                                prefs.putBasicString("noti_url", (String) NameLookup.getInstance().getNames().get(actionType));
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        jsonObject.setRetryPolicy(new DefaultRetryPolicy(20000, AppConstants.MAX_RETRIES, AppConstants.BACKOFF_MULTIPLIER));
        sharedQueue().add(jsonObject);
    }

    /**
     * Adapter behind the carousel. Its count is daysInMonth, not days.size(), so any position past
     * the end of days hits the IndexOutOfBoundsException catch and gets an image with no drawable.
     */
    public class GalleryAdapter extends BaseAdapter {

        private Context context;
        ArrayList<CAL> days;

        public GalleryAdapter(Context c, ArrayList<CAL> days) {
            context = c;
            this.days = days;
            TypedArray attrs = obtainStyledAttributes(AttrRes.StyleRes.Gallery1);
            attrs.recycle();
        }

        @Override
        public int getCount() {
            return daysInMonth;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, which the selection listener casts to int.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is made on every call, and convertView is not reused.
            galleryImage = new ImageView(appContext);
            try {
                if (days.get(position).getTithi() != 0) {
                    int selectedtithi = days.get(position).getTithi();


                    galleryImage.setImageDrawable(getDrawableByName("m" + selectedtithi));

                } else {
                    galleryImage.setImageDrawable(getDrawableByName("m25"));
                }
            } catch (IndexOutOfBoundsException e) {
                ThrowableExtension.printStackTrace(e);
            }

            galleryImage.setScaleType(ImageView.ScaleType.FIT_XY);

            galleryImage.setPadding(0, 0, 0, 0);

            // Square cell with a side of 9% of screen width; for example, 1080 px gives 97 px.
            galleryImage.setLayoutParams(new Gallery.LayoutParams(screenWidth * 9 / 100, screenWidth * 9 / 100));
            return galleryImage;
        }
    }
}
