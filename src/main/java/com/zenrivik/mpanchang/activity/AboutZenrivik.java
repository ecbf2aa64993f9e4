/*
 * Shows a page promoting three companion apps. Each app has an install button that opens its store
 * listing and an open button that launches the app. onCreate binds the views, measures the screen,
 * sizes the text and buttons as fractions of the screen, and reports a screen view. onResume asks
 * the package manager which packages are installed and shows one button of each pair, so returning
 * from the store after an install swaps that pair. Every click goes through onClick, which starts
 * the store page or the launch intent and then records an event under the category read in
 * onCreate.
 */
package com.zenrivik.mpanchang.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.TextSizeUtils;

/**
 * The activity is its own click listener, so the back area and all six buttons share one onClick
 * dispatcher.
 */
public class AboutZenrivik extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout backButton;
    /**
     * measureScreen fills this in place without allocating it, so onCreate must create it before
     * calling measureScreen.
     */
    DisplayMetrics displayMetrics;
    /**
     * Category string for every AppUtils.sendEvent call, loaded from a resource in onCreate before
     * any click can arrive.
     */
    String trackingText;
    Context appContext;
    TextView titleCenterText, cleanText1, cleanText2, cleanText3, cleanText4, cleanText5, cleanText6;
    TextView babyText1, babyText2, babyText3, babyText4, duplicateText1, duplicateText2, duplicateText3, duplicateText4, duplicateText5, duplicateText6;
    Button cleanButton, babyButton, duplicateButton, cleanButton1, babyButton1, duplicateButton1;
    /**
     * Display size in pixels set by measureScreen; every text and button size in onCreate is
     * derived from these two values.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * These package ids drive the install checks in onResume and the launches in onClick, and the
     * store URLs repeat the same ids, so a change here must be made there as well.
     */
    String cleanerPackage = "com.zenrivik.cleanupmaster";
    String genderPackage = "com.zenrivik.genderpredictor";
    String duplicatePackage = "com.zenrivik.duplicatecleaner";

    /**
     * Reads the default display through appContext's window service into displayMetrics, so both
     * must already be set; a 1080x1920 screen gives screenWidth 1080 and screenHeight 1920.
     */
    public void measureScreen() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Must run after setContentView, because findViewById searches the content already set;
     * registering this activity on all seven views lets onClick dispatch by view id.
     */
    private void bindViews() {
        backButton = (RelativeLayout) findViewById(R.id.back_button);

        titleCenterText = (TextView) findViewById(R.id.title_center_tv);

        cleanText1 = (TextView) findViewById(R.id.clean_text1);
        cleanText2 = (TextView) findViewById(R.id.clean_text2);
        cleanText3 = (TextView) findViewById(R.id.clean_text3);
        cleanText4 = (TextView) findViewById(R.id.clean_text4);
        cleanText5 = (TextView) findViewById(R.id.clean_text5);
        cleanText6 = (TextView) findViewById(R.id.clean_text6);

        babyText1 = (TextView) findViewById(R.id.baby_text1);
        babyText2 = (TextView) findViewById(R.id.baby_text2);
        babyText3 = (TextView) findViewById(R.id.baby_text3);
        babyText4 = (TextView) findViewById(R.id.baby_text4);

        duplicateText1 = (TextView) findViewById(R.id.duplicate_text1);
        duplicateText2 = (TextView) findViewById(R.id.duplicate_text2);
        duplicateText3 = (TextView) findViewById(R.id.duplicate_text3);
        duplicateText4 = (TextView) findViewById(R.id.duplicate_text4);
        duplicateText5 = (TextView) findViewById(R.id.duplicate_text5);
        duplicateText6 = (TextView) findViewById(R.id.duplicate_text6);

        cleanButton = (Button) findViewById(R.id.clean_btn);
        babyButton = (Button) findViewById(R.id.baby_btn);
        duplicateButton = (Button) findViewById(R.id.duplicate_btn);

        cleanButton1 = (Button) findViewById(R.id.clean_btn1);
        babyButton1 = (Button) findViewById(R.id.baby_btn1);
        duplicateButton1 = (Button) findViewById(R.id.duplicate_btn1);

        backButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        babyButton.setOnClickListener(this);
        duplicateButton.setOnClickListener(this);
        cleanButton1.setOnClickListener(this);
        babyButton1.setOnClickListener(this);
        duplicateButton1.setOnClickListener(this);
    }

    /**
     * Starts the launch activity that the package manager reports for the package; only the open
     * buttons call this, and onResume shows them just when isAppInstalled found the package.
     */
    private void launchApp(String packge) {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packge);
        startActivity(intent);
    }
    /**
     * Only presence is tested: getPackageInfo returning means installed, and NameNotFoundException
     * means absent.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Appends the listing path with a referral query to AppConstants.storeUrl. If no activity
     * handles the view intent, the exception is swallowed and nothing opens, but onClick still
     * logs the install event.
     */
    public void openCleanupMasterStore() {
        try {
            appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.storeUrl + "store/apps/details?id=com.zenrivik.cleanupmaster&referrer=utm_source%3DAndroidMpanchang%26utm_medium%3DAndroidMpanchang%26utm_term%3DAndroidMpanchang%26utm_content%3DAndroidMpanchang%26utm_campaign%3DAndroidMpanchang%26anid%3DAndroidMpanchang")));
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Same pattern as openCleanupMasterStore, for the second package id.
     */
    public void openGenderPredictorStore() {
        try {
            appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.storeUrl + "store/apps/details?id=com.zenrivik.genderpredictor&referrer=utm_source%3DAndroidMpanchang%26utm_medium%3DAndroidMpanchang%26utm_term%3DAndroidMpanchang%26utm_content%3DAndroidMpanchang%26utm_campaign%3DAndroidMpanchang%26anid%3DAndroidMpanchang")));
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Same pattern, for the third package id.
     */
    public void openDuplicateCleanerStore() {
        try {
            appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.storeUrl + "store/apps/details?id=com.zenrivik.duplicatecleaner&referrer=utm_source%3DAndroidMpanchang%26utm_medium%3DAndroidMpanchang%26utm_term%3DAndroidMpanchang%26utm_content%3DAndroidMpanchang%26utm_campaign%3DAndroidMpanchang%26anid%3DAndroidMpanchang")));
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * The back area also routes here. overridePendingTransition is called right after finish so
     * the slide animation applies to this exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View view) {
        // The three plain buttons open store listings and log install events; the three ending in
        // 1 launch installed apps and log open events, each labelled from a string resource.
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.clean_btn:
                openCleanupMasterStore();
                AppUtils.sendEvent(appContext, trackingText, getResources().getString(R.string.IDS_cleanup_master_install));
                break;
            case R.id.baby_btn:
                openGenderPredictorStore();
                AppUtils.sendEvent(appContext, trackingText, getResources().getString(R.string.IDS_gender_predictor_install));
                break;
            case R.id.duplicate_btn:
                openDuplicateCleanerStore();
                AppUtils.sendEvent(appContext, trackingText, getResources().getString(R.string.IDS_duplicate_install));
                break;

            case R.id.clean_btn1:
                launchApp(cleanerPackage);
                AppUtils.sendEvent(appContext, trackingText, getResources().getString(R.string.IDS_cleanUp_master_open));
                break;
            case R.id.baby_btn1:
                launchApp(genderPackage);
                AppUtils.sendEvent(appContext, trackingText, getResources().getString(R.string.IDS_gender_predictor_open));
                break;
            case R.id.duplicate_btn1:
                launchApp(duplicatePackage);
                AppUtils.sendEvent(appContext, trackingText, getResources().getString(R.string.IDS_duplicate_open));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_zenrivik);
        // Order matters here: appContext and displayMetrics are set before measureScreen, which
        // must run before the sizing below reads screenHeight and screenWidth.
        appContext = AboutZenrivik.this;
        displayMetrics = new DisplayMetrics();
        measureScreen();
        trackingText = getResources().getString(R.string.about_tracking);
        bindViews();
        titleCenterText.setText("" + getResources().getString(R.string.about_zenrivik));

        cleanText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cleanText1.getTypeface(), (float) ((screenHeight * 3.5 / 100))));
        cleanText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cleanText2.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        cleanText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cleanText3.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        cleanText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cleanText4.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        cleanText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cleanText5.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        cleanText6.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(cleanText6.getTypeface(), (float) ((screenHeight * 2.5 / 100))));

        babyText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(babyText1.getTypeface(), (float) ((screenHeight * 3.5 / 100))));
        babyText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(babyText2.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        babyText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(babyText3.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        babyText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(babyText4.getTypeface(), (float) ((screenHeight * 2.5 / 100))));

        duplicateText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(duplicateText1.getTypeface(), (float) ((screenHeight * 3.5 / 100))));
        duplicateText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(duplicateText2.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        duplicateText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(duplicateText3.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        duplicateText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(duplicateText4.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        duplicateText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(duplicateText5.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        duplicateText6.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(duplicateText6.getTypeface(), (float) ((screenHeight * 2.5 / 100))));
        // All six buttons share one size, width screenWidth / 2.5 and height screenHeight / 18,
        // truncated to int: 432 x 106 px on a 1080x1920 screen.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (screenWidth / 2.5), (screenHeight / 18));
        cleanButton.setLayoutParams(params1);
        babyButton.setLayoutParams(params1);
        duplicateButton.setLayoutParams(params1);

        cleanButton1.setLayoutParams(params1);
        babyButton1.setLayoutParams(params1);
        duplicateButton1.setLayoutParams(params1);

        // A missing "about" extra reads as 0 and gets the first screen-view label; any other value
        // gets the second.
        Intent intent = getIntent();
        int type = intent.getIntExtra("about", 0);
        String pagetType = "";
        if (type == 0) {
            pagetType = "About Acme Home";
        } else {
            pagetType = "About Acme Kundali";
        }
        AppUtils.sendScreenView(this, pagetType);
    }

    /**
     * Runs on every return to the page, not only after creation. For each app, one button of the
     * pair becomes VISIBLE and the other GONE.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isAppInstalled(cleanerPackage)){
            cleanButton.setVisibility(View.GONE);
            cleanButton1.setVisibility(View.VISIBLE);
        }else{
            cleanButton.setVisibility(View.VISIBLE);
            cleanButton1.setVisibility(View.GONE);
        }
        if (isAppInstalled(genderPackage)){
            babyButton.setVisibility(View.GONE);
            babyButton1.setVisibility(View.VISIBLE);
        }else{
            babyButton.setVisibility(View.VISIBLE);
            babyButton1.setVisibility(View.GONE);
        }
        if (isAppInstalled(duplicatePackage)){
            duplicateButton.setVisibility(View.GONE);
            duplicateButton1.setVisibility(View.VISIBLE);
        }else{
            duplicateButton.setVisibility(View.VISIBLE);
            duplicateButton1.setVisibility(View.GONE);
        }
    }

}
