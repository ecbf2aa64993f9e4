/*
 * Shows the about page: a banner ad, a logo and header block sized from the screen, a version
 * line, and a WebView that renders HTML from a string resource. onCreate sets con before
 * measureScreen and the preferences lookup, loads the banner through the inherited loadBannerAd,
 * and reports a screen view. onPause and onResume forward to the ad view, and both the back
 * control and the back key close the page with a slide animation.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

public class Aboutus extends BannerAdActivity implements View.OnClickListener {

    RelativeLayout backButton;
    TextView versionText;
    Resources rs;
    Context con;
    ImageView aboutLogo;
    ScrollView scrll;
    AdView ad;
    LinearLayout aboutTopLayoutId;
    DisplayMetrics displayMetrics;
    private int screenHeight;
    private int screenWidth;

    /**
     * Allocates fresh metrics on each call and reads them through con, so con must be assigned
     * first.
     */
    public void measureScreen() {
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    private Preferences adHelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    /**
     * The back control is the only view registered with this listener.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        con = Aboutus.this;
        adHelper = Preferences.getInstance(con);
        measureScreen();
        rs = getResources();
        ad = (AdView) findViewById(R.id.ad_view);
        // The ad view must be looked up just above, because loadBannerAd receives it together with
        // this placement string.
        loadBannerAd(con, ad, "ABOUT_US_PAN_TOP");
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        aboutTopLayoutId = (LinearLayout) findViewById(R.id.about_top_ll);
        aboutLogo = (ImageView) findViewById(R.id.about_logo_img);
        scrll = (ScrollView) findViewById(R.id.aboutus_sv);
        TextView ttl = (TextView) findViewById(R.id.title_center_tv);
        versionText = (TextView) findViewById(R.id.txt_apiVersion);
        String versionString = rs.getString(R.string.IDS_app_version_txt) + " 1.9.27";
        // The version resource serves as a format string, and the version number fills its
        // placeholder.
        versionText.setText(String.format(rs.getString(R.string.IDS_app_version_txt), "1.9.27"));
        ttl.setText(getResources().getString(R.string.about_us));
        WebView wv = (WebView) findViewById(R.id.webview1);
        wv.getSettings().setJavaScriptEnabled(true);
        String about_content = String.format(" %s ", rs.getString(R.string.about_us_content));
        // The HTML is about_us_content padded with a space on each side; a null encoding means
        // loadData does not treat it as base64.
        wv.loadData(about_content, "text/html; charset=UTF-8", null);
        // All three views take the full width. Heights are screenHeight / 7.5 for the logo, / 5.2
        // for the top block and / 32 for the version line, which on a 1920 px screen gives 256,
        // 369 and 60 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 7.5));
        aboutLogo.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 5.2));
        aboutTopLayoutId.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth / 1, screenHeight / 32);
        versionText.setLayoutParams(params2);
        AppUtils.sendScreenView(this, rs.getString(R.string.IDS_About_mPanchang_SCREEN));
    }

    @Override
    protected void onPause() {
        // The ad pauses before the superclass pause and, in onResume, resumes before the
        // superclass resume; the null check covers a failed lookup.
        if (ad != null) {
            ad.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (ad != null) {
            ad.resume();
        }
        super.onResume();
        AppUtils.applyLanguage(this);
    }

    /**
     * Its public (View) signature is the form that a layout's android:onClick attribute requires.
     */
    public void openurl(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.websiteUrl));
        startActivity(intent);
    }
}
