/*
 * Displays a zodiac sign fact page whose HTML arrives in the intent, titled with the title passed
 * alongside it, with a banner ad. The stored language picks how the page is rendered. Hindi
 * content goes through loadHtmlContent, which re-encodes it and wraps it in a centred page with
 * styled headings. Any other language is loaded as given with loadDataWithBaseURL. Both paths turn
 * off caching and clear the WebView's history and cache first, so each opening renders the passed
 * HTML afresh.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.Preferences;

public class ZodiacSignResultActivity extends BannerAdActivity {

    Context context;
    Preferences prefs;
    WebView webView;
    AdView adView;
    RelativeLayout backButtonLayout;
    TextView titleTv;
    private String responseHtml, title;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zodiac_sign_result);
        context = this;
        prefs = new Preferences(context);
        webView = (WebView) findViewById(R.id.webview_sign);
        adView = (AdView) findViewById(R.id.ad_view);
        backButtonLayout = (RelativeLayout)findViewById(R.id.back_button);
        titleTv = (TextView)findViewById(R.id.title_center_tv);
        // loadBannerAd is inherited from BannerAdActivity and receives this screen's name.
        loadBannerAd(context, adView, "ZodiacSignResult");
        if(getIntent() != null) {
            responseHtml = getIntent().getStringExtra("responese");
            title = getIntent().getStringExtra("title");
            // The header shows the title extra, a space, then the facts suffix from resources.
            titleTv.setText(getIntent().getStringExtra("title") + " " + getResources().getString(R.string.Ids_facts));
            // An exception in either rendering path is caught and its stack trace printed, so the
            // activity still opens.
            try {
                String lang = prefs.getString("LANGUAGE_CONSTANT");
                // Only the value "hi", in any letter case, selects the re-encoding path.
                if (lang.equalsIgnoreCase("hi")) {
                    loadHtmlContent(responseHtml);
                } else {
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setSaveFormData(false);
                    webView.clearHistory();
                    webView.clearView();
                    webView.clearCache(true);
                    webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                    webSettings.setSupportZoom(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(true);
                    webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setAppCacheEnabled(false);
                    // Here the HTML is loaded unchanged, and loadDataWithBaseURL does not read its
                    // data as a URL, so '%' and '#' need no escaping.
                    webView.loadDataWithBaseURL("", responseHtml, "text/html", "UTF-8", null);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The listener is set outside the try, so the back button works even when loading the
        // content fails.
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Applies the same WebView settings as the non-Hindi path except DOM storage and app cache,
     * then builds the styled page and loads it.
     */
    private void loadHtmlContent(String response) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);
        // History and cache are cleared before loading so earlier content is not shown or reused.
        webView.clearHistory();
        webView.clearView();
        webView.clearCache(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The try is required because getBytes and the String constructor take charset names and
        // can throw the checked UnsupportedEncodingException.
        try {
            // the response bytes are re-read as UTF-16LE text before being wrapped in HTML
            response = "<html><head><style>\n" +
                    "h2   {color: #ad0000;}\n" +
                    "</style></head><body style=\"text-align:center;\">"
                    + new String(response.getBytes("windows-1254"), "UTF-16LE")
                    .replace("\u1AFF", "")
                    .replace("|", "|") + "</body></Html>";
            // A transparent background lets the layout behind the WebView show through the page.
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Any link the user follows is loaded in this same WebView, so navigation stays inside
            // the screen.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });
            // The charset in the MIME type makes the WebView decode the built string as UTF-8; '%' and
            // '#' are escaped, since loadData reads the data as a URL.
            webView.loadData(response.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
