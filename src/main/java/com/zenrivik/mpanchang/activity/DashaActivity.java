/*
 * Shows two dasha tables, Vimshottari and Yogini, as tabs over a ViewPager beneath a banner ad.
 * The ad is loaded when the activity is created and again each time a tab is selected, and it is
 * paused and resumed along with the activity. When no language has been saved, the activity hands
 * off to SplashActivity.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.VimshottariDashaFragment;
import com.zenrivik.mpanchang.uiview.YoginiDashaFragment;
import com.zenrivik.mpanchang.util.AppUtils;

public class DashaActivity extends BannerAdActivity implements TabLayout.OnTabSelectedListener {
    ViewPager viewPager;
    TabLayout tabLayout;
    Context context;
    /**
     * Registered and unregistered only on API 24 and above, under matching version checks in
     * onCreate and onDestroy.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    RelativeLayout backButtonLayout;
    public VimshottariDashaFragment vimshottariFragment;
    public YoginiDashaFragment yoginiFragment;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A null language from AppPreferences starts SplashActivity and finishes this activity.
        if (AppPreferences.getInstance().getLanguage() == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_dasha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "DASHA_TOP");

        tabLayout = (TabLayout) findViewById(R.id.tabs_kundli_dasha);
        backButtonLayout = (RelativeLayout) findViewById(R.id.back_button);
        TextView centerTV = (TextView) findViewById(R.id.title_center_tv);
        centerTV.setText(getString(R.string.dasha));
        viewPager = (ViewPager) findViewById(R.id.dasha_pager);
        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        DashaPagerAdapter adapter = new DashaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setOnTabSelectedListener(this);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
            }
        });
        // A view holds only one click listener, so this one replaces the listener set just above
        // on the same back_button view; the slide animation still comes from onBackPressed.
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppUtils.sendScreenView(this, getString(R.string.IDS_Kundali_Dasha_SCREEN));


    }

    @Override
    public void onBackPressed() {
        // finish follows the default back handling, and then the exit slide animation is applied.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each tab selection requests a fresh banner for the DASHA_TOP slot.
        loadBannerAd(context, adView, "DASHA_TOP");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Supplies the two dasha fragments. The page count comes from tabTitles, so the pager requests
     * only positions 0 and 1.
     */
    public class DashaPagerAdapter extends FragmentPagerAdapter {
        String[] tabTitles = new String[]{getString(R.string.vimshottaridasha), getString(R.string.yoginidasha)};
        int pageIndex;

        public DashaPagerAdapter(FragmentManager fm) {
            super(fm);
            this.pageIndex = pageIndex;
        }

        @Override
        public Fragment getItem(int position) {
            // Each created fragment is also stored in the public field for its tab, so the
            // activity holds the latest instance the pager asked for. FragmentPagerAdapter calls
            // getItem only when the manager has no fragment for that position yet.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    vimshottariFragment = new VimshottariDashaFragment();
                    fragment = vimshottariFragment;
                    break;
                case 1:
                    yoginiFragment = new YoginiDashaFragment();
                    fragment = yoginiFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
    }
    @Override
    protected void onPause() {
        // The ad is paused before the activity's own onPause and, in onResume, resumed before
        // super.onResume.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

}
