/*
 * Runs an in-app checkout page in a WebView and, once the host's thank-you page finishes loading,
 * checks the order before moving on. setupWebView loads the store page, and its WebViewClient
 * shows or hides WebViewActivity's shared progress indicator for each page. A finished URL
 * containing thankyou.aspx goes to handleThankYouUrl, which pulls out the checkout query value and
 * passes it to fetchOrder. fetchOrder asks the server for the order status with a Volley GET and
 * opens ThanksActivity when the text is processed, otherwise TransactionFailActivity.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.info.TextInfo;
import com.zenrivik.mpanchang.util.AppConstants;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PaddleWebViewActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Set to this activity in onCreate; the progress calls need it.
     */
    Context context;
    /**
     * Called from onPageFinished with the full thank-you URL; the progress it shows is dismissed
     * by fetchOrder's callbacks.
     */
    private void handleThankYouUrl(String url){
        WebViewActivity.showProgress(context,"Loading...");
        HashMap<String,String> params = new HashMap<>();
        List<NameValuePair> _params ;

        try {
            // For example, a URL ending in ?checkout=abc123 gives one pair, so params holds
            // checkout=abc123; when a name repeats, its last value wins.
            _params = URLEncodedUtils.parse(new URI(url), "UTF-8");

            for (NameValuePair param : _params)
            {
                System.out.println(param.getName() + " : " + param.getValue());
                params.put(param.getName(),param.getValue());
            }

        } catch (Exception e) {
            // If parsing fails, params stays empty, so the lookup below returns null and
            // fetchOrder still runs with that value.
            WebViewActivity.dismissProgress();
            e.printStackTrace();
        }
        String uniqueId = params.get("checkout");
        fetchOrder(uniqueId);
    }

    private void fetchOrder(String uniqueId) {
        // The order id is appended directly to the checkout URL, e.g. abc123 gives
        // checkoutOrderUrl followed by abc123.
        String url = AppConstants.checkoutOrderUrl+uniqueId;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response is mapped onto TextInfo. The match is case-insensitive,
                            // so Processed and PROCESSED count as success, and any other text,
                            // including empty, counts as failure.
                            TextInfo infObj = new Gson().fromJson(response.toString(), TextInfo.class);
                            WebViewActivity.dismissProgress();
                            if(infObj.getText().equalsIgnoreCase("processed")){

                                Intent myIntent = new Intent(PaddleWebViewActivity.this, ThanksActivity.class);
                                PaddleWebViewActivity.this.startActivity(myIntent);
                            }else{

                                Intent myIntent = new Intent(PaddleWebViewActivity.this, TransactionFailActivity.class);
                                PaddleWebViewActivity.this.startActivity(myIntent);
                            }
                        } catch (Exception exception) {
                            WebViewActivity.dismissProgress();
                            exception.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures only clear the progress; the user stays on the
                // thank-you page.
                WebViewActivity.dismissProgress();

            }
        }
        );
        // Each fetch creates a new request queue.
        Volley.newRequestQueue(this).add(jsObjRequest);
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Bridge exposed to page scripts as HTMLOUT; the received HTML is ignored
        class HtmlOutputBridge {
            @JavascriptInterface
            public void processHTML(String html) {
            }
        }
        webView.addJavascriptInterface(new HtmlOutputBridge(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, final String url)
            {
                super.onPageFinished(webView, url);
                WebViewActivity.dismissProgress();
                // This is a substring match, so the thank-you page is detected whatever its query
                // string; every load of it, including reloads, triggers another order check.
                if( url.contains(AppConstants.HOST + "thankyou.aspx")) {
                    handleThankYouUrl(url);
                    //Call to verify payment
                }

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with the dismiss in onPageFinished for each page load.
                WebViewActivity.showProgress(context,"Loading...");
            }
        });
        try {
            // This is the starting checkout page; its store parameter goes to the host with the
            // request.
            webView.loadUrl(AppConstants.HOST + "dummy/?store=spc");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paddle_web_view);
        context = this;
        webView = (WebView) findViewById(R.id.webview);
        setupWebView();
    }
}
