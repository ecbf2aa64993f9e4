/*
 * Shows region-priced product offers, either as a two-column grid or, when opened from a
 * notification, by going straight to the detail screen for one product. The catalog cached in
 * ProductCatalogHolder is used when present. If no country code is stored yet, the geo id is first
 * posted to the GetLocation service and the result is saved as "IN" or "Other". The price list is
 * then downloaded, cached in the holder and rendered. Every Volley request goes through one lazily
 * built queue that onDestroy stops. Failures swap the content scroll for a network layout with a
 * retry button, and an EventBus string naming this screen restarts the lookup once the device is
 * back online.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.adapter.YantraAdapter;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogHolder;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferActivity extends BannerAdActivity {

    RecyclerView offersRecycler;
    private Context context;
    ProgressDialog progressDialog;
    private String countryCode;
    YantraAdapter offerAdapter;
    private RelativeLayout waitingNetLayout;
    private RelativeLayout netLayout;
    /**
     * Counts GetLocation timeouts; it goes back to zero only when it reaches three.
     */
    private int timeoutCount;
    /**
     * A value of 1 selects the business yantra (product_id 1). Any other value, including 0 when
     * the extra is absent, selects the navgrah yantra (product_id 2).
     */
    private int offerType;
    ScrollView contentScroll;
    Preferences prefs;
    EventBus EVENT_BUS;
    NetworkChangeReceiver networkReceiver;
    Button retry;
    /**
     * When true the grid is never built: the screen forwards to YantraAactivity and hides its own
     * parent view.
     */
    boolean fromNotification;
    AdView adView;
    boolean fromBackStack;
    LinearLayout parentView;
    private RequestQueue requestQueue;

    {
        EVENT_BUS = EventBus.getDefault();
        networkReceiver = new NetworkChangeReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        context = OfferActivity.this;
        // Without extras both flags stay false and offerType stays 0, which leads to the grid
        // path.
        if(getIntent()!=null&&getIntent().getExtras()!=null) {
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
            fromNotification = getIntent().getExtras().getBoolean("fromNotific");
            offerType = getIntent().getExtras().getInt("offerType");
        }

        prefs = Preferences.getInstance(context);
        countryCode = prefs.getString("country_code");
        AppUtils.applyLanguage(context);
        TextView subTitle = findViewById(R.id.title_center_tv);
        Resources res = context.getResources();
        subTitle.setText(res.getString(R.string.offer));
        RelativeLayout headerLayout = findViewById(R.id.back_button);
        TextView headTv=findViewById(R.id.header_tv);
        TextView belowTv=findViewById(R.id.header_below_txt);
        headTv.setText(context.getString(R.string.exclusive_offer));
        belowTv.setText(context.getString(R.string.top_txt));
        offersRecycler=findViewById(R.id.offer_recycler);
        netLayout=findViewById(R.id.net_layout);
        parentView=findViewById(R.id.parent_view);
        contentScroll=findViewById(R.id.container_scroll);
        waitingNetLayout=findViewById(R.id.waiting_net);
        retry=findViewById(R.id.retry_net);
        adView=findViewById(R.id.ad_view);

        // Registration and the matching unregister in onDestroy share the same API check, so
        // unregisterReceiver is never called for a receiver that was not registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver,new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION
            ));
        }
        headerLayout.setOnClickListener(v->onBackPressed());

        loadOffers();
        // Hidden after loadOffers starts, so the bare layout is not seen while the detail screen
        // opens.
        if(fromNotification) {
            parentView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Picks the start of the flow. Online with no code calls fetchLocation. Offline with no code
     * shows the waiting layout without a retry button. With a known code, online or not, it hands
     * the cached response, possibly null, to showPriceList.
     */
    private void loadOffers(){
        ProductCatalogResponse cachedResponse = ProductCatalogHolder.getInstance().getResponse();
        if (AppUtils.isNetworkConnected(context)) {
            if(countryCode==null){
                fetchLocation(prefs.getInt("gid")+"");
            }else{
                showPriceList(cachedResponse);
            }
        } else {
            if(countryCode==null) {
                netLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);
                waitingNetLayout.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
            }else{
                showPriceList(cachedResponse);
            }
        }
    }

    /**
     * A null response triggers a download. Otherwise the notification flag decides between opening
     * the detail screen and filling the grid.
     */
    private void showPriceList(ProductCatalogResponse response) {

        if (response != null) {
            if (fromNotification) {
                if(offerType==1){
                    // The whole catalog goes along as "comboPrice", so its type must match one of
                    // Intent's Serializable or Parcelable putExtra overloads.
                    startActivity(new Intent(context, YantraAactivity.class)
                            .putExtra("product_id", 1)
                            .putExtra("getActualPrice", response.getMPanchangProductCatalog().getBusinessYantraPrice().getRegionPrice().getActualPrice())
                            .putExtra("getOfferPrice", response.getMPanchangProductCatalog().getBusinessYantraPrice().getRegionPrice().getOfferPrice())
                            .putExtra("comboPrice", response.getMPanchangProductCatalog())
                            .putExtra("isFromNotification",fromNotification));
                }else{
                    startActivity(new Intent(context, YantraAactivity.class)
                            .putExtra("product_id", 2)
                            .putExtra("getActualPrice", response.getMPanchangProductCatalog().getNavgrahYantraPrice().getRegionPrice().getActualPrice())
                            .putExtra("getOfferPrice", response.getMPanchangProductCatalog().getNavgrahYantraPrice().getRegionPrice().getOfferPrice())
                            .putExtra("comboPrice", response.getMPanchangProductCatalog())
                            .putExtra("isFromNotification",fromNotification));
                }
            }else{
                // The adapter gets the catalog object, and the grid uses two columns.
                offerAdapter=new YantraAdapter(context,response.getMPanchangProductCatalog());
                offersRecycler.setLayoutManager(new GridLayoutManager(context,2));
                offersRecycler.setAdapter(offerAdapter);
                offerAdapter.notifyDataSetChanged();
            }
        }else{
            fetchPriceList();
        }

    }



    /**
     * GETs the price list, parses it with Gson and stores it in the holder so later visits can
     * skip the download. It then follows the same notification-or-grid choice as showPriceList.
     */
    private void fetchPriceList() {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                AppConstants.priceListUrl,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Progress may have been shown by fetchLocation, so it is closed before any
                // outcome.
                hideProgress();
                try {
                    Gson gson = new Gson();
                    ProductCatalogResponse result = gson.fromJson(response.toString(), ProductCatalogResponse.class);
                    ProductCatalogHolder.getInstance().setResponse(result);
                    if(fromNotification){
                        if(offerType==1){
                            context.startActivity(new Intent(context, YantraAactivity.class)
                                    .putExtra("product_id", 1)
                                    .putExtra("getActualPrice", result.getMPanchangProductCatalog().getBusinessYantraPrice().getRegionPrice().getActualPrice())
                                    .putExtra("getOfferPrice", result.getMPanchangProductCatalog().getBusinessYantraPrice().getRegionPrice().getOfferPrice())
                                    .putExtra("comboPrice", result.getMPanchangProductCatalog())
                                    .putExtra("isFromNotification",fromNotification));
                        }else{
                            context.startActivity(new Intent(context, YantraAactivity.class)
                                    .putExtra("product_id", 2)
                                    .putExtra("getActualPrice", result.getMPanchangProductCatalog().getNavgrahYantraPrice().getRegionPrice().getActualPrice())
                                    .putExtra("getOfferPrice", result.getMPanchangProductCatalog().getNavgrahYantraPrice().getRegionPrice().getOfferPrice())
                                    .putExtra("comboPrice", result.getMPanchangProductCatalog())
                                    .putExtra("isFromNotification",fromNotification));
                        }
                    }else{

                        // Reads back the response that was just stored in the holder.
                        offerAdapter=new YantraAdapter(context,ProductCatalogHolder.getInstance().getResponse().getMPanchangProductCatalog());
                        offersRecycler.setLayoutManager(new GridLayoutManager(context,2));
                        offersRecycler.setAdapter(offerAdapter);
                        offerAdapter.notifyDataSetChanged();

                    }

                }catch (Exception E){
                    ThrowableExtension.printStackTrace(E);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // A failed download leads to the retry screen, and pressing retry restarts the
                // flow from GetLocation.
                showRetry();
            }
        });

        // One request queue is shared by all requests of this screen.
        RequestQueue requestQueue = getRequestQueue();
        // One retry with multiplier 1: Volley adds timeout times multiplier on the retry, so the
        // attempts wait 30 s and then 60 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                1f));
        requestQueue.add(request);

    }


    /**
     * Built on first use from the activity context. The local variables in the fetch methods point
     * at this same object.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Acts only when the network layout is visible and the device is online. The lookup is
     * repeated even if a country code is already known.
     */
    @Subscribe
    public void onEvent(String message){
        if(message.equalsIgnoreCase("OfferActivity")&&(netLayout.getVisibility()==View.VISIBLE)){
            if(AppUtils.isNetworkConnected(context)){
                netLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                fetchLocation(prefs.getInt("gid")+"");
            }
        }
    }

    /**
     * Replaces the retry listener on each call. While offline, pressing retry only shows a toast.
     */
    private void showRetry() {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retry.setVisibility(View.VISIBLE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);
                    fetchLocation(prefs.getInt("gid")+"");

                } else {
                    Toast.makeText(OfferActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * Posts the geo id with an empty IPAdress field and reads Country from GetLocationResult under
     * the returned-value tag. A case-insensitive "India" maps to "IN" and anything else to
     * "Other". The code is stored in the field and in prefs, so loadOffers skips this lookup next
     * time.
     */
    public void fetchLocation(String gid) {
        showProgress();
        JSONObject params = new JSONObject();
        try {
            params.put("GeoId", gid);
            params.put("IPAdress", "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "GetLocation", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject json = response.getJSONObject("GetLocationResult").getJSONObject(AppConstants.returnValueTag);
                    String country = json.getString("Country");
                    if (country.equalsIgnoreCase("India")) {
                        countryCode="IN";
                        prefs.putString("country_code","IN");
                    } else {
                        countryCode="Other";
                        prefs.putString("country_code","Other");
                    }
                    // Always downloads the price list, even when the holder already has a
                    // response.
                    fetchPriceList();
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    showRetry();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Online failures are split by Volley error type. When offline, the code falls
                // through to the waiting layout, and recovery then depends on onEvent.
                if (AppUtils.isNetworkConnected(context)) {
                    if(error instanceof NoConnectionError||error instanceof NetworkError){
                        showRetry();
                    }else if(error instanceof ServerError){
                        netLayout.setVisibility(View.GONE);
                        contentScroll.setVisibility(View.VISIBLE);
                        showRetry();
                    }else if(error instanceof ParseError){
                        showRetry();
                    }else if(error instanceof TimeoutError){
                        // give up and show the retry screen after the third timeout
                        timeoutCount++;
                        // Example: the first and second timeouts set the count to 1 and 2 and
                        // re-issue the request, which shows progress again. The third resets the
                        // count to 0, so a later retry again allows three tries.
                        if(timeoutCount==3){
                            timeoutCount=0;
                            showRetry();
                        }else{
                            fetchLocation(prefs.getInt("gid")+"");
                        }
                    }
                } else {
                    hideProgress();
                    contentScroll.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retry.setVisibility(View.GONE);
                }
            }
        });
        // Unlike the price list request, this timeout, retry count and backoff all come from
        // AppConstants.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis,
                AppConstants.maxRetries, AppConstants.backoffMultiplier));
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(request);
    }


    /**
     * Reuses one dialog, which the user cannot dismiss. It is not shown while the activity is
     * finishing, and any window error is only logged.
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
     * Can be called before any dialog exists, and exceptions from cancel are ignored.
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
    public void onBackPressed() {
        // Coming from the back stack, this closes every activity in the task and starts Home in a
        // new task with taptonotification set. Otherwise the default back action runs.
        if(fromBackStack) {
            finishAffinity();
            startActivity(new Intent(this, Home.class).putExtra("taptonotification",true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else{

            super.onBackPressed();

        }
        // The slide transition is applied on both back paths.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    /**
     * Closes the dialog, unregisters from the bus, stops the request queue's dispatchers and
     * unregisters the receiver under the same API check used in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
        if (EVENT_BUS.isRegistered(this)) {
            EVENT_BUS.unregister(this);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the same string that onEvent compares against.
        AppUtils.lastMessage="OfferActivity";
        // The guard matters because EventBus rejects registering one subscriber twice. Since
        // unregistering happens only in onDestroy, events still arrive while the screen is paused.
        if (!EVENT_BUS.isRegistered(this)) {
            EVENT_BUS.register(this);
        }
        // The banner is loaded on every resume under this placement name.
        loadBannerAd(context,adView,"OFFER_ACTIVITY_BOTTOM");
    }





}
