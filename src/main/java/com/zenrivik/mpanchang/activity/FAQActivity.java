/*
 * Shows the FAQ page in a WebView, choosing the Hindi URL when the stored LANGUAGE_CONSTANT is
 * "hi" and the default URL otherwise. If there is no network when loading, an offline layout
 * replaces the WebView. The activity subscribes to String events on the default EventBus, and on
 * "faqactivity" it reloads once the network is back. A non-cancelable progress dialog covers each
 * load and is hidden when a page finishes, and links tapped inside the page load in the same
 * WebView.
 */
package com.zenrivik.mpanchang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FAQActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    RelativeLayout backButton;
    WebView webView;
    ProgressBar progressBar;
    TextView waitText, sorryText;
    RelativeLayout netLayout;
    Button retryButton;
    private Preferences preferences;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    private ProgressDialog progressDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    EventBus eventBus = EventBus.getDefault();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        context = FAQActivity.this;
        preferences = Preferences.getInstance(context);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        // Set to the same tag that onEvent checks for.
        AppUtils.lastMessage = "faqactivity";
        final TextView titleCenter = (TextView) findViewById(R.id.title_center_tv);
        titleCenter.setText(getString(R.string.IDS_Menu_Faqs));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        webView = (WebView) findViewById(R.id.faqwebView);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        progressBar = (ProgressBar) findViewById(R.id.waitpro);
        waitText = (TextView) findViewById(R.id.waittext);
        sorryText = (TextView) findViewById(R.id.sorry);
        retryButton = (Button) findViewById(R.id.retry_net);
        // Must run after the views above are bound, because loadWebPage changes their visibility.
        loadWebPage();
    }

    private void loadWebPage() {
        if (AppUtils.isNetworkConnected(context)) {
            try {
                // Indeterminate and not cancelable, so only onPageFinished dismisses it.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true);
                progressDialog.setCancelable(false);
                netLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The isShowing check makes a finish callback harmless when the dialog is
                        // already hidden.
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                            progressDialog.cancel();
                        }
                        AppUtils.sendScreenView(FAQActivity.this, "FAQs SCREEN");
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        progressDialog.show();
                        view.loadUrl(url);
                        return true;
                    }
                });
                // The language code is compared ignoring case, so "HI" also selects the Hindi
                // page.
                if (preferences.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    webView.loadUrl(AppConstants.hindiFaqUrl);
                } else {
                    webView.loadUrl(AppConstants.faqUrl);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // Offline state: the retry button stays hidden, and recovery happens through onEvent
            // rather than a tap.
            netLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            sorryText.setVisibility(View.VISIBLE);
            waitText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.unregisterReceiver(networkReceiver);
        }
        eventBus.unregister(this);
    }

    // Reloads the page once the network comes back while the offline layout is shown
    @Subscribe
    public void onEvent(String s) {
        // Strings other than this tag are ignored. The reload happens only while the offline
        // layout is visible, so a page already shown is not reloaded.
        if (s.equalsIgnoreCase("faqactivity")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    loadWebPage();
                }
            }
        }
    }
}
