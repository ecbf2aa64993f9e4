/*
 * Shows an Ashtakvarga list built from a server reply and keeps the parsed tables in the static
 * fields of NumberTables, so later instances can skip the network. onViewCreated and
 * setUserVisibleHint do one of three things: reuse NumberTables.dayTable, call loadAshtakvarga
 * when online, or show a waiting panel when offline. loadAshtakvarga posts the stored language
 * JSON with Volley. On success it parses two nested integer tables and binds dayTable to the list;
 * on error it either reloads after a timeout or swaps to a retry panel. While offline the fragment
 * stays registered on the default EventBus, and onEvent reloads when a String event arrives while
 * the network panel is visible.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.SplashActivity;
import com.zenrivik.mpanchang.adapter.AshtakvargaAdapter;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.model.panchang.NumberTables;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AshtakvargaFragment extends Fragment {

    ListView listView;
    Context context;
    LinearLayout ashtakvargaLayout;
    /**
     * Panel shown in place of ashtakvargaLayout when loading fails or the device is offline;
     * onEvent checks its visibility before it reloads.
     */
    private RelativeLayout netLayout;
    /**
     * waitText and waitProgress appear only in the offline state; showRetry hides them and shows
     * retryButton instead, leaving sorryText as it was.
     */
    TextView waitText, sorryText;
    ProgressBar waitProgress;
    Button retryButton;
    /**
     * Created in onViewCreated and again lazily by showProgress if still null; dismissProgress
     * cancels it and tolerates null.
     */
    ProgressDialog progressDialog;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Number of timeouts in a row seen by onErrorResponse; a success and every non-timeout outcome
     * set it back to 0.
     */
    private int retryCount;
    /**
     * Built on the first load and reused by later loads; onDestroy stops it and sets it to null,
     * so a load after that builds a new queue.
     */
    private RequestQueue requestQueue;

    /**
     * Posts to GetPrastharashtakAndAshtakVargas and fills NumberTables.dayTable and
     * NumberTables.yearTable from the reply. Every call starts a new request on this fragment's
     * request queue, and nothing cancels an earlier one.
     */
    private void loadAshtakvarga() {
        showProgress();

        // lastMessage is set before the eventBus calls. The cached-data branch of onViewCreated
        // and the hidden branch of setUserVisibleHint call eventBus.unregister(this) only while
        // lastMessage is still "ashtakvarga".
        AppUtils.lastMessage = "ashtakvarga";
        if (!eventBus.isRegistered(this))
            eventBus.register(this);

        // The stored language string is parsed as the JSON body of the POST. If parsing throws,
        // the dialog is cancelled and the request below goes out with a null body.
        JSONObject object = null;
        try {
            AppPreferences appPreferences = AppPreferences.getInstance();
            String lan = appPreferences.getLanguage();
            object = new JSONObject(lan);

        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
        }

        // Method 1 is Volley's POST. Volley delivers both listeners on the main thread, which is
        // why they can change views directly.
        JsonObjectRequest ashtakvargaRequest = new JsonObjectRequest(1, AppConstants.serviceUrl+"GetPrastharashtakAndAshtakVargas", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // Expected shape: GetPrastharashtakAndAshtakVargasResult.RV holds Ashtakvarga,
                    // an array of integer arrays, and Prastharashtakvargas, an array of objects
                    // each with a Vargas array. A missing key or a non-integer entry throws
                    // JSONException and lands in the catch, which shows the retry panel.
                    JSONObject ashtakvarga = response.getJSONObject("GetPrastharashtakAndAshtakVargasResult");
                    boolean is_ex = ashtakvarga.getBoolean("ISEX");
                    JSONObject RV = ashtakvarga.getJSONObject("RV");
                    JSONArray ashtakArray = RV.getJSONArray("Ashtakvarga");

                    ArrayList<ArrayList<Integer>> dayTable = new ArrayList<ArrayList<Integer>>();
                    // The table is stored in NumberTables only after the whole reply is read, so
                    // a reply that throws partway leaves dayTable as it was and a later view
                    // reloads.

                    for (int i = 0; i < ashtakArray.length(); i++) {
                        JSONArray table = ashtakArray.getJSONArray(i);
                        ArrayList<Integer> day = new ArrayList<Integer>();
                        dayTable.add(day);

                        for (int j = 0; j < table.length(); j++) {
                            int point = table.getInt(j);
                            day.add(point);
                        }
                    }

                    JSONArray prasthaArray = RV.getJSONArray("Prastharashtakvargas");
                    ArrayList<ArrayList<ArrayList<Integer>>> yearTable = new ArrayList<ArrayList<ArrayList<Integer>>>();

                    // yearTable is three levels deep: one list per Prastharashtakvargas entry, one
                    // list per array in its Vargas, then the integers. E.g.
                    // [{Planet:0,Vargas:[[1,0],[1]]}] gives [[[1,0],[1]]], with entries kept in
                    // reply order.
                    for (int i = 0; i < prasthaArray.length(); i++) {
                        JSONObject planetPoints = prasthaArray.getJSONObject(i);
                        int planet = planetPoints.getInt("Planet");
                        JSONArray points = planetPoints.getJSONArray("Vargas");
                        ArrayList<ArrayList<Integer>> planetVargas = new ArrayList<ArrayList<Integer>>();
                        yearTable.add(planetVargas);


                        for (int j = 0; j < points.length(); j++) {
                            JSONArray varga = points.getJSONArray(j);
                            ArrayList<Integer> planetVargaPoint = new ArrayList<Integer>();
                            planetVargas.add(planetVargaPoint);

                            for (int k = 0; k < varga.length(); k++) {
                                int point = varga.getInt(k);
                                planetVargaPoint.add(point);
                            }
                        }
                    }

                    // Both tables are published together. A non-null dayTable, which onViewCreated
                    // and setUserVisibleHint treat as the loaded flag, therefore means yearTable
                    // came from the same reply.
                    NumberTables.dayTable = dayTable;
                    NumberTables.yearTable = yearTable;
                    // A success ends any timeout streak.
                    retryCount = 0;

                    netLayout.setVisibility(View.GONE);
                    ashtakvargaLayout.setVisibility(View.VISIBLE);
                    AshtakvargaAdapter adapter = new AshtakvargaAdapter(context, dayTable);
                    listView.setAdapter(adapter);
                    dismissProgress();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    dismissProgress();
                    String message = exception.getMessage();
                    showRetry();

                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // When online, NoConnectionError, NetworkError and ServerError skip the inner
                // block and go straight to showRetry. A ParseError calls showRetry and then falls
                // through to the second showRetry call, which repeats the same view changes.
                if (AppUtils.isNetworkConnected(context)) {
                    if (!(volleyError instanceof NoConnectionError) && !(volleyError instanceof NetworkError) && !(volleyError instanceof ServerError)) {
                        if (volleyError instanceof ParseError) {
                            showRetry();
                        }
                        // a timeout reloads silently until the third one in a row
                        if (volleyError instanceof TimeoutError) {
                            retryCount++;
                            // Trace: the first two timeouts set retryCount to 1 and 2, and each
                            // starts a new loadAshtakvarga. The third sets it to 3, resets it and
                            // falls through to the retry panel. The return keeps the retry panel
                            // hidden while a reload is running.
                            if (retryCount != 3) {
                                loadAshtakvarga();
                                return;
                            }
                            retryCount = 0;
                        }
                    }
                    retryCount = 0;
                    showRetry();
                } else {
                    retryCount = 0;
                    dismissProgress();
                    ashtakvargaLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitProgress.setVisibility(View.VISIBLE);
                    waitText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Volley gives each attempt a 60000 ms timeout and may resend up to 3 more times; the 0.0
        // backoff multiplier keeps the timeout from growing between attempts. The fragment's own
        // timeout loop above then repeats the whole request on top of that.
        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3, 0.0f);
        ashtakvargaRequest.setRetryPolicy(policy);
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(ashtakvargaRequest);


    }

    /**
     * Puts the fragment in the failed state: cancels the dialog, hides the offline wait widgets,
     * shows netLayout and retryButton, and hides the list.
     */
    private void showRetry() {
        dismissProgress();
        waitProgress.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);
        netLayout.setVisibility(View.VISIBLE);
        ashtakvargaLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // Setting the listener replaces any earlier one, so after repeated failures one tap still
        // starts a single new load.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netLayout.setVisibility(View.GONE);
                ashtakvargaLayout.setVisibility(View.VISIBLE);
                loadAshtakvarga();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the EventBus subscription and stops the queue, so queued requests are no longer
        // dispatched after the fragment is gone.
        eventBus.unregister(this);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppPreferences appPreference = AppPreferences.getInstance();
        String language = appPreference.getLanguage();
        // With no stored language the host activity is finished and SplashActivity is started, but
        // the layout is still inflated and returned.
        if (language == null) {
            Intent i= new Intent(getActivity(),SplashActivity.class);
            startActivity(i);
            getActivity().finish();
        }


        return inflater.inflate(R.layout.asthakvargalayout, container, false);
    }

    @Override
    public void onAttach(Context context1) {

        // Kept for the dialog, adapter, network checks and request queue; showProgress casts it to
        // Activity.
        context = context1;
        super.onAttach(context1);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.asta_varga_list);
        ashtakvargaLayout = (LinearLayout) view.findViewById(R.id.asthakvarga_ll);
        netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        waitProgress = (ProgressBar) view.findViewById(R.id.waitpro);
        waitText = (TextView) view.findViewById(R.id.waittext);
        sorryText = (TextView) view.findViewById(R.id.sorry);
        retryButton = (Button) view.findViewById(R.id.retry_net);
        netLayout.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(context);

        // NumberTables.dayTable is static and serves as the loaded flag. Once any instance has
        // parsed a reply, every later view is filled from it with no request.
        if (NumberTables.dayTable==null) {
            if (AppUtils.isNetworkConnected(context))
            {
                netLayout.setVisibility(View.GONE);
                ashtakvargaLayout.setVisibility(View.VISIBLE);
                loadAshtakvarga();
            } else
            {
                // lastMessage is set and the fragment registered so that onEvent can start the
                // load once connectivity returns.
                AppUtils.lastMessage = "ashtakvarga";
                if (!eventBus.isRegistered(this))
                    eventBus.register(this);

                dismissProgress();
                ashtakvargaLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                waitProgress.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryText.setVisibility(View.VISIBLE);
            }


        } else {
            // Cached data needs no connectivity events, so the subscription is dropped, but only
            // while lastMessage still names this screen.
            if(AppUtils.lastMessage.equals("ashtakvarga")){
                if(eventBus.isRegistered(this))
                    eventBus.unregister(this);
            }

            netLayout.setVisibility(View.GONE);
            ashtakvargaLayout.setVisibility(View.VISIBLE);
            AshtakvargaAdapter adapter = new AshtakvargaAdapter(context, NumberTables.dayTable);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Shows a non-cancelable spinner. The isFinishing check skips show() on an activity that is
     * closing, and any exception, including a failed cast of context, is printed and ignored.
     */
    public void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(
                    ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Swallows every exception, so error paths can call it without a guard.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        try {
            if (isVisibleToUser) {
                if (listView != null) {
                    AppUtils.lastMessage = "ashtakvarga";
                    if (!eventBus.isRegistered(this))
                        eventBus.register(this);
                    if (NumberTables.dayTable == null) {
                        if (AppUtils.isNetworkConnected(context)) {
                            netLayout.setVisibility(View.GONE);
                            ashtakvargaLayout.setVisibility(View.VISIBLE);
                            loadAshtakvarga();
                        } else {
                            dismissProgress();
                            ashtakvargaLayout.setVisibility(View.GONE);
                            netLayout.setVisibility(View.VISIBLE);
                            waitProgress.setVisibility(View.VISIBLE);
                            waitText.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                            sorryText.setVisibility(View.VISIBLE);
                        }


                    } else {
                        netLayout.setVisibility(View.GONE);
                        ashtakvargaLayout.setVisibility(View.VISIBLE);
                        AshtakvargaAdapter adapter = new AshtakvargaAdapter(context, NumberTables.dayTable);
                        listView.setAdapter(adapter);
                    }

                }

            } else {
                if(AppUtils.lastMessage.equals("ashtakvarga")){
                    if(eventBus.isRegistered(this))
                        eventBus.unregister(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
        }




        super.setUserVisibleHint(isVisibleToUser);


    }



    /**
     * Receives any String posted to the default EventBus and ignores its content. It reloads only
     * when netLayout is showing (offline or failed) and the device is online, so an event during
     * normal display changes nothing.
     */
    @Subscribe
    public void onEvent(String str) {
        if (netLayout.getVisibility() == View.VISIBLE) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                ashtakvargaLayout.setVisibility(View.VISIBLE);
                loadAshtakvarga();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved language on every resume.
        AppUtils.applyLanguage(getActivity());
    }
}
