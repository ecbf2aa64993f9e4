/*
 * Hosts kundli matching in two tabs that share kundali_match_container: position 0 shows the
 * saved-kundli fragment and position 1 the details form. Both fragments are created once in
 * onCreate and reused on every switch, and onMatchSelected passes a chosen male and female model
 * into the form fragment. At start the activity fetches a product catalog into a shared holder.
 * When the saved billing country is not "IN" and no price is cached, it also queries the store
 * price of the kundali_match product and caches it in Preferences. If launched with the
 * "backstack" extra, Back restarts Home in a new task.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.inapp.InAppPurchaseActivity;
import com.zenrivik.mpanchang.model.MaleFemaleModel;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogHolder;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.KundliMatchFragment;
import com.zenrivik.mpanchang.uiview.SavedKundaliFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;

import org.json.JSONObject;

public class KundliMatchActivity extends InAppPurchaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, SavedKundaliFragment.MatchSelectionListener {

    /**
     * Public and static, so it is shared across instances and stays set after the activity is
     * destroyed.
     */
    public static TabLayout tabLayout;
    Context context;
    /**
     * Read from the "backstack" extra in onCreate, and left false when the intent has no extras.
     */
    boolean fromBackstack;

    public SavedKundaliFragment openKundliFragment;
    public KundliMatchFragment boyDetailsFragment;
    public AstrologyDatabase kundliHelper;
    private Preferences preferences;

    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    AdView adView;

    /**
     * Sends a GET to AppConstants.priceListUrl on a new Volley queue. Gson parses the JSON text
     * into a ProductCatalogResponse, which is stored in the ProductCatalogHolder singleton. Parse
     * exceptions are printed and dropped and network errors are ignored, so the holder keeps
     * whatever it held before.
     */
    private void fetchPriceList() {
        String url = AppConstants.priceListUrl;

        Volley.newRequestQueue(this.context).add(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            ProductCatalogResponse response = new Gson().fromJson(result.toString(), ProductCatalogResponse.class);
                            ProductCatalogHolder.getInstance().setResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        ));
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Registers a callback with the billing base class and, once the service connects, asks for
     * SKU details of "kundali_match". The result loop runs on the UI thread. Each item with a
     * non-null price writes its price and currency code, so a later item overwrites an earlier
     * one.
     */
    private void queryKundliPrice() {

        setServiceCallback(new ServiceCallback() {

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnected(IInAppBillingService service) {
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add("kundali_match");
                fetchSkuDetailsAsync(skuList, new SkuDetailsCallback() {
                    @Override
                    public void onSuccess(final ArrayList<ProductInfo> productInfoList) {
                        KundliMatchActivity.this.runOnUiThread(() -> {
                            for (ProductInfo item : productInfoList) {
                                System.out.println("LoveCalculatorResult.onSuccess" + item.getPrice() + item.getProductId());
                                AppUtils.logIfEnabled("Kundalimatch.onSuccess" + item.getPrice() + item.getProductId(), "mpanchang_prize.txt");
                                if (item.getPrice() != null) {
                                    preferences.putString("kundali_match_price", item.getPrice());
                                    preferences.putString("price_country_code", item.getPriceCurrencyCode());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {

                    }
                }, "kundali_match");
            }

        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The banner is reloaded on every tab change.
        loadBannerAd(context, adView, "KUNDALIMATCH_TOP");
        Fragment f = null;
        if (tab.getPosition() == 0) {
            // Leaving the details tab hides the keyboard and saves the form into the details
            // fragment's models before tab 0 replaces it.
            hideKeyboard();
            if (boyDetailsFragment != null) {
                boyDetailsFragment.saveModels();
            }
            // Position 0 gets the saved-kundli fragment and any other position gets the details
            // form. Both are the instances made in onCreate, so returning to tab 1 shows the same
            // form object with its saved models.
            f = openKundliFragment;
        } else {
            f = boyDetailsFragment;
        }
        showFragment(f, false);
    }

    /**
     * Replaces the container's fragment, adding to the back stack only when addToStack is true.
     * Pending transactions are flushed before this commit, which runs asynchronously.
     */
    public void showFragment(Fragment fragment, boolean addToStack) {
        FragmentTransaction homeFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (addToStack) {
            homeFragmentTransaction.addToBackStack((String) null);
        }
        homeFragmentTransaction.replace(R.id.kundali_match_container, fragment);
        getSupportFragmentManager().executePendingTransactions();
        homeFragmentTransaction.commit();

    }

    /**
     * Passes the pair and the flag to the form fragment. This relies on boyDetailsFragment, which
     * onCreate assigns.
     */
    @Override
    public void onMatchSelected(MaleFemaleModel male, MaleFemaleModel female, int divyangFlag) {
        boyDetailsFragment.setModels(male, female, divyangFlag);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first. When fromBackstack is true, every activity in the task
        // is finished and Home is started as a new task with taptonotification set.
        super.onBackPressed();
        if (fromBackstack) {
            finishAffinity();
            startActivity(new Intent(KundliMatchActivity.this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        this.overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener here, so any click goes back.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchkundli);
        // Registration happens only on API 24 and up; onDestroy unregisters under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context = this;
        if (getIntent() != null && getIntent().getExtras() != null)
            fromBackstack = getIntent().getExtras().getBoolean("backstack");
        kundliHelper = new AstrologyDatabase(context);
        this.preferences = Preferences.getInstance(this.context);
        adView = findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "KUNDALIMATCH_TOP");

        // Both fragments exist before any tab is selected, so onTabSelected always has an instance
        // to show.
        openKundliFragment = new SavedKundaliFragment();
        boyDetailsFragment = new KundliMatchFragment();


        tabLayout = (TabLayout) findViewById(R.id.kundali_match_tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_Open_kundali)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_Menu_Boy_Details_23)));

        // The first addTab already selected tab 0 before this listener existed. Attaching the
        // listener now means the select of tab 1 below runs onTabSelected and shows the form.
        tabLayout.setOnTabSelectedListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_center_tv);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleText.setText(R.string.IDS_Menu_Boy_Details_23);
        tabLayout.getTabAt(1).select();

        // The catalog is fetched only if a network is connected when the activity is created.
        if (AppUtils.isNetworkConnected(context)) {
            this.fetchPriceList();
        }

        String billingCountryCode = this.preferences.getString("country_code");
        // For example, a saved "US" with no cached price triggers the query. A saved "in" is
        // skipped because the comparison ignores case, and a null country code skips the query as
        // well.
        if (billingCountryCode != null && !billingCountryCode.equalsIgnoreCase("IN") && this.preferences.getOptionalString("kundali_match_price") == null) {
            queryKundliPrice();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure to unregister is caught and printed instead of crashing the destroy.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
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
        if (adView != null)
            adView.resume();
        super.onResume();
        // Unlike the location screen, the language is applied after the superclass resume.
        AppUtils.applyLanguage(this);
    }

}
