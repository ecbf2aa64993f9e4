/*
 * Shows a love-match calculator with two tabs. Tab 0 shows a MatchFragment for input and tab 1 a
 * LoveMatchFragment for results, and onTabSelected swaps whichever applies into the container.
 * When the input fragment reports a couple through onCoupleSelected, it is handed to the result
 * fragment. When the stored country code is not "IN" and no price is cached, onCreate asks the
 * billing service for the "love_calculator" product and stores its price and currency code in
 * preferences.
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
import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.inapp.InAppPurchaseActivity;
import com.zenrivik.mpanchang.model.MaleFemaleModel;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.LoveMatchFragment;
import com.zenrivik.mpanchang.uiview.MatchFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;

public class LoveCaculatorActivity extends InAppPurchaseActivity
        implements TabLayout.OnTabSelectedListener, View.OnClickListener,
        MatchFragment.OnCoupleSelectedListener {

    /**
     * Static, so the current tab bar can be reached from outside this activity.
     */
    public static TabLayout tabLayout;
    public MatchFragment inputFragment;
    public LoveMatchFragment resultFragment;
    public AstrologyDatabase matchHelper;
    AdView adView;
    /**
     * Read from the "backstack" intent extra; when true, leaving this screen opens Home.
     */
    boolean fromNotification;
    Context context;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    private Preferences prefs;
    /**
     * Price cached by an earlier store lookup; null here triggers a lookup outside India.
     */
    private String savedPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_caculator);

        context = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        context = this;
        if (getIntent() != null && getIntent().getExtras() != null)
            fromNotification = getIntent().getExtras().getBoolean("backstack");

        prefs = Preferences.getInstance(context);
        savedPrice = prefs.getString("love_match_price");
        matchHelper = new AstrologyDatabase(context);

        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "LOVE CALCULATOR");

        inputFragment = new MatchFragment();
        resultFragment = new LoveMatchFragment();

        tabLayout = (TabLayout) findViewById(R.id.love_match_tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        // Adding the first tab selects it before the listener is attached, so no fragment is shown
        // yet.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_saved1)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_Love_Calculate_Match)));
        tabLayout.setOnTabSelectedListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_center_tv);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleText.setText(R.string.IDS_Love_Calculate_Title);
        // With the listener now attached, selecting position 1 calls onTabSelected, so the result
        // fragment is what first appears.
        tabLayout.getTabAt(1).select();

        // Outside India the store price is fetched once and cached
        String countryCode = prefs.readString("country_code");
        boolean isOutsideIndia = countryCode != null
                && !countryCode.equalsIgnoreCase("IN");

        if (isOutsideIndia && savedPrice == null) {
            purchaseLoveCalculator();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Only API 24+ registered the receiver; the try block keeps unregistering from
            // crashing teardown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(LoveCaculatorActivity.this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The SKU request runs only after the billing service connects. On success, prices are written
     * on the UI thread; with only "love_calculator" requested, the stored price is that product's.
     * Disconnects and failures are ignored, so the price stays uncached and the lookup repeats on
     * the next onCreate outside India.
     */
    private void purchaseLoveCalculator() {

            setServiceCallback(new ServiceCallback() {
                @Override
                public void onDisconnected() {

                }

                @Override
                public void onConnected(IInAppBillingService service) {
                    ArrayList<String> idList = new ArrayList<>();
                    idList.add("love_calculator");
                    fetchSkuDetailsAsync(idList, new SkuDetailsCallback() {
                        @Override
                        public void onSuccess(final ArrayList<ProductInfo> productList) {
                            runOnUiThread(() -> {
                                    for (ProductInfo productInfo : productList) {
                                        AppUtils.logIfEnabled("responseList>>>>>>>>>>>" + productList, "mpanchang_prize.txt");
                                        AppUtils.logIfEnabled("LoveCalculatorResult.onSuccess"
                                                + productInfo.getPrice()
                                                + productInfo.getProductId(), "mpanchang_prize.txt");
                                        prefs.saveString("love_match_price", productInfo.getPrice());
                                        prefs.saveString("price_country_code", productInfo.getPriceCurrencyCode());
                                    }
                                }
                            );
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, "love_calculator");
                }
            });

    }

    @Override
    public void onTabSelected(TabLayout.Tab f) {
        Fragment fragment = null;
        // The banner reloads under the match tag on every tab change.
        loadBannerAd(context, adView, "KUNDALIMATCH_TOP");
        // At position 0, the result fragment saves its form into its models before the input
        // fragment is shown. Any other value shows the result fragment. The banner reloads on
        // every call.
        if (f.getPosition() == 0) {
            hideKeyboard();
            if (null != resultFragment) {
                // Saving the result fragment's form before it is replaced keeps its entries for
                // when it is shown again.
                resultFragment.saveModelsFromView();
            }
            fragment = inputFragment;
        } else {
            fragment = resultFragment;
        }

        showFragment(fragment, false);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab f) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab f) {

    }

    /**
     * Every caller in this class passes false, so tab switches are not added to the back stack.
     */
    public void showFragment(Fragment fragment, boolean backstack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (backstack) {
            fragmentTransaction.addToBackStack((String) null);
        }

        fragmentTransaction.replace(R.id.love_match_container, fragment);
        // This flushes transactions committed earlier; the one built here is committed afterwards
        // and runs asynchronously.
        getSupportFragmentManager().executePendingTransactions();
        fragmentTransaction.commit();
    }

    @Override
    public void onCoupleSelected(MaleFemaleModel male, MaleFemaleModel female, int matchType) {
        // Relays the couple picked in the input fragment to the result fragment, which is kept as
        // a field so it receives the data even while hidden.
        resultFragment.setSavedDetails(male, female, matchType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        // When opened from a notification, leaving starts Home with "taptonotification" set
        // instead of just returning.
        if (fromNotification) {
            startActivity(new Intent(this, Home.class).putExtra("taptonotification", true));
            finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // The language is applied before super.onResume, so resumed fragments use it.
        AppUtils.applyLanguage(this);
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
