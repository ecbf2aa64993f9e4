/*
 * Hosts the kundali match screen. A three-tab bar swaps the result, detail and chart fragments
 * into one container, and a second row of nine tabs is shown only with the details tab. A report
 * button is priced from the stored country code and a product catalog: a country code of "IN"
 * shows the catalog's offer price in rupees, and any other code shows the stored match price.
 * loadInitialData starts this pricing at the end of onCreate, and onProductLoaded repeats it when
 * a catalog arrives. A click on the button opens one of two report activities, chosen by the same
 * country code.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.listener.ProductListener;
import com.zenrivik.mpanchang.inapp.InAppPurchaseActivity;
import com.zenrivik.mpanchang.model.productcatalog.IN;
import com.zenrivik.mpanchang.model.productcatalog.KundaliPrice;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogHolder;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.KundaliMatchChartFragment;
import com.zenrivik.mpanchang.uiview.MatchDetailFragment;
import com.zenrivik.mpanchang.uiview.MatchResultFragment;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

public class MatchActivity extends InAppPurchaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, ProductListener {

    private TabLayout tabLayout;
    /**
     * Static so other classes can reach the nested tab row without a reference to this activity;
     * onDestroy clears it only while it still points at this instance's view.
     */
    public static TabLayout nestedTabs;
    /**
     * Index of the top tab whose fragment was last shown, written by showTabFragment.
     */
    public static int currentTab;
    public static int pageIndex;
    AdView adView;
    Button reportButton;
    TextView titleView;
    RelativeLayout backButton;
    Context context;
    Preferences preferences;
    /**
     * Price text read from preferences under "kundali_match_price" in onCreate; when the country
     * is not "IN" it is shown on the button and must be present for the report to open.
     */
    private String matchPrice;
    private ProductCatalogResponse product;
    private String countryCode;
    private ApiService productLoader;

    /**
     * Offer price from the catalog, set by showAmount; openReport falls back to defaultAmount
     * while it is null.
     */
    private String amount;
    /**
     * Example: with no catalog price loaded, openReport passes "300" as the "k_amount" extra.
     */
    private int defaultAmount = 300;

    /**
     * Writes the catalog offer price into the report button. Anything that is not an IN instance,
     * null included, returns early and leaves the button text and amount unchanged. Example: an
     * offer price of "250" becomes the R.string.Rs text, a space and "250", inserted into the
     * IDS_get_report format.
     */
    private void showAmount(Object selectedPrice) {
        if (selectedPrice == null || !(selectedPrice instanceof IN))
            return;
        IN priceObj = (IN) selectedPrice;
        amount = priceObj.getOfferPrice();
        String formatted = context.getString(R.string.Rs) + " " + amount;
        reportButton.setText(String.format(context.getString(R.string.IDS_get_report), formatted));
    }

    /**
     * Decides where the price comes from. With no stored country code and a network, it only asks
     * for the country code, and only if a nonzero "gid" is stored. Otherwise it uses the cached
     * catalog, fetching one when none is cached and the device is online, and refreshes the button
     * at once only when no fetch is made.
     */
    private void loadInitialData() {
        int gidvalue = preferences.getInt("gid");
        countryCode = preferences.getString("country_code");
        boolean isOnline = AppUtils.isNetworkConnected(context);

        // With no country code and no network, control falls to the else branch, so the button can
        // still show the stored match price.
        if (countryCode == null && isOnline) {
            if (gidvalue != 0) {
                productLoader.fetchCountryCode(gidvalue + "", context);
            }
        } else {
            product = ProductCatalogHolder.getInstance().getResponse();
            if (product == null && isOnline) {
                // The return value is stored, but updatePriceButton is not called on this path;
                // the button changes when onProductLoaded receives a catalog.
                product = productLoader.fetchPriceList(context);
            } else {
                updatePriceButton();
            }
        }
    }

    /**
     * Example: country "in" matches case-insensitively and shows the catalog price. Country null
     * or "US" shows IDS_get_report1 plus matchPrice, or leaves the button as laid out when
     * matchPrice is null.
     */
    private void updatePriceButton() {
        KundaliPrice kPrice = product == null ? null : product.getMPanchangProductCatalog().getKundaliPrice();
        if ("IN".equalsIgnoreCase(countryCode)) {
            reportButton.setVisibility(View.VISIBLE);
            showAmount(kPrice == null ? null : kPrice.getRegionPrice());
        } else {
            if (matchPrice != null) {
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setText(context.getString(R.string.IDS_get_report1) + " " + matchPrice);
            }
        }
    }

    @Override
    public void onProductLoaded(ProductCatalogResponse response) {
        product = response;
        updatePriceButton();
    }

    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_match);
        // context must be set before Preferences, ApiService and loadInitialData use it below.
        context = this;
        preferences = Preferences.getInstance(context);
        matchPrice = preferences.readString("kundali_match_price");

        // set ad view
        adView = (AdView) findViewById(R.id.ad_view);

        productLoader = new ApiService(this);
        AppUtils.applyLanguage(context);

        // observers
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title_center_tv);
        // add click listeners
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.IDS_Menu_Boy_Details_23));
        this.backButton.setOnClickListener(this);
        // set tab layout
        tabLayout = (TabLayout) findViewById(R.id.tabs_match);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.IDS_result)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.IDS_details)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.IDS_Menu_Kundali)));
        // set fragment
        showTabFragment(new MatchResultFragment(), false, 0);
        tabLayout.setOnTabSelectedListener(this);
        // set nested tab layout
        nestedTabs = (TabLayout) findViewById(R.id.nested_tabs_match);
        nestedTabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.basic)));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.IDS_varna_kuta)));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.IDS_vasya_kuta)));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.IDS_tara_kuta)));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.IDS_yoni_kuta)));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.IDS_maitri_kuta)));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.IDS_gana_kuta)));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.IDS_bhakuta_kuta)));
        nestedTabs.addTab(nestedTabs.newTab().setText(getResources().getString(R.string.IDS_nadi_kuta)));
        // reportButton is bound before loadInitialData, which may write its text and visibility.
        reportButton = (Button) findViewById(R.id.report_layout);
        reportButton.setOnClickListener(this);
        loadInitialData();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        loadBannerAd(this.context, adView, "KUNDALIMATCH_RESULT_TOP");
        switch (position) {
            case 0:
                nestedTabs.setVisibility(View.GONE);
                showTabFragment(new MatchResultFragment(), false, position);
                AppUtils.sendEvent(this.context, "Kundali Match", "Kundali Match Result");
                break;
            case 1:
                nestedTabs.setVisibility(View.VISIBLE);
                showTabFragment(new MatchDetailFragment(), false, position);
                AppUtils.sendEvent(this.context, "Kundali Match", "Kundali Match Details");
                break;
            case 2:
                nestedTabs.setVisibility(View.GONE);
                nestedTabs.getTabAt(0).select();
                showTabFragment(new KundaliMatchChartFragment(), false, position);
                break;
        }
    }

    public void showFragment(Fragment fragment, boolean isBackStack) {
        android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (isBackStack) {
            transaction.addToBackStack((String) null);
        }
        transaction.replace(R.id.match_layout, fragment);
        // Runs transactions already queued before this one is committed; the commit itself is
        // applied later on the main thread.
        this.getSupportFragmentManager().executePendingTransactions();
        transaction.commit();
    }

    /**
     * Works like showFragment, but first records the position in currentTab.
     */
    public void showTabFragment(Fragment fragment, boolean isBackStack, int position) {
        currentTab = position;
        android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (isBackStack) {
            transaction.addToBackStack((String) null);
        }

        transaction.replace(R.id.match_layout, fragment);
        this.getSupportFragmentManager().executePendingTransactions();
        transaction.commit();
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
        finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        // Compares view references, so only the view held in the backButton field matches.
        if (v == backButton) {
            onBackPressed();
            overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        }
        if (v.getId() == R.id.report_layout) {
            openReport();
        }
    }


    /**
     * Needs a network and a known country code; with a null country code nothing happens. "IN"
     * opens ReportOfKundaliActivity for a result with request code 101 and the amount. Any other
     * country opens GetReportActivity for the "kundali_match" SKU, but only when a match price is
     * stored.
     */
    private void openReport() {
        Intent intent;
        if (AppUtils.isNetworkConnected(context)) {
            if (countryCode != null) {
                if (countryCode.equalsIgnoreCase("IN")) {
                    intent = new Intent(context, ReportOfKundaliActivity.class);
                    intent.putExtra("k_amount", amount != null ? amount : "" + defaultAmount);
                    startActivityForResult(intent, 101);
                } else {
                    if (matchPrice != null) {
                        reportButton.setVisibility(View.VISIBLE);
                        reportButton.setText(context.getString(R.string.IDS_get_report1) + " " + matchPrice);
                        intent = new Intent(context, GetReportActivity.class);
                        intent.putExtra("product_sku", "kundali_match");
                        startActivity(intent);
                    }
                }
            }
        } else {
            Toast.makeText(context, "" + context.getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still holds this activity's nested tab view, so a
        // view set by a newer instance is kept.
        if (nestedTabs == findViewById(R.id.nested_tabs_match))
            nestedTabs = null;
        // Catches and logs unregistration errors so onDestroy does not end by throwing.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                this.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The ad is resumed, the banner reloaded and the language reapplied each time the screen
        // returns.
        if (adView != null)
            adView.resume();
        super.onResume();
        loadBannerAd(context, adView, "KUNDALIMATCH_RESULT_TOP");
        AppUtils.applyLanguage(this);

    }

}
