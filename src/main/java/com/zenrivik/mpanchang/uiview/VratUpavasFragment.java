/*
 * Shows the yearly dates of one of eight vrat tabs and keeps each year's server answer in a local
 * cache. A tab choice goes through configureTab, which sets the request parameters and calls
 * loadVratDates. That method reads the cache on a background thread and, on a miss, fetchVratDates
 * posts JSON through Volley and stores the reply. Either way the text reaches parseResponse, which
 * fills the shared result field and calls showTithiAdapter to bind a list adapter. The Amavasya
 * tab has sub-tabs whose second view is built by showDetailList into tithiList, and the static
 * fields of VratAndUpavasActivity (tabState, activeTab, showAmavasya) carry the tab state to and
 * from the host activity.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.VratAndUpavasActivity;
import com.zenrivik.mpanchang.adapter.AmavasyaAdapter;
import com.zenrivik.mpanchang.adapter.FestivalAdapter2;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.model.almanac.Detail;
import com.zenrivik.mpanchang.model.almanac.PeriodInfo;
import com.zenrivik.mpanchang.model.almanac.Section;
import com.zenrivik.mpanchang.model.almanac.Segment;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the year text through onClick. Its fields are shared by the AsyncTask, the
 * Volley callbacks and the tab listeners, all of which run on the main thread where views are
 * touched.
 */
public class VratUpavasFragment extends Fragment implements View.OnClickListener {

    /**
     * Copied from VratAndUpavasActivity.activeTab by restoreSelectedTab.
     */
    private int selectedTab;
    Context context;
    AstrologyDatabase dataCache;
    ProgressDialog progressDialog;
    /**
     * Holds the name-shifted copy shown by the Amavasya second sub-tab. When empty, showDetailList
     * rebuilds it from result, and the year dialog clears it so a new year gets a fresh copy.
     */
    ArrayList<Detail> tithiList;
    /**
     * Read from preferences in onResume and in loadVratDates; it goes into both the cache row id
     * and the POST body.
     */
    int geoCode;
    org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    int timeoutCount = 0;
    /**
     * Starts as the current calendar year and is changed only by the year dialog; it is part of
     * the cache row id and the request.
     */
    int year = Calendar.getInstance().get(Calendar.YEAR);
    private TextView yearText;
    RecyclerView recyclerView;
    TabLayout vratTabs, amavasyaTabs;
    Preferences prefs;
    VratAndUpavasActivity vratActivity;
    TextView titleText;
    Button retryButton;
    com.android.volley.RequestQueue requestQueue;
    RelativeLayout waitingLayout, netLayout;
    /**
     * Replaced by parseResponse on each load. showTithiAdapter, showDetailList and the Amavasya
     * sub-tab listener read its details, so they need a parse to have run first.
     */
    Segment result;
    /**
     * When true, the next vratTabs selection only records tabState and skips the load; the
     * listener clears it after one selection.
     */
    boolean suppressTabLoad = false;

    /**
     * Binds the current result to the list. On the Amavasya tab it hands off to showDetailList
     * unless sub-tab 0 is selected, and in every other case it shows FestivalAdapter2 with the
     * given heading and key.
     */
    private void showTithiAdapter(String heading, String key) {

        FestivalAdapter2 adapter = null;

        // Tab state 1 is the Amavasya tab, as set up in configureTab.
        if (VratAndUpavasActivity.tabState == 1) {

            if (amavasyaTabs.getSelectedTabPosition() != 0) {
                showDetailList();
                return;
            } else {
                adapter = new FestivalAdapter2(getActivity(), result.getSection().getDetails(), heading, key);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        } else {
            adapter = new FestivalAdapter2(getActivity(), result.getSection().getDetails(), heading, key);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        hideProgress();

    }

    /**
     * Takes the raw JSON text from the cache or the network and rebuilds result from it. result is
     * replaced before parsing starts, so a JSONException leaves it holding only what was read
     * before the error; the progress dialog is then hidden and no adapter is bound.
     */
    private void parseResponse(String responseString, String request, String heading, String key) {

        try {
            result = new Segment();
            Section section = new Section();
            ArrayList<Detail> detailList = new ArrayList<Detail>();
            JSONObject resultJson = new JSONObject(responseString);
            // The payload sits under the request name plus "Result", e.g. request
            // "GetVratDatesInYear" reads key "GetVratDatesInYearResult".
            resultJson = resultJson.getJSONObject(request + "Result");

            result.setOrder(resultJson.getInt("EC"));
            result.setActive(resultJson.getBoolean("ISEX"));
            result.setSection(section);

            JSONObject reportJson = resultJson.getJSONObject("RV");

            // GeoId is stored as the section offset and Location as its name.
            section.setOffset(reportJson.getInt("GeoId"));
            section.setName(reportJson.getString("Location"));
            section.setDetails(detailList);

            JSONArray tithiArray = reportJson.getJSONArray("TithiForOtherDates");

            // Each element becomes one Detail: DateString as title, TithiDate as summary,
            // TithiEndTime as category and TithiName as note, plus a festival list that stays
            // empty when none are sent.
            for (int i = 0; i < tithiArray.length(); i++) {
                Detail listModel = new Detail();
                detailList.add(listModel);

                JSONObject tithi = tithiArray.getJSONObject(i);
                listModel.setTitle(tithi.getString("DateString"));
                listModel.setSummary(tithi.getString("TithiDate"));
                listModel.setCategory(tithi.getString("TithiEndTime"));
                listModel.setNote(tithi.getString("TithiName"));
                ArrayList<PeriodInfo> festList = new ArrayList<PeriodInfo>();
                listModel.setItems(festList);

                // org.json's getString turns a JSON null into the text "null", so this check skips
                // elements whose Festivals is null before getJSONArray is tried.
                if (!tithi.getString("Festivals").equalsIgnoreCase("null")) {
                    JSONArray festivalArray = tithi.getJSONArray("Festivals");

                    for (int j = 0; j < festivalArray.length(); j++) {
                        JSONObject festival = festivalArray.getJSONObject(j);
                        PeriodInfo model = new PeriodInfo();
                        festList.add(model);

                        // Day is stored as count, Id as index and Name as label.
                        model.setCount(festival.getInt("Day"));
                        model.setIndex(festival.getInt("Id"));
                        model.setLabel(festival.getString("Name"));
                    }
                }
            }

            // The adapter is rebound only after the whole array parsed.
            showTithiAdapter(heading, key);

        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            hideProgress();
        }
    }

    // Moves the last tithi name to the front so that each entry takes the name of the one before it
    private void shiftTithiNames(ArrayList<Detail> details) {
        // Copies the entries into a new list and collects their notes in the same order.
        Iterator<Detail> iterator = details.iterator();
        ArrayList<Detail> newTithiList = new ArrayList<>();
        ArrayList<String> arrayList = new ArrayList<>();
        while (iterator.hasNext()) {
            Detail tithiDetail = (Detail) iterator.next();
            newTithiList.add(tithiDetail);
            arrayList.add(tithiDetail.getNote());
        }
        // Rotates the notes right by one. For notes [A, B, C] the list becomes [C, A, B], so entry
        // 0 takes C and entry 1 takes A. The input must be non-empty, because remove(size - 1)
        // throws on an empty list.
        String newPurTithi = arrayList.remove(arrayList.size() - 1);
        arrayList.add(0, newPurTithi);
        for (int i = 0; i < newTithiList.size(); i++) {
            Detail tithiDetail = (Detail) newTithiList.get(i);
            tithiDetail.setNote(arrayList.get(i));
            newTithiList.set(i, tithiDetail);
        }
        // tithiList is refilled in place, so it stays the same list object that showDetailList
        // hands to AmavasyaAdapter.
        tithiList.clear();
        for (Detail detail : newTithiList) {
            tithiList.add(detail);
        }
        result.getSection().getDetails();
        for (int i = 0; i < tithiList.size(); i++) {
        }
    }

    /**
     * Copies the activity's activeTab into both selectedTab and tabState, then reloads that tab
     * through configureTab. It is called on view creation, after a year change and on resume when
     * showAmavasya is set.
     */
    private void restoreSelectedTab() {
        selectedTab = VratAndUpavasActivity.activeTab;
        VratAndUpavasActivity.tabState = selectedTab;
        configureTab(VratAndUpavasActivity.tabState);
    }

    /**
     * Does nothing until onViewCreated has created tithiList. An empty tithiList is built from
     * result's details; a filled one is reused as is, so the shifted names are computed once per
     * year.
     */
    private void showDetailList() {
        if (tithiList != null) {
            AmavasyaAdapter amavasyaAdapter = null;
            if (tithiList.size() == 0) {
                ArrayList<Detail> purTithiList = new ArrayList<>();
                purTithiList.clear();
                // Fresh Detail objects are made so that setNote inside shiftTithiNames changes
                // only these copies and not the details FestivalAdapter2 shows on sub-tab 0.
                for (Detail tithiDetail : result.getSection().getDetails()) {
                    Detail purTithiDetail = new Detail();
                    purTithiDetail.setNote(tithiDetail.getNote());
                    purTithiDetail.setTitle(tithiDetail.getTitle());
                    purTithiDetail.setSummary(tithiDetail.getSummary());
                    purTithiDetail.setCategory(tithiDetail.getCategory());
                    purTithiDetail.setItems(tithiDetail.getItems());
                    purTithiList.add(purTithiDetail);
                }
                shiftTithiNames(purTithiList);

                amavasyaAdapter = new AmavasyaAdapter(getActivity(), tithiList);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                amavasyaAdapter = new AmavasyaAdapter(getActivity(), tithiList);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }

            recyclerView.setAdapter(amavasyaAdapter);
            amavasyaAdapter.notifyDataSetChanged();
            hideProgress();
        }
    }

    // Cache table of a tab; language 2 uses the Hindi table
    private String getTableName(int tabState, int language) {

        // Tab positions 0 to 7 each map to one base table. For example, tab 2 with language 2
        // gives "ekadashitableHindi", and any other language keeps the base name.
        String tableName = null;

        switch (tabState) {
            case 0:
                tableName = "purtable";
                break;

            case 1:
                tableName = "amvtable";
                break;

            case 2:
                tableName = "ekadashitable";
                break;

            case 3:
                tableName = "pradoshtable";
                break;

            case 4:
                tableName = "sankashtitable";
                break;

            case 5:
                tableName = "vinayaktable";
                break;

            case 6:
                tableName = "sakrantitable";
                break;

            case 7:
                tableName = "satnarayntable";
                break;
        }

        switch (language) {
            case 1:
                break;

            case 2:
                tableName += "Hindi";
                break;
        }

        return tableName;
    }

    // Shows cached dates when present, else fetches them from the service
    private void loadVratDates(final String request, final int hinduDay, final String paksha, final String heading, final String key, final int state, final String tableKey) {
        // Read again here so a changed location gives a new row id; fetchVratDates uses this same
        // field value in its POST body.
        geoCode = prefs.getInt("GEO_CODE");
        // The row id joins tab key, year and geo code, e.g. year Y and geo code G on the first tab
        // give "PurnimaVrat/Y/G".
        final String rid = tableKey + "/" + year + "/" + geoCode;
        // Cached replies are split by tab and language, so switching language does not show text
        // cached in the other one.
        final String tableName = getTableName(state, prefs.getLanguage());

        // The database read runs in doInBackground; onPostExecute then runs on the main thread,
        // where the views and parse are handled.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // The lookup treats getTithi as the row id and getKarana as the stored
                    // response text, matching what fetchVratDates writes with insertEntry.
                    ArrayList<PanchangInfo> table = (ArrayList<PanchangInfo>) dataCache.getEntriesByType(tableName, rid);
                    if (table.size() > 0) {
                        for (int i = 0; i < table.size(); i++) {
                            if (table.get(i).getTithi().equalsIgnoreCase(rid))
                                return table.get(i).getKarana();
                        }
                    }
                } catch (Exception e) {
                    // Any failure falls through to return null, which is handled like a cache
                    // miss.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                return null;

            }

            @Override
            protected void onPostExecute(String result) {
                // On a hit the list is shown from the cache with no network call and no progress
                // dialog.
                if (result != null) {
                    try {
                        parseResponse(result, request, heading, key);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    // On a miss with no network, the waiting view is shown without a retry button.
                    // onEvent reloads the tab later if a "vratupvas" message arrives while this
                    // layout is visible and the network is back.
                    if (AppUtils.isNetworkConnected(context)) {
                        fetchVratDates(request, hinduDay, paksha, heading, key, state, tableKey);
                    } else {
                        netLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        waitingLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();

    }

    /**
     * Posts Year, HinduDayId, IPAddress, GeoId and Paksha to the service URL plus the request
     * name. It stores the reply in the cache under the row id loadVratDates looks up, then parses
     * it. geoCode must already be set, which loadVratDates does before any fetch.
     */
    private void fetchVratDates(final String request, final int hinduDay, final String paksha, final String heading, final String key, final int state, final String tableKey) {
        showProgress();
        final String tableName = getTableName(state, prefs.getLanguage());

        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put("Year", year);
            postData.put("HinduDayId", hinduDay);
            postData.put("IPAddress", "");
            postData.put("GeoId", geoCode);
            if (paksha.length() == 0) {
                postData.put("Paksha", "");
            } else {
                postData.put("Paksha", paksha);
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            e.getMessage();
        }

        // Method 1 is Volley's POST.
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1, AppConstants.serviceUrl + request, postData, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Any successful reply clears the consecutive timeout count.
                timeoutCount = 0;
                // Built from year and geoCode as they are when the reply arrives, which matches
                // the lookup key while neither has changed during the request.
                String rid = tableKey + "/" + year + "/" + geoCode;
                dataCache.insertEntry(tableName, rid, response.toString());

                parseResponse(response.toString(), request, heading, key);

            }
        }, new com.android.volley.Response.ErrorListener() {
            // Timeouts are retried until the third one, which shows the retry view
            @Override
            public void onErrorResponse(VolleyError error) {
                // While connected, connection, network, server and parse errors go straight to the
                // retry view.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showNetworkError(request, hinduDay, paksha, heading, key, state, tableKey);
                    } else if (error instanceof ServerError) {
                        showNetworkError(request, hinduDay, paksha, heading, key, state, tableKey);
                    } else if ((error instanceof ParseError)) {
                        showNetworkError(request, hinduDay, paksha, heading, key, state, tableKey);
                    }

                    if (error instanceof TimeoutError) {
                        // timeoutCount is shared by every tab and resets on the third timeout
                        // and on any response, so it counts timeouts in a row.
                        timeoutCount++;
                        if (timeoutCount == 3) {
                            timeoutCount = 0;
                            showNetworkError(request, hinduDay, paksha, heading, key, state, tableKey);
                        } else {
                            fetchVratDates(request, hinduDay, paksha, heading, key, state, tableKey);
                        }
                    }
                } else {
                    // With no network the waiting view replaces the list and no retry button is
                    // offered.
                    hideProgress();
                    netLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    waitingLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }) {
            // Sends the chosen language as "culture"
            @Override
            public Map<String, String> getHeaders() {

                // Language values other than 1 and 2 fall back to "en".
                String language = "en";
                switch (prefs.getLanguage()) {
                    case 1:
                        language = "en";
                        break;

                    case 2:
                        language = "hi-IN";
                        break;
                }

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("culture", language);
                return headers;

            }
        };

        // Each attempt waits 60 seconds. With 3 retries and a backoff multiplier of 0 every retry
        // keeps 60 seconds, so Volley can make four attempts before a TimeoutError reaches the
        // error listener and counts once there.
        int socketTimeout = 60000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 3, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Created once on first use and reused for later fetches; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Hides the network layout, then picks per tab the request name, hinduDay, paksha, heading,
     * extra key and cache tab key. It selects the matching vrat tab, sets the title, loads the ad,
     * sends an analytics event and starts loadVratDates. Positions outside 0 to 7 return before
     * any load.
     */
    private void configureTab(int position) {

        netLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        String request = null;
        int hinduDay = 0;
        String paksha = "";
        String heading = "";
        String key = "";
        String tableKey = "";

        switch (position) {

            case 0:
                // Selecting a tab that is not already selected fires the vratTabs listener once it
                // is installed, and that listener calls configureTab for the same position unless
                // suppressTabLoad is set. Reselecting the current tab reaches only the empty
                // onTabReselected.
                vratTabs.getTabAt(0).select();
                titleText.setText(getString(R.string.IDS_Menu_Purnima_Vrat));
                vratActivity.loadAd();
                AppUtils.sendEvent(context, "Vrat & Upavas", "Purnima Vrat");
                request = "GetVratDatesInYear";
                hinduDay = 15;
                heading = context.getString(R.string.purnima) + "";
                tableKey = "PurnimaVrat";
                break;

            case 1:
                vratTabs.getTabAt(1).select();
                titleText.setText(getString(R.string.IDS_Menu_Vrat_Upavas_Amavasya_Dates));
                vratActivity.loadAd();
                AppUtils.sendEvent(context, "Vrat & Upavas", "Amavasya Dates");
                // Uses its own request name, and its result feeds both Amavasya sub-tabs.
                request = "GetAmavasyaDatesInForYear";
                hinduDay = 30;
                heading = context.getString(R.string.amavasya) + "";
                tableKey = "AmavasyaVrat";
                break;

            case 2:
                vratTabs.getTabAt(2).select();
                titleText.setText(getString(R.string.IDS_Menu_Ekadashi));
                vratActivity.loadAd();
                AppUtils.sendEvent(context, "Vrat & Upavas", "Ekadashi Vrat");
                // Tabs 2 and 3 share this request and differ only by hinduDay and cache key.
                request = "GetAllRequestedTithiInBothPaksha";
                hinduDay = 11;
                heading = "";
                tableKey = "EkadashiVrat";
                break;

            case 3:
                vratTabs.getTabAt(3).select();
                titleText.setText(getString(R.string.IDS_Menu_Fest_Name_100));
                vratActivity.loadAd();
                AppUtils.sendEvent(context, "Vrat & Upavas", "Pradosh Vrat");
                request = "GetAllRequestedTithiInBothPaksha";
                hinduDay = 13;
                heading = "";
                tableKey = "PradoshVrat";
                break;

            case 4:
                vratTabs.getTabAt(4).select();
                titleText.setText(getString(R.string.IDS_Menu_Fest_Name_112));
                vratActivity.loadAd();
                AppUtils.sendEvent(context, "Vrat & Upavas", "Sankashti Chaturthi");
                request = "GetVratDatesInYear";
                hinduDay = 19;
                // Tabs 4 and 5 differ from the first tab by their hinduDay and by a non-empty
                // paksha sent with the request.
                paksha = "K";
                heading = "";
                tableKey = "SankashtiChaturthi";
                break;

            case 5:
                vratTabs.getTabAt(5).select();
                titleText.setText(getString(R.string.IDS_Menu_Vrat_Upavas_Vinayak_Chaturthi));
                vratActivity.loadAd();
                AppUtils.sendEvent(context, "Vrat & Upavas", "Vinayak Chaturthi");
                request = "GetVratDatesInYear";
                hinduDay = 4;
                paksha = "S";
                heading = "";
                tableKey = "VinayakChaturthi";
                break;

            case 6:
                vratTabs.getTabAt(6).select();
                titleText.setText(getString(R.string.IDS_Menu_Vrat_Upavas_Sankranti_Dates));
                vratActivity.loadAd();
                AppUtils.sendEvent(context, "Vrat & Upavas", "Sankranti Dates");
                // hinduDay stays 0 here, since this request is keyed by year and location.
                request = "GetSunSankrantiDatesInYear";
                heading = "";
                tableKey = "SankrantiDates";
                break;

            case 7:
                vratTabs.getTabAt(7).select();
                titleText.setText(getString(R.string.IDS_Menu_SatyaN));
                vratActivity.loadAd();
                AppUtils.sendEvent(context, "Vrat & Upavas", "Satyanarayan Puja");
                request = "GetVratDatesInYear";
                hinduDay = 15;
                // The only tab that passes a non-empty key to FestivalAdapter2.
                key = "satyn_puja";
                tableKey = "SatyanarayanPuja";
                break;

            default:
                return;
        }

        // The position doubles as the state used to choose the cache table.
        loadVratDates(request, hinduDay, paksha, heading, key, position, tableKey);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onViewCreated, so a destroyed fragment gets no more
        // events.
        eventBus.unregister(this);
        if (requestQueue != null) {
            // Stops the queue's dispatchers so queued requests are not processed after the
            // fragment is gone.
            requestQueue.stop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be VratAndUpavasActivity; any other activity makes this cast throw
        // ClassCastException.
        vratActivity = (VratAndUpavasActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.basic_vrat_upvas, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.vrat_recyclerView);
        // Set here because loadVratDates and fetchVratDates read the geo code and language from
        // it.
        prefs = Preferences.getInstance(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same string that onEvent accepts.
        AppUtils.lastMessage = "vratupvas";

        // The view can be created again while the fragment stays registered, and EventBus throws
        // when one subscriber registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        progressDialog = new ProgressDialog(context);
        dataCache = new AstrologyDatabase(getActivity());
        tithiList = new ArrayList<>();

        // These views belong to the activity's layout, not the fragment's, so the activity must
        // contain them.
        titleText = (TextView) getActivity().findViewById(R.id.v_title_center_tv);
        yearText = (TextView) getActivity().findViewById(R.id.v_year_tv);
        yearText.setOnClickListener(this);

        netLayout = (RelativeLayout) getActivity().findViewById(R.id.net_layout);
        retryButton = (Button) getActivity().findViewById(R.id.retry_net);
        waitingLayout = (RelativeLayout) getActivity().findViewById(R.id.waiting_net);
        vratTabs = (TabLayout) getActivity().findViewById(R.id.vrat_tabs);
        amavasyaTabs = (TabLayout) getActivity().findViewById(R.id.vrat_tabs_amavsa);

        vratActivity.loadAd();

        netLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Runs after every view is found, because configureTab touches them. It also runs before
        // the vratTabs listener is set, so this first load does not pass through that listener.
        restoreSelectedTab();

        // Sub-tab 0 shows result's details under the Amavasya heading and other positions show the
        // shifted list; both read result, so a parse must have finished first.
        amavasyaTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {

                    FestivalAdapter2 adapter = new FestivalAdapter2(getActivity(), result.getSection().getDetails(), context.getString(R.string.amavasya), "");
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hideProgress();

                } else {
                    showDetailList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        vratTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected position is stored on the activity before loading, so later reloads
                // use it.
                VratAndUpavasActivity.tabState = tab.getPosition();

                if (!suppressTabLoad)
                    configureTab(VratAndUpavasActivity.tabState);

                // Cleared after every selection, so one set flag suppresses at most one load.
                suppressTabLoad = false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Shows the retry view and rebinds the retry button with the failed request's arguments. A
     * retry goes straight to fetchVratDates and skips the cache read.
     */
    public void showNetworkError(final String request, final int hinduDay, final String paksha, final String heading, final String key, final int state, final String tableKey) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline retries only show a toast and leave the retry view up.
                if (AppUtils.isNetworkConnected(getActivity())) {
                    netLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    fetchVratDates(request, hinduDay, paksha, heading, key, state, tableKey);
                } else {
                    Toast.makeText(context, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The picker covers 250 years either side of the selected year without wrapping. OK stores the
     * new year, clears tithiList so the Amavasya shift is rebuilt for it, and reloads the current
     * tab.
     */
    public void showYearDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.yeardialog);

        final Button okButton = (Button) dialog.findViewById(R.id.button1);
        Button cancelButton = (Button) dialog.findViewById(R.id.button2);
        TextView top = (TextView) dialog.findViewById(R.id.year_top);
        TextView center = (TextView) dialog.findViewById(R.id.center_txView);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        np.setMinValue(year - 250);
        np.setDisplayedValues(null);
        np.setMaxValue(year + 250);
        np.setValue(year);
        np.setWrapSelectorWheel(false);
        top.setText("" + year);
        // The date is formatted in GMT+05:30 and split on spaces. E.g. tokens "Tue," and "07"
        // become "Tue" and "7", giving "Tue  <month>  7". The pattern ^0+(?!$) strips leading
        // zeros but keeps a lone "0".
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMMM yyyy");
        format.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        String todaysDate = format.format(new Date());
        center.setText(todaysDate.split("\\s")[0].substring(0, 3) + "  "
                + todaysDate.split("\\s")[2] + "  "
                + todaysDate.split("\\s")[1].replaceFirst("^0+(?!$)", ""));
        // Stops the picker's text field from taking focus, so the value changes only by scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year = np.getValue();
                if (tithiList != null)
                    tithiList.clear();
                restoreSelectedTab();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the dialog lazily as a non-cancelable spinner and skips showing it while the activity
     * is finishing; any exception is printed and ignored.
     */
    public void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing())
                progressDialog.show();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void hideProgress() {
        try {
            // Safe to call when nothing is showing; cancel errors are ignored.
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the year text is registered with this listener.
        switch (v.getId()) {
            case R.id.v_year_tv:
                showYearDialog();
                break;
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("vratupvas")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(getActivity())) {
                    recyclerView.setVisibility(View.VISIBLE);
                    netLayout.setVisibility(View.GONE);
                    configureTab(VratAndUpavasActivity.tabState);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language is reapplied and the geo code reread, so settings changed elsewhere take
        // effect on return.
        AppUtils.applyLanguage(getActivity());
        geoCode = prefs.getInt("GEO_CODE");

        // The flag is cleared after one use, so this reload runs once each time the activity sets
        // it; without a network the retry-less network layout is shown instead.
        if (VratAndUpavasActivity.showAmavasya) {
            if (AppUtils.isNetworkConnected(getActivity())) {
                netLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                restoreSelectedTab();
            } else {
                netLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
            }
            VratAndUpavasActivity.showAmavasya = false;
        }
    }

}
