/*
 * Shows a location search screen. It fetches place matches from a web service as the user types
 * and saves the chosen place into preferences. A text watcher on the search box starts
 * fetchLocations once the text has 3 or more characters. The response fills locationList and the
 * list adapter, and failures swap the search panel for an offline/retry panel. Tapping a row
 * writes the place to Preferences, keeps it in the shared list of 5 recent places, raises static
 * reload flags on other screens and closes the activity. An EventBus "location" event replays the
 * last query after connectivity returns.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.adapter.LocationAdapter;
import com.zenrivik.mpanchang.model.LocationModel;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.DayPanchangFragment;
import com.zenrivik.mpanchang.uiview.RahukalamFragment;
import com.zenrivik.mpanchang.uiview.ShubhaMuhuratFragment;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends BannerAdActivity implements View.OnClickListener {

    /**
     * Set from the tapped row's tag in setupItemClick just before the activity finishes; being
     * static, it stays readable by other classes afterwards.
     */
    public static LocationModel selectedLocation;
    ProgressBar waitProgress;
    TextView sorryText;
    ProgressBar progressBar;
    ListView locationListView;
    RelativeLayout netLayout;
    RelativeLayout locationLayout;
    Button retryButton;
    AutoCompleteTextView searchInput;
    /**
     * Results of the current search only; the recent-places history lives separately in
     * AppUtils.locationList.
     */
    ArrayList<LocationModel> locationList;
    LocationAdapter adapter;
    TextView errorText;
    Context context;
    ImageView clearSearchIcon;
    RelativeLayout backButton;
    TextView titleText;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Full text after the latest edit, kept so onEvent can repeat the search once the network is
     * back.
     */
    String lastQuery;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    Preferences prefs;
    TextView waitText;
    Astromux app;
    AdView adView;
    /**
     * Trimmed copy of the input taken on every change; the fetch itself is issued with the
     * untrimmed text.
     */
    String trimmedQuery;
    /**
     * Counts consecutive timeouts for the current query; any successful response resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Created lazily on the first fetch and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        context = this;
        AppUtils.lastMessage = "location";

        // The connectivity receiver is registered only on API 24+, and onDestroy unregisters it
        // only under the same condition so the two stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        app = (Astromux) getApplicationContext();
        Astromux.isActive = true;
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        clearSearchIcon = (ImageView) findViewById(R.id.search_loc);

        titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setText(getString(R.string.search_location));
        locationListView = (ListView) findViewById(R.id.lication_list);
        progressBar = (ProgressBar) findViewById(R.id.pro_loc);
        searchInput = (AutoCompleteTextView) findViewById(R.id.fetch_loc);
        errorText = (TextView) findViewById(R.id.locerror);

        locationList = new ArrayList<>();
        // Matches the 3-character minimum that afterTextChanged uses before calling the service.
        searchInput.setThreshold(3);
        prefs = Preferences.getInstance(this);
        progressBar.setVisibility(View.GONE);
        waitProgress = (ProgressBar) findViewById(R.id.waitpro);
        waitText = (TextView) findViewById(R.id.waittext);
        sorryText = (TextView) findViewById(R.id.sorry);
        retryButton = (Button) findViewById(R.id.retry_net);
        errorText.setVisibility(View.GONE);

        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "LOCATION_TOP");

        // The watcher is attached before the saved list is inspected; nothing in between changes
        // the text, so it is not triggered here.
        setupSearchWatcher();

        // A null shared list means no history yet, so an empty one is created; a non-empty list is
        // shown at once as recent places, and an empty non-null list shows nothing.
        if (AppUtils.locationList == null) {
            AppUtils.locationList = new ArrayList<>();
            hideResults();
        } else if (AppUtils.locationList.size() > 0) {
            locationListView.setVisibility(View.VISIBLE);
            adapter = new LocationAdapter(this, AppUtils.locationList);
            locationListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        setupItemClick();

        InputFilter filter = new InputFilter.LengthFilter(50);

        // Accepts only letters and spaces
        InputFilter filter2 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // An empty source is what a deletion inserts, so it is passed through to let
                // backspace work.
                if (source.equals("")) {
                    return source;

                } else {

                    String validCharacters = "[a-zA-Z ]+";

                    // The regex is tested against the whole inserted chunk, so pasting "New York1"
                    // is rejected as a whole rather than trimmed to "New York".
                    if (source.toString().matches(validCharacters)) {
                        return source;
                    } else {
                        for (int i = start; i < end; i++) {
                            int type = Character.getType(source.charAt(i));
                            if (type == Character.SURROGATE
                                    || type == Character.OTHER_SYMBOL) {
                                return "";
                            }
                        }
                    }
                }
                // Any chunk that did not fully match ends up here or at the inner return, so both
                // paths insert nothing.
                return "";
            }
        };

        searchInput.setFilters(new InputFilter[]{filter, filter2});
        AppUtils.sendScreenView(this, "Location SCREEN");
    }

    /**
     * Keeps at most 5 recent places, newest first: with 5 already stored, the oldest (last) entry
     * is dropped before the new one goes to index 0. Whether a place counts as a duplicate is
     * decided by LocationModel.equals, and duplicates are neither moved nor re-saved. The whole
     * list is written as JSON under "SAVE_LOCATION" with a synchronous commit, and any exception
     * is printed and swallowed.
     */
    private void saveLocation(LocationModel location) {
        try {
            if (!AppUtils.locationList.contains(location)) {
                if (AppUtils.locationList.size() >= 5)
                    AppUtils.locationList.remove(AppUtils.locationList.size() - 1);
                AppUtils.locationList.add(0, location);
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(context).edit();
                Gson gson = new Gson();
                String json = gson.toJson(AppUtils.locationList);
                editor.putString("SAVE_LOCATION", json);
                editor.commit();
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Requests matches from GetGeoLocations/<query>, with the query encoded and appended to the path.
     */
    private void fetchLocations(final String query) {
        progressBar.setVisibility(View.VISIBLE);
        // Uri.encode percent-escapes the query, so "San Jose" becomes
        // "GetGeoLocations/San%20Jose".
        String LOC_URl = "GetGeoLocations/" + Uri.encode(query);
        String URL = AppConstants.serviceUrl + LOC_URl;

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        retryCount = 0;
                        try {
                            // Expects {"GetGeoLocationsResult": {<returnValueTag>: [ ... ]}}. Each
                            // element maps CO to country, LO to city, ST to state, and GID to both
                            // the integer geo id and the string id.
                            JSONObject jsonObject = response.getJSONObject("GetGeoLocationsResult");
                            JSONArray jsonArray = jsonObject.getJSONArray(AppConstants.returnValueTag);
                            // Results are cleared only once a response has parsed this far, so a
                            // failed request leaves the previous list in memory.
                            locationList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject values = jsonArray.getJSONObject(i);
                                LocationModel location = new LocationModel();
                                location.setCountry(values.getString("CO"));
                                location.setCity(values.getString("LO"));
                                location.setState(values.getString("ST"));

                                location.setGeoId(Integer.parseInt(values.getString("GID")));

                                location.setId(values.getString("GID"));
                                locationList.add(location);
                            }

                            // A non-empty result shows the list; an empty one shows the "no match"
                            // text and hides the list.
                            if (jsonArray != null && jsonArray.length() != 0) {
                                errorText.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                locationListView.setVisibility(View.VISIBLE);
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                locationListView.setVisibility(View.GONE);
                            }

                            // A fresh adapter is attached on every response instead of updating
                            // the old one.
                            adapter = new LocationAdapter(LocationActivity.this, locationList);
                            locationListView.invalidateViews();
                            locationListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            progressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling is chosen only when the device reports a connection; otherwise
                // the offline panel is shown with a waiting message and no retry button.
                if (AppUtils.isNetworkConnected(context)) {

                    // NoConnection, Network and Server errors skip the inner checks and go
                    // straight to the retry panel.
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)
                            && !(error instanceof ServerError)) {

                        if (error instanceof ParseError) {
                            showRetry(query);
                        }

                        // Timeouts are retried silently until the third one
                        if (error instanceof TimeoutError) {
                            retryCount++;
                            if (retryCount != 3) {
                                fetchLocations(query);
                                return;
                            }
                            retryCount = 0;
                        }
                    }
                    showRetry(query);
                } else {
                    locationLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    waitProgress.setVisibility(View.VISIBLE);
                    waitText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(req);
        req.setRetryPolicy(new DefaultRetryPolicy(
                AppConstants.timeoutMillis,
                AppConstants.maxRetries,
                AppConstants.backoffMultiplier));
    }

    /**
     * Swaps the search panel for the network panel with a visible retry button. Each call installs
     * a new listener, so the button always repeats the query from the most recent failure.
     */
    private void showRetry(final String query) {
        waitProgress.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
        netLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);
                fetchLocations(query);
            }
        });
    }

    /**
     * Each edit clears the current results. From 1 character the clear icon appears; tapping it
     * empties the text, which reruns this watcher with length 0 and hides the icon again. From 3
     * characters, every further keystroke issues another request.
     */
    private void setupSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                errorText.setVisibility(View.GONE);
                locationList.clear();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                locationList.clear();
                errorText.setVisibility(View.GONE);
                trimmedQuery = searchInput.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable searchQuery) {

                if (searchQuery.toString().length() >= 1) {
                    locationList.clear();
                    locationListView.setVisibility(View.GONE);
                    clearSearchIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                    clearSearchIcon.setVisibility(View.VISIBLE);
                    clearSearchIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            locationList.clear();
                            errorText.setVisibility(View.GONE);
                            locationListView.setVisibility(View.GONE);
                            searchInput.setText("");
                        }
                    });
                }

                if (searchQuery.toString().length() >= 3) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The connection is checked before the request so that an offline device shows
                    // the waiting panel and hides the keyboard instead of waiting for a Volley
                    // error.
                    if (AppUtils.isNetworkConnected(context)) {
                        locationLayout.setVisibility(View.VISIBLE);
                        netLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);
                        locationList.clear();
                        fetchLocations(searchQuery.toString());
                    } else {
                        hideKeyboard();
                        locationLayout.setVisibility(View.GONE);
                        netLayout.setVisibility(View.VISIBLE);
                        waitText.setVisibility(View.VISIBLE);
                        sorryText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                    }

                } else {
                    try {
                        // Lengths 1 and 2 only hide results; length 0 also hides the clear icon
                        // and the progress bar.
                        if (searchQuery.toString().length() == 0) {
                            locationList.clear();
                            clearSearchIcon.setVisibility(View.GONE);
                            locationListView.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            searchInput.setVisibility(View.VISIBLE);
                        } else {
                            locationList.clear();
                            searchInput.setVisibility(View.VISIBLE);
                            errorText.setVisibility(View.GONE);
                            locationListView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Recorded after each change whatever its length; onEvent uses it only if it has
                // at least 3 characters.
                lastQuery = searchInput.getText().toString();
            }
        });
    }

    /**
     * Called only from onCreate when there is no saved history; with fewer than 3 characters
     * typed, it hides the list and error text.
     */
    private void hideResults() {
        if (searchInput.getText().toString().length() == 0 ||
                searchInput.getText().toString().length() < 3) {
            locationList.clear();
            errorText.setVisibility(View.GONE);
            locationListView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter must put a LocationModel as each row view's tag, because the cast below reads it
     * from there.
     */
    private void setupItemClick() {
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These static flags are raised on the other screens' classes before this activity
                // finishes, so they can see that the location changed.
                DayPanchangFragment.reloadPending = true;
                Home.reloadOnResume = true;
                HomeActivity.pendingReload = true;
                VratAndUpavasActivity.showAmavasya = true;
                RahukalamActivity.needsReload = true;
                RahukalamFragment.needsRefresh = true;
                ShubhaMuhuratFragment.needsRefresh = true;

                selectedLocation = (LocationModel) view.getTag();

                HomeActivity.pendingReload = true;

                // The preference keys written here carry the chosen place; GEO_CODE stores the
                // integer geo id as text.
                prefs.putString("city", selectedLocation.getCity());
                prefs.putString("country", selectedLocation.getCountry());
                prefs.putString("state", selectedLocation.getState());
                prefs.putString("GEO_CODE", String.valueOf(selectedLocation.getGeoId()));
                prefs.putString("TIMEZONE", selectedLocation.getTimezone());

                // Added to the history only after the preferences are written, and the activity
                // finishes right after.
                saveLocation(selectedLocation);
                finish();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
            }
        });
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the explicit finish keeps the
        // slide-out animation override paired with it.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View view) {
        // Back button taps go through onBackPressed, so the activity finishes and the same slide
        // animation applies.
        if (view == backButton) {
            onBackPressed();
            hideKeyboard();
            finish();
            overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // Both branches unregister from the EventBus; only API 24+ also unregisters the receiver,
        // matching the registration in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            eventBus.unregister(this);
        } else {
            eventBus.unregister(this);
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Reacts only to the string "location", the same value onCreate stores in
     * AppUtils.lastMessage. When the device is online again, it restores the search panel and
     * repeats the last query if it had 3 or more characters.
     */
    @Subscribe
    public void onEvent(String s) {
        if (s.equalsIgnoreCase("location")) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);
                hideKeyboard();
                if (lastQuery != null)
                    if (lastQuery.length() >= 3) {
                        fetchLocations(lastQuery);
                    }
            }
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed before super.onResume.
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
    }

}
