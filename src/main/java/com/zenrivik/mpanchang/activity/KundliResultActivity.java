/*
 * Shows the shodashvarga results of the current kundli as 18 pages in a ViewPager tied to a tab
 * strip: a basic page, the divisional chart pages and a table page. It needs KundliSession data
 * already loaded; without it the activity starts SplashActivity and finishes before inflating any
 * layout. Every tab change records the position in the static selectedTab and reloads the banner
 * ad. The inner FragmentTabAdapter holds the pages, keeping fragments and titles in two parallel
 * lists.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.uiview.KundaliChartFragment;
import com.zenrivik.mpanchang.uiview.KundliBasicFragment;
import com.zenrivik.mpanchang.uiview.KundliChartFragment;
import com.zenrivik.mpanchang.uiview.KundliChartFragment10;
import com.zenrivik.mpanchang.uiview.KundliChartFragment11;
import com.zenrivik.mpanchang.uiview.KundliChartFragment12;
import com.zenrivik.mpanchang.uiview.KundliChartFragment13;
import com.zenrivik.mpanchang.uiview.KundliChartFragment14;
import com.zenrivik.mpanchang.uiview.KundliChartFragment15;
import com.zenrivik.mpanchang.uiview.KundliChartFragment3;
import com.zenrivik.mpanchang.uiview.KundliChartFragment4;
import com.zenrivik.mpanchang.uiview.KundliChartFragment5;
import com.zenrivik.mpanchang.uiview.KundliChartFragment6;
import com.zenrivik.mpanchang.uiview.KundliChartFragment7;
import com.zenrivik.mpanchang.uiview.KundliChartFragment8;
import com.zenrivik.mpanchang.uiview.KundliChartFragment9;
import com.zenrivik.mpanchang.uiview.LaganChartFragment;
import com.zenrivik.mpanchang.uiview.TableFragment;
import com.zenrivik.mpanchang.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class KundliResultActivity extends BannerAdActivity implements NavigationView.OnNavigationItemSelectedListener, TabLayout.OnTabSelectedListener {


    Context context;
    /**
     * Public and static, so it is shared across instances and stays set after the activity is
     * gone.
     */
    public static TabLayout tabLayout;
    AdView adView;
    /**
     * Static, so it is reset to 0 in onCreate and then updated on each tab selection.
     */
    public static int selectedTab;

    public static int pageIndex = 0;
    ViewPager viewPager;


    RelativeLayout backButton;

    /**
     * The order of the addFragment calls fixes the page positions: 0 is the basic page, 1 the
     * lagna chart and 17 the table. Fragment class numbers do not follow page order; for example
     * KundliChartFragment13 sits at position 3 and KundliChartFragment3 at position 6.
     */
    private void setupPager(ViewPager viewPager) {
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        tabAdapter.addFragment(new KundliBasicFragment(), getString(R.string.shodashvarga));
        tabAdapter.addFragment(new LaganChartFragment(), getString(R.string.lagna));
        tabAdapter.addFragment(new KundaliChartFragment(), getString(R.string.IDS_hora));
        tabAdapter.addFragment(new KundliChartFragment13(), getString(R.string.IDS_dhreka));
        tabAdapter.addFragment(new KundliChartFragment10(), getString(R.string.IDS_chatumasha));
        tabAdapter.addFragment(new KundliChartFragment4(), getString(R.string.IDS_saptma));
        tabAdapter.addFragment(new KundliChartFragment3(), getString(R.string.IDS_navma));
        tabAdapter.addFragment(new KundliChartFragment12(), getString(R.string.IDS_dashma));
        tabAdapter.addFragment(new KundliChartFragment14(), getString(R.string.IDS_dwadasha));
        tabAdapter.addFragment(new KundliChartFragment7(), getString(R.string.IDS_shodasha));
        tabAdapter.addFragment(new KundliChartFragment9(), getString(R.string.IDS_vimshamasha));
        tabAdapter.addFragment(new KundliChartFragment11(), getString(R.string.IDS_charurvims));
        tabAdapter.addFragment(new KundliChartFragment5(), getString(R.string.IDS_saptvims));
        tabAdapter.addFragment(new KundliChartFragment8(), getString(R.string.IDS_trishma));
        tabAdapter.addFragment(new KundliChartFragment15(), getString(R.string.IDS_khaveda));
        tabAdapter.addFragment(new KundliChartFragment(), getString(R.string.IDS_akshveda));
        tabAdapter.addFragment(new KundliChartFragment6(), getString(R.string.IDS_shashtimasha));
        tabAdapter.addFragment(new TableFragment(), getString(R.string.IDS_table));

        viewPager.setAdapter(tabAdapter);

    }



    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int selectedTab = tab.getPosition();
        // The position is written to the static field, where other code can read the current page.
        KundliResultActivity.selectedTab = tab.getPosition();

        loadBannerAd(context, adView, "SHODASHVARGA_TOP");

    }


    /**
     * Every drawer item is reported as handled, with no other action.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        return true;
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Without loaded kundli data, go back to the splash screen.
        if (KundliSession.getInstance().getData() == null) {
            Intent intent = new Intent(KundliResultActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.kundli_result_activity);
        backButton = findViewById(R.id.back_button);
        TextView title = findViewById(R.id.title_center_tv);


        title.setText(getString(R.string.shodashvarga));

        tabLayout = findViewById(R.id.tabs_kundli);
        viewPager = findViewById(R.id.shodah_vrga_pager);
        tabLayout.setupWithViewPager(viewPager);
        // The adapter is set after the tabs are linked to the pager, and the tab titles come from
        // getPageTitle.
        setupPager(viewPager);

        adView = findViewById(R.id.ad_view);

        loadBannerAd(context, adView, "SHODASHVARGA_TOP");
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        // The field is static, so it may still hold the page from an earlier visit until it is
        // reset here.
        selectedTab = 0;
        tabLayout.setOnTabSelectedListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the default back handling, then calls finish and plays the slide-out
                // animation.
                KundliResultActivity.this.onBackPressed();
                finish();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
            }
        });

        AppUtils.sendScreenView(this, "Kundali Shodashvarga SCREEN");
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();

        super.onResume();
    }

    /**
     * Pages come from the fragments list in insertion order. addFragment appends each fragment and
     * its title at the same index, which keeps getItem and getPageTitle aligned.
     * FragmentPagerAdapter keeps fragments it has created in the FragmentManager, so getItem is
     * only asked for pages not yet created.
     */
    public class FragmentTabAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions run from 0 to getCount() - 1. Any other value makes the list throw
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
