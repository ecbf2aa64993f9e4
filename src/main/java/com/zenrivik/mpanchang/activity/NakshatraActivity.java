/*
 * Shows a two-tab screen whose first tab holds a saved-record list fragment and whose second holds
 * a form fragment, and puts one of them into the container on each tab change. The list fragment
 * reports back through onCountChanged and onRecordSaved. These update the remembered tab index and
 * pass a chosen CityDetails record into the form. onTabSelected is the only caller of
 * showFragment, so a fragment appears only once onResume selects the remembered tab. The tab
 * layout and database helper sit in static fields so other classes can reach them while this
 * activity lives.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.KundaliFormFragment;
import com.zenrivik.mpanchang.uiview.NakshatraListFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

public class NakshatraActivity extends BannerAdActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, NakshatraListFragment.NakshatraSelectionListener {
    public static TabLayout tabLayout;
    public static AstrologyDatabase navigationHelper;
    public NakshatraListFragment savedListFragment;
    public KundaliFormFragment infoFragment;
    Context context;
    AdView adView;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Starts at 1, so the first onResume opens the form tab. onCountChanged and onTabSelected
     * overwrite it later.
     */
    int selectedTab = 1;
    /**
     * Read from the launching intent's "backstack" extra. When true, back restarts Home instead of
     * returning to the previous screen.
     */
    private boolean fromBackStack;
    private Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nakshatra);
        navigationHelper = new AstrologyDatabase(this);

        prefs = Preferences.getInstance(this);
        // The receiver is registered only on API 24 and later, and onDestroy unregisters it under
        // the same check, so the two calls stay paired.
        if (Build.VERSION.SDK_INT >= 24) {
            registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            fromBackStack = bundle.getBoolean("backstack");
        }
        savedListFragment = new NakshatraListFragment();
        infoFragment = new KundaliFormFragment();
        initViews();

    }

    private void initViews() {
        context = this;
        adView = (AdView) findViewById(R.id.ad_view);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_saved1)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_Menu_Nakshatra)));
        tabLayout.setOnTabSelectedListener(this);

        TextView titleCenterText = (TextView) this.findViewById(R.id.title_center_tv);
        RelativeLayout back_button = (RelativeLayout) this.findViewById(R.id.back_button);
        back_button.setOnClickListener(this);
        titleCenterText.setText(getResources().getString(R.string.IDS_Menu_Nakshatra));
    }

    @Override
    public void onCountChanged(int position) {
        // Called by the list fragment. The stored index is applied the next time onResume runs.
        selectedTab = position;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Language and banner ad are refreshed on every tab switch, not only at creation.
        AppUtils.applyLanguage(this);
        loadBannerAd(context, adView, "NakshatraActivity");
        selectedTab = tab.getPosition();
        Fragment fragment;
        if (tab.getPosition() == 0) {
            // Before leaving the form for the list, the keyboard is hidden and the form is asked
            // to collect its entered data.
            AppUtils.hideKeyboard(this);
            if (infoFragment != null)
                infoFragment.collectFormData();
            fragment = savedListFragment;
        } else {
            fragment = infoFragment;
        }
        // Tab switches pass false, so they never go on the back stack, and back leaves the
        // activity instead of stepping between tabs.
        showFragment(fragment, false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void showFragment(Fragment fragment, boolean addStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (addStack)
            fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.replace(R.id.container_layout, fragment);
        getSupportFragmentManager().executePendingTransactions();
        fragmentTransaction.commit();
    }

    @Override
    public void onRecordSaved(CityDetails basicModel) {
        infoFragment.setKundaliData(basicModel);
    }

    @Override
    public void onBackPressed() {
        if (fromBackStack) {
            // finishAffinity closes every activity of this task. Home is then started in a new
            // task with the taptonotification extra set.
            finishAffinity();
            Intent intent = new Intent(this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        // Clears the edit flag that NakshatraResultActivity sets to true on its own back press.
        prefs.putBoolean("edit_db_record", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only while an input method is taking text, before the
                // shared back handling runs.
                if (imm.isAcceptingText()) {
                    AppUtils.hideKeyboard(this);
                }
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(networkReceiver);
        }
        // Release the shared references only when they still belong to this instance.
        if (tabLayout != null && tabLayout.getContext() == this) {
            tabLayout = null;
            navigationHelper = null;
        }
    }

    @Override
    protected void onResume() {
        // The index must be 0 or 1, the only two tabs added in initViews. This runs before
        // super.onResume.
        tabLayout.getTabAt(selectedTab).select();
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

}
