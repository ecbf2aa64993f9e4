/*
 * Runs a two-tab screen that swaps a saved-kundli list fragment and a kundli entry fragment in one
 * container, reloading a banner ad on each tab selection. Tab changes go through onTabSelected,
 * which saves the entry form before leaving it and records the index that onResume selects again.
 * The list fragment's callback reaches onKundliUpdated, which passes the chosen details to the
 * entry fragment. When the stored country code is not IN and no price is stored yet, it asks the
 * billing service for the single_kundli product and saves the price and currency code. Back
 * navigation clears the edit flag and, depending on the launch extras, restarts Home.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.inapp.InAppPurchaseActivity;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.KundliFragment;
import com.zenrivik.mpanchang.uiview.OpenKundliFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;

public class SingleKundliActivity extends InAppPurchaseActivity implements TabLayout.OnTabSelectedListener,
        View.OnClickListener, OpenKundliFragment.KundliListener {

    Context context;
    AdView adView;
    public OpenKundliFragment listFragment;
    public KundliFragment detailFragment;
    /**
     * Static, so it is shared by all instances and replaced by the most recent onCreate.
     */
    public static TabLayout kundaliTabs;
    public com.zenrivik.mpanchang.activity.AstrologyDatabase adLoader;
    private Preferences prefs;
    /**
     * Read from the launch extras in onCreate. Both stay false when extras are absent, and they
     * choose the Home relaunch branch in onBackPressed.
     */
    boolean fromBackstack, closeWhenEdit;

    /**
     * Initializes the Mobile Ads SDK and requests a new banner every time it runs. When loading
     * succeeds or fails, KundliFragment scrolls to the top and the banner is shown or hidden. A
     * click is logged as a KUNDALI_TOP banner event.
     */
    private void loadAd() {
        MobileAds.initialize(context, getString(R.string.account_id));

        adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppUtils.sendEventDetailed(SingleKundliActivity.this, "AD_BANNER", "KUNDALI_TOP", "AD");
            }

            @Override
            public void onAdLoaded() {
                KundliFragment.scrollToTop();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                KundliFragment.scrollToTop();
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
        });
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onKundliUpdated(CityDetails details) {
        detailFragment.setKundliData(details);

    }

    @Override
    public void onTabSelected(int position) {
        tabIndex = position;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Starts at 1, so the first onResume selects the second tab and shows the entry fragment.
     */
    int tabIndex = 1;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every tab change requests a new banner and applies the language setting again before
        // fragments are swapped.
        loadAd();
        AppUtils.applyLanguage(context);

        tabIndex = tab.getPosition();
        Fragment fragment;
        // Leaving the entry tab first hides the keyboard and saves the form into its model, so the
        // typed values are stored before the fragment is replaced.
        if (tab.getPosition() == 0) {
            hideKeyboard();
            if (detailFragment != null)
                detailFragment.saveFormToModel();
            fragment = listFragment;
        } else {
            fragment = detailFragment;
        }
        showFragment(fragment, false);

    }

    /**
     * Replaces whatever is in kundali_container. When backstack is true, the transaction goes on
     * the back stack so back returns to the previous fragment. executePendingTransactions runs
     * earlier queued transactions first, and commit then runs this one asynchronously.
     */
    public void showFragment(Fragment fragment, boolean backstack) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (backstack) {
            fragmentTransaction.addToBackStack((String) null);
        }
        fragmentTransaction.replace(R.id.kundali_container, fragment);
        getSupportFragmentManager().executePendingTransactions();
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {

        // When the back stack is empty, super finishes the activity. The steps below run in every
        // case.
        super.onBackPressed();
        // On every back press, the edit flag is cleared and MangalDoshActivity.resultShown is set,
        // whichever branch follows.
        prefs.setBoolean("edit_db_record", false);
        MangalDoshActivity.resultShown = true;
        // When opened with backstack, finishAffinity closes this activity and those below it with
        // the same affinity, and Home starts in a new task with taptonotification. With
        // close_when_edit, Home is brought forward with CLEAR_TOP and this screen finishes.
        if (fromBackstack) {
            finishAffinity();
            Intent i = new Intent(SingleKundliActivity.this, Home.class)
                    .putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (closeWhenEdit) {
            startActivity(new Intent(SingleKundliActivity.this, Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden only when the input method reports it is accepting text.
                if(inputManager.isAcceptingText()){

                    hideKeyboard();
                }
                onBackPressed();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
                break;
        }
    }

    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_kundli);

        // Registered only on API 24 and above; onDestroy unregisters it under the same check.
        if (Build.VERSION.SDK_INT >= 24) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        context = this;
        if (getIntent() != null && getIntent().getExtras() != null) {
            fromBackstack = getIntent().getExtras().getBoolean("backstack");
            closeWhenEdit = getIntent().getExtras().getBoolean("close_when_edit");
        }
        prefs = Preferences.getInstance(context);

        listFragment = new OpenKundliFragment();
        detailFragment = new KundliFragment();
        adLoader = new AstrologyDatabase(context);

        kundaliTabs = (TabLayout) findViewById(R.id.kundali_tabs_match);
        kundaliTabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        kundaliTabs.addTab(kundaliTabs.newTab().setText(getString(R.string.IDS_Open_kundali)));
        kundaliTabs.addTab(kundaliTabs.newTab().setText(getString(R.string.IDS_New_kundali)));
        // The listener is set after both tabs are added, so adding them does not call
        // onTabSelected.
        kundaliTabs.setOnTabSelectedListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_center_tv);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleText.setText(getString(R.string.IDS_Menu_Kundali));
        Astromux.appKey = "0";

        String countryCode = prefs.getString("country_code");

        // The billing query is skipped when the country code is null, equals IN, or a
        // kundali_price is already stored, so it repeats only until a price is saved.
        if (countryCode != null && !countryCode.equalsIgnoreCase("IN") && (prefs.getValue("kundali_price")) == null) {

            fetchPurchases();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume() {

        // Selecting the remembered tab before super.onResume calls onTabSelected when that tab is
        // not already selected, which reloads the ad and swaps fragments. adView stays null until
        // loadAd has run.
        kundaliTabs.getTabAt(tabIndex).select();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();

    }
    /**
     * Hands a callback to the billing base class, and once connected it queries details for the
     * single_kundli product. On success, each returned product with a non-null price writes
     * kundali_price and price_country_code on the UI thread, so with several products the last one
     * wins. Failure and disconnection are ignored.
     */
    private void fetchPurchases() {

        ServiceCallback serviceCallback = new ServiceCallback() {

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onConnected(IInAppBillingService service) {


                ArrayList<String> skuList = new ArrayList<> ();
                skuList.add("single_kundli");
                fetchSkuDetailsAsync(skuList, new SkuDetailsCallback() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(final ArrayList<ProductInfo> skuDetails) {

                        runOnUiThread(() -> {

                            for (ProductInfo details : skuDetails) {

                                AppUtils.logIfEnabled("Single respose List " + skuDetails, "mpanchang_prize.txt");
                                System.out.println("LoveCalculatorResult.onSuccess" + details.getPrice() + details.getProductId());
                                AppUtils.logIfEnabled("Single kundali.onSuccess" + details.getPrice() + details.getProductId(), "mpanchang_prize.txt");

                                if (details.getPrice() != null) {
                                    prefs.setValue("kundali_price", details.getPrice());
                                    prefs.setValue("price_country_code", details.getPriceCurrencyCode());
                                }
                            }
                        });
                    }
                }, "single_kundli");
            }
        };
        setServiceCallback(serviceCallback);
    }
    @Override
    protected void onPause() {
        // The banner is paused while the activity is in the background; the null check covers the
        // case where no tab selection has loaded an ad yet.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }
}
