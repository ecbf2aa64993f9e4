/*
 * Shows a two-tab moon sign screen: tab 0 holds a list of saved records and tab 1 a moon sign
 * entry fragment, both created once in onCreate and swapped into one container. Moving to the
 * saved tab first asks the entry fragment to save its input, and a record picked from the list is
 * passed back to the entry fragment through onRecordSaved. The tab to show is kept in selectedTab
 * and selected again on each onResume. When the activity is opened with the "backstack" extra,
 * back starts Home in a new task instead of returning.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.MoonSignListFragment;
import com.zenrivik.mpanchang.uiview.NewMoonSignFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

public class MoonSignActivity extends BannerAdActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, MoonSignListFragment.SignSelectionListener {

    public MoonSignListFragment savedFragment;
    public NewMoonSignFragment moonSignFragment;
    public static TabLayout tabLayout;
    AdView adView;
    Context context;
    /**
     * Static and created anew in each onCreate, so other classes can reach it through this class.
     */
    public static AstrologyDatabase database;
    private Preferences preferences;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * True when the starting intent carries "backstack" set to true; it changes what back does.
     */
    private boolean fromBackStack;
    /**
     * Starts at 1 so the first onResume selects the moon sign tab.
     */
    int selectedTab = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_moon_sign);
        database = new AstrologyDatabase(this);
        preferences = Preferences.getInstance(MoonSignActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            this.registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        if (getIntent() != null && getIntent().getExtras() != null)
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
        savedFragment = new MoonSignListFragment();
        moonSignFragment = new NewMoonSignFragment();
        initViews();
    }

    private void initViews() {
        context = this;
        adView = (AdView) findViewById(R.id.ad_view);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_saved1)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_Menu_Moon_Sign)));
        tabLayout.setOnTabSelectedListener(this);
        TextView titleView = (TextView) findViewById(R.id.title_center_tv);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.IDS_Menu_Moon_Sign));
    }



    @Override
    public void onCountChanged(int count) {
        this.selectedTab = count;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        AppUtils.applyLanguage(MoonSignActivity.this);
        loadBannerAd(context, adView, "MoonSignActivity");
        selectedTab = tab.getPosition();
        Fragment fragment = moonSignFragment;

        // Before switching to the saved list, hides the keyboard and has the entry fragment store
        // its input.
        if (tab.getPosition() == 0) {
            AppUtils.hideKeyboard(MoonSignActivity.this);
            if (moonSignFragment != null) {
                moonSignFragment.saveToModel();
            }

            fragment = savedFragment;
        }

        showFragment(fragment, false);
    }

    public void showFragment(Fragment fragment, boolean isBackStack) {
        android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (isBackStack) {
            transaction.addToBackStack((String) null);
        }
        transaction.replace(R.id.container_layout, fragment);
        this.getSupportFragmentManager().executePendingTransactions();
        transaction.commit();
    }

    @Override
    public void onRecordSaved(CityDetails recentRecord) {
        moonSignFragment.setKundaliModel(recentRecord);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onBackPressed() {
        if (fromBackStack) {
            // Clears this task, then opens Home as a new task with the "taptonotification" extra
            // set.
            finishAffinity();
            startActivity(new Intent(MoonSignActivity.this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
            // Writes the "edit_db_record" flag as false on a normal back.
            preferences.putBoolean("edit_db_record", false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard only while an input method is taking text.
                if (imm.isAcceptingText())
                    AppUtils.hideKeyboard(MoonSignActivity.this);
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            this.unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Selects the stored tab again, which shows its fragment through onTabSelected when that
        // tab is not already selected; getTabAt returns null for an index other than 0 or 1.
        tabLayout.getTabAt(selectedTab).select();
        if (adView != null)
            adView.resume();
        super.onResume();
    }

}
