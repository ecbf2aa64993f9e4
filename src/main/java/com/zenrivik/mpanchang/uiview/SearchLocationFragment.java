/*
 * Lets the user search places by name and pick one, then sends the pick to a destination chosen by
 * the navigator's input mode and closes the host activity. Typing drives everything: once the box
 * holds three or more characters, each change fires a Volley GET to the geo-location service, and
 * the JSON reply is parsed into the locations list and shown through a LocationAdapter. With fewer
 * characters, or after clearing, the list shows up to five recently picked places, kept in
 * AppUtils.locationList and saved as JSON. Network loss or request failures swap the search panel
 * for an offline or retry panel. An EventBus "SearchLocation" string event resumes the last query
 * once the connection returns.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.adapter.LocationAdapter;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.LocationModel;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocationFragment extends Fragment {
    /**
     * Results of the latest search. The same list instance is handed to each new LocationAdapter,
     * so clearing it also empties what the adapter shows.
     */
    ArrayList<LocationModel> locations;
    RelativeLayout netLayout;
    RelativeLayout kundliLocationLayout;
    LocationAdapter adapter;
    /**
     * Default bus. It is registered in onViewCreated and unregistered in onDestroy, so onEvent
     * only fires while the fragment exists.
     */
    org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();

    Astromux app;
    ProgressBar locProgress;

    AutoCompleteTextView searchInput;
    String trimmedQuery;
    TextView errorText;
    ListView locationList;
    /**
     * Host activity captured in onAttach. It is used for preferences, network checks, the keyboard
     * and the request queue.
     */
    Activity activity;

    ProgressBar waitProgress;
    TextView waitText;
    TextView sorryText;
    Button retryButton;
    ImageView searchIcon;
    /**
     * Counts consecutive TimeoutErrors for the current query. It is reset on a successful reply,
     * on each keystroke search and after the third timeout.
     */
    private int retryCount;
    /**
     * Created on the first search and reused after that; onDestroy stops it and sets it to null.
     */
    private com.android.volley.RequestQueue requestQueue;
    /**
     * Full, untrimmed text of the box after each edit. onEvent re-runs it when connectivity
     * returns.
     */
    String lastQuery;

    /**
     * Keeps a most-recent-first history of at most five picks. A place already in the list (by
     * LocationModel equality) stays where it is and nothing is written. Otherwise, with five
     * stored, the oldest at the end is dropped and the new one goes to index 0, so the size stays
     * five. The whole list is then written as a Gson JSON string under SAVE_LOCATION, and any
     * exception is printed, leaving the pick unsaved.
     */
    private void saveRecentLocation(LocationModel loc) {
        try {
            if (!AppUtils.locationList.contains(loc)) {
                if (AppUtils.locationList.size() >= 5) {
                    AppUtils.locationList.remove(AppUtils.locationList.size() - 1);
                }
                AppUtils.locationList.add(0, loc);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity)
                        .edit();
                editor.putString("SAVE_LOCATION", new com.google.gson.Gson().toJson(AppUtils.locationList));
                // Unlike apply, commit writes synchronously, so the history is stored before
                // onItemClick finishes the activity.
                editor.commit();
            }
        } catch (Exception e) {
            e.getMessage();
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Installs the input filters on the search box and hides stale results when the text is too
     * short to search. It is called from initViews and again from onViewCreated when no history
     * list exists yet; each call replaces the filter array rather than adding to it.
     */
    private void setupFilters() {
        //Limits the length and accepts only letters and spaces
        InputFilter[] filters = new InputFilter[2];
        // Caps the box at 50 characters.
        filters[0] = new InputFilter.LengthFilter(50);
        // Accepts an insertion only when every inserted character is an ASCII letter or space.
        // Anything else returns an empty string, so the whole inserted chunk is dropped; for
        // example, pasting "Pune1" at once inserts nothing.
        filters[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence cs, int start, int end, Spanned spanned, int dStart, int dEnd) {
                // Deletions arrive as an empty source and are let through unchanged.
                if (cs.equals("")) { // for backspace
                    return cs;
                }
                if (cs.toString().matches("[a-zA-Z ]+")) { // letters and spaces pass
                    return cs;
                }
                for (int i = start; i < end; i++) {
                    int type = Character.getType(cs.charAt(i));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return "";
            }

        };

        searchInput.setFilters(filters);

        // With under three characters no search runs, so the result list and the no-results
        // message are hidden.
        if (searchInput.getText().toString().length() == 0 || searchInput.getText().toString().length() < 3) {
            locations.clear();
            errorText.setVisibility(View.GONE);
            locationList.setVisibility(View.GONE);
        }

    }

    /**
     * Handles a tap on a result or history row. The LocationModel is read from the tapped row
     * view's tag, not from the adapter by position, so each row view must carry its model as its
     * tag.
     */
    private void setupItemClick() {
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationModel locationModel = (LocationModel) view.getTag();
                AppNavigator nav = AppNavigator.getInstance();
                // Input mode picks the destination. Mode 1 fills the navigator's first place, mode
                // 3 the second, modes 2 and 5 the SunMoonTimes singleton, and modes 4 and 6 the
                // L_CITY/L_COUNTRY/L_STATE preferences. Every other mode fills the PROFILE_BIRTH_*
                // profile entries.
                if (nav.getInputMode() == 1) {
                    nav.setFirstCity(locationModel.getCity());
                    nav.setFirstCountry(locationModel.getCountry());
                    nav.setFirstState(locationModel.getState());
                    nav.setFirstGid(locationModel.getGeoId() + "");
                    nav.setFirstLatitude(locationModel.getLatitude());
                    nav.setFirstLongitude(locationModel.getLongitude());
                } else if (nav.getInputMode() == 3) {
                    nav.setSecondCity(locationModel.getCity());
                    nav.setSecondCountry(locationModel.getCountry());
                    nav.setSecondState(locationModel.getState());
                    nav.setSecondGid(locationModel.getGeoId() + "");
                    nav.setSecondLatitude(locationModel.getLatitude());
                    nav.setSecondLongitude(locationModel.getLongitude());
                } else if (AppNavigator.getInstance().getInputMode() == 2) {
                    // City, state, country and geo id go through setSunrise, setMoonrise,
                    // setMoonset and setSunset in that order; read them back with the same
                    // mapping.
                    SunMoonTimes params = SunMoonTimes.getInstance();
                    params.setSunrise(locationModel.getCity());
                    params.setMoonrise(locationModel.getState());
                    params.setMoonset(locationModel.getCountry());
                    params.setSunset(locationModel.getGeoId() + "");
                    params.setLatitude(locationModel.getLatitude());
                    params.setLongitude(locationModel.getLongitude());
                } else if (AppNavigator.getInstance().getInputMode() == 4
                        || AppNavigator.getInstance().getInputMode() == 6) {
                    // Only the three names are stored in these modes; geo id and coordinates are
                    // not.
                    Preferences preferences = new Preferences(activity);
                    preferences.putString("L_CITY", locationModel.getCity());
                    preferences.putString("L_COUNTRY", locationModel.getCountry());
                    preferences.putString("L_STATE", locationModel.getState());
                } else if (AppNavigator.getInstance().getInputMode() != 5) {
                    Preferences preferences = null;
                    if (AppNavigator.getInstance().getInputMode() == 7) {
                        preferences = new Preferences(activity);
                    } else {
                        preferences = new Preferences(activity);
                    }
                    // Profile values are stored as strings, so a geo id of 1234 becomes "1234" and
                    // a latitude of 18.52 becomes "18.52".
                    preferences.putProfileString("PROFILE_BIRTH_CITY", locationModel.getCity());
                    preferences.putProfileString("PROFILE_BIRTH_COUNTRY", locationModel.getCountry());
                    preferences.putProfileString("PROFILE_BIRTH_GID", String.valueOf(locationModel.getGeoId()));
                    preferences.putProfileString("PROFILE_BIRTH_LAT", String.valueOf(locationModel.getLatitude()));
                    preferences.putProfileString("PROFILE_BIRTH_LONG", String.valueOf(locationModel.getLongitude()));
                    preferences.putProfileString("PROFILE_BIRTH_STATE", locationModel.getState());
                } else {
                    // Reached only for mode 5, with the same field mapping as mode 2.
                    SunMoonTimes params = SunMoonTimes.getInstance();
                    params.setSunrise(locationModel.getCity());
                    params.setMoonrise(locationModel.getState());
                    params.setMoonset(locationModel.getCountry());
                    params.setSunset(locationModel.getGeoId() + "");
                    params.setLatitude(locationModel.getLatitude());
                    params.setLongitude(locationModel.getLongitude());
                }

                // Recorded for every mode before leaving, so the pick appears in the history the
                // next time the search opens.
                saveRecentLocation(locationModel);

                // Finishing the host activity closes the search. overridePendingTransition is
                // called after finish so the slide animation applies to this exit.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);

                hideKeyboard();

            }
        });
    }

    /**
     * Looks up views and sets the first panel from current connectivity. Most views (offline
     * panel, retry button, progress bars, clear icon, no-results text) are found in the activity's
     * layout, not the fragment's. Only the list, the search box and the search panel come from the
     * fragment view. This must run before addSearchWatcher and setupItemClick, which use these
     * fields.
     */
    private void initViews(View view) {
        app = (Astromux) getActivity().getApplicationContext();

        netLayout = (RelativeLayout) getActivity().findViewById(R.id.net_layout);
        searchIcon = (ImageView) getActivity().findViewById(R.id.search_loc);
        locationList = (ListView) view.findViewById(R.id.lication_list);
        locProgress = (ProgressBar) getActivity().findViewById(R.id.pro_loc);
        waitProgress = (ProgressBar) getActivity().findViewById(R.id.waitpro);
        waitText = (TextView) getActivity().findViewById(R.id.waittext);
        sorryText = (TextView) getActivity().findViewById(R.id.sorry);
        retryButton = (Button) getActivity().findViewById(R.id.retry_net);
        searchInput = (AutoCompleteTextView) view.findViewById(R.id.fetch_loc);
        searchInput.requestFocus();
        // If focus is granted, the soft keyboard is forced open so the user can type straight
        // away.
        if (searchInput.requestFocus()) {
            InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
        errorText = (TextView) getActivity().findViewById(R.id.locerror);

        kundliLocationLayout = (RelativeLayout) view.findViewById(R.id.kundli_location_layout);



        locations = new ArrayList<>();
        // The box's own dropdown threshold matches the three-character minimum the watcher uses
        // for searching.
        searchInput.setThreshold(3);

        locProgress.setVisibility(View.GONE);

        // Online shows the search panel. Offline hides it and shows the waiting message without a
        // retry button; onEvent later restores the search panel when a SearchLocation event
        // arrives with the network back.
        if (AppUtils.isNetworkConnected(getActivity())) {
            errorText.setVisibility(View.GONE);
            locProgress.setVisibility(View.GONE);
            netLayout.setVisibility(View.GONE);
            kundliLocationLayout.setVisibility(View.VISIBLE);
        } else {
            hideKeyboard();
            kundliLocationLayout.setVisibility(View.GONE);
            netLayout.setVisibility(View.VISIBLE);
            locProgress.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            waitProgress.setVisibility(View.VISIBLE);
            waitText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            sorryText.setVisibility(View.VISIBLE);
        }

        // Applied only after the views these filters and checks touch have been found.
        setupFilters();
    }

    //Makes the Volley request to get the results for search query
    private void searchLocations(final String query) {
        locProgress.setVisibility(View.VISIBLE);
        // The query is URL-encoded as one path segment, so "new delhi" becomes
        // "GetGeoLocations/new%20delhi" appended to the service base URL.
        String url = AppConstants.serviceUrl + "GetGeoLocations/" + android.net.Uri.encode(query);
        // 0 is a GET request
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(0, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Appends the raw reply with a time stamp to astrogurulogs.txt through
                        // AppUtils.logIfEnabled.
                        AppUtils.logIfEnabled("Search location susc " + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\n"
                                + "\n" + response.toString(), "astrogurulogs.txt");
                        //Processes the success response
                        retryCount = 0;
                        try {
                            // The expected shape is an object GetGeoLocationsResult holding an
                            // array under AppConstants.returnValueTag. A missing key throws
                            // JSONException, which is printed, and the views stay as they were.
                            JSONArray jsonArray = response.getJSONObject("GetGeoLocationsResult")
                                    .getJSONArray(AppConstants.returnValueTag);

                            // Several keystroke requests can be in flight at once, so each
                            // response clears the list first and replaces the shown results rather
                            // than appending to them.
                            locations.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject location = jsonArray.getJSONObject(i);
                                LocationModel key = new LocationModel();

                                // Every field is optional; an absent key leaves the model's
                                // default for that field.
                                if (location.has("CO")) {
                                    key.setCountry(location.getString("CO"));
                                }

                                if (location.has("LO")) {
                                    key.setCity(location.getString("LO"));
                                }

                                if (location.has("ST")) {

                                    key.setState(location.getString("ST"));
                                }

                                if (location.has("LAT")) {
                                    key.setLatitude(location.getDouble("LAT"));
                                }

                                if (location.has("LON")) {
                                    key.setLongitude(location.getDouble("LON"));
                                }

                                // TZH is read as a number and stored as its string form, so 5.5
                                // becomes "5.5". A missing offset defaults to "0.0".
                                if (location.has("TZH")) {
                                    key.setTimezone(String.valueOf(location.getDouble("TZH")));
                                } else {
                                    key.setTimezone("0.0");
                                }
                                if (location.has("GID")) {
                                    // GID arrives as a string and is parsed to an int.
                                    key.setGeoId(Integer.parseInt(location.getString("GID")));
                                }

                                //Adds the parsed result to arraylist
                                locations.add(key);
                            }

                            // An empty array shows the no-results text and hides the list.
                            if (jsonArray == null || jsonArray.length() == 0) {
                                errorText.setVisibility(View.VISIBLE);
                                locProgress.setVisibility(View.GONE);
                                locationList.setVisibility(View.GONE);
                            } else {
                                errorText.setVisibility(View.GONE);
                                locProgress.setVisibility(View.VISIBLE);
                                locationList.setVisibility(View.VISIBLE);
                            }

                            // A fresh adapter over the same locations list is set on each
                            // response, so the list shows the latest reply.
                            adapter = new LocationAdapter(getActivity(), locations);
                            adapter.notifyDataSetChanged();
                            locationList.invalidateViews();
                            locationList.setAdapter(adapter);
                            // Progress ends hidden in both the empty and the non-empty case.
                            locProgress.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            //Handles the JSON exception here
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the error, then chooses between reissuing the request, offering the retry
                // button and showing the offline panel.
                AppUtils.logIfEnabled("Search location error. " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\n"
                                + "  errorResponse " + error,
                        "astrogurulogs.txt");

                //Processes the error response


                if (AppUtils.isNetworkConnected(activity)) {

                    // While online, NoConnectionError, NetworkError and ServerError go straight to
                    // the retry button. A TimeoutError reissues the same query until the third in
                    // a row: timeouts 1 and 2 call searchLocations again and return, and timeout 3
                    // resets the count to 0 and falls through to the retry button. Any other error
                    // also ends at the retry button.
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError) && !(error instanceof ServerError)) {
                        if (error instanceof ParseError) {
                            showRetry(query);
                        }
                        if (error instanceof TimeoutError) {
                            retryCount++;

                            if (retryCount != 3) {
                                // This comes on top of Volley's own retry policy set below, so
                                // each counted timeout already includes Volley's internal retries.
                                searchLocations(query);
                                return;
                            }
                            retryCount = 0;
                        }
                    }
                    showRetry(query);
                } else {
                    // Offline: the same layout as the offline start state in initViews.
                    kundliLocationLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    locProgress.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    waitProgress.setVisibility(View.VISIBLE);
                    waitText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }

            }
        }
        );
        // Timeout, retry count and backoff multiplier for Volley's internal retries come from
        // AppConstants.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries,
                AppConstants.backoffMultiplier));
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(activity);
        }
        requestQueue.add(request);

    }

    /**
     * Swaps the search panel for the network panel with only the retry button visible. The click
     * listener captures this query, so retry reissues exactly the failed request even if lastQuery
     * has since changed. Each call replaces the previous listener.
     */
    private void showRetry(final String query) {
        waitProgress.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);

        kundliLocationLayout.setVisibility(View.GONE);
        netLayout.setVisibility(View.VISIBLE);
        locProgress.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netLayout.setVisibility(View.GONE);
                kundliLocationLayout.setVisibility(View.VISIBLE);
                searchLocations(query);
            }
        });
    }

    //Configure text watcher
    private void addSearchWatcher() {
        // Every edit to the box passes through this watcher.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Keeps the query without surrounding white spaces
                locations.clear();
                errorText.setVisibility(View.GONE);
                // trimmedQuery holds the trimmed text, while the search below is sent with the
                // untrimmed text.
                trimmedQuery = searchInput.getText().toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //When text is entered, clear existing results
                errorText.setVisibility(View.GONE);
                locations.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text turns the search icon into a clear button.
                if (s.length() >= 1) {
                    locations.clear();
                    locationList.setVisibility(View.GONE);
                    searchIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                    searchIcon.setVisibility(View.VISIBLE);
                    searchIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            locations.clear();
                            errorText.setVisibility(View.GONE);
                            locationList.setVisibility(View.GONE);
                            // Setting empty text runs this watcher again through its zero-length
                            // branch, which hides the clear icon.
                            searchInput.setText("");

                            if (AppUtils.locationList.size() > 0) {
                                locationList.setVisibility(View.VISIBLE);
                                adapter = new LocationAdapter(activity, AppUtils.locationList);
                                locationList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                //Proceed to Volley request only when entered text has at least 3 characters
                if (s.toString().length() >= 3) {


                    // Each edit at three or more characters starts a new request, so typing "Pun"
                    // then "Pune" sends two. The retry counter restarts for each one.
                    locProgress.setVisibility(View.VISIBLE);
                    // Offline: the search panel is replaced by the waiting panel and no request is
                    // sent.
                    if (AppUtils.isNetworkConnected(activity)) {

                        kundliLocationLayout.setVisibility(View.VISIBLE);
                        netLayout.setVisibility(View.GONE);
                        locProgress.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);
                        locations.clear();
                        retryCount = 0;
                        searchLocations(s.toString());
                    } else {
                        kundliLocationLayout.setVisibility(View.GONE);
                        netLayout.setVisibility(View.VISIBLE);
                        waitText.setVisibility(View.VISIBLE);
                        sorryText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                    }
                } else {
                    try {

                        // An empty box hides the results and the clear icon, then shows the saved
                        // history if there is any. With one or two characters, only the list is
                        // hidden.
                        if (s.toString().length() == 0) {
                            locations.clear();
                            searchIcon.setVisibility(View.GONE);
                            locationList.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);
                            locProgress.setVisibility(View.GONE);
                            searchInput.setVisibility(View.VISIBLE);

                            if (AppUtils.locationList.size() > 0) {
                                locationList.setVisibility(View.VISIBLE);
                                adapter = new LocationAdapter(activity, AppUtils.locationList);
                                locationList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            locations.clear();
                            searchInput.setVisibility(View.VISIBLE);
                            errorText.setVisibility(View.GONE);
                            locationList.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }

                // Saved after every edit so onEvent can resume it; onEvent only searches again
                // when this text has at least three characters.
                lastQuery = searchInput.getText().toString();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        hideKeyboard();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kundli_search_city, container, false);
    }

    /**
     * Stores the context as the host Activity; the cast requires the fragment to be attached to an
     * Activity.
     */
    @Override
    public void onAttach(Context context) {
        activity = (Activity) context;

        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored in a shared static field; it is the same string value that onEvent reacts to.
        AppUtils.lastMessage = "SearchLocation";

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        initViews(view);
        addSearchWatcher();


        // The history list is static and shared. The first time it is null it is created empty;
        // otherwise any saved entries are shown at once.
        if (AppUtils.locationList == null) {
            AppUtils.locationList = new ArrayList<>();
            setupFilters();
        } else if (AppUtils.locationList.size() > 0) {
            locationList.setVisibility(View.VISIBLE);
            adapter = new LocationAdapter(activity, AppUtils.locationList);
            locationList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        setupItemClick();
    }

    /**
     * Hides the soft keyboard for whichever view in the activity has focus; with no focused view
     * it does nothing.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Receives every String posted on the default bus and acts only on "SearchLocation", in any
     * case. When online and the network panel is showing, it restores the search panel and repeats
     * lastQuery if that has three or more characters. Otherwise it does nothing.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(String event) {
        if (event.equalsIgnoreCase("SearchLocation")) {
            if (AppUtils.isNetworkConnected(activity)) {
                if (netLayout.getVisibility() == View.VISIBLE) {
                    kundliLocationLayout.setVisibility(View.VISIBLE);
                    netLayout.setVisibility(View.GONE);
                    if (lastQuery != null && lastQuery.length() >= 3) {
                        searchLocations(lastQuery);
                    }
                }
            }
        }
    }
}
