package com.zenrivik.mpanchang.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.listener.JsonCallback;
import com.zenrivik.mpanchang.listener.ProductListener;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogHolder;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared client of the JSON service (AppConstants.serviceUrl + method name). Replies, still
 * wrapped as {"<Method>Result": {...}}, go to the JsonCallback together with the method name; the
 * price list goes to the ProductListener.
 */
public class ApiService {

    private static RequestQueue requestQueue;

    private JsonCallback jsonCallback;
    private ProductListener productListener;

    public ApiService(JsonCallback callback) {
        jsonCallback = callback;
    }

    public ApiService(ProductListener listener) {
        productListener = listener;
    }

    private static void enqueue(Context context, Request<?> request) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(request);
    }

    /**
     * Sends body (null for GET) to the service method and hands the reply to onResult(reply,
     * method). On success the content is shown and the network panel hidden. On failure the
     * content is hidden behind the network panel: offline it shows the waiting view, otherwise
     * the retry button, which sends the same request again.
     */
    public void sendRequest(final int method, final String endpoint, final JSONObject body, final Context context,
                            final RelativeLayout netLayout, final RelativeLayout waitingLayout,
                            final Button retryButton, final View contentLayout) {
        final Preferences prefs = Preferences.getInstance(context);
        JsonObjectRequest request = new JsonObjectRequest(method, AppConstants.serviceUrl + endpoint, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        netLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        jsonCallback.onResult(response, endpoint);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                netLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if (!AppUtils.isNetworkConnected(context)) {
                    waitingLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                } else {
                    waitingLayout.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendRequest(method, endpoint, body, context, netLayout, waitingLayout, retryButton, contentLayout);
                        }
                    });
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("culture", prefs.getLanguage() == 2 ? "hi-IN" : "en");
                String token = prefs.getString("PROFILE_ACCESS_TOKEN");
                if (token != null)
                    headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        enqueue(context, request);
    }

    /**
     * Looks up the country of the geo id (GetLocation) and stores "country_code": "IN" for India
     * (any case), "Other" for anything else. Errors are ignored, so a later call tries again.
     */
    public void fetchCountryCode(String gid, final Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("GeoId", gid);
            body.put("IPAdress", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueue(context, new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "GetLocation", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String country = response.getJSONObject("GetLocationResult")
                                    .getJSONObject(AppConstants.returnValueTag).getString("Country");
                            Preferences.getInstance(context).putString("country_code",
                                    country.equalsIgnoreCase("India") ? "IN" : "Other");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null));
    }

    /**
     * Starts loading the price list. When it arrives it is kept in ProductCatalogHolder and handed
     * to onProductLoaded. Returns the catalog held so far (null before the first load).
     */
    public ProductCatalogResponse fetchPriceList(Context context) {
        enqueue(context, new JsonObjectRequest(Request.Method.GET, AppConstants.priceListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProductCatalogResponse catalog = new Gson().fromJson(response.toString(), ProductCatalogResponse.class);
                        ProductCatalogHolder.getInstance().setResponse(catalog);
                        productListener.onProductLoaded(catalog);
                    }
                }, null));
        return ProductCatalogHolder.getInstance().getResponse();
    }
}
