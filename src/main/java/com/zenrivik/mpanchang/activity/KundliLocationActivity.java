/*
 * Lets the user pick a kundli location through two tabs that share kl_frame_layout: position 0
 * shows a city search fragment and position 1 a custom city fragment. showFragment swaps them in
 * without adding to the back stack, so Back always leaves the activity. onCreate builds the tabs
 * and selects tab 0 before attaching the listener, so the first fragment is shown directly rather
 * than through onTabSelected. On API 24 and up a network-change receiver is registered in onCreate
 * and unregistered in onDestroy under the same version check. The banner ad is paused and resumed
 * along with the activity.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.CustomCityFragment;
import com.zenrivik.mpanchang.uiview.SearchLocationFragment;
import com.zenrivik.mpanchang.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class KundliLocationActivity extends BannerAdActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {


    private Context context;
    FrameLayout frameLayout;
    AdView adView;
    /**
     * Public and static, so it is shared across instances and outlives the activity. It is set
     * only in onTabSelected and not in onCreate, so it keeps Java's default of 0, or an earlier
     * value, until a tab is tapped.
     */
    public static int selectedTab;
    EventBus eventBus = EventBus.getDefault();
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    /**
     * Wires the back button to onClick, sets the title, keeps the frame layout and reports the
     * screen view. onCreate calls it after the tabs are built.
     */
    private void initViews() {
        TextView titleText = findViewById(R.id.title_center_tv);
        RelativeLayout backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        titleText.setText(getResources().getString(R.string.search_location));
        frameLayout = findViewById(R.id.kl_frame_layout);

        AppUtils.sendScreenView(this, "Kundali Location SCREEN");
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment fragment = null;
        // This is recorded before the switch, so a position that maps to no fragment still updates
        // selectedTab.
        selectedTab = tab.getPosition();
        switch (tab.getPosition()) {
            case 0:
                fragment = new SearchLocationFragment();
                break;
            case 1:
                // Hides any soft keyboard open on the focused view before the custom city fragment
                // replaces the search one.
                hideKeyboard();
                fragment = new CustomCityFragment();
                break;
            // Any position other than 0 or 1 returns without touching the shown fragment.
            default:
                return;
        }
        showFragment(fragment, false);
    }

    /**
     * Replaces whatever sits in kl_frame_layout. With addToStack true the replacement goes on the
     * back stack, so Back restores the previous fragment. Pending transactions are flushed first,
     * and commit itself runs asynchronously.
     */
    public void showFragment(Fragment fragment, boolean addToStack) {
        FragmentTransaction homeFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (addToStack) {
            homeFragmentTransaction.addToBackStack((String) null);
        }
        homeFragmentTransaction.replace(R.id.kl_frame_layout, fragment);
        getSupportFragmentManager().executePendingTransactions();
        homeFragmentTransaction.commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Hiding needs the window token of the focused view. With nothing focused there is no token
     * and the call does nothing.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the default back handling.
        this.overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled. It goes back, replays the slide animation and then
        // hides the keyboard.
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
                hideKeyboard();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kundli_location);
        context = this;

        // Registration is limited to API 24 (N) and up. onDestroy uses the same check, so
        // unregisterReceiver is only called for a receiver that was registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        adView = findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "KUNDALI_LOCATION_TOP");

        TabLayout tabLayout = (TabLayout) findViewById(R.id.location_kundli_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.IDS_CITY_SEARCH)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.IDS_Custom_City)));
        tabLayout.getTabAt(0).select();
        tabLayout.setOnTabSelectedListener(this);
        initViews();
        // Tab 0 was selected before the listener existed, so onTabSelected did not run; the search
        // fragment is shown here instead.
        showFragment(new SearchLocationFragment(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            unregisterReceiver(networkReceiver);

        hideKeyboard();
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

        // AppUtils.applyLanguage runs on every return to the foreground, before the superclass
        // resume.
        AppUtils.applyLanguage(this);
        super.onResume();
    }
}
