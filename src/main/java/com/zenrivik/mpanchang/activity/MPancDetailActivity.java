/*
 * Shows an about screen whose rows open outside pages or other activities, all routed through the
 * single onClick handler. bindViews must run before setClickListeners, since the listeners go onto
 * the bound rows. The video, website and privacy rows open an ACTION_VIEW intent and the FAQ row
 * starts FAQActivity, each only while a network is connected and otherwise with a toast; the two
 * about rows open without that check. onCreate also fills the developer and version texts and
 * chooses the video address the video row uses.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.strings.StringMapStore;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;

public class MPancDetailActivity extends BannerAdActivity implements
        View.OnClickListener {

    RelativeLayout aboutLayout, zenrivikLayout, websiteLayout, faqLayout,
            videoLayout, privacyLayout, backButton;
    TextView developerText;
    private TextView titleText, versionText;
    private AdView adView;
    private DisplayMetrics metrics;
    private int screenHeight;
    private int screenWidth;
    Context context;
    int index;

    /**
     * Makes this activity the listener for every row and the back button; bindViews must have run
     * first or these views are null.
     */
    private void setClickListeners() {
        faqLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        zenrivikLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    private void bindViews() {

        titleText = (TextView) findViewById(R.id.title_center_tv);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        adView = (AdView) findViewById(R.id.ad_view);
        videoLayout = (RelativeLayout) findViewById(R.id.lay_app_vdo);
        websiteLayout = (RelativeLayout) findViewById(R.id.lay_website);
        privacyLayout = (RelativeLayout) findViewById(R.id.lay_privacy);
        zenrivikLayout = (RelativeLayout) findViewById(R.id.lay_app_zenrivik);
        faqLayout = (RelativeLayout) findViewById(R.id.lay_faq);
        aboutLayout = (RelativeLayout) findViewById(R.id.lay_about_mpanchang);
        versionText = (TextView) findViewById(R.id.lay_version);
        developerText = (TextView) findViewById(R.id.tvbattery_usagetime);
        // The developer name is placed into the devloper string resource through its format
        // placeholder.
        developerText.setText(String.format(getResources().getString(R.string.devloper), "Example Studio Co."));


    }

    /**
     * Creates a fresh metrics object and stores the default display's pixel height and width;
     * context must be set before this runs.
     */
    public void readScreenSize() {
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_leftt,R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id; an id not listed here is ignored.
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.lay_app_vdo:
                if (AppUtils.isNetworkConnected(context)) {
                    // Uses the address chosen in onCreate, which always runs before any click can
                    // arrive.
                    Intent appVdo = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(AppConstants.defaultValue));
                    startActivity(appVdo);
                } else {
                    Toast.makeText(this,
                            "" + getResources().getString(R.string.internet_con_toast_msg),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.lay_website:
                if (AppUtils.isNetworkConnected(context)) {
                    Intent webUrl = new Intent(android.content.Intent.ACTION_VIEW);
                    webUrl.setData(Uri
                            .parse(AppConstants.baseUrl));
                    startActivity(webUrl);
                } else {
                    Toast.makeText(this,
                            "" + getResources().getString(R.string.internet_con_toast_msg),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.lay_privacy:
                if (AppUtils.isNetworkConnected(context)) {
                    Intent priUrl = new Intent(android.content.Intent.ACTION_VIEW);
                    // The privacy page is the fixed path content/app-policy.html appended to
                    // AppConstants.HOST.
                    priUrl.setData(Uri
                            .parse(AppConstants.HOST + "content/app-policy.html"));
                    startActivity(priUrl);
                } else {
                    Toast.makeText(this,
                            "" + getResources().getString(R.string.internet_con_toast_msg),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lay_app_zenrivik:
                // Opens without a network check, unlike the video, website, privacy and FAQ rows.
                Intent aboutZenrivikIntent = new Intent(context, AboutZenrivik.class).putExtra("about", 0);
                startActivity(aboutZenrivikIntent);
                break;
            case R.id.lay_about_mpanchang:
                Intent aboutUs = new Intent(context, Aboutus.class);
                startActivity(aboutUs);
                break;

            case R.id.lay_faq:
                if (AppUtils.isNetworkConnected(context)) {
                    Intent faq = new Intent(context, FAQActivity.class);
                    startActivity(faq);
                } else {
                    Toast.makeText(this,
                            "" + getResources().getString(R.string.internet_con_toast_msg),
                            Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpanc_details);
        context = this;
        bindViews();
        readScreenSize();
        setClickListeners();

        // Takes the "AppVideoURL" entry of the shared string map when both the store and its map
        // exist, otherwise the built-in AppConstants.appVideoUrl; the result goes into a shared
        // static field that the video row reads.
        AppConstants.defaultValue = StringMapStore.getInstance()!= null && StringMapStore.getInstance().getMap() != null ? (String) StringMapStore.getInstance().getMap().get("AppVideoURL") : AppConstants.appVideoUrl;
        titleText.setText(R.string.about_us);
        loadBannerAd(context, adView, "ABOUT_US_ALL");
		index = 61;

        // The version number is placed into the IDS_app_version_txt resource through its format
        // placeholder.
        versionText.setText(String.format(getResources().getString(R.string.IDS_app_version_txt), "1.9.27"));

    }

}
