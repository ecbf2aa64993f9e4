/*
 * Shows a festival calendar as twelve scrollable month tabs, each backed by a new
 * FestivalMonthFragment placed in frame_container. onCreate measures the screen, loads the month
 * names and then calls setupViews, which needs both to size and label the tabs and opens the
 * current month. Tab selections record the position in the static selectedTab and selectedPosition
 * fields and swap the fragment. A static instance reference is available through getInstance and
 * is cleared on destroy. When opened with the "backstack" extra, back restarts Home as a new task
 * instead of returning.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.FestivalMonthFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.Calendar;

public class FestivalMonthData extends AdPermissionActivity implements
        TabLayout.OnTabSelectedListener, View.OnClickListener {


    /**
     * Static, so their values outlive this activity instance and are shared with any reader of the
     * class.
     */
    public static int selectedTab, selectedPosition;
    int screenWidth;
    int screenHeight;
    boolean fromBackStack;
    String[] monthNames;
    RelativeLayout backButton;
    AdView adView;
    Context context;
    DisplayMetrics metrics;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so a
     * newer instance is not wiped.
     */
    static FestivalMonthData instance;
    TabLayout tabLayout;
    Preferences preferences;
    int year = Calendar.getInstance().get(Calendar.YEAR);
    Calendar calendar = Calendar.getInstance();
    /**
     * Zero-based month, so January is 0 and matches the first tab.
     */
    int month = Calendar.getInstance().get(Calendar.MONTH);
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    private TextView yearView, titleView;

    public static FestivalMonthData getInstance() {
        return instance;
    }

    /**
     * sets up the view of the calendar
     */

    private void setupViews() {
        yearView = (TextView) findViewById(R.id.year_tv);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_center_tv);
        titleView.setText(R.string.IDS_HinduCalendar_check_Id);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i <= 11; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(monthNames[i]));
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            vg.getChildAt(i).getLayoutParams().width = screenWidth / 4;
        }

        final TabLayout.Tab tab = tabLayout.getTabAt(month);

        // The tab is selected before the listener is attached, so this does not trigger
        // onTabSelected. The posted runnable selects it again after layout.
        tabLayout.getTabAt(month).select();
        tabLayout.setScrollX(tabLayout.getWidth());
        if (tab != null) {
            final TabLayout.Tab finalTab = tab;
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    finalTab.select();
                }
            });

            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
            tabLayout.getTabAt(month).select();
            // Registered only after the initial selection; the current month's fragment is then
            // shown directly below.
            tabLayout.setOnTabSelectedListener(this);
            selectedTab = tabLayout.getSelectedTabPosition();
            showFragment(new FestivalMonthFragment(), false, month);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        final int pos = tab.getPosition();
        selectedTab = tab.getPosition();
        loadBannerAd(context, adView, "HINDU_CAL_TOP");
        switch (pos) {

            case 0:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 1:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 2:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 3:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 4:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 5:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 6:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 7:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 8:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 9:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 10:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
            case 11:
                showFragment(new FestivalMonthFragment(), false, pos);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * shows the fragment in the frame container
     *
     * @param fragment    fragment to show
     * @param isAddToBack whether the transaction is added to the back stack
     * @param selectedPos position stored as the selected position
     */
    public void showFragment(Fragment fragment, boolean isAddToBack, int selectedPos) {
        selectedPosition = selectedPos;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (isAddToBack) {
            ft.addToBackStack(null);
        }
        ft.replace(R.id.frame_container, fragment);
        // Runs any pending earlier transactions before this one is committed; commit itself is
        // asynchronous.
        getSupportFragmentManager().executePendingTransactions();
        ft.commit();
    }

    /**
     * Reuses the metrics object created in onCreate, which must exist before this is called.
     */
    public void updateScreenMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }


    @Override
    public void onBackPressed() {
        // Set from the "backstack" extra. It clears this task and starts Home in a new task with
        // the taptonotification flag.
        if (fromBackStack) {
            finishAffinity();
            startActivity(new Intent(this, Home.class).putExtra("taptonotification",
                    true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festlist);
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (getIntent() != null && getIntent().getExtras() != null)
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
        instance = this;
        // Metrics and month names are prepared before setupViews because tab widths use
        // screenWidth and tab labels use monthNames.
        metrics = new DisplayMetrics();
        updateScreenMetrics();
        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "HINDU_CAL_TOP");
        calendar.set(Calendar.DATE, 1);
        preferences = Preferences.getInstance(context);
        // Stores the current calendar year under FEST_YEAR in preferences.
        preferences.putInt("FEST_YEAR", year);
        monthNames = getResources().getStringArray(R.array.month_full_name);

        setupViews();
        AppUtils.sendScreenView(FestivalMonthData.this, getString(R.string.IDS_Hindu_Calendar_SCREEN));
    }


    @Override
    protected void onDestroy() {
        // The ad is destroyed before the superclass teardown, and the receiver is removed under
        // the same API check used to register it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            unregisterReceiver(networkReceiver);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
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
