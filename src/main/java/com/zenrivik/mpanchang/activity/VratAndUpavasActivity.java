/*
 * Lists vrat and fasting dates behind a row of eight category tabs. A second row of two tabs,
 * Purnimanta and Amanta, is visible only while the second category tab (position 1) is active. A
 * single VratUpavasFragment fills the frame container. Two listeners on the category tabs record
 * the active position in the public static fields activeTab and selectedTab. When the screen was
 * opened with "backstack" set, Back replaces the task with Home.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.VratUpavasFragment;
import com.zenrivik.mpanchang.util.AppUtils;

public class VratAndUpavasActivity extends AdPermissionActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * vratTabs holds the categories and amavasyaTabs holds the two month-reckoning options shown
     * only for the second category.
     */
    TabLayout vratTabs,amavasyaTabs;
    AdView adView;
    /**
     * Static, so tab positions outlive this instance and are shared by every instance of the
     * class.
     */
    public static int activeTab;
    public static int selectedTab;
    public static int tabState;
    public static boolean showAmavasya;
    Context context;
    /**
     * Read from the "backstack" extra; it decides whether Back returns normally or restarts Home
     * in a new task.
     */
    boolean fromBackStack;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    private void setupTabs(){
        String[] tabStrings={getString(R.string.IDS_Menu_Purnima_Vrat),
                getString(R.string.IDS_Menu_Vrat_Upavas_Amavasya_Dates),
                getString(R.string.IDS_Menu_Ekadashi),
                getString(R.string.IDS_Menu_Fest_Name_100),
                getString(R.string.IDS_Menu_Fest_Name_112),
                getString(R.string.IDS_Menu_Vrat_Upavas_Vinayak_Chaturthi),
                getString(R.string.IDS_Menu_Vrat_Upavas_Sankranti_Dates),
                getString(R.string.IDS_Menu_SatyaN)};
        findViewById(R.id.v_back_button).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.v_title_center_tv);
        findViewById(R.id.v_location_button).setOnClickListener(this);
        titleText.setText(R.string.IDS_Menu_Vrat_Upavas);
        vratTabs = (TabLayout) findViewById(R.id.vrat_tabs);
        amavasyaTabs=(TabLayout)findViewById(R.id.vrat_tabs_amavsa);
        // The activity's listener is attached before the tabs are added. TabLayout selects the
        // first tab added and notifies listeners, so activeTab becomes 0 and the amavasya row is
        // hidden at start.
        vratTabs.addOnTabSelectedListener(VratAndUpavasActivity.this);
        // The count of eight must match the length of tabStrings.
        for (int i = 0; i < 8; i++) {
            vratTabs.addTab(vratTabs.newTab().setText(tabStrings[i]));
        }
        amavasyaTabs.addTab(amavasyaTabs.newTab().setText(getString(R.string.IDS_Menu_Purnimanta)));
        amavasyaTabs.addTab(amavasyaTabs.newTab().setText(getString(R.string.amanta)));
        // Set to 1 before the fragment is created. The listener that updates selectedTab is added
        // only after the tabs exist, so it keeps this value until the user picks a tab.
        selectedTab = 1;
        VratUpavasFragment vratUpavasFragment = new VratUpavasFragment();
        showFragment(vratUpavasFragment, false);

        vratTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activeTab=tab.getPosition();
        // Only position 1 shows the Purnimanta/Amanta row; every other position hides it.
        if(activeTab==1)
            amavasyaTabs.setVisibility(View.VISIBLE);
        else
            amavasyaTabs.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever is in the frame container. When addToBackStack is true the change is
     * pushed with no name, so Back undoes it before leaving the activity.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction xactn = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            xactn.addToBackStack((String) null);
        }

        xactn.replace(R.id.vrat_frame_container, fragment);

        getSupportFragmentManager().executePendingTransactions();
        xactn.commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The banner stays hidden until an ad arrives: it is shown on load, hidden again on failure,
     * and a click is logged as an analytics event.
     */
    public void loadAd() {
        MobileAds.initialize(context, getString(R.string.account_id));
        adView = (AdView) findViewById(R.id.ad_view);
        adView.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppUtils.sendEventDetailed(VratAndUpavasActivity.this, "AD_BANNER", "VRAT_UPAVAS_BOTTOM", "AD");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vrat_update);
        context = this;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            fromBackStack =bundle.getBoolean("backstack");
        }
        setupTabs();
        AppUtils.sendScreenView(this,"Vrat & Upavas SCREEN");
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishing the whole task and starting Home with "taptonotification" in a new task
        // ensures Back leads to Home rather than out of the app.
        if(fromBackStack){
            finishAffinity();
           startActivity(new Intent(this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else{
            super.onBackPressed();
        }

        // The slide-back animation runs in both branches.
        overridePendingTransition(R.anim.slide_from_leftt,R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_back_button:
                onBackPressed();
                break;
            case R.id.v_location_button:
                startActivity(new Intent(VratAndUpavasActivity.this, LocationActivity.class));
                break;
        }
    }
}
