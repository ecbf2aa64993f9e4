/*
 * Loads prastharashtakavarga tables from the GetPrastharashtakAndAshtakVargas service and shows
 * them in an ExpandableListView with every group expanded, or shows NumberTables.yearTable
 * directly when that is already set. onViewCreated and setUserVisibleHint both choose between the
 * stored table, a network load and an offline panel; loadPrastharaVargas posts the request through
 * a lazily created Volley queue. Errors while connected put the panel into a retry state, timeouts
 * reload up to a limit, and String events from the default EventBus trigger a reload while the
 * panel is visible and the network is back. AppUtils.lastMessage is a shared tag this fragment
 * sets to "prasthavarga" and checks before unregistering from the bus.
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
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.adapter.PrastharashAdapter;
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

public class PrastharaVargasFragment extends Fragment {
    public ExpandableListView expandableList;
    Context context;
    EventBus eventBus = EventBus.getDefault();

    private RelativeLayout netLayout;
    ProgressBar waitProgress;
    TextView waitText, sorryText;
    /**
     * Static, so the count is shared by all instances and outlives a recreated fragment; it is
     * reset to 0 on any response and after the third consecutive timeout.
     */
    private static int timeoutRetries = 0;
    Button retryButton;
    ProgressDialog progressDialog;
    /**
     * Created on the first load and reused; onDestroy stops it and sets it to null, so a later
     * load builds a new one.
     */
    private RequestQueue requestQueue;

    /**
     * Registers on the bus so onEvent can reload later. The request body is the language
     * preference text parsed as JSON; if parsing fails the dialog is closed, jsonObject stays null
     * and the request is still queued.
     */
    private void loadPrastharaVargas() {
        AppUtils.lastMessage = "prasthavarga";
        if (!eventBus.isRegistered(this)) eventBus.register(this);
        showProgressDialog();

        JSONObject jsonObject = null;
        try {
            AppPreferences appPreferences = AppPreferences.getInstance();
            jsonObject = new JSONObject(appPreferences.getLanguage());
        } catch (Exception e) {
            dismissProgressDialog();
            e.printStackTrace();
        }

        // The response must contain GetPrastharashtakAndAshtakVargasResult.RV with the
        // "Ashtakvarga" and "Prastharashtakvargas" arrays; any missing key or wrong type throws
        // JSONException and ends in showRetryState.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "GetPrastharashtakAndAshtakVargas", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Reset before parsing, so even a response that then fails to parse clears the
                // timeout count.
                timeoutRetries = 0;
                try {
                    JSONObject getPrastharashtakAndAshtakVargasResult = response.getJSONObject("GetPrastharashtakAndAshtakVargasResult");
                    boolean ISEX = getPrastharashtakAndAshtakVargasResult.getBoolean("ISEX");
                    JSONObject RVJsonObject = getPrastharashtakAndAshtakVargasResult.getJSONObject("RV");

                    // Ashtakvarga is an array of integer arrays, copied row by row into
                    // ashtakvargaList.
                    JSONArray ashtakvargaJSONArray = RVJsonObject.getJSONArray("Ashtakvarga");
                    ArrayList<ArrayList<Integer>> ashtakvargaList = new ArrayList<ArrayList<Integer>>();
                    for (int idx = 0; idx < ashtakvargaJSONArray.length(); idx++) {
                        JSONArray ashtakvargaJSONArray1 = ashtakvargaJSONArray.getJSONArray(idx);
                        ArrayList<Integer> ashtakvargaList1 = new ArrayList<Integer>();
                        ashtakvargaList.add(ashtakvargaList1);
                        for (int idx1 = 0; idx1 < ashtakvargaJSONArray1.length(); idx1++) {
                            int ashtakvargVal = ashtakvargaJSONArray1.getInt(idx1);
                            ashtakvargaList1.add(ashtakvargVal);
                        }
                    }

                    // Prastharashtakvargas holds one object per planet, and each "Vargas" entry
                    // becomes a list of integer rows, nesting the result as planet, varga, value.
                    // For example, two planet objects with three vargas of four numbers each give
                    // a list of size 2 whose members hold 3 lists of 4 Integers.
                    JSONArray prastharashtakvargas = RVJsonObject.getJSONArray("Prastharashtakvargas");
                    ArrayList<ArrayList<ArrayList<Integer>>> prastharashtakvargasList = new ArrayList<ArrayList<ArrayList<Integer>>>();
                    for (int idx2 = 0; idx2 < prastharashtakvargas.length(); idx2++) {
                        JSONObject object2 = prastharashtakvargas.getJSONObject(idx2);
                        int planetID = object2.getInt("Planet");
                        JSONArray vargasArray = object2.getJSONArray("Vargas");
                        ArrayList<ArrayList<Integer>> vargasList = new ArrayList<ArrayList<Integer>>();
                        prastharashtakvargasList.add(vargasList);
                        for (int idx3 = 0; idx3 < vargasArray.length(); idx3++) {
                            JSONArray varga = vargasArray.getJSONArray(idx3);
                            ArrayList<Integer> vargasList1 = new ArrayList<Integer>();
                            vargasList.add(vargasList1);
                            for (int idx4 = 0; idx4 < varga.length(); idx4++) {
                                int prastharashtakvarga = varga.getInt(idx4);
                                vargasList1.add(prastharashtakvarga);
                            }
                        }
                    }
                    netLayout.setVisibility(View.GONE);
                    expandableList.setVisibility(View.VISIBLE);
                    // The adapter gets the planet-level list; the loop below expands group indexes
                    // 0 to size-1 of that list, so an empty list expands nothing.
                    PrastharashAdapter adapter = new PrastharashAdapter(context, prastharashtakvargasList);
                    expandableList.setAdapter(adapter);
                    for (int i = 0; i <= prastharashtakvargasList.size() - 1; i++) {
                        expandableList.expandGroup(i);
                    }
                    dismissProgressDialog();
                } catch (Exception e) {
                    showRetryState();
                    e.getMessage();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connectivity decides the branch: while connected, every error type ends in
                // showRetryState except TimeoutError. While offline, the panel shows its progress,
                // wait text and sorry text without a retry button, leaving onEvent to reload once
                // the network returns.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError || error instanceof ServerError) {
                        showRetryState();
                    } else if (error instanceof ParseError) {
                        showRetryState();
                    } else if (error instanceof TimeoutError) {
                        // reload on timeout until the third one, then offer a retry
                        timeoutRetries++;
                        // Trace: the first timeout makes the count 1 and reloads, the second makes
                        // it 2 and reloads, the third makes it 3, resets it to 0 and shows the
                        // retry button, so three timed-out loads in a row reach the retry state.
                        if (timeoutRetries != 3) {
                            loadPrastharaVargas();
                        } else {
                            timeoutRetries = 0;
                            showRetryState();
                        }
                    } else {
                        showRetryState();
                    }
                } else {
                    dismissProgressDialog();
                    expandableList.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitProgress.setVisibility(View.VISIBLE);
                    waitText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    sorryText.setVisibility(View.VISIBLE);
                }
            }
        });
        // Volley waits 60000 ms per attempt and retries up to 3 times with a backoff multiplier of
        // 0, so the timeout does not grow; a TimeoutError reaches the listener only after those
        // retries, and then the count above applies.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    /**
     * Replaces the retry button's listener on each call; a tap restores the list view and reruns
     * loadPrastharaVargas, which shows the dialog again.
     */
    private void showRetryState() {
        dismissProgressDialog();
        waitText.setVisibility(View.GONE);
        waitProgress.setVisibility(View.GONE);
        netLayout.setVisibility(View.VISIBLE);
        expandableList.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netLayout.setVisibility(View.GONE);
                expandableList.setVisibility(View.VISIBLE);
                loadPrastharaVargas();
            }
        });
    }

    /**
     * Unregisters from the bus and stops the queue's dispatchers; nulling the field makes any
     * later load create a fresh queue.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters declared on the layout's root element
        // are not resolved against the container.
        View rootView = inflater.inflate(R.layout.prastharashtak_vargas_fragement, null);
        return rootView;
    }

    /**
     * The stored context is used for the dialog, the queue, connectivity checks and the adapter;
     * showProgressDialog casts it to Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * After the views are bound the panel starts hidden, and NumberTables.yearTable picks the
     * path: null means load from the service when connected or show the offline panel otherwise;
     * non-null means show the stored table at once with no request.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandableList = (ExpandableListView) view.findViewById(R.id.prastharashtak_expendlist);
        netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        waitProgress = (ProgressBar) view.findViewById(R.id.waitpro);
        waitText = (TextView) view.findViewById(R.id.waittext);
        sorryText = (TextView) view.findViewById(R.id.sorry);
        retryButton = (Button) view.findViewById(R.id.retry_net);
        netLayout.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(context);
        if (NumberTables.yearTable == null) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                expandableList.setVisibility(View.VISIBLE);
                loadPrastharaVargas();
            } else {
                dismissProgressDialog();
                expandableList.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                waitProgress.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryText.setVisibility(View.VISIBLE);
            }
        } else {
            // With a stored table no reload is needed, so the bus registration is dropped when
            // this fragment was the last to set the shared tag.
            if (AppUtils.lastMessage.equalsIgnoreCase("prasthavarga")) {
                if (eventBus.isRegistered(this)) eventBus.unregister(this);
            }
            netLayout.setVisibility(View.GONE);
            expandableList.setVisibility(View.VISIBLE);
            PrastharashAdapter adapter = new PrastharashAdapter(context, NumberTables.yearTable);
            expandableList.setAdapter(adapter);
            for (int i = 0; i <= NumberTables.yearTable.size() - 1; i++) {
                expandableList.expandGroup(i);
            }
            dismissProgressDialog();
        }
    }

    public void showProgressDialog() {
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
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the choice made in onViewCreated each time the page becomes visible, first claiming
     * the shared tag and registering on the bus. Any exception in either branch is discarded, and
     * super is still called afterwards.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            if (isVisibleToUser) {
                AppUtils.lastMessage = "prasthavarga";
                if (!eventBus.isRegistered(this)) eventBus.register(this);
                if (NumberTables.yearTable == null) {
                    if (AppUtils.isNetworkConnected(context)) {
                        loadPrastharaVargas();
                    } else {
                        dismissProgressDialog();
                        expandableList.setVisibility(View.GONE);
                        netLayout.setVisibility(View.VISIBLE);
                        waitProgress.setVisibility(View.VISIBLE);
                        waitText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        sorryText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Because lastMessage was set to "prasthavarga" just above, this check holds
                    // here, so the fragment always unregisters when a stored table is shown.
                    if (AppUtils.lastMessage.equalsIgnoreCase("prasthavarga")) {
                        if (eventBus.isRegistered(this)) eventBus.unregister(this);
                    }
                    netLayout.setVisibility(View.GONE);
                    expandableList.setVisibility(View.VISIBLE);
                    PrastharashAdapter adapter = new PrastharashAdapter(context, NumberTables.yearTable);
                    expandableList.setAdapter(adapter);
                    for (int i = 0; i <= NumberTables.yearTable.size() - 1; i++) {
                        expandableList.expandGroup(i);
                    }
                    dismissProgressDialog();
                }
            } else {
                // When hidden, the fragment unregisters only if no other screen has since replaced
                // the shared tag.
                if (AppUtils.lastMessage.equalsIgnoreCase("prasthavarga")) {
                    if (eventBus.isRegistered(this)) eventBus.unregister(this);
                }
            }
        } catch (Exception e) {
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Receives any String posted to the default EventBus; the event text is not inspected. It
     * reloads only while the network panel is showing and the device is connected, so events while
     * the list is visible do nothing.
     */
    @Subscribe
    public void onEvent(String event) {
        if (netLayout.getVisibility() == View.VISIBLE) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                expandableList.setVisibility(View.VISIBLE);
                loadPrastharaVargas();
            }
        }
    }

    /**
     * Adds nothing to the base resume; loading is driven by onViewCreated, setUserVisibleHint, the
     * retry button and onEvent.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
