/*
 * Shows a Yogini dasha timeline in an expandable list, taken from the shared PanchangState
 * singleton when it exists or else fetched from a JSON web service. onViewCreated chooses between
 * the cached path through populateList and a network load. loadYoginiDasha posts the request,
 * turns the reply's .NET tick times into date ranges labelled with eight lord names in cyclic
 * order, stores them in PanchangState and calls populateList. Failures lead to showRetryView,
 * whose button reloads when a connection exists. String events on the default EventBus either go
 * to the host activity's Vimshottari fragment or start a reload.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.DashaActivity;
import com.zenrivik.mpanchang.adapter.PanchangExpandableAdapter;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.model.panchang.NamedValue;
import com.zenrivik.mpanchang.model.panchang.PanchangState;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoginiDashaFragment
        extends Fragment {

    /**
     * Host activity, set in onAttach; onEvent reaches its vimshottariFragment through it.
     */
    DashaActivity activity;

    Context context;
    private ExpandableListView dashaList;
    private RelativeLayout netLayout, waitingLayout;
    ProgressBar waitProgress;
    TextView waitText,sorryText;
    Button retryButton;
    /**
     * Counts consecutive Volley timeouts; it is reset to 0 by a successful response and after the
     * third timeout.
     */
    int retryCount = 0;
    EventBus eventBus = EventBus.getDefault();
    ProgressDialog progressDialog;
    /**
     * Created lazily on the first load, reused by every later load, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Switches to the error layout and arms the retry button. The click handler reloads only when
     * AppUtils reports a connection; otherwise it shows a toast and leaves this view in place.
     */
    private void showRetryView() {
        dismissProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        dashaList.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isInternetAvailable(context)) {
                    showProgress();
                    netLayout.setVisibility(View.GONE);
                    dashaList.setVisibility(View.VISIBLE);
                    loadYoginiDasha();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Builds a fresh PanchangExpandableAdapter from the state's main-period items and per-period
     * sub-lists, then expands every group. With an empty groups list the loop runs zero times and
     * nothing is expanded.
     */
    private void populateList() {

        dismissProgress();
        netLayout.setVisibility(View.GONE);
        dashaList.setVisibility(View.VISIBLE);

        PanchangState state = PanchangState.getInstance();

        final PanchangExpandableAdapter adapter = new PanchangExpandableAdapter(context, state.getItems(),
                state.getGroups());
        dashaList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        for (int i = 0; i <= state.getGroups().size() - 1; i++) {
            dashaList.expandGroup(i);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view to its
        // container.
        return inflater.inflate(R.layout.yoginidasha_fragment, null);
    }

    // Converts .NET ticks to a date, truncated to the UTC calendar day
    public Date ticksToDate(long ticks) {
        long baseTicks = 621355968000000000L;
        long tickResolution = 10000;
        // 621355968000000000 is the tick count at the Unix epoch, and a tick is 100 ns, so
        // dividing by 10000 gives milliseconds. For example, one day past the epoch is
        // 864000000000 ticks more, which gives 86400000 ms.
        long epoch = (ticks - baseTicks) / tickResolution;

        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Formatting in UTC keeps only the day. The deprecated Date(String) constructor then
        // parses that text in the device's default time zone, so the result is local midnight of
        // the UTC day.
        date = new Date(sdf.format(new Date(epoch)));

        return date;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException unless the host is a DashaActivity.
        this.activity = (DashaActivity) context;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        AppUtils.lastMessage = "yoginidashafragment";
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
        progressDialog = new ProgressDialog(context);
        netLayout = (RelativeLayout) rootView.findViewById(R.id.net_layout);
        waitingLayout=(RelativeLayout)rootView.findViewById(R.id.waiting_net);
        waitProgress=(ProgressBar)rootView.findViewById(R.id.waitpro);
        waitText=(TextView)rootView.findViewById(R.id.waittext);
        sorryText=(TextView)rootView.findViewById(R.id.sorry);
        retryButton = (Button) rootView.findViewById(R.id.retry_net);

        netLayout.setVisibility(View.GONE);

        dashaList = (ExpandableListView) rootView.findViewById(R.id.yogini_dasha_expendlist);

        // A null shared instance means there is no cached result. In that case a request is made
        // when connected, and the offline layout is shown when not. Otherwise the cached items and
        // groups are shown without any request.
        if (PanchangState.instance == null) {
            if (AppUtils.isInternetAvailable(context)) {
                netLayout.setVisibility(View.GONE);
                dashaList.setVisibility(View.VISIBLE);
                loadYoginiDasha();
            } else {
                netLayout.setVisibility(View.VISIBLE);
                dashaList.setVisibility(View.GONE);
                waitProgress.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                sorryText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            }
            // Both branches reset the Vimshottari fragment's static stack, its current dasha and
            // its list contents. This needs that fragment's static list to be set, and its
            // adapter, if any, to be an ArrayAdapter.
            ArrayAdapter adapter = (ArrayAdapter) VimshottariDashaFragment.dashaList.getAdapter();
            if (adapter != null) {
                VimshottariDashaFragment.dashaStack.clear();
                VimshottariDashaFragment.currentDasha = null;
                adapter.clear();
                adapter.notifyDataSetChanged();
            }

        }else {
            ArrayAdapter adapter = (ArrayAdapter) VimshottariDashaFragment.dashaList.getAdapter();
            if (adapter != null) {
                VimshottariDashaFragment.dashaStack.clear();
                VimshottariDashaFragment.currentDasha = null;
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            populateList();
        }
    }
    /**
     * Cancels the dialog if it exists; any exception from cancel is swallowed.
     */
    public void dismissProgress() {
        try {
            if ((progressDialog != null)) {
                progressDialog.cancel();
            }
        } catch (Exception e) {

        }


    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    public void loadYoginiDasha() {


        // Eight names, indexed 0 to 7. The reply's Start picks the first label, and later labels
        // advance from it, wrapping from 7 back to 0.
        final String lord[] = {

                context.getString(R.string.rahu),
                context.getString(R.string.IDS_Menu_Shubhhora_5),
                context.getString(R.string.IDS_Menu_Shubhhora_2),
                context.getString(R.string.IDS_Menu_Shubhhora_7),
                context.getString(R.string.IDS_Menu_Shubhhora_1),
                context.getString(R.string.IDS_Menu_Shubhhora_4),
                context.getString(R.string.IDS_Menu_Shubhhora_6),
                context.getString(R.string.IDS_Menu_Shubhhora_3),

        };
        JSONObject reqObj = null;
        try {
            AppPreferences prefs = AppPreferences.getInstance();
            String languageName = prefs.getLanguage();
            // The stored language preference text is parsed as the JSON request body. If parsing
            // fails, reqObj stays null and the POST goes out with no body.
            reqObj = new JSONObject(languageName);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.POST, AppConstants.BASE_URL + "GetYoginiDasha", reqObj,

                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(final JSONObject response) {
                        // A good reply ends any timeout streak, so the next timeout is counted
                        // from one again.
                        retryCount = 0;
                        String sdate;
                        try {
                            // This output pattern drops leading zeros, unlike the MM/dd/yyyy
                            // pattern used inside ticksToDate.
                            final SimpleDateFormat sdf2 = new SimpleDateFormat("M/d/yyyy");

                            PanchangState state = PanchangState.getInstance();

                            JSONObject data0 = response.getJSONObject("GetYoginiDashaResult");
                            // Fields of GetYoginiDashaResult and its RV object are copied into the
                            // shared state through these setters. Start is also kept in ll, and
                            // StartTime in se, for building the lists below.
                            state.setLunarDay(data0.getInt("EC"));
                            state.setAmavasya(data0.getBoolean("ISEX"));

                            JSONObject data1 = data0.getJSONObject("RV");
                            int ll = data1.getInt("Start");
                            state.setPaksha(ll);
                            long se = data1.getLong("StartTime");
                            state.setEpoch(se);

                            ArrayList<NamedValue> mainlist = new ArrayList<>();
                            // The state holds this same list object, so the entries added below
                            // are what populateList later reads; finalList works the same way.
                            state.setItems(mainlist);


                            int select = ll;

                            // Each main period runs from the previous end time to its own end
                            // time; the first one starts at StartTime instead. With Start 6, the
                            // labels go lord[6], lord[7], lord[0], lord[1] and so on.
                            for (int i = 0; i < data1.getJSONArray("EndTimes").length(); i++) {
                                if (i == 0) {
                                    Date date = ticksToDate(se);
                                    Date enddate = ticksToDate(data1.getJSONArray("EndTimes").getLong(i));
                                    sdate = sdf2.format(date) + "-" + sdf2.format(enddate);
                                    NamedValue absDay = new NamedValue();
                                    absDay.setValue(sdate);
                                    absDay.setName(lord[select]);
                                    mainlist.add(absDay);
                                    if (select == 7)
                                        select = 0;
                                    else select++;

                                } else {

                                    Date startdate = ticksToDate(data1.getJSONArray("EndTimes").getLong(i - 1));
                                    Date endate = ticksToDate(data1.getJSONArray("EndTimes").getLong(i));
                                    sdate = sdf2.format(startdate) + "-" + sdf2.format(endate);
                                    NamedValue absDay = new NamedValue();
                                    absDay.setValue(sdate);
                                    absDay.setName(lord[select]);
                                    mainlist.add(absDay);
                                    if (select == 7)
                                        select = 0;
                                    else select++;

                                }
                            }

                            ArrayList<ArrayList<NamedValue>> finalList = new ArrayList();
                            state.setGroups(finalList);


                            // There is one inner array per main period, and each entry shows only
                            // its own end date. Because ll advances after each group, group i
                            // starts labelling at lord[(Start + i) mod 8]. With Start 6, the
                            // groups begin at lord[6], lord[7] and lord[0].
                            JSONArray subPeriodEndTineArray = data1.getJSONArray("SubPeriodEndTimes");
                            for (int i = 0; i < subPeriodEndTineArray.length(); i++) {
                                JSONArray jArray = subPeriodEndTineArray.getJSONArray(i);
                                ArrayList<NamedValue> innerList = new ArrayList();
                                finalList.add(innerList);

                                int select1 = ll;

                                for (int j = 0; j < jArray.length(); j++) {

                                    long ms = jArray.getLong(j);

                                    Date date = ticksToDate(ms);
                                    sdate = sdf2.format(date);

                                    NamedValue absDay = new NamedValue();
                                    absDay.setValue(sdate);
                                    absDay.setName(lord[select1]);
                                    innerList.add(absDay);
                                    if (select1 == 7)
                                        select1 = 0;
                                    else select1++;

                                }

                                // ll moves here so that the next group's labels start one lord
                                // later; after this loop ll is not read again.
                                if (ll == 7)
                                    ll = 0;
                                else ll++;

                            }

                            populateList();


                        } catch (final Exception e) {
                            // A JSON error or a Start outside 0..7 ends here and shows the retry
                            // view.
                            ThrowableExtension.printStackTrace(e);
                            showRetryView();
                            e.getMessage();

                        }
                    }
                }

                ,

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With a connection, these all end at the showRetryView call below:
                        // connection and network errors, server errors, parse errors, other errors
                        // and the third timeout. Only a timeout under the limit returns early,
                        // after issuing a new request.
                        if (AppUtils.isInternetAvailable(context)) {

                            if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
                                if (error instanceof ServerError) {
                                    netLayout.setVisibility(View.GONE);
                                    dashaList.setVisibility(View.VISIBLE);
                                } else {
                                    if (error instanceof ParseError) {
                                        showRetryView();
                                    }
                                    // Timeouts are retried until the third one in a row
                                    if (error instanceof TimeoutError) {
                                        retryCount++;
                                        if (retryCount != 3) {
                                            loadYoginiDasha();
                                            return;
                                        }
                                        retryCount = 0;
                                    }
                                }
                            }
                            showRetryView();
                        } else {
                            // Without a connection, the waiting layout and apology text show and
                            // the retry button stays hidden. A reload then has to come from
                            // onEvent or from the view being created again.
                            dismissProgress();
                            netLayout.setVisibility(View.VISIBLE);
                            waitingLayout.setVisibility(View.VISIBLE);
                            sorryText.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                            dashaList.setVisibility(View.GONE);

                        }

                    }
                }
        );
        // Volley waits 60 seconds per attempt. With a backoff multiplier of 0 it keeps that
        // timeout for up to 3 further attempts before reporting an error, so one call can take
        // about four minutes before a TimeoutError reaches the counter.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0.0f));
        // One request queue is created and reused for every call, including each timeout retry.
        if (requestQueue == null) {
            // Built on the application context, so the queue does not hold a reference to the
            // activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(req);
    }
    /**
     * Shows a non-cancelable spinner dialog, creating it if needed. It is skipped while the
     * activity is finishing, and any exception, including a failed cast of a context that is not
     * an Activity, is printed rather than thrown.
     */
    public void showProgress() {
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
            ThrowableExtension.printStackTrace(e);
        }


    }
    /**
     * Receives every String posted on the default EventBus, whatever its text. When
     * VimshottariDashaFragment.dashaDepth is -1, the event is passed on to the host's Vimshottari
     * fragment with a fixed message. Otherwise the data is reloaded if a connection exists, and
     * nothing happens without one.
     */
    @Subscribe
    public void onEvent(String msg) {

        if (VimshottariDashaFragment.dashaDepth == -1) {

            activity.vimshottariFragment.onEvent("vimashodashafragmentA");
        } else {

            if (AppUtils.isInternetAvailable(context)) {
                netLayout.setVisibility(View.GONE);
                dashaList.setVisibility(View.VISIBLE);
                loadYoginiDasha();

            }

        }


    }

}
