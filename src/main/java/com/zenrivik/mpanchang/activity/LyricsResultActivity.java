/*
 * Shows one lyrics text in a landscape WebView, taking it from the local AstrologyDatabase when a
 * copy is stored and otherwise downloading it with Volley. onCreate builds the download URL from
 * the "url" and "name" extras, then loadCachedOrFetch picks the source; both paths end in
 * displayLyrics, which wraps the text in HTML and loads it. A single ProgressDialog field is
 * shared by every path: showProgress opens it, and the page-finished callback, the 10-second
 * timeout, showRetryView and onPause close it. When no copy is stored and the network is down or
 * the request fails, showRetryView swaps in a retry panel that starts the download again.
 */
package com.zenrivik.mpanchang.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.LocalizedStrings;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

@SuppressWarnings("deprecation")
public class LyricsResultActivity extends BannerAdActivity implements
        View.OnClickListener {

    /**
     * Full address of the text file: the "url" extra followed by a language folder, the localized
     * name and ".txt".
     */
    String lyricsUrl;
    /**
     * Local store for lyrics already downloaded, keyed by lyricsName and split into a Hindi and an
     * English set of columns.
     */
    AstrologyDatabase lyricsStorage;
    /**
     * Untranslated name from the "name" extra; it is the title shown, the storage key and the
     * input to the localized file name.
     */
    String lyricsName;
    /**
     * Created once by showProgress and reused afterwards; the timeout in loadLyrics acts only
     * while this dialog is still showing.
     */
    ProgressDialog progressDialog;
    LinearLayout lyricsLayout, leftLayout, rightLayout;
    TextView sorryText, waitText, titleText, plusText, minusText;
    ProgressBar progressBar;
    WebView lyricsWebView;
    Button retryButton;
    RelativeLayout netLayout, waitingLayout, backButton;
    LinearLayout bottomLayout;
    DisplayMetrics metrics;
    Context context;
    AdView adView;
    public Preferences preferences;
    private RequestQueue requestQueue;
    private StringRequest lyricsRequest;
    private int screenHeight, screenWidth;
    /**
     * Text-size step in the range -2 to 2, changed only by the plus and minus controls; 0 lines up
     * with the NORMAL size set whenever lyrics are displayed.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics_result);
        context = this;
        preferences = Preferences.getInstance(context);
        AppUtils.lastMessage = "lyricsresult";
        lyricsStorage = new AstrologyDatabase(context);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        metrics = new DisplayMetrics();
        // Needs context and metrics set above; it fills screenHeight, which the plus and minus
        // sizes below depend on.
        readScreenSize();

        // Views must be bound before the title, the font sizes and loadCachedOrFetch touch them.
        bindViews();

        lyricsName = getIntent().getStringExtra("name");

        String baseUrl = getIntent().getStringExtra("url");

        // Hindi word for "mantra"; such titles are always read from the English folder
        String hindiConstant = "\u092e\u0902\u0924\u094d\u0930";
        String localizedLyricsName = new LocalizedStrings()
                .getLocalizedString(lyricsName, context);

        String pathName = "";

        // Only language setting 2 can pick the hindi folder, and then only when the name lacks the
        // Hindi constant; every other case uses the english folder. Example: with setting 2 and a
        // name without the constant, localized name X gives "/hindi/X.txt", appended to the base
        // URL.
        if(preferences.getLanguage() == 2)
        {
            if(!lyricsName.contains(hindiConstant))
            {
                pathName = "/hindi/" +  localizedLyricsName +".txt";
            }
            else
            {
                pathName = "/english/" +  localizedLyricsName +".txt";
            }

        }
        else
        {
            pathName = "/english/" +  localizedLyricsName +".txt";
        }

        titleText.setText(lyricsName);

        // Unit 0 is pixels; on a screen 720 px high the plus sign is fitted to 28 px and the minus
        // sign, at 6%, to 43 px.
        plusText.setTextSize(0,TextSizeUtils.fitTextSize(
                plusText.getTypeface(), screenHeight * 4 / 100));

        minusText.setTextSize(0,TextSizeUtils.fitTextSize(
                minusText.getTypeface(), screenHeight * 6 / 100));

        lyricsUrl = baseUrl + pathName;

        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "LYRICS_RESULT_TOP");

        // Must come after lyricsUrl is assigned, because a download reads that field.
        loadCachedOrFetch();

        AppUtils.sendScreenView(this, "Lyrics Result Screen");
    }

    /**
     * Shows the progress dialog and starts a GET for url; on success the text is displayed and
     * then stored under lyricsName, and on failure the retry panel appears. Each call also posts
     * its own 10-second timeout.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void loadLyrics(final String url) {
        try {
            showProgress();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        lyricsRequest = new StringRequest(StringRequest.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            // The text is displayed before it is stored, so a storage error,
                            // caught below, still leaves it on screen.
                            displayLyrics(response);
                            // The storage columns follow the LANGUAGE_CONSTANT preference, which
                            // loadCachedOrFetch reads the same way, so the saved copy is found on
                            // a later visit in the same language.
                            if (preferences.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                                lyricsStorage.insertRowReturnId(lyricsName,
                                        response, "hindilyrics", "hinlyricstype", "hinlyricsdata");
                            }
                            else {

                                lyricsStorage.insertRowReturnId(lyricsName,
                                        response, "englyrics", "englyricstype", "englyricsdata");

                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }

                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showRetryView();
                }

        }
        );
        // The queue is created on the first request and reused for every retry.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(lyricsRequest);

        // Give up after 10 seconds: cancel every pending request and offer a retry
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The dialog is still showing only when no finished page load, failure or pause
                // has closed it within the 10 seconds, so a load that completed in time leaves
                // this timeout with nothing to do.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    if (requestQueue != null) {
                        // The filter accepts every request, so anything pending in this queue is
                        // dropped, not only the request started by this call.
                        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                            @Override
                            public boolean apply(Request<?> request) {
                                return true;
                            }
                        });
                    } else {
                        requestQueue = Volley.newRequestQueue(context);
                        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                            @Override
                            public boolean apply(Request<?> request) {
                                return true;
                            }
                        });
                    }
                    showRetryView();
                }
            }
        }, 10000);

    }

    /**
     * Sets the WebView up for zoomable, uncached viewing, then turns data into an HTML page with a
     * centered body and dark red h2 headings and loads it. The WebViewClient set here closes the
     * progress dialog once the page finishes. Any exception, including an unsupported charset from
     * the re-decoding, is caught and printed.
     */
    @SuppressLint("NewApi")
    private void displayLyrics(String data) {

        WebSettings webSettings = lyricsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);
        lyricsWebView.clearHistory();
        lyricsWebView.clearView();
        lyricsWebView.clearCache(true);
        lyricsWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setSupportZoom(true);
        lyricsWebView.getSettings().setBuiltInZoomControls(true);
        lyricsWebView.getSettings().setDisplayZoomControls(true);

        lyricsWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        lyricsWebView.getSettings().setLoadWithOverviewMode(true);

        try {

            // Re-decode the response bytes as UTF-16LE text
            String content = new String(data.getBytes("windows-1254"), "UTF-16LE");

            String modifiedContent = content.replace( "\u1aff", "");
            modifiedContent = modifiedContent.replace( "|", "|");

            String mysource = "<html>"
                    + "<head>" + "<style>\n" + "h2   {" + "color: #ad0000;"
                    + "}\n" + "</style>" + "</head>"
                    + "<body style=\"text-align:center;\">" + modifiedContent
                    + "</body></Html>";

            // Transparent so the layout behind the WebView shows around the text.
            lyricsWebView.setBackgroundColor(Color.TRANSPARENT);

            lyricsWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // Ends the spinner opened by showProgress, on both the stored-copy path and
                    // the download path.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            });

            // loadData reads the data as a URL, so '%' and '#' are escaped.
            lyricsWebView.loadData(mysource.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Looks up a stored copy for lyricsName in the Hindi or English columns according to
     * LANGUAGE_CONSTANT; null means none is stored, and then the download runs if a network is
     * connected or the retry panel shows if not. A stored copy is displayed with the progress
     * dialog open, to be closed when its page finishes loading.
     */
    private void loadCachedOrFetch() {
        String result;

        if (preferences.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
            result = lyricsStorage.findDataByColumn(lyricsName,
                    "hindilyrics", "hinlyricstype");
            if (result == null) {
                if (AppUtils.isNetworkConnected(context)) {
                    loadLyrics(lyricsUrl);
                } else {
                    showRetryView();
                }
                return;
            }
        }
        else {
            result = lyricsStorage.findDataByColumn(lyricsName,
                    "englyrics", "englyricstype");
            if (result == null) {
                if (AppUtils.isNetworkConnected(context)) {
                    loadLyrics(lyricsUrl);
                } else {
                    showRetryView();
                }
                return;
            }
        }
        this.showProgress();
        displayLyrics(result);

    }


    /**
     * Closes the dialog and replaces the lyrics area and waiting view with the network panel; its
     * retry button checks connectivity again and either hides the panel and restarts the download
     * or shows a toast and leaves the panel in place.
     */
    private void showRetryView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        netLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        lyricsLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // The listener is set again on every call, and each new one replaces the last, so one tap
        // starts one download.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    lyricsLayout.setVisibility(View.VISIBLE);
                    loadLyrics(lyricsUrl);

                } else {
                    Toast.makeText(context, getResources()
                                    .getString(R.string.internet_con_toast_msg),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void bindViews() {
        lyricsLayout = (LinearLayout) findViewById(R.id.main_lyrics_ll);
        leftLayout = (LinearLayout) findViewById(R.id.lyrics_result_left);
        rightLayout = (LinearLayout) findViewById(R.id.lyrics_result_right);
        sorryText = (TextView) findViewById(R.id.sorry);
        sorryText.setText(getString(R.string.IDS_oops_something_went_wrong));
        progressBar = (ProgressBar) findViewById(R.id.waitpro);
        waitText = (TextView) findViewById(R.id.waittext);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        waitingLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
        retryButton.setText(getString(R.string.IDS_tap_here_to_retry));
        // The network panel starts hidden; only showRetryView reveals it.
        netLayout.setVisibility(View.GONE);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_ll);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title_center_tv);
        lyricsWebView = (WebView) findViewById(R.id.lyrics_full_text);
        plusText = (TextView) findViewById(R.id.web_plus_img);
        minusText = (TextView) findViewById(R.id.web_minus_img);

        backButton.setOnClickListener(this);
        plusText.setOnClickListener(this);
        minusText.setOnClickListener(this);
        // A tap anywhere on the network panel retries in the same way as the retry button.
        netLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    lyricsLayout.setVisibility(View.VISIBLE);
                    loadLyrics(lyricsUrl);
                } else {
                    Toast.makeText(context, getResources()
                                    .getString(R.string.internet_con_toast_msg),
                            Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    /**
     * Reuses the one dialog, making it non-cancelable so the back key cannot dismiss it while
     * loading, and skips showing it when the activity is finishing; any exception is printed and
     * swallowed.
     */
    public void showProgress() {
        try {
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Fills metrics from the default display and copies its pixel height and width; context and
     * metrics must be set before this runs.
     */
    public void readScreenSize() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

    }

    @Override
    public void onBackPressed() {
        // Closes the activity, restores the app language and sets the slide animation before the
        // default back handling in super runs.
        finish();
        AppUtils.applyLanguage(this);
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_button: {
                onBackPressed();
            }
                break;
            // count steps the text size from NORMAL, two steps each way
            case R.id.web_plus_img:
                // Example: from count 1 a plus press gives 2 and index 4, the largest size;
                // further presses keep count at 2 and reapply that size.
                if (count < 2) count++;
                lyricsWebView.getSettings().setTextSize(WebSettings.TextSize.values()[count + 2]);
                break;
            case R.id.web_minus_img:
                // Example: at count -2 the value stays at -2, so index 0, the smallest size, is
                // applied again.
                if (count > -2) count--;
                lyricsWebView.getSettings().setTextSize(WebSettings.TextSize.values()[count + 2]);
                break;
        }
    }

    /**
     * Pauses the banner, clears the shared fullAdShown flag that onResume sets, and closes any
     * open progress dialog so it does not outlive the visible screen.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        AppUtils.fullAdShown = false;
        if (progressDialog != null)
            progressDialog.cancel();
        super.onPause();
    }

    /**
     * Reapplies the app language and resumes the banner before super, and sets fullAdShown back to
     * true until the next pause.
     */
    @Override
    protected void onResume() {
        AppUtils.applyLanguage(this);
        if (adView != null) {
            adView.resume();
        }
        AppUtils.fullAdShown = true;
        super.onResume();
    }

}
