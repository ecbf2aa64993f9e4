/*
 * Shows a Mangal dosha result passed in through the launching intent, then offers a step that
 * fetches a full kundli from the web service. onCreate reads the extras and the screen size.
 * setupViews then checks three house positions against a fixed house set, sets the title from the
 * dosha level, and calls populateHouseViews to lay out each house's planet text in a twelve-box
 * chart. The Next button runs loadKundliInfo, which posts the birth details with Volley, stores
 * the parsed reply in shared singletons and opens VargaActivity. Failures show either a waiting
 * layout or a retry layout, and a retry or a matching EventBus string sends the request again.
 */
package com.zenrivik.mpanchang.activity;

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
import android.widget.LinearLayout;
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
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.TimeWindow;
import com.zenrivik.mpanchang.model.common.BasicModel;
import com.zenrivik.mpanchang.model.mangaldoshResponseResult.HousePositions;
import com.zenrivik.mpanchang.model.mangaldoshResponseResult.MangalDosh;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the back and talk buttons only; the Next button and the
 * retry button get their own listeners. The activity expects the intent extras "mangaldosh" and
 * "basicmodel" to be present before onCreate calls setupViews.
 */
public class MangalDoshResultActivity extends BannerAdActivity implements View.OnClickListener {

    /**
     * Created on the first showProgress call and reused after that, so every hideProgress cancels
     * the same dialog instance.
     */
    private ProgressDialog progressDialog;

    private ScrollView mainScrollView;
    /**
     * netErrorLayout holds both failure states and replaces mainScrollView while it is visible.
     * waitingNetLayout is the offline variant, where recovery is left to onEvent.
     */
    private RelativeLayout waitingNetLayout, netErrorLayout;
    /**
     * Hidden in the offline state, and shown with a fresh click listener each time
     * showNetworkErrorState runs.
     */
    private Button retryButton;
    /**
     * Pixel size of the default display, read in onCreate before setupViews runs. screenWidth sets
     * the chart height and screenHeight sets the house text size.
     */
    int screenWidth, screenHeight;
    AdView adView;
    AstrologyDatabase helper;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Registered in onCreate and unregistered in onDestroy under the same SDK check, so the two
     * calls always come in pairs.
     */
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    /**
     * Counts timeouts reported to the error listener of loadKundliInfo. It is reset to zero only
     * when it reaches three, not after a successful reply.
     */
    int timeoutRetryCount;
    /**
     * Set from the intent in onCreate, then replaced by BasicModel.getInstance() each time
     * loadKundliInfo runs.
     */
    BasicModel basicModel;
    /**
     * Holds the result read from the "mangaldosh" extra; setupViews reads its house positions and
     * its dosha level.
     */
    MangalDosh mangalDosh;
    /**
     * Created lazily by loadKundliInfo and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mangaldosh_result);

        // Both extras are read with getSerializable and cast. A key that is absent gives null, and
        // the cast passes that null through unchanged.
        if (getIntent() != null) {
            mangalDosh = (MangalDosh) getIntent().getExtras().getSerializable("mangaldosh");
            basicModel = (BasicModel) getIntent().getExtras().getSerializable("basicmodel");
        }
        // From Android N on, CONNECTIVITY_ACTION is delivered to receivers registered at runtime
        // like this one. The receiver is attached here and detached in onDestroy under the same
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver, filter);
        }

        helper = new AstrologyDatabase(this);
        // The display size must be read before setupViews, because both the chart height and the
        // house text size are derived from it.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        setupViews();
    }

    /**
     * Left-pads a non-negative number below ten with a single zero, so 7 gives "07" and 12 gives
     * "12". It is used for the date and time strings that are cached after a kundli reply.
     */
    private String padTwoDigits(int n) {
        return n >= 10 ? Integer.toString(n) : String.format("0%s", Integer.toString(n));
    }

    /**
     * Binds the views and wires the buttons, fills the three house rows from mangalDosh, sets the
     * title from the dosha level, and finally draws the house chart. screenWidth and screenHeight
     * must already be set.
     */
    private void setupViews() {
        adView = findViewById(R.id.ad_view);
        LinearLayout parentLl = findViewById(R.id.parent_ll);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parentLl.getLayoutParams();
        // Makes the chart container as tall as the screen is wide in pixels, so a display 1080 px
        // wide gives a box 1080 px tall.
        layoutParams.height = screenWidth;
        parentLl.setLayoutParams(layoutParams);

        RelativeLayout backButton = findViewById(R.id.back_button);
        TextView titleCenterTv = findViewById(R.id.title_center_tv);
        netErrorLayout = findViewById(R.id.net_layout);
        waitingNetLayout = findViewById(R.id.waiting_net);
        retryButton = findViewById(R.id.retry_net);
        mainScrollView = findViewById(R.id.main_container);
        TextView house1Tv = findViewById(R.id.house1_tv);
        TextView house2Tv = findViewById(R.id.house2_tv);
        TextView house3Tv = findViewById(R.id.house3_tv);
        TextView h1Tv = findViewById(R.id.h1_tv);
        TextView h2Tv = findViewById(R.id.h2_tv);
        TextView h3Tv = findViewById(R.id.h3_tv);
        TextView accesdantTv = findViewById(R.id.accesdant_tv);
        TextView accesdantMtv = findViewById(R.id.accesdant_mtv);
        TextView accesdant1Tv = findViewById(R.id.accesdant1_tv);
        TextView moonTv = findViewById(R.id.moon_tv);
        TextView moonTv1 = findViewById(R.id.moon_tv1);
        TextView moonMtv = findViewById(R.id.moon_mtv);
        TextView venusTv = findViewById(R.id.venus_tv);
        TextView venusTv1 = findViewById(R.id.venus_tv1);
        TextView venusMtv = findViewById(R.id.venus_mtv);
        TextView doshaTv = findViewById(R.id.dosha_tv);
        Button talkAstroBtn = findViewById(R.id.talk_astro_btn);
        Button nextBtn = findViewById(R.id.btn_next);
        // The Next button uses its own listener field rather than this activity's onClick, which
        // handles only back and talk.
        nextBtn.setOnClickListener(nextButtonClickListener);

        backButton.setOnClickListener(this);
        talkAstroBtn.setOnClickListener(this);

        // Houses that count as a Mangal dosha position for each of the three rows below.
        // Membership is tested with contains, so the order of the values does not matter.
        ArrayList<Integer> housesVal = new ArrayList<>();
        int mangalDoshVal[] = new int[]{1, 2, 4, 7, 8, 12};

        // Copies the int array into the list so that contains can test boxed values.
        for (int housenNo : mangalDoshVal) {
            housesVal.add(housenNo);
        }

        // Reads entries 0, 1 and 2 of the house positions, so the result needs at least three
        // entries. Each entry drives one row of views, and the rows share the same text pattern.
        if (mangalDosh != null) {
            ArrayList<HousePositions> housePositions = mangalDosh.getMangaldoshResponseResult().getResult().getHousePositions();
            // A house value of 7 is in the set, so this row shows the dosha label in the accent
            // color. A value of 3 is not, so the row shows the no-dosha string instead. Both
            // branches fill the suffix from AppUtils.getDaySuffix and the house number in the same
            // way.
            if (housesVal.contains(housePositions.get(0).getHouse())) {
                accesdantTv.setText(getResources().getString(R.string.in_house));
                // This local String hides the mangalDosh field for the rest of the branch, so
                // mangalDosh here means the label, not the result object.
                String mangalDosh = getMangalDoshLabel();
                accesdant1Tv.setText(" " + mangalDosh);
                // The accent color is what highlights the label, because getMangalDoshLabel
                // returns plain text.
                accesdant1Tv.setTextColor(getResources().getColor(R.color.colorAccent));
                accesdantMtv.setText("" + AppUtils.getDaySuffix(this, housePositions.get(0).getHouse()));
                house1Tv.setText("" + getResources().getString(R.string.house));
                h1Tv.setText(" " + housePositions.get(0).getHouse());
            } else {
                accesdantTv.setText(getResources().getString(R.string.in_house));
                accesdant1Tv.setText(" " + getResources().getString(R.string.IDS_no_mangal_dosha));
                accesdantMtv.setText("" + AppUtils.getDaySuffix(this, housePositions.get(0).getHouse()));
                house1Tv.setText("" + getResources().getString(R.string.house));
                h1Tv.setText(" " + housePositions.get(0).getHouse());
            }
            // Second entry, shown in the moon views, with the same rule as the first row.
            if (housesVal.contains(housePositions.get(1).getHouse())) {
                moonTv.setText(getResources().getString(R.string.in_house));
                String mangalDosh = getMangalDoshLabel();
                moonTv1.setText(" " + mangalDosh);
                moonTv1.setTextColor(getResources().getColor(R.color.colorAccent));
                moonMtv.setText("" + AppUtils.getDaySuffix(this, housePositions.get(1).getHouse()));
                house2Tv.setText("" + getResources().getString(R.string.house));
                h2Tv.setText(" " + housePositions.get(1).getHouse());
            } else {
                moonTv.setText(getResources().getString(R.string.in_house));
                moonTv1.setText(" " + getResources().getString(R.string.IDS_no_mangal_dosha));
                moonMtv.setText("" + AppUtils.getDaySuffix(this, housePositions.get(1).getHouse()));
                house2Tv.setText("" + getResources().getString(R.string.house));
                h2Tv.setText(" " + housePositions.get(1).getHouse());
            }
            // Third entry, shown in the venus views, with the same rule as the first row.
            if (housesVal.contains(housePositions.get(2).getHouse())) {
                venusTv.setText(getResources().getString(R.string.in_house));
                String mangalDosh = getMangalDoshLabel();
                venusTv1.setText(" " + mangalDosh);
                venusTv1.setTextColor(getResources().getColor(R.color.colorAccent));
                venusMtv.setText("" + AppUtils.getDaySuffix(this, housePositions.get(2).getHouse()));
                house3Tv.setText("" + getResources().getString(R.string.house));
                h3Tv.setText(" " + housePositions.get(2).getHouse());
            } else {
                venusTv.setText(getResources().getString(R.string.in_house));
                venusTv1.setText(" " + getResources().getString(R.string.IDS_no_mangal_dosha));
                venusMtv.setText("" + AppUtils.getDaySuffix(this, housePositions.get(2).getHouse()));
                house3Tv.setText("" + getResources().getString(R.string.house));
                h3Tv.setText(" " + housePositions.get(2).getHouse());
            }
        }

        // Levels 0 to 3 each pick one string resource, used both for the title and, wrapped in
        // double quotes, for doshaTv. Any other value matches no case and leaves both views with
        // their layout text.
        switch (mangalDosh.getMangaldoshResponseResult().getResult().getMangaldosh()) {
            case 0:
                titleCenterTv.setText(getResources().getString(R.string.IDS_no_mangal_dosha));
                doshaTv.setText("\"" + getResources().getString(R.string.IDS_no_mangal_dosha) + "\"");
                break;
            case 1:
                titleCenterTv.setText(getResources().getString(R.string.mangal_dosha));
                doshaTv.setText("\"" + getResources().getString(R.string.mangal_dosha) + "\"");
                break;
            case 2:
                titleCenterTv.setText(getResources().getString(R.string.kuja_mangal_dosha));
                doshaTv.setText("\"" + getResources().getString(R.string.kuja_mangal_dosha) + "\"");
                break;
            case 3:
                titleCenterTv.setText(getResources().getString(R.string.IDS_high_mangal_dosha));
                doshaTv.setText("\"" + getResources().getString(R.string.IDS_high_mangal_dosha) + "\"");
                break;
        }

        // Runs after the header texts are set. It takes its chart data from KundliCalculator, not
        // from mangalDosh.
        populateHouseViews();
    }

    private String getMangalDoshLabel() {
        // Html.fromHtml builds a styled Spanned, but String.valueOf keeps only its characters, so
        // the font markup does not reach the caller. The callers color the text themselves with
        // setTextColor.
        return String.valueOf(Html.fromHtml("<font color='red'>" + getResources().getString(R.string.mangal_dosha) + "</font>"));
    }

    /**
     * Handle Next Button Click Event
     */
    private View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When online, it swaps the error layout for the content and starts the request. When
            // offline, it shows the waiting layout with the retry button hidden, and the reload is
            // left to onEvent.
            if (AppUtils.isNetworkConnected(MangalDoshResultActivity.this)) {
                netErrorLayout.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.VISIBLE);
                loadKundliInfo();
            } else {
                netErrorLayout.setVisibility(View.VISIBLE);
                mainScrollView.setVisibility(View.GONE);
                waitingNetLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posts the birth details to the kundli service and opens the varga screen with the result.
     */
    private void loadKundliInfo() {
        // The spinner is shown before the body is built. It stays up until the response handler
        // finishes or an error path hides it.
        showProgress();

        // The body is sent even when basicModel is null, in which case it is an empty JSON object.
        final JSONObject postParams = new JSONObject();
        // Replaces the value read from the intent with the shared instance, so the request uses
        // whatever that singleton holds at this moment.
        basicModel = BasicModel.getInstance();
        if (basicModel != null) {
            // JSONObject.put throws JSONException for a NaN or infinite number. In that case
            // filling stops there, and the request goes out with only the keys added so far.
            try {
                postParams.put("Name", basicModel.getTitle());
                postParams.put("Year", basicModel.getYear());
                postParams.put("Month", basicModel.getMonth());
                postParams.put("Day", basicModel.getDay());
                postParams.put("Hour", basicModel.getHour());
                postParams.put("Minute", basicModel.getMinute());
                postParams.put("Second", basicModel.getSecond());
                // The GeoId key takes the value of basicModel.getWeekday(), the same value stored
                // below as the calendar type and as the sunset text.
                postParams.put("GeoId", basicModel.getWeekday());
                postParams.put("Latitude", basicModel.getLatitude());
                postParams.put("Longitude", basicModel.getLongitude());

                // The JSON text of the body goes into AppPreferences.setLanguage, and the
                // basicModel fields are copied into SunMoonTimes, before any reply arrives. These
                // singletons therefore change even when the request later fails.
                AppPreferences appPreferences = AppPreferences.getInstance();
                appPreferences.setLanguage(postParams.toString());
                appPreferences.setCalendarType(basicModel.getWeekday() + "");
                SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
                sunMoonTimes.setSunrise(basicModel.getSubtitle());
                sunMoonTimes.setMoonrise(basicModel.getDateText());
                sunMoonTimes.setMoonset(basicModel.getTimeText());
                sunMoonTimes.setSunset(basicModel.getWeekday()+"");
                sunMoonTimes.setLatitude(basicModel.getLatitude());
                sunMoonTimes.setLongitude(basicModel.getLongitude());

            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        // Volley delivers both listeners on the main thread, so they may change views directly.
        // The body is posted to AppConstants.serviceUrl with "GetKundliInfo" appended.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "GetKundliInfo", postParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Passes the current time, the request body and the raw reply to
                        // AppUtils.logIfEnabled before any parsing, so a reply that fails to parse
                        // still reaches the logger.
                        AppUtils.logIfEnabled("Get Kundali response "+new SimpleDateFormat("EEE MMM d hh:mm:ss")
                                .format(new Date(System.currentTimeMillis()))+"\n Post perameter "+String.valueOf(postParams)+" \n\n"+response.toString(),"astrogurulogs.txt");
                        try {
                            // Every read from "GetKundliInfoResult" throws JSONException when a
                            // key is missing. That lands in the catch below, which hides the
                            // progress dialog and shows the retry screen.
                            KundliSession.getInstance().setIsEx(response.getJSONObject("GetKundliInfoResult").getBoolean("ISEX"));

                            // RV holds the transaction id, the KarakamsaAscendent text, the
                            // Kundlis and Planets arrays, and LocationInfo.
                            JSONObject rv = response.getJSONObject("GetKundliInfoResult").getJSONObject("RV");
                            // The transaction id is kept in the static field AppUtils.dayCount.
                            AppUtils.dayCount = rv.getInt("TransactionId");


                            String karkAsc = rv.getString("KarakamsaAscendent");

                            // Both lists are attached to the PanchangDay, and the day is stored in
                            // KundliSession, before the lists are filled. Because the loops below
                            // fill those same list objects, the session sees their full contents.
                            PanchangDay test = new PanchangDay();
                            test.setName(karkAsc);
                            ArrayList<String> karkKundlis = new ArrayList<>();
                            ArrayList<TimeWindow> karkPlanets = new ArrayList<>();
                            test.setItems(karkKundlis);
                            test.setEntries(karkPlanets);

                            KundliSession.getInstance().setPanchangDay(test);

                            // Each Kundlis element is stored as its toString text, so a nested
                            // object or array becomes its JSON string.
                            for (int i = 0; i < rv.getJSONArray("Kundlis").length(); i++) {
                                karkKundlis.add(rv.getJSONArray("Kundlis").get(i).toString());
                            }

                            // Each Planets object becomes one TimeWindow. Id goes to index,
                            // IsCombusted to auspicious, IsRetrograde to inauspicious, Longitude
                            // to durationHours, NakshtraId to startHour and Pada to endHour. Code
                            // that reads these TimeWindows back from KundliSession has to follow
                            // the same mapping.
                            for (int i = 0; i < rv.getJSONArray("Planets").length(); i++) {
                                TimeWindow t = new TimeWindow();
                                JSONObject karkPlanet = rv.getJSONArray("Planets").getJSONObject(i);
                                t.setIndex(karkPlanet.getInt("Id"));
                                t.setAuspicious(karkPlanet.getBoolean("IsCombusted"));
                                t.setInauspicious(karkPlanet.getBoolean("IsRetrograde"));
                                t.setDurationHours(karkPlanet.getDouble("Longitude"));
                                t.setStartHour(karkPlanet.getInt("NakshtraId"));
                                t.setEndHour(karkPlanet.getInt("Pada"));
                                karkPlanets.add(t);
                            }


                            AstroCacheUtil cache = AstroCacheUtil.getInstance();
                            JSONObject locationInfo = rv.getJSONObject("LocationInfo");
                            // Builds the place as "City State,Country", so City X, State Y and
                            // Country Z give "X Y,Z".
                            String mPlace = locationInfo.getString("City") + " " + locationInfo.getString("State") + "," + locationInfo.getString("Country");
                            cache.setPlace(mPlace);
                            cache.setName(basicModel.getTitle());
                            // The date is day-month-year with the day and month padded, so day 5,
                            // month 3 and year Y give "05-03-Y". The time is padded the same way,
                            // so 9, 5 and 0 give "09:05:00".
                            cache.setDate(padTwoDigits(basicModel.getDay()) + "-" + padTwoDigits(basicModel.getMonth()) + "-" + basicModel.getYear());
                            cache.setTime(padTwoDigits(basicModel.getHour()) + ":" + padTwoDigits(basicModel.getMinute()) + ":" + padTwoDigits(basicModel.getSecond()));

                            // The cache type, the "come_from" preference and the EXIT extra are
                            // all set before startActivity, so they are already stored when
                            // VargaActivity is created.
                            cache.setType(2);
                            Preferences.getInstance(MangalDoshResultActivity.this).putString("come_from", "K");
                            startActivity(new Intent(MangalDoshResultActivity.this, VargaActivity.class).putExtra("EXIT", true));

                            // The dialog is cancelled only after the next screen has been
                            // requested. If any step above throws, the catch hides the dialog
                            // through showNetworkErrorState instead.
                            hideProgress();

                        } catch (Exception e) {
                            // The catch takes any Exception, not just JSONException, so a null
                            // basicModel or any other runtime failure while handling the reply
                            // also ends on the retry screen.
                            showNetworkErrorState();
                            ThrowableExtension.printStackTrace(e);
                            e.getMessage();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the error with the same timestamp and request body format used for a
                // successful reply.
                AppUtils.logIfEnabled("Get Kundali error "+new SimpleDateFormat("EEE MMM d hh:mm:ss")
                        .format(new Date(System.currentTimeMillis()))+"\n Post perameter "+String.valueOf(postParams)+" \n\n"+error.toString(),"astrogurulogs.txt");
                // With a connection present, the error type decides the outcome. Without one, the
                // else branch shows the waiting layout.
                if (AppUtils.isNetworkConnected(MangalDoshResultActivity.this)) {

                    // NoConnectionError and NetworkError skip this block and go straight to
                    // showNetworkErrorState below.
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
                        if (error instanceof ServerError) {
                            // For a ServerError, these visibility changes are followed at once by
                            // showNetworkErrorState below, so the retry screen is what stays on
                            // screen.
                            netErrorLayout.setVisibility(View.GONE);
                            mainScrollView.setVisibility(View.VISIBLE);
                        } else {
                            // A ParseError shows the retry screen here and then returns at the
                            // next check, because it is not a timeout. Any other error type that
                            // is not a timeout also returns there with the screen unchanged.
                            if (error instanceof ParseError) {
                                showNetworkErrorState();
                            }
                            if (!(error instanceof TimeoutError)) {
                                return;
                            }
                            // A timeout is retried silently until the third one in a row
                            timeoutRetryCount++;
                            // Trace: the first timeout sets the count to 1 and resends, and the
                            // second sets it to 2 and resends. The third sets it to 3, resets it
                            // to 0 and falls through to the retry screen. Each resend builds a new
                            // request through loadKundliInfo, which shows the dialog again.
                            if (timeoutRetryCount != 3) {
                                loadKundliInfo();
                                return;
                            }
                            timeoutRetryCount = 0;
                        }
                    }
                    showNetworkErrorState();

                } else {
                    // Offline: the dialog is hidden and the waiting layout is shown without a
                    // retry button. onEvent resends the request once a matching event arrives
                    // while the device is connected.
                    hideProgress();
                    mainScrollView.setVisibility(View.GONE);
                    netErrorLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });

        // One RequestQueue is created on the first call and reused for every resend.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Volley applies this retry policy on its own before calling the error listener, so the
        // timeout counting above sits on top of those attempts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(jsonObjReq);
    }

    /**
     * Show Network error
     */
    private void showNetworkErrorState() {
        // Hides the dialog and shows the retry variant of the error layout.
        hideProgress();
        netErrorLayout.setVisibility(View.VISIBLE);
        mainScrollView.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // Each call sets a new listener on retryButton, replacing the previous one.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry checks connectivity again. When offline it only shows a toast and keeps
                // the error layout on screen.
                if (AppUtils.isNetworkConnected(MangalDoshResultActivity.this)) {
                    netErrorLayout.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.VISIBLE);
                    loadKundliInfo();

                } else {
                    Toast.makeText(MangalDoshResultActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills up to twelve house boxes from the chart that KundliCalculator returns for index 0.
     * List position i picks the box, so entries past the twelfth match no case and are ignored,
     * and a shorter list leaves the remaining boxes untouched.
     */
    private void populateHouseViews() {

        // House text size is 3.5 percent of the screen height in pixels. A display 1920 px tall
        // gives 67.2, which is passed on as 67 after the int cast.
        float textSize = 3.5f * screenHeight / 100;

        AppConfig.init();
        AppConfig.load(this);

        KundliCalculator k = new KundliCalculator();
        String json = k.getChartJson(0);
        ArrayList<HouseInfo> grahaDetailArrayList = null;
        // Returns with no changes when there is no chart text or when parsing yields no list.
        if (json != null) {
            grahaDetailArrayList = k.parseHouses(json);
        }
        if (grahaDetailArrayList == null) {
            return;
        }
        // Boxes with several views split the planet string on single spaces and spread the tokens
        // across those views, while single-view boxes show the whole string. Each multi-view case
        // runs in its own try, so a failure in one box still lets its house number be set.
        for (int i = 0; i < grahaDetailArrayList.size(); i++) {
            HouseInfo grahaDetail = grahaDetailArrayList.get(i);
            switch (i) {
                case 0:
                    TextView firstHouseNumTv = findViewById(R.id.first_house_num_tv);
                    TextView firstHousePlTv = findViewById(R.id.first_house_pl_tv);
                    TextView firstHousePl1Tv = findViewById(R.id.first_house_pl_1);
                    TextView firstHousePl2Tv = findViewById(R.id.first_house_pl_2);
                    TextView firstHousePl3Tv = findViewById(R.id.first_house_pl_3);
                    // Slot order for up to four tokens is pl_tv, pl_2, pl_1, pl_3. With tokens A B
                    // C, those views read A, B, C and empty.
                    List<TextView> firstHousePlSet = new ArrayList<>();
                    firstHousePlSet.add(firstHousePlTv);
                    firstHousePlSet.add(firstHousePl2Tv);
                    firstHousePlSet.add(firstHousePl1Tv);
                    firstHousePlSet.add(firstHousePl3Tv);
                    try {
                        String planetRowString = grahaDetail.getPlanets();
                        // A null or empty planet string skips every text change, so these views
                        // keep their earlier text. The same check guards every multi-view box
                        // below.
                        if (planetRowString != null) {
                            if (planetRowString.length() != 0) {

                                // split(" ") drops trailing empty tokens but keeps empty ones made
                                // by doubled spaces, so "A  B" yields three tokens with an empty
                                // one in the middle.
                                String[] str1 = planetRowString.split(" ");
                                // Up to four tokens go one per slot. Views beyond the token count
                                // are cleared, and the text size is set only on the views that get
                                // a token.
                                if (str1.length <= 4) {
                                    for (int j = 0; j < firstHousePlSet.size(); j++) {
                                        if (j < str1.length) {
                                            firstHousePlSet.get(j).setText("" + str1[j]);
                                            firstHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHousePlTv.getTypeface(), (int) textSize));
                                        } else {
                                            firstHousePlSet.get(j).setText("");
                                        }
                                    }
                                } else {

                                    // Longer lists are grouped by hand. Five tokens A to E give
                                    // pl_2 "A B", pl_tv C, pl_1 D and pl_3 E. Six give pl_2 "A B",
                                    // pl_tv C, pl_1 "D E" and pl_3 F. Seven give pl_2 "A B C",
                                    // pl_1 "D E", pl_tv F and pl_3 G.
                                    if (str1.length == 5) {
                                        firstHousePl2Tv.setText(str1[0] + " " + str1[1]);
                                        firstHousePlTv.setText(str1[2]);
                                        firstHousePl1Tv.setText(str1[3]);
                                        firstHousePl3Tv.setText(str1[4]);
                                    }
                                    if (str1.length == 6) {
                                        firstHousePl2Tv.setText(str1[0] + " " + str1[1]);
                                        firstHousePl1Tv.setText(str1[3] + " " + str1[4]);
                                        firstHousePlTv.setText(str1[2]);
                                        firstHousePl3Tv.setText(str1[5]);
                                    }
                                    if (str1.length == 7) {
                                        firstHousePl2Tv.setText(str1[0] + " " + str1[1] + " " + str1[2]);
                                        firstHousePl1Tv.setText(str1[3] + " " + str1[4]);
                                        firstHousePlTv.setText(str1[5]);
                                        firstHousePl3Tv.setText(str1[6]);
                                    }
                                    // More than seven tokens put the whole string in pl_2 and
                                    // leave the other three views with their previous text.
                                    if (str1.length > 7) {
                                        firstHousePl2Tv.setText("" + planetRowString);
                                    }
                                    // In this branch the size is applied to all four views,
                                    // whether they were filled or not.
                                    for (int j = 0; j < firstHousePlSet.size(); j++) {
                                        firstHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHousePl1Tv.getTypeface(), (int) textSize));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    // The house number is set after the try, so it appears even when the planet
                    // text could not be laid out.
                    firstHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHouseNumTv.getTypeface(), (int) textSize));
                    firstHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    break;

                case 1:
                    TextView secondHouseNumTv = findViewById(R.id.second_house_num_tv);
                    TextView secondHousePlTv = findViewById(R.id.second_house_pl_tv);
                    TextView secondHousePl2Tv = findViewById(R.id.second_house_pl_2);
                    TextView secondHousePl3Tv = findViewById(R.id.second_house_pl_3);
                    TextView secondHousePl4Tv = findViewById(R.id.second_house_pl_4);
                    // Slot order for up to four tokens is pl_3, pl_tv, pl_2, pl_4.
                    List<TextView> fsecondHousePlSet = new ArrayList<>();
                    fsecondHousePlSet.add(secondHousePl3Tv);
                    fsecondHousePlSet.add(secondHousePlTv);
                    fsecondHousePlSet.add(secondHousePl2Tv);
                    fsecondHousePlSet.add(secondHousePl4Tv);

                    try {
                        String planetRowString = grahaDetail.getPlanets();
                        if (planetRowString != null) {
                            if (planetRowString.length() != 0) {

                                String[] str1 = planetRowString.split(" ");
                                if (str1.length <= 4) {
                                    for (int j = 0; j < fsecondHousePlSet.size(); j++) {
                                        if (j < str1.length) {
                                            fsecondHousePlSet.get(j).setText("" + str1[j]);
                                            fsecondHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHousePl4Tv.getTypeface(), (int) textSize));
                                        } else {
                                            fsecondHousePlSet.get(j).setText("");
                                        }
                                    }
                                } else {

                                    // Five tokens A to E give pl_tv "A B", pl_3 C, pl_2 D and pl_4
                                    // E. Six add F to pl_3 as "C F", and seven also add G to pl_2
                                    // as "D G".
                                    if (str1.length == 5) {
                                        secondHousePlTv.setText(str1[0] + " " + str1[1]);
                                        secondHousePl3Tv.setText(str1[2]);
                                        secondHousePl2Tv.setText(str1[3]);
                                        secondHousePl4Tv.setText(str1[4]);
                                    }

                                    if (str1.length == 6) {
                                        secondHousePlTv.setText(str1[0] + " " + str1[1]);
                                        secondHousePl3Tv.setText(str1[2] + " " + str1[5]);
                                        secondHousePl2Tv.setText(str1[3]);
                                        secondHousePl4Tv.setText(str1[4]);
                                    }
                                    if (str1.length == 7) {
                                        secondHousePlTv.setText(str1[0] + " " + str1[1]);
                                        secondHousePl3Tv.setText(str1[2] + " " + str1[5]);
                                        secondHousePl2Tv.setText(str1[3] + " " + str1[6]);
                                        secondHousePl4Tv.setText(str1[4]);
                                    }
                                    if (str1.length > 7) {
                                        // More than seven tokens put the whole string in pl_tv
                                        // alone.
                                        secondHousePlTv.setText("" + planetRowString);
                                    }
                                    for (int j = 0; j < fsecondHousePlSet.size(); j++) {
                                        fsecondHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHousePl2Tv.getTypeface(), (int) textSize));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    secondHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHouseNumTv.getTypeface(), (int) textSize));
                    secondHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    break;

                case 2:
                    TextView thirdHouseNumTv = findViewById(R.id.third_house_num_tv);
                    TextView thirdHousePlTv = findViewById(R.id.third_house_pl_tv);
                    thirdHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(thirdHouseNumTv.getTypeface(), (int) textSize));
                    thirdHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(thirdHousePlTv.getTypeface(), (int) textSize));
                    thirdHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    // Single-view box: the whole planet string goes into one view without
                    // splitting. If getPlanets returns null, TextView.setText shows empty text.
                    thirdHousePlTv.setText(grahaDetail.getPlanets());
                    break;

                case 3:
                    final TextView fourHouseNumTv = findViewById(R.id.fourth_house_num_tv);
                    final TextView fourHousePl1Tv = findViewById(R.id.fourth_house_pl_1);
                    final TextView fourHousePl2Tv = findViewById(R.id.fourth_house_pl_2);
                    final TextView fourHousePlTv = findViewById(R.id.fourth_house_pl_tv);
                    final TextView fourHousePl3Tv = findViewById(R.id.fourth_house_pl_3);
                    final TextView fourHousePl4Tv = findViewById(R.id.fourth_house_pl_4);
                    // Slot order for up to five tokens is pl_tv, pl_2, pl_3, pl_1, pl_4. This box
                    // spreads one-per-slot up to five tokens, where the first two boxes stop at
                    // four.
                    final List<TextView> fourHousePlSet = new ArrayList<>();
                    fourHousePlSet.add(fourHousePlTv);
                    fourHousePlSet.add(fourHousePl2Tv);
                    fourHousePlSet.add(fourHousePl3Tv);
                    fourHousePlSet.add(fourHousePl1Tv);
                    fourHousePlSet.add(fourHousePl4Tv);

                    try {
                        String planetRowString = grahaDetail.getPlanets();
                        if (planetRowString != null) {
                            if (planetRowString.length() != 0) {

                                String[] str1 = planetRowString.split(" ");
                                if (str1.length <= 5) {
                                    for (int j = 0; j < fourHousePlSet.size(); j++) {
                                        if (j < str1.length) {
                                            fourHousePlSet.get(j).setText("" + str1[j]);
                                            fourHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourHousePlTv.getTypeface(), (int) textSize));
                                        } else {
                                            fourHousePlSet.get(j).setText("");
                                        }
                                    }
                                } else {

                                    // Six tokens A to F give pl_tv "A B", pl_2 C, pl_3 D, pl_1 E
                                    // and pl_4 F. Seven add G to pl_2 as "C G".
                                    if (str1.length == 6) {
                                        fourHousePlTv.setText(str1[0] + " " + str1[1]);
                                        fourHousePl2Tv.setText(str1[2]);
                                        fourHousePl3Tv.setText(str1[3]);
                                        fourHousePl1Tv.setText(str1[4]);
                                        fourHousePl4Tv.setText(str1[5]);
                                    }
                                    if (str1.length == 7) {
                                        fourHousePlTv.setText(str1[0] + " " + str1[1]);
                                        fourHousePl2Tv.setText(str1[2] + " " + str1[6]);
                                        fourHousePl3Tv.setText(str1[3]);
                                        fourHousePl1Tv.setText(str1[4]);
                                        fourHousePl4Tv.setText(str1[5]);
                                    }

                                    if (str1.length > 7) {
                                        // More than seven tokens replace only pl_tv with the whole
                                        // string.
                                        fourHousePlTv.setText("" + planetRowString);
                                    }
                                    for (int j = 0; j < fourHousePlSet.size(); j++) {
                                        fourHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourHousePl1Tv.getTypeface(), (int) textSize));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    fourHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourHouseNumTv.getTypeface(), (int) textSize));
                    fourHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    break;

                case 4:
                    TextView fiveHouseNumTv = findViewById(R.id.five_house_num_tv);
                    TextView fivePlTv = findViewById(R.id.five_house_pl_tv);

                    fiveHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    fiveHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fiveHouseNumTv.getTypeface(), (int) textSize));
                    fivePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fivePlTv.getTypeface(), (int) textSize));
                    // Same single-view pattern as the third box.
                    fivePlTv.setText(grahaDetail.getPlanets());
                    break;

                case 5:
                    TextView sixHouseNumTv = findViewById(R.id.six_house_num_tv);
                    TextView sixHousePlTv = findViewById(R.id.six_house_pl_tv);
                    TextView sixHousePl1Tv = findViewById(R.id.six_house_pl_1);
                    TextView sixHousePl2Tv = findViewById(R.id.six_house_pl_2);
                    // Slot order for up to three tokens is pl_1, pl_2, pl_tv.
                    List<TextView> sixHousePlSet = new ArrayList<>();
                    sixHousePlSet.add(sixHousePl1Tv);
                    sixHousePlSet.add(sixHousePl2Tv);
                    sixHousePlSet.add(sixHousePlTv);

                    try {
                        String planetRowString = grahaDetail.getPlanets();
                        if (planetRowString != null) {
                            if (planetRowString.length() != 0) {

                                String[] str1 = grahaDetail.getPlanets().split(" ");
                                if (str1.length <= 3) {
                                    for (int j = 0; j < sixHousePlSet.size(); j++) {
                                        if (j < str1.length) {
                                            sixHousePlSet.get(j).setText("" + str1[j]);
                                            sixHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHousePlTv.getTypeface(), (int) textSize));
                                        } else {
                                            sixHousePlSet.get(j).setText("");
                                        }
                                    }
                                } else {

                                    // Four tokens A to D give pl_1 "A B", pl_2 C and pl_tv D. Five
                                    // add E to pl_2 as "C E". More than five put the whole string
                                    // in pl_1.
                                    if (str1.length == 4) {
                                        sixHousePl1Tv.setText(str1[0] + " " + str1[1]);
                                        sixHousePl2Tv.setText(str1[2]);
                                        sixHousePlTv.setText(str1[3]);
                                    }
                                    if (str1.length == 5) {
                                        sixHousePl1Tv.setText(str1[0] + " " + str1[1]);
                                        sixHousePl2Tv.setText(str1[2] + " " + str1[4]);
                                        sixHousePlTv.setText(str1[3]);
                                    }
                                    if (str1.length > 5) {
                                        sixHousePl1Tv.setText("" + planetRowString);
                                    }
                                    for (int j = 0; j < sixHousePlSet.size(); j++) {
                                        sixHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHousePl1Tv.getTypeface(), (int) textSize));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The empty catch above drops any failure in this box without printing it, and
                    // the house number is still set here.
                    sixHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHouseNumTv.getTypeface(), (int) textSize));
                    sixHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    break;

                case 6:
                    TextView sevenHouseNumTv = findViewById(R.id.seven_house_num_tv);
                    TextView sevenHousePlTv = findViewById(R.id.seven_house_pl_tv);
                    TextView sevenHousePl1Tv = findViewById(R.id.seven_house_pl_1);
                    TextView sevenHousePl2Tv = findViewById(R.id.seven_house_pl_2);
                    TextView sevenHousePl3Tv = findViewById(R.id.seven_house_pl_3);
                    TextView sevenHousePl4Tv = findViewById(R.id.seven_house_pl_4);
                    // Slot order for up to five tokens is pl_1, pl_2, pl_3, pl_4, pl_tv.
                    List<TextView> sevenHousePlSet = new ArrayList<>();
                    sevenHousePlSet.add(sevenHousePl1Tv);
                    sevenHousePlSet.add(sevenHousePl2Tv);
                    sevenHousePlSet.add(sevenHousePl3Tv);
                    sevenHousePlSet.add(sevenHousePl4Tv);
                    sevenHousePlSet.add(sevenHousePlTv);

                    try {
                        String planetRowString = grahaDetail.getPlanets();
                        if (planetRowString != null) {
                            if (planetRowString.length() != 0) {

                                String[] str1 = planetRowString.split(" ");
                                if (str1.length <= 5) {
                                    for (int j = 0; j < sevenHousePlSet.size(); j++) {
                                        if (j < str1.length) {
                                            sevenHousePlSet.get(j).setText("" + str1[j]);
                                            sevenHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHousePlTv.getTypeface(), (int) textSize));
                                        } else {
                                            sevenHousePlSet.get(j).setText("");
                                        }
                                    }
                                } else {

                                    // Six tokens A to F give pl_2 "A B", pl_1 C, pl_3 D, pl_4 E
                                    // and pl_tv F. Seven add G to pl_1 as "C G", and eight also
                                    // add H to pl_3 as "D H". Nine or more match no branch, so
                                    // only the sizes below change.
                                    if (str1.length == 6) {
                                        sevenHousePl2Tv.setText(str1[0] + " " + str1[1]);
                                        sevenHousePl1Tv.setText(str1[2]);
                                        sevenHousePl3Tv.setText(str1[3]);
                                        sevenHousePl4Tv.setText(str1[4]);
                                        sevenHousePlTv.setText(str1[5]);
                                    }
                                    if (str1.length == 7) {
                                        sevenHousePl2Tv.setText(str1[0] + " " + str1[1]);
                                        sevenHousePl1Tv.setText(str1[2] + " " + str1[6]);
                                        sevenHousePl3Tv.setText(str1[3]);
                                        sevenHousePl4Tv.setText(str1[4]);
                                        sevenHousePlTv.setText(str1[5]);
                                    }
                                    if (str1.length == 8) {
                                        sevenHousePl2Tv.setText(str1[0] + " " + str1[1]);
                                        sevenHousePl1Tv.setText(str1[2] + " " + str1[6]);
                                        sevenHousePl3Tv.setText(str1[3] + " " + str1[7]);
                                        sevenHousePl4Tv.setText(str1[4]);
                                        sevenHousePlTv.setText(str1[5]);
                                    }

                                    for (int j = 0; j < sevenHousePlSet.size(); j++) {
                                        sevenHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHousePlTv.getTypeface(), (int) textSize));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    sevenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHouseNumTv.getTypeface(), (int) textSize));
                    sevenHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    break;

                case 7:
                    TextView eightHouseNumTv = findViewById(R.id.eight_house_num_tv);
                    TextView eightHousePlTv = findViewById(R.id.eight_house_pl_tv);
                    TextView eightHousePl1Tv = findViewById(R.id.eight_house_pl_1);
                    TextView eightHousePl2Tv = findViewById(R.id.eight_house_pl_2);
                    // Slot order for up to three tokens is pl_1, pl_2, pl_tv.
                    List<TextView> eightHousePlSet = new ArrayList<>();
                    eightHousePlSet.add(eightHousePl1Tv);
                    eightHousePlSet.add(eightHousePl2Tv);
                    eightHousePlSet.add(eightHousePlTv);

                    try {
                        String planetRowString = grahaDetail.getPlanets();
                        if (planetRowString != null) {
                            if (planetRowString.length() != 0) {

                                String[] str1 = planetRowString.split(" ");
                                if (str1.length <= 3) {
                                    for (int j = 0; j < eightHousePlSet.size(); j++) {
                                        if (j < str1.length) {
                                            eightHousePlSet.get(j).setText("" + str1[j]);
                                            eightHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHousePlTv.getTypeface(), (int) textSize));
                                        } else {
                                            eightHousePlSet.get(j).setText("");
                                        }
                                    }
                                } else {

                                    // Four tokens A to D give pl_2 "A B", pl_1 C and pl_tv D. Five
                                    // give pl_2 "A B", pl_1 "C D" and pl_tv E. Six give pl_2 "A B
                                    // C", pl_1 "D E" and pl_tv F.
                                    if (str1.length == 4) {
                                        eightHousePl2Tv.setText(str1[0] + " " + str1[1]);
                                        eightHousePl1Tv.setText(str1[2]);
                                        eightHousePlTv.setText(str1[3]);
                                    }
                                    if (str1.length == 5) {
                                        eightHousePl2Tv.setText(str1[0] + " " + str1[1]);
                                        eightHousePl1Tv.setText(str1[2] + " " + str1[3]);
                                        eightHousePlTv.setText(str1[4]);
                                    }
                                    if (str1.length == 6) {
                                        eightHousePl2Tv.setText(str1[0] + " " + str1[1] + " " + str1[2]);
                                        eightHousePl1Tv.setText(str1[3] + " " + str1[4]);
                                        eightHousePlTv.setText(str1[5]);
                                    }

                                    if (str1.length > 6) {
                                        // More than six tokens put the whole string in pl_2.
                                        eightHousePl2Tv.setText(planetRowString);
                                    }

                                    for (int j = 0; j < eightHousePlSet.size(); j++) {
                                        eightHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHousePlTv.getTypeface(), (int) textSize));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    eightHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHouseNumTv.getTypeface(), (int) textSize));
                    eightHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    break;

                case 8:
                    TextView nineHouseNumTv = findViewById(R.id.nine_house_num_tv);
                    TextView ninePlTv = findViewById(R.id.nine_house_pl_tv);

                    nineHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nineHouseNumTv.getTypeface(), (int) textSize));
                    ninePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(ninePlTv.getTypeface(), (int) textSize));
                    nineHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    // Same single-view pattern as the third box.
                    ninePlTv.setText(grahaDetail.getPlanets());
                    break;

                case 9:
                    TextView tenHouseNumTv = findViewById(R.id.ten_house_num_tv);
                    TextView tenHousePlTv = findViewById(R.id.ten_house_pl_tv);
                    TextView tenHousePl1Tv = findViewById(R.id.ten_house_pl_1);
                    TextView tenHousePl2Tv = findViewById(R.id.ten_house_pl_2);
                    TextView tenHousePl3Tv = findViewById(R.id.ten_house_pl_3);
                    TextView tenHousePl4Tv = findViewById(R.id.ten_house_pl_4);
                    // Slot order for up to five tokens is pl_4, pl_2, pl_3, pl_1, pl_tv.
                    List<TextView> tenHousePlSet = new ArrayList<>();
                    tenHousePlSet.add(tenHousePl4Tv);
                    tenHousePlSet.add(tenHousePl2Tv);
                    tenHousePlSet.add(tenHousePl3Tv);
                    tenHousePlSet.add(tenHousePl1Tv);
                    tenHousePlSet.add(tenHousePlTv);

                    try {
                        String planetRowString = grahaDetail.getPlanets();
                        if (planetRowString != null) {
                            if (planetRowString.length() != 0) {

                                String[] str1 = planetRowString.split(" ");
                                if (str1.length <= 5) {
                                    for (int j = 0; j < tenHousePlSet.size(); j++) {
                                        if (j < str1.length) {
                                            tenHousePlSet.get(j).setText("" + str1[j]);
                                            tenHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHousePlTv.getTypeface(), (int) textSize));
                                        } else {
                                            tenHousePlSet.get(j).setText("");
                                        }
                                    }
                                } else {

                                    // Six tokens A to F give pl_4 "A B", pl_2 C, pl_tv D, pl_3 E
                                    // and pl_1 F. Seven add G to pl_2 as "C G", and eight also add
                                    // H to pl_tv as "D H". Nine or more match no branch and change
                                    // only the sizes.
                                    if (str1.length == 6) {
                                        tenHousePl4Tv.setText(str1[0] + " " + str1[1]);
                                        tenHousePl2Tv.setText(str1[2]);
                                        tenHousePlTv.setText(str1[3]);
                                        tenHousePl3Tv.setText(str1[4]);
                                        tenHousePl1Tv.setText(str1[5]);
                                    }

                                    if (str1.length == 7) {
                                        tenHousePl4Tv.setText(str1[0] + " " + str1[1]);
                                        tenHousePl2Tv.setText(str1[2] + " " + str1[6]);
                                        tenHousePlTv.setText(str1[3]);
                                        tenHousePl3Tv.setText(str1[4]);
                                        tenHousePl1Tv.setText(str1[5]);
                                    }

                                    if (str1.length == 8) {
                                        tenHousePl4Tv.setText(str1[0] + " " + str1[1]);
                                        tenHousePl2Tv.setText(str1[2] + " " + str1[6]);
                                        tenHousePlTv.setText(str1[3] + " " + str1[7]);
                                        tenHousePl3Tv.setText(str1[4]);
                                        tenHousePl1Tv.setText(str1[5]);
                                    }

                                    for (int j = 0; j < tenHousePlSet.size(); j++) {
                                        tenHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHousePlTv.getTypeface(), (int) textSize));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    tenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHouseNumTv.getTypeface(), (int) textSize));
                    tenHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    break;

                case 10:
                    TextView elevenHouseTv = findViewById(R.id.eleven_house_num_tv);
                    TextView elevenHousePlTv = findViewById(R.id.eleven_house_pl_tv);
                    elevenHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(elevenHouseTv.getTypeface(), (int) textSize));
                    elevenHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(elevenHousePlTv.getTypeface(), (int) textSize));
                    elevenHouseTv.setText("" + grahaDetail.getHouseNumber());
                    // Same single-view pattern as the third box.
                    elevenHousePlTv.setText(grahaDetail.getPlanets());
                    break;

                case 11:
                    TextView twelveHouseNumTv = findViewById(R.id.twelve_house_num_tv);
                    TextView twelveHousePlTv = findViewById(R.id.twelve_house_pl_tv);
                    TextView twelveHousePl2Tv = findViewById(R.id.twelve_house_pl_2);
                    TextView twelveHousePl3Tv = findViewById(R.id.twelve_house_pl_3);
                    TextView twelveHousePl4Tv = findViewById(R.id.twelve_house_pl_4);
                    // Slot order for up to four tokens is pl_2, pl_3, pl_tv, pl_4.
                    List<TextView> twelveHousePlSet = new ArrayList<>();
                    twelveHousePlSet.add(twelveHousePl2Tv);
                    twelveHousePlSet.add(twelveHousePl3Tv);
                    twelveHousePlSet.add(twelveHousePlTv);
                    twelveHousePlSet.add(twelveHousePl4Tv);


                    try {
                        String planetRowString = grahaDetail.getPlanets();
                        if (planetRowString != null) {
                            if (planetRowString.length() != 0) {

                                String[] str1 = planetRowString.split(" ");
                                if (str1.length <= 4) {
                                    for (int j = 0; j < twelveHousePlSet.size(); j++) {
                                        if (j < str1.length) {
                                            twelveHousePlSet.get(j).setText("" + str1[j]);
                                            twelveHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHousePlTv.getTypeface(), (int) textSize));
                                        } else {
                                            twelveHousePlSet.get(j).setText("");
                                        }
                                    }
                                } else {

                                    // Five tokens A to E give pl_tv "A B", pl_3 C, pl_4 D and pl_2
                                    // E. Six add F to pl_4 as "D F", and seven also add G to pl_3
                                    // as "C G".
                                    if (str1.length == 5) {
                                        twelveHousePlTv.setText(str1[0] + " " + str1[1]);
                                        twelveHousePl3Tv.setText(str1[2]);
                                        twelveHousePl4Tv.setText(str1[3]);
                                        twelveHousePl2Tv.setText(str1[4]);
                                    }

                                    if (str1.length == 6) {
                                        twelveHousePlTv.setText(str1[0] + " " + str1[1]);
                                        twelveHousePl3Tv.setText(str1[2]);
                                        twelveHousePl4Tv.setText(str1[3] + " " + str1[5]);
                                        twelveHousePl2Tv.setText(str1[4]);
                                    }

                                    if (str1.length == 7) {
                                        twelveHousePlTv.setText(str1[0] + " " + str1[1]);
                                        twelveHousePl3Tv.setText(str1[2] + " " + str1[6]);
                                        twelveHousePl4Tv.setText(str1[3] + " " + str1[5]);
                                        twelveHousePl2Tv.setText(str1[4]);
                                    }

                                    if (str1.length > 7) {
                                        // More than seven tokens put the whole string in pl_tv.
                                        twelveHousePlTv.setText("" + planetRowString);
                                    }

                                    for (int j = 0; j < twelveHousePlSet.size(); j++) {
                                        twelveHousePlSet.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHousePlTv.getTypeface(), (int) textSize));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The message is read and discarded, so a failure in this box is not
                        // printed.
                        e.getMessage();
                    }
                    twelveHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHouseNumTv.getTypeface(), (int) textSize));
                    twelveHouseNumTv.setText("" + grahaDetail.getHouseNumber());
                    break;
            }
        }


    }

    /**
     * Reuses one dialog and reapplies its settings on each call. show is skipped once the activity
     * is finishing, and any exception from building or showing the dialog is printed and ignored.
     */
    public void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.please_wait));

            if (!isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {

            ThrowableExtension.printStackTrace(ex);

        }
    }

    /**
     * Cancels the dialog if one was ever created. Any exception from cancel is swallowed, so
     * callers on every error path can call this without checks.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after super.onBackPressed has finished the activity, so it
        // applies to this closing transition.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        // Handles only the back and talk buttons; any other view that shares this listener matches
        // no case and nothing happens.
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.talk_astro_btn:
                startActivity(new Intent(this, AstrologerActivity.class));
                break;
        }
    }

    @Subscribe
    public void onEvent(String val) {
        // EventBus calls this for every posted String while the activity is registered, on the
        // posting thread by default. It resends the request only when the string matches this
        // screen's name ignoring case, the error layout is showing and the device is online.
        if (val.equalsIgnoreCase("MangalDoshResultActivity")) {
            if (netErrorLayout.getVisibility() == View.VISIBLE && AppUtils.isNetworkConnected(MangalDoshResultActivity.this)) {
                netErrorLayout.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.VISIBLE);
                loadKundliInfo();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the language is applied again each time.
        AppUtils.applyLanguage(this);
        // A set MangalDoshActivity.resultShown closes this screen. finish does not return early,
        // so the rest of onResume still runs this once.
        if (MangalDoshActivity.resultShown) {
            finish();
        }
        // Records this screen's name in AppUtils.lastMessage; it is the same string that onEvent
        // matches.
        AppUtils.lastMessage = "MangalDoshResultActivity";
        // The isRegistered check keeps repeated onResume calls from registering twice, which
        // EventBus would reject with an exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // An ad is requested through the base class on every resume, using this placement key and
        // the ad view bound in setupViews.
        loadBannerAd(this, adView, "MANGALDOSH_RESULT_BOTTOM");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so that no String event reaches this activity after it is
        // destroyed.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still queued are not processed
            // after the screen is gone.
            requestQueue.stop();
        }
        // Uses the same SDK check as the registration in onCreate, so the receiver is unregistered
        // only when it was registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkChangeReceiver);
        }
    }
}
