/*
 * Shows the festival days of one chosen month and year as a list, reading cached JSON from a local
 * database first and falling back to a POST to a panchang web service. onViewCreated reads the geo
 * code and saved festival year from preferences, turns the activity's selected position into a
 * month number and calls loadMonthFromCache. That background lookup either hands cached JSON to
 * parseMonthResponse or calls fetchMonthFromServer, whose success path parses the JSON and stores
 * it under the same "month/year/geoId" key. A progress dialog covers each load, and a network
 * layout with a retry button replaces the list when the device is offline or the request fails.
 * Tapping the year label opens a picker that saves a new year and reloads; a "festmonth" EventBus
 * string reloads once connectivity is back.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.FestivalMonthData;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.HomeActivity;
import com.zenrivik.mpanchang.adapter.FestivalAdapter;
import com.zenrivik.mpanchang.model.MonthCache;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangData;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResponse;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResult;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the year label, which lives in the activity's layout, can route
 * its taps to onClick here.
 */
public class FestivalMonthFragment extends Fragment implements View.OnClickListener {
    /**
     * Month number 1..12 set by updateMonthFromFestival; the year picker and the event reload
     * reuse it, so it stays 0 if the selected position is out of range.
     */
    private int month;
    /**
     * Starts as the calendar year and is replaced by the picker's value on OK, which is the year
     * passed to that reload.
     */
    private int currentYear;
    private Calendar calendar = new GregorianCalendar();
    private View rootView;

    TextView yearText;
    TextView waitText;
    TextView sorryText;
    TextView noFestivalText;
    TextView yearTopText;
    TextView centerText;
    ProgressBar waitProgress;
    Button retryButton;
    RequestQueue requestQueue;
    Context context;
    ProgressDialog progressDialog;
    /**
     * Flips at every day whose day-of-month is 1, so it is true only between one month start and
     * the next; reset to false at the start of each parse.
     */
    boolean toggle=false;
    String monthLabel;
    int geoId;
    ArrayList<Object> items;
    /**
     * Year saved under "FEST_YEAR"; it feeds cache lookups, the adapter and the picker's starting
     * value.
     */
    int festYear;
    /**
     * Cleared and refilled on each parse rather than replaced, and holds only days inside the kept
     * span that carry at least one festival.
     */
    public ArrayList<CAL> days;
    private RecyclerView recyclerView;
    AstrologyDatabase cacheDb;
    RelativeLayout netLayout;
    Preferences preferences;
    /**
     * Fixed when the fragment is built; the year picker's range is this value plus or minus 250.
     */
    int baseYear =  Calendar.getInstance().get(Calendar.YEAR);
    EventBus eventBus = EventBus.getDefault();
    /**
     * Registered only on API 24 and above, and onDestroy unregisters it under the same check.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Counts consecutive Volley timeouts; reset to 0 on any success and after the third timeout
     * shows the retry state.
     */
    int retryCount=0;

    /**
     * Hides the dialog and swaps the list for the network layout with the sorry text and retry
     * button. The click handler checks connectivity again, so a tap while still offline only shows
     * a toast instead of sending a request that would fail.
     */
    private void showRetryState(final int month, final int year, final int gecode) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitProgress.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);
        sorryText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Retries go straight to the server, skipping the cache, with the month and
                    // year captured when the failure happened.
                    fetchMonthFromServer(month, year);
                } else {
                    Toast.makeText(context, context.getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Deserialises the service JSON with Gson, keeps the festival days of the requested month and
     * binds them to a new FestivalAdapter. saveToCache is true only for fresh server responses, so
     * cached JSON is never written back. Any exception, such as a missing field, is logged and the
     * dialog hidden, leaving the list as it was.
     */
    private void parseMonthResponse(String result, String queryKey, boolean saveToCache) {

        if (days != null) {
            days.clear();
        } else {
            days = new ArrayList<CAL>();
        }
        toggle=false;
        try {
            Gson alltyeps = new Gson();
            MonthPanchangResponse cacheFront = alltyeps.fromJson(result, MonthPanchangResponse.class);
            // The whole response goes to the MonthCache singleton before the error code is
            // checked, so even a non-200 reply is stored there.
            MonthCache.getInstance().setMonthResponse(cacheFront);
            MonthPanchangResult ch = cacheFront.getMonthPanchangFromEphemeriesResult();
            Integer errorCode = ch.getErrorCode();
            ch.getIsException();
            // errorCode is an Integer; a null code would throw on unboxing and land in the outer
            // catch.
            if (errorCode == 200) {
                if (saveToCache) {
                    try {
                        // Language 2 writes to the Hindi table and any other value to the default
                        // table; a failed insert is only logged and display continues.
                        if(preferences.getLanguage()==2)
                            cacheDb.addCalendarHindiEntry(result,queryKey);
                        else
                            cacheDb.addCalendarEntry(result,queryKey);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                MonthPanchangData result1 = ch.getResult();
                monthLabel = result1.getTimeZone();

                // Keep only the days from the first 1st of a month up to the next 1st
                for (CAL daily : result1.getDays()) {
                    // getDate() on the converted java.util.Date is the day of the month in the
                    // device's default time zone.
                    java.util.Date d = HomeActivity.ticksToDate(daily.getGregorianDate());

                    // Example: if the days run from the 29th of one month to the 2nd of the month
                    // after next, toggle turns true on the first 1st, stays true for that whole
                    // month and turns false on the next 1st, so only that middle month's festival
                    // days are kept.
                    if (d.getDate()<=1){
                        if (toggle) {
                            toggle = false;
                        } else {
                            toggle = true;
                        }
                    }
                    if (toggle && daily.getFestivals().size()>0){
                        days.add(daily);
                    }

                }


                 // An empty result stops here with the no-festivals message, and the recycler
                 // keeps whatever adapter it already had.
                 if(days.size()==0){
                    hideProgress();
                    noFestivalText.setVisibility(View.VISIBLE);
                    noFestivalText.setText(context.getString(R.string.no_festivals_this_month));
                    return;
                 }

                noFestivalText.setVisibility(View.GONE);

                FestivalAdapter adapter = new FestivalAdapter(context, month, festYear, days);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                hideProgress();


            } else {
                // Any code other than 200 shows the generic error text, and the reply is not
                // written to the database.
                hideProgress();
                noFestivalText.setVisibility(View.VISIBLE);
                noFestivalText.setText(context.getString(R.string.IDS_oops_something_went_wrong));
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }
    }

    /**
     * Maps selectedPosition 0..11 to month 1..12, which is position plus one. Any other value
     * returns without loading and leaves month unchanged; otherwise the month is loaded for the
     * saved festival year.
     */
    private void updateMonthFromFestival() {

        switch (FestivalMonthData.selectedPosition) {
            case 0:
                month = 1;
                break;
            case 1:
                month = 2;
                break;
            case 2:
                month = 3;
                break;
            case 3:
                month = 4;
                break;
            case 4:
                month = 5;
                break;
            case 5:
                month = 6;
                break;
            case 6:
                month = 7;
                break;
            case 7:
                month = 8;
                break;
            case 8:
                month = 9;
                break;
            case 9:
                month = 10;
                break;
            case 10:
                month = 11;
                break;
            case 11:
                month = 12;
                break;
            default:
                return;
        }

        loadMonthFromCache(month, festYear, geoId);
    }

    /**
     * Must run after onCreateView and onAttach because it uses rootView and context; yearText is
     * looked up in the activity's views, not in rootView.
     */
    private void initViews() {

        items = new ArrayList<Object>();

        cacheDb = new AstrologyDatabase(context);
        noFestivalText = (TextView)rootView.findViewById(R.id.no_festval_tv);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.festrecyclerList);
        netLayout = (RelativeLayout) rootView.findViewById(R.id.net_layout);
        yearText = (TextView) getActivity().findViewById(R.id.year_tv);
        yearText.setOnClickListener(this);
        retryButton = (Button) rootView.findViewById(R.id.retry_net);
        waitProgress = (ProgressBar) rootView.findViewById(R.id.waitpro);
        waitText = (TextView) rootView.findViewById(R.id.waittext);
        sorryText = (TextView) rootView.findViewById(R.id.sorry);
    }

    /**
     * Posts the month query and parses a success with caching under "month/year/geoId", the same
     * key format loadMonthFromCache reads. While online, a timeout re-sends the request until the
     * third in a row and every other error shows the retry state at once; offline, the network
     * layout is shown without touching the retry button.
     */
    private void fetchMonthFromServer(final int month, final int year) {

        JSONObject params = null;
        try {
            // Static field on Home, cleared before every request.
            Home.spaceEscape = "";
            params = new JSONObject();
            params.put("Month", month);
            params.put("MonthId", 1);
            params.put("Year", year);
            params.put("CalcMethod", 0);
            params.put("IPAdress", "");
            params.put("GeoId", geoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest monthjsonRequest;
        // method 1 is POST
        monthjsonRequest = new JsonObjectRequest(1, AppConstants.serviceUrl + "GetMonthPanchangFromEphemeries", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        retryCount = 0;
                        String queryKey = month + "/" + year + "/" + geoId;
                        parseMonthResponse(response.toString(), queryKey, true);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (AppUtils.isNetworkConnected(context)) {
                            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                                showRetryState(month, year, geoId);
                            } else if (error instanceof ServerError) {
                                showRetryState(month, year, geoId);
                            } else if (error instanceof ParseError) {
                                showRetryState(month, year, geoId);
                            } else if (error instanceof TimeoutError) {
                                 // Example: timeouts one and two re-send the request; the third
                                 // shows the retry state and sets the count back to 0.
                                 retryCount++;

                                if(retryCount==3){
                                    showRetryState(month, year, geoId);
                                    retryCount=0;

                                }else{
                                    fetchMonthFromServer(month,year);
                                }
                            } else {
                                showRetryState(month, year, geoId);
                            }
                        } else {

                            // Offline failure: the layout waits for the "festmonth" event to
                            // reload once the network returns.
                            hideProgress();
                            netLayout.setVisibility(View.VISIBLE);
                            waitProgress.setVisibility(View.GONE);
                            waitText.setVisibility(View.VISIBLE);
                            sorryText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String cultureString = "en";
                int languageId = preferences.getLanguage();
                switch(languageId){
                    case 1:
                        cultureString = "en";
                        break;
                    case 2:
                        cultureString = "hi-IN";
                        break;
                }
                headers.put("culture",cultureString);
                return headers;
            }
        };
        // The queue is created once on first use and reused for later requests from this fragment.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        // A 60 second timeout with 3 Volley retries and a backoff multiplier of 0, so every
        // attempt waits the same 60 seconds; the listener's own timeout count sits on top of these
        // retries.
        monthjsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0.0F));
        requestQueue.add(monthjsonRequest);
    }


    /**
     * Undoes onViewCreated's registrations: the receiver only on API 24 and above, matching the
     * registration check, and the EventBus subscriber always.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 24) {
            getActivity().unregisterReceiver(networkReceiver);
        }
        eventBus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
        return rootView;
    }

    /**
     * The activity becomes the context used by dialogs, toasts, Volley and the database.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Shows the dialog, then looks up the key on a background thread in the table chosen by the
     * language code. A found JSON string is parsed without re-caching; otherwise the server is
     * asked if online, or the offline layout is shown.
     */
    private void loadMonthFromCache(final int month, final int year, final int geoId1) {
        final String key = month + "/" + year + "/" + geoId1;
        showProgress();

        new android.os.AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params1) {

                try {
                    ArrayList<PanchangInfo> panchangInfoList = (ArrayList<PanchangInfo>) cacheDb.getEntriesFromTable(key,preferences.getLanguageCode()==2 ? "calenderdataHindi" : "calenderdata");
                    if (panchangInfoList.size() > 0) {
                        for (int i = 0; i < panchangInfoList.size(); i++) {
                            // A row matches when its moon-sign field equals the key, ignoring
                            // case, and its sun-sign field holds the JSON; the first match wins.
                            if (panchangInfoList.get(i).getMoonSign().equalsIgnoreCase(key)) {
                                return panchangInfoList.get(i).getSunSign();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgress();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String res) {
                // null means no matching row or a failed lookup.
                if (res != null) {
                    try {
                        String resultJson = res;
                        parseMonthResponse(resultJson, key, false);



                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgress();
                    }

                } else {
                    if (AppUtils.isNetworkConnected(context)) {
                        // Fetches with the same month and year that formed the key, so a success
                        // is stored where the next lookup will find it.
                        fetchMonthFromServer(month, year);
                        netLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {
                        hideProgress();
                        netLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        // Offline: the spinner and wait text show while the retry button is
                        // hidden, so recovery depends on the "festmonth" event.
                        waitProgress.setVisibility(View.VISIBLE);
                        waitText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        sorryText.setVisibility(View.VISIBLE);

                    }
                }

            }
        }.execute();
    }

    /**
     * Order matters: preferences, geoId and festYear must be read before initViews and
     * updateMonthFromFestival, because the first load uses them. The EventBus check stops a second
     * registration when the view is created again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Astromux.isRunning = false;
        progressDialog = new ProgressDialog(context);
        // "festmonth" is also the string onEvent matches.
        AppUtils.lastMessage = "festmonth";
        if (Build.VERSION.SDK_INT >= 24) {
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // The fragment must be hosted by FestivalMonthData; any other host fails this cast.
        preferences = Preferences.getInstance((FestivalMonthData) getActivity());
        geoId = preferences.getInt("GEO_CODE");
        festYear = preferences.getSavedYear("FEST_YEAR");
        currentYear = calendar.get(Calendar.YEAR);

        initViews();
        yearText.setText(festYear + "");
        updateMonthFromFestival();
    }

    /**
     * Year dialog with a picker over baseYear minus 250 to baseYear plus 250, no wrapping,
     * starting at festYear. OK saves and reloads, and Cancel only closes it.
     */
    public void showYearPicker() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.yeardialog);

        Button oKButton = (Button) dialog.findViewById(R.id.button1);
        Button cancelButton = (Button) dialog.findViewById(R.id.button2);
        final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);

        yearPicker.setMaxValue((baseYear + 250));
        yearPicker.setDisplayedValues(null);
        yearPicker.setMinValue((baseYear - 250));
        yearPicker.setValue(festYear);
        yearPicker.setWrapSelectorWheel(false);
        yearTopText = (TextView) dialog.findViewById(R.id.year_top);
        centerText = (TextView) dialog.findViewById(R.id.center_txView);
        yearTopText.setText(festYear + "");

        // The header date is formatted in GMT+05:30. A string shaped like "Mon, 05 <month> <year>"
        // splits on spaces into "Mon," "05" "<month>"; it becomes "Mon  <month>  5", with the
        // comma cut by substring(0, 3) and the leading zero removed by the regex, which keeps a
        // lone "0".
        DateFormat df = new SimpleDateFormat("EEE, dd MMMM yyyy");
        df.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        String date = df.format(new Date());
        centerText.setText(date.split("\\s")[0].substring(0, 3) + "  " + date.split("\\s")[2] + "  " + date.split("\\s")[1].replaceFirst("^0+(?!$)", ""));
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        oKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the chosen year, reads it back into festYear, and reloads the current
                // month for that year.
                currentYear = yearPicker.getValue();
                yearText.setText(currentYear + "");
                preferences.putInt("FEST_YEAR", yearPicker.getValue());
                festYear = preferences.getSavedYear("FEST_YEAR");
                dialog.dismiss();
                loadMonthFromCache(month, currentYear, geoId);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses one dialog and creates it only if null; show is skipped while the activity is
     * finishing, and any failure, such as a context that is not an Activity, is only logged.
     */
    public void showProgress() {

        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if(!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the dialog if one exists; errors from cancel are ignored without logging.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the year label is handled; festYear is re-read so the picker opens on the latest
        // saved year.
        if (v == yearText) {
            festYear = preferences.getSavedYear("FEST_YEAR");
            showYearPicker();

        }
    }


    /**
     * Handles String events on the default bus: it reloads only for "festmonth", while the network
     * layout is visible and the device is online. Any other string or state is ignored.
     */
    @Subscribe
    public void onEvent(String str) {
        if (str.equalsIgnoreCase("festmonth")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    loadMonthFromCache(month, festYear, geoId);
                }
            }
        }
    }
}
