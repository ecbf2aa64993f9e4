/*
 * Shows a notification page in a WebView, in one of two modes chosen by the onlyWebOpen extra. In
 * plain mode the URL saved under "noti_url" is loaded directly. Otherwise the page is fetched with
 * Volley as text, its leading non-markup text is stripped, and @-placeholders are filled with the
 * saved birth details and the numerology numbers from the intent before the HTML is loaded. In
 * that mode, links can open one of four result or astrologer screens, carrying the MangalDosh,
 * BasicModel, kaal sarp response and numbers from the intent, or open the dialer. One progress
 * dialog shows from creation until a response, error or finished page hides it.
 */
package com.zenrivik.mpanchang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.common.BasicModel;
import com.zenrivik.mpanchang.model.mangaldoshResponseResult.MangalDosh;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.Preferences;

public class NotificationDialogActivity extends AppCompatActivity implements View.OnClickListener {

    WebView webView;
    TextView titleView;
    private int lifePathNumber, destinyNumber, maturityNumber;
    String[] dateParts, timeParts;
    /**
     * Date and time parts default to empty, so their placeholders become blank when no birth date
     * or time is saved.
     */
    String year = "", month = "", day = "", hour = "", minute = "", second = "", userName, email, city, country, lastResponse = "";
    Preferences prefs;
    MangalDosh mangalDosh;
    BasicModel basicModel;
    String kaalSarpResponse;
    LinearLayout unableLayout;
    boolean onlyWebOpen,fromBackStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_dialog);
        if(getIntent()!=null){
            // The numbers default to 0 and the models to null when the launching intent lacks
            // those extras.
            lifePathNumber=getIntent().getExtras().getInt("lp_no");
            destinyNumber=getIntent().getExtras().getInt("dst_no");
            maturityNumber=getIntent().getExtras().getInt("matur_no");
            mangalDosh  = (MangalDosh)getIntent().getExtras().getSerializable("mangaldosh");
            basicModel = (BasicModel)getIntent().getExtras().getSerializable("basicmodel");
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
            onlyWebOpen= getIntent().getExtras().getBoolean("onlyWebOpen");
            kaalSarpResponse = getIntent().getExtras().getString("kaal_sarp_resp");
        }

        webView = (WebView) findViewById(R.id.web_view);
        final RelativeLayout back_button = (RelativeLayout) this.findViewById(R.id.back_button);
        unableLayout = (LinearLayout) this.findViewById(R.id.unable_layout);
        TextView wentWrongTv= (TextView) this.findViewById(R.id.went_wrong_tv);

        titleView = (TextView) this.findViewById(R.id.title_center_tv);
        titleView.setText(getResources().getString(R.string.app_name));

        prefs = Preferences.getInstance(this);
        showProgress();
        if(onlyWebOpen){
            // Without a saved URL, the WebView gives way to the went-wrong message and the spinner
            // is dismissed at once, since no page load will hide it.
            if(prefs.getString("noti_url") == null){
                webView.setVisibility(View.GONE);
                wentWrongTv.setVisibility(View.VISIBLE);
                hideProgress();
            }else {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(prefs.getString("noti_url"));
                webView.setWebViewClient(new NotificationWebViewClient(this));
            }
        }else {
            // loadNotification runs before loadUserDetails. This still works because Volley
            // delivers the response on the main thread after onCreate has returned, and by then
            // the name, date and time fields are filled.
            loadNotification();
            loadUserDetails();
        }
        back_button.setOnClickListener(this);

        Astromux.appKey = "0";

    }

    private void loadUserDetails() {

        userName = prefs.getString("basic_username");
        email = prefs.getString("basic_email");
        String basic_time = prefs.getString("basic_time");
        String basic_date = prefs.getString("basic_date");
        city = prefs.getString("basic_city");
        country = prefs.getString("basic_country");


        if (basic_date != null && !basic_date.isEmpty()) {

            // Expects three dash-separated parts in day, month, year order. The time likewise
            // needs hours, minutes and seconds joined by colons.
            dateParts = basic_date.split("-");
            day = dateParts[0];
            month = dateParts[1];
            year = dateParts[2];
        }
        if (basic_time != null && !basic_time.isEmpty()) {
            timeParts = basic_time.split(":");
            hour = timeParts[0];
            minute = timeParts[1];
            second = timeParts[2];
        }
    }


    private void loadNotification() {
        // A fresh queue is made for each call and stopped in both the success and error listeners,
        // since it serves this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(NotificationDialogActivity.this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, prefs.getString("noti_url"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                requestQueue.stop();
                String response1 = response.toString();
                if (response1 != null) {
                    // Everything before the first '<' is cut off, so the WebView gets only markup.
                    // For a body starting "ok<html>", the prefix "ok" is taken and then removed.
                    // replace removes every occurrence of that prefix in the body, not only the
                    // leading one.
                    String separtedString = response1.substring(0, response1.indexOf("<"));
                    String finalHtmlContent = null;
                    // Fill the template placeholders with the saved user details
                    try {
                        // With no saved name, the @userName marker is removed. The date and time
                        // values are HTML-encoded before insertion, and the three numbers are
                        // inserted as decimal text.
                        if (userName == null) {
                            finalHtmlContent = response1.replace(separtedString, "").replaceAll
                                    ("@userName", "").replace("@day", TextUtils.htmlEncode(day)).replace("@month", TextUtils.htmlEncode(month)).
                                    replace("@Year", TextUtils.htmlEncode(year)).
                                    replace("@Hour", TextUtils.htmlEncode(hour)).replace("@minute", TextUtils.htmlEncode(minute)).
                                    replace("@Second", TextUtils.htmlEncode(second)).
                                    replace("@lifepathnumber", "" + lifePathNumber).replace("@destinynumber", ""
                                            + destinyNumber).replace("@maturitynumber", "" + maturityNumber);
                        } else {
                            finalHtmlContent = response1.replace(separtedString, "").replace
                                    ("@userName", TextUtils.htmlEncode(userName)).replace("@day", TextUtils.htmlEncode(day)).replace("@month", TextUtils.htmlEncode(month)).
                                    replace("@Year", TextUtils.htmlEncode(year)).
                                    replace("@Hour", TextUtils.htmlEncode(hour)).replace("@minute", TextUtils.htmlEncode(minute)).
                                    replace("@Second", TextUtils.htmlEncode(second)).
                                    replace("@lifepathnumber", "" + lifePathNumber).replace("@destinynumber", ""
                                            + destinyNumber).replace("@maturitynumber", "" + maturityNumber);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // The raw, unsubstituted response is kept in lastResponse.
                    lastResponse = response1;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadData(finalHtmlContent, "text/html", "UTF-8");
                    webView.setWebViewClient(new NotificationWebViewClient(NotificationDialogActivity.this));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                webView.setVisibility(View.GONE);
                unableLayout.setVisibility(View.VISIBLE);
                hideProgress();
                requestQueue.stop();
            }
        });
        // Starts with a 2000 ms timeout and allows 2 retries, so up to three attempts, each later
        // timeout grown by the shared backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, AppConstants.backoffMultiplier));
        requestQueue.add(jsonObjectRequest);
    }


    private class NotificationWebViewClient extends WebViewClient {
        Context context;

        public NotificationWebViewClient(Context context) {
            this.context = context;
        }

        @Override

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner after each finished page load, in both modes.
            hideProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Link routing applies only to the fetched, templated page. In plain mode every link
             // goes to the default handling.
             if(!onlyWebOpen){
                 if (url.equals("https://www.calendar-app.example/?1")) {
                     // The static resultShown flag is cleared before the result screen opens.
                     MangalDoshActivity.resultShown = false;
                     Intent intent = new Intent(context, MangalDoshResultActivity.class)
                             .putExtra("mangaldosh", mangalDosh)
                             .putExtra("basicmodel", basicModel);
                     startActivity(intent);
                     // Each routed link starts its screen and finishes this one. It returns true
                     // so the WebView does not load the link itself.
                     finish();
                     return true;
                 } else if (url.equals("https://www.calendar-app.example/?2")) {
                     Intent intent = new Intent(context, KaalSarpResultActivity.class).putExtra("resp", kaalSarpResponse).putExtra("basicmodel", basicModel);
                     startActivity(intent);
                     finish();
                     return true;
                 } else if (url.equals("https://www.calendar-app.example/?6")) {
                     Intent intent = new Intent(context, NumerologyResultactivity.class)
                             .putExtra("lp_no", lifePathNumber).
                                     putExtra("dst_no", destinyNumber).putExtra("matur_no", maturityNumber);
                     startActivity(intent);
                     finish();
                     return true;
                 } else if (url.equals("https://www.calendar-app.example/?11")) {
                     Intent intent = new Intent(context, AstrologerActivity.class);
                     startActivity(intent);
                     finish();
                     return true;
                 }
                 // Other links fall through to this check and then to the default
                 // result. ACTION_DIAL only opens the dialer with the number filled in; it does
                 // not place the call.
                 if (url.startsWith("tel:")) {
                     Intent intent = new Intent(Intent.ACTION_DIAL);
                     intent.setData(Uri.parse(url));
                     startActivity(intent);
                     return true;
                 }
             }
            // Falls back to the base WebViewClient, which returns false and lets the WebView load
            // the link in place.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public void showProgress() {
        try {
            // One dialog is created lazily and reused, and the user cannot cancel it. It is shown
            // only while the activity is not finishing and the dialog is not already up, and any
            // failure is only logged.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.please_wait));
            if (!isFinishing() && (!progressDialog.isShowing()))
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProgressDialog progressDialog;

    public void hideProgress() {
        try {
            // Guarded for null so any callback can call this whether or not the dialog exists.
            // Exceptions are ignored.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onBackPressed() {
        if (fromBackStack) {
            // When launched with "backstack", the whole task is closed and Home is started fresh
            // with taptonotification set. Only the normal back path clears from_noti.
            finishAffinity();
            Intent intent = new Intent(this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
            prefs.saveBoolean("from_noti",false);}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
