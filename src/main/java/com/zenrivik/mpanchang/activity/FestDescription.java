/*
 * Shows the description of one festival, chosen through a comma-separated "dis" intent extra, with
 * its date, paksha, samvat and the saved city in the header. onCreate parses that extra into
 * fields, then bindViews fills the header from them, and loadDescription runs. loadDescription
 * first looks in the local AstrologyDatabase under a month/year/geo/title key, and only calls
 * fetchDescription to POST to the festival service when no entry matches. A successful fetch
 * stores the text under the same key format, so later opens can load it offline. Both paths end in
 * showDescription, which renders HTML in the WebView. Network failures show the netLayout panel,
 * and an EventBus "festivaldis" event while online retries the load.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.adapter.FestivalAdapter;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.CustomTextView;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class FestDescription extends BannerAdActivity implements View.OnClickListener {
    TextView titleView, pakshaView, samvatView, dayView, monthView, locationView, festivalNameView, sorryView, waitTextView,
            secondDateView;
    CustomTextView dateDayView, festNameView;
    WebView webView;
    LinearLayout festMainLayout, contentLayout;
    RelativeLayout netLayout, backButton;
    ProgressBar waitProgress, descProgress;
    Context context;
    String intentData;
    /**
     * Key in the form month/year/geoCode/festivalTitle; loadDescription and the fetch success path
     * build it the same way, so stored entries can be found again.
     */
    String cacheKey;
    String description, festivalTitle, festivalName, paksha, samvat, tithiName, festivalDisplayName,
            dayName, monthLabel, imageUrl;
    int geoCode, year, dateDay, monthIndex;
    Preferences preferences;
    AstrologyDatabase descriptionCache;
    Button retryButton;
    /**
     * Set by the cache scan in loadDescription; it is true only when an entry's key field equals
     * cacheKey.
     */
    boolean found = false;
    RequestQueue requestQueue;
    JsonObjectRequest request;
    RetryPolicy retryPolicy;
    JSONObject requestBody;
    JSONObject festivalResult;
    int hinduMonthId, tithiId, festivalId;
    long timestamp;
    EventBus eventBus = EventBus.getDefault();
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    AdView adView;

    /**
     * Callers pass monthIndex, year, geoCode and festivalTitle, which are the same values
     * fetchDescription later uses to store the entry. The key therefore matches across the read
     * and write paths.
     */
    private void loadDescription(final int month, int year, int geoCode, String festName) {

        cacheKey = month + "/" + year + "/" + geoCode + "/" + festName;

        // first check if description is already there in cache
        if (descriptionCache.hasFestEntries(cacheKey, preferences.getEntryType())) {
            final List<PanchangInfo> festList =
                    descriptionCache.getFestEntriesByType(cacheKey, preferences.getEntryType());

            // Each non-matching entry resets found to false, so after the loop it reflects only
            // whether a match was hit before break.
            for (int i = 0; i < festList.size(); i++) {
                // An entry's yoga field holds its cache key, and its nakshatra field holds the
                // stored description text.
                if (festList.get(i).getYoga().equalsIgnoreCase(cacheKey)) {
                    found = true;
                    // Remembers that a description was ever served from the database; onCreate
                    // then calls loadDescription even when offline.
                    preferences.putBoolean("ISDBSAVE", true);
                    final int finalI = i;
                    // The stored text is read off the UI thread, and onPostExecute hands it to
                    // showDescription on the UI thread. A null result from a failed read is still
                    // passed on.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            String festDesc = null;
                            try {
                                festDesc = festList.get(finalI).getNakshatra();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return festDesc;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            try {
                                showDescription(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                    found = true;
                    break;
                } else {
                    found = false;
                }
            }

            // if description not found in cache, fetch it when online, else display the offline messages
            if (!found) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    fetchDescription();
                } else {
                    netLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    waitProgress.setVisibility(View.VISIBLE);
                    waitTextView.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                fetchDescription();
            } else {
                netLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                waitProgress.setVisibility(View.VISIBLE);
                waitTextView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The image floats right at 100x100 px beside the description. If imageUrl fails to load, the
     * onerror handler swaps in default_icon2.png from the same image base URL; JavaScript is
     * enabled so that handler can run. Only the URL is HTML-encoded, while description is inserted
     * as markup. The progress spinner is hidden once the page is handed to the WebView.
     */
    private void showDescription(String description) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        String str = "<html><body style=\"text-align:justify\">" + "<img" + " align=" + "\"" +
                "right" + "\"" + " src=" + "\"" + TextUtils.htmlEncode(imageUrl) + "\"" + " onerror=" + "\"this.src=" +
                "'" + AppConstants.festivalImageUrl + "default_icon2.png'" + ";\"" + " height=" + "\"" + "100px" +
                "\"" + " hspace=" + "\"" + "2px" + "\"" + " width=" + "\"" + "100px" + "\"" +
                "/>" + description + "</body></Html>";
        webView.loadData(String.format(" %s ", str), "text/html; charset=utf-8", "utf-8");
        descProgress.setVisibility(View.GONE);
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.webView);
        festMainLayout = (LinearLayout) findViewById(R.id.fest_main);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        contentLayout = (LinearLayout) findViewById(R.id.liner_mainLL);
        retryButton = (Button) findViewById(R.id.retry_net);
        waitProgress = (ProgressBar) findViewById(R.id.waitpro);
        waitTextView = findViewById(R.id.waittext);
        sorryView = findViewById(R.id.sorry);
        titleView = (TextView) findViewById(R.id.title_center_tv);
        festNameView = (CustomTextView) findViewById(R.id.fest_name);
        pakshaView = (TextView) findViewById(R.id.fest_pakhsha);
        samvatView = (TextView) findViewById(R.id.fest_samvat);
        dateDayView = (CustomTextView) findViewById(R.id.fest_dateDay);
        secondDateView = (CustomTextView) findViewById(R.id.fest_dateDay1);
        dayView = (TextView) findViewById(R.id.fest_Day);
        monthView = (TextView) findViewById(R.id.fest_month);
        locationView = findViewById(R.id.fest_location);
        festivalNameView = (TextView) findViewById(R.id.festival_name);
        descProgress = (ProgressBar) findViewById(R.id.fest_dis_progresstext);
        backButton.setOnClickListener(this);
        // Any paksha value other than the shukla string is shown as krishna.
        if (paksha.equalsIgnoreCase(context.getString(R.string.shukla_pk)))
            pakshaView.setText(getString(R.string.shukla) + ", " + tithiName);
        else
            pakshaView.setText(getString(R.string.krishna) + ", " + tithiName);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // The font size is 2.4% of the screen height in pixels, for example 1920 px gives 46.08
        // px, adjusted by fitTextSize for the view's typeface.
        secondDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(
                secondDateView.getTypeface(), (float) (height * 2.4 / 100)));
        titleView.setText(festivalTitle + "");
        festNameView.setText(festivalDisplayName + " ");
        samvatView.setText(samvat + "");
        // dateDay was parsed in onCreate, so this must run after the intent fields are set.
        AppUtils.setDaySuffix(context, dateDay, dateDayView, secondDateView);
        try {
            dayView.setText(AppUtils.getFullMonthName(context, monthLabel) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        monthView.setText(year + " " + "(" + AppUtils.getWeekdayFullName(context, dayName) + ")");
        festivalNameView.setText(festivalTitle);

        // When no city is saved, the location line stays empty rather than showing "null, ...".
        if (preferences.getString("city") == null)
            locationView.setText("");
        else
            locationView.setText(preferences.getString("city") + ", " + preferences.getString("country"));
    }

    /**
     * Sends the month, tithi and festival ids plus the festival name as a JSON POST to
     * GetFestivalDescription. The request is retried according to the timeout, retry count and
     * backoff in AppConstants.
     */
    private void fetchDescription() {
        descProgress.setVisibility(View.VISIBLE);
        try {
            requestBody = new JSONObject();
            requestBody.put("HinduMonthId", hinduMonthId);
            requestBody.put("TithiId", tithiId);
            requestBody.put("FestivalId", festivalId);
            requestBody.put("FestivalName", festivalName); // festival name
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The queue is created once and reused by later retries; onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);

        request = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl +
                "GetFestivalDescription", requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            festivalResult = response.getJSONObject("GetFestivalDescriptionResult");

                            // The description is accepted and cached only when the return-value
                            // tag exists and its text is non-empty. Otherwise the localized
                            // default string IDS_festival_description is shown and nothing is
                            // stored.
                            if (festivalResult.has(AppConstants.returnValueTag) &&
                                    festivalResult.getString(AppConstants.returnValueTag).length() != 0 &&
                                    festivalResult.getString(AppConstants.returnValueTag) != null) {
                                description = festivalResult.getString(AppConstants.returnValueTag);
                                cacheKey = monthIndex + "/" + year + "/" + geoCode + "/"
                                        + festivalTitle;
                                // Caching here lets loadDescription serve the text on a later
                                // visit without the network.
                                descriptionCache.addFestEntry(description, cacheKey);
                            } else {
                                description = getString(R.string.IDS_festival_description);
                            }
                            showDescription(description);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                netLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                waitProgress.setVisibility(View.VISIBLE);
                waitTextView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryView.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                int selectedLang = preferences.getLanguage();
                String languageTag = "en"; // default value
                switch (selectedLang) {
                    case 1:
                        languageTag = "en";
                        break;
                    case 2:
                        languageTag = "hi-IN";
                        break;
                }
                // pass language tag to the api
                params.put("culture", languageTag);
                return params;
            }
        };

        retryPolicy = new DefaultRetryPolicy(AppConstants.timeoutMillis,
                AppConstants.maxRetries, AppConstants.backoffMultiplier);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished and then the slide-to-right exit animation is applied.
        this.finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fest_description);
        context = this;

        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "FESTIVAL_DESC_TOP");

        // Same string that onEvent checks for before reloading.
        AppUtils.lastMessage = "festivaldis";

        preferences = Preferences.getInstance(context);
        descriptionCache = new AstrologyDatabase(this);
        geoCode = preferences.getInt("GEO_CODE");

        // The connectivity receiver is registered only on API 24 and above, and onDestroy
        // unregisters it under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (!eventBus.isRegistered(this))
            eventBus.register(this);

        // If there is no intent, intentData stays null and the split below throws.
        if (getIntent() != null)
            intentData = getIntent().getStringExtra("dis");

        // comma-separated festival fields passed by the caller
        String[] items = intentData.split(",");

        // Field order in the extra: 0 month id, 1 tithi id, 2 festival id, 3 title, 4 name, 5
        // timestamp ticks, 6 paksha, 7 and 8 samvat parts, 9 tithi name, 10 display name. A title
        // or name containing a comma would shift every later index.
        hinduMonthId = Integer.parseInt(items[0]);
        tithiId = Integer.parseInt(items[1]);
        festivalId = Integer.parseInt(items[2]);
        festivalTitle = items[3];
        festivalName = items[4];
        paksha = items[6];
        samvat = items[7] + " " + items[8];
        tithiName = items[9];
        festivalDisplayName = items[10];
        timestamp = Long.parseLong(items[5]);
        // The converted date's string form is split on spaces, and tokens 0, 1, 2 and 5 are read
        // as weekday, month abbreviation, day and year. This assumes the layout "Www Mmm dd
        // hh:mm:ss zzz yyyy".
        dayName = FestivalAdapter.ticksToDate(timestamp).toString().split(" ")[0];
        monthLabel = FestivalAdapter.ticksToDate(timestamp).toString().split(" ")[1];
        monthIndex = AppUtils.monthNumberFromAbbr(monthLabel);
        dateDay = Integer.parseInt(FestivalAdapter.ticksToDate(timestamp).toString().split(" ")[2]);
        year = Integer.parseInt(FestivalAdapter.ticksToDate(timestamp).toString().split(" ")[5]);

        // Must follow the parsing above, because bindViews reads paksha, tithiName, dateDay and
        // the other parsed fields.
        bindViews();

        descProgress.setVisibility(View.VISIBLE);

        // Image name is the festival name lowercased with spaces turned into underscores, so "Maha
        // Shivratri" becomes maha_shivratri.png under the festival image URL.
        String temp = festivalName.toLowerCase().replaceAll(" ", "_");
        imageUrl = AppConstants.festivalImageUrl + temp.toString() + ".png";
        if (AppUtils.isNetworkConnected(context) || preferences.getBoolean("ISDBSAVE")) {
            netLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadDescription(monthIndex, year, geoCode, festivalTitle);
        } else {

            netLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            waitProgress.setVisibility(View.VISIBLE);
            waitTextView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            sorryView.setVisibility(View.VISIBLE);
        }
        AppUtils.sendScreenView(FestDescription.this, getString(R.string.IDS_Festival_Discription_SCREEN));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the API-level check in onCreate so only a registered receiver is unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            unregisterReceiver(networkReceiver);
        eventBus.unregister(this);
        if (requestQueue != null)
            requestQueue.stop();
    }

    @Subscribe
    public void onEvent(String status) {
        if (status.equalsIgnoreCase("festivaldis")) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loadDescription(monthIndex, year, geoCode, festivalTitle);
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
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        // Language is reapplied after every resume.
        AppUtils.applyLanguage(FestDescription.this);
    }

}
