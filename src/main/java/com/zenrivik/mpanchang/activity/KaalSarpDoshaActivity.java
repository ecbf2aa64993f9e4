/*
 * Shows a two-tab screen. Tab 0 lists saved records in KaalSarpSavedFragment and tab 1 holds the
 * KaalSarpFragment form; both are created once in onCreate and swapped into container_layout.
 * Leaving the form for the list saves the form first, and a record from the list is handed to the
 * form through onRecordSaved. The tab to show lives in selectedTab and is reselected in onResume,
 * which first fills the container. The database helper and tab layout are static.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.KaalSarpFragment;
import com.zenrivik.mpanchang.uiview.KaalSarpSavedFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

public class KaalSarpDoshaActivity extends AppCompatActivity implements
        TabLayout.OnTabSelectedListener, View.OnClickListener, KaalSarpSavedFragment.Callback {
    /**
     * Static and reachable from other classes; onDestroy clears it only if it still points to this
     * activity's view.
     */
    public static TabLayout tabLayout;
    public static AstrologyDatabase helper;
    public static int currentTab;
    AdView adView;
    public KaalSarpSavedFragment listFragment;
    public KaalSarpFragment doshaFragment;
    private boolean fromNotification;
    private Preferences prefs;
    NetworkChangeReceiver receiver = new NetworkChangeReceiver();
    /**
     * Defaults to 1 so the first onResume opens the form tab; onIndexChanged and tab selection
     * overwrite it.
     */
    int selectedTab = 1;

    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(
                getResources().getColor(R.color.colorPrimaryDark));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_saved1)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sarp_dosha)));
        tabLayout.setOnTabSelectedListener(this);

        TextView title = (TextView) findViewById(R.id.title_center_tv);
        RelativeLayout back_btn = (RelativeLayout) findViewById(R.id.back_button);
        back_btn.setOnClickListener(this);
        title.setText(getString(R.string.sarp_dosha));
    }

    /**
     * Runs on every tab selection, so each switch initializes the ads SDK and requests a fresh
     * banner.
     */
    private void loadAd() {
        MobileAds.initialize(this, this.getString(R.string.account_id));
        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is shown only once an ad has loaded
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The form is scrolled to the top on both outcomes, as the banner is shown or
                // removed.
                KaalSarpFragment.scrollToTop();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                KaalSarpFragment.scrollToTop();
                adView.setVisibility(View.GONE);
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
            }
        });


    }

    /**
     * Called by the saved-list fragment; it only records the index for the next onResume and does
     * not switch tabs.
     */
    @Override
    public void onIndexChanged(int index) {
        this.selectedTab = index;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        loadAd();
        AppUtils.applyLanguage(this);
        selectedTab = tab.getPosition();
        Fragment fragment;
        if (tab.getPosition() == 0) {

            // Before the list is shown, the keyboard is hidden and the form's current input is
            // written out by saveFormToRecord.
            AppUtils.hideKeyboard(this);
            if (doshaFragment != null) {
                doshaFragment.saveFormToRecord();
            }
            fragment = listFragment;
        } else {
            fragment = doshaFragment;
        }

        showFragment(fragment, false);
    }


    /**
     * Reuses the same fragment instances on every replace; executePendingTransactions flushes
     * earlier queued transactions before this commit.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.container_layout, fragment);
        getSupportFragmentManager().executePendingTransactions();

        transaction.commit();
    }

    @Override

    public void onRecordSaved(CityDetails rec) {

        // Passes the record straight to the form fragment, which onCreate creates, so it is
        // non-null here.
        doshaFragment.setKundliRecord(rec);
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onBackPressed() {
        // When opened with the "backstack" extra set, the whole task is finished and Home is
        // started in a new task with the taptonotification flag.
        if (fromNotification) {
            finishAffinity();
            startActivity(new Intent(KaalSarpDoshaActivity.this,
                    Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        // Resets the edit_db_record preference on every back press, whichever path was taken.
        prefs.putBoolean("edit_db_record", false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only when an input is accepting text, then runs the normal
                // back handling.
                if (imm.isAcceptingText()) {
                    AppUtils.hideKeyboard(this);
                }
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaal_sarp_dosha);
        // Each new instance replaces the static helper.
        helper = new AstrologyDatabase(this);
        prefs = Preferences.getInstance(this);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            fromNotification = getIntent().getExtras().getBoolean("backstack");
        }
        listFragment = new KaalSarpSavedFragment();
        doshaFragment = new KaalSarpFragment();
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may have replaced the static reference; comparing with this activity's
        // own view avoids clearing that instance's tab layout.
        if (tabLayout == findViewById(R.id.tab_layout)) {
            tabLayout = null;
        }
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {

        AppUtils.applyLanguage(this);
        // Selecting a tab that is already selected triggers only the empty onTabReselected, so
        // returning to the same tab reloads neither the fragment nor the ad. The first resume
        // after onCreate moves from tab 0 to the stored tab and fills the container.
        tabLayout.getTabAt(selectedTab).select();
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

}
