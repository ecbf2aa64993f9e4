/*
 * Adds in-app product buying to a banner-ad activity through two channels: an InAppHelper that
 * runs setup, inventory queries, the purchase flow and consumption, and a directly bound billing
 * service used only for price lookups. onCreate builds the helper, starts setup and binds the
 * service. When setup succeeds, the inventory is queried and any owned purchase of the current
 * productId is consumed. startPurchase records productId and launches the flow; its result returns
 * through onActivityResult to the helper and then to purchaseListener, which consumes the matching
 * purchase. The productId field is shared by all these paths, and onDestroy nulls the helper so
 * late callbacks stop early.
 */
package com.zenrivik.mpanchang.inapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.activity.BannerAdActivity;
import com.zenrivik.mpanchang.listener.PurchaseCallback;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;

import java.util.ArrayList;

public class InAppPurchaseActivity extends BannerAdActivity implements PurchaseCallback{

    /**
     * Receives purchase outcomes; onCreate sets it to this activity, so the empty onDone and
     * onPurchaseSuccess below run unless a subclass overrides them.
     */
    PurchaseCallback listener;
    private InAppHelper billingHelper;
    private IInAppBillingService billingService;
    /**
     * Told of connection changes only from the moment setServiceCallback is called; a connection
     * made before that is not replayed.
     */
    private ServiceCallback serviceCallback;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (serviceCallback != null && billingService != null) {
                serviceCallback.onConnected(billingService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so that querySkuDetails and onDestroy see the service as gone;
            // onServiceConnected runs again if the system reconnects.
            billingService = null;
            if (serviceCallback != null) {
                serviceCallback.onDisconnected();
            }
        }
    };

    /**
     * Product the current lookup or purchase concerns, written by fetchSkuDetailsAsync and
     * startPurchase and read by both listeners to pick which purchase to consume; null until one
     * of those runs.
     */
    private String productId;

    public void setServiceCallback(ServiceCallback callback) {
        this.serviceCallback = callback;
    }

    @Override
    public void onDone() {

    }

    public interface ServiceCallback {
        void onDisconnected();

        void onConnected(IInAppBillingService service);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {

    }

    public interface SkuDetailsCallback{
        void onSuccess(ArrayList<ProductInfo> itemList);
        void onFailure();
    }

    /**
     * Runs on the worker thread started by fetchSkuDetailsAsync, so the callback is invoked on
     * that thread, not the main thread. If the service is not bound yet, billingService is null,
     * the call throws, and the catch reports onFailure.
     */
    private void querySkuDetails(ArrayList<String> storingCardsList, SkuDetailsCallback callback) {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", storingCardsList);
        Bundle skuDetails;
        try {
            // Asks version 3 of the billing API for details of the one-time ("inapp") products
            // listed under ITEM_ID_LIST.
            skuDetails = billingService.getSkuDetails(3, this.getPackageName(), "inapp", querySkus);
            int responseCode = skuDetails.getInt("RESPONSE_CODE");
            AppUtils.logIfEnabled("Inapp  response "+responseCode, "mpanchang_prize.txt");
            // Only a response code of 0 counts as success; any other code goes to onFailure. A
            // missing DETAILS_LIST makes the loop throw, which also ends in onFailure, while an
            // empty one gives an empty list to onSuccess.
            if (responseCode ==0) {
                ArrayList<ProductInfo> itemList= new ArrayList<>();
                ArrayList<String> response      = skuDetails.getStringArrayList("DETAILS_LIST");
                for(String thisResponse : response) {
                    AppUtils.logIfEnabled("Inapp  skuDetails DETAILS_LIST "+thisResponse, "mpanchang_prize.txt");
                    com.google.gson.Gson gson= new com.google.gson.Gson();
                    // Gson fills only productId, price_currency_code and price and ignores other
                    // keys, so {"productId":"a","price":"10"} gives a ProductInfo whose currency
                    // code is null.
                    ProductInfo info= gson.fromJson(thisResponse,   ProductInfo.class);
                    itemList.add(info);
                }
                    if (callback != null) {
                        callback.onSuccess(itemList);
                    }
            }else if (callback != null) {
                callback.onFailure();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * productId is stored before the thread starts, so it already holds the new value when the
     * lookup or a later purchase callback reads it; each call starts a new thread.
     */
    public void fetchSkuDetailsAsync(ArrayList<String> productIds, SkuDetailsCallback callback,String _productId) {
        this.productId = _productId;
        new Thread(() -> querySkuDetails(productIds, callback)).start();
    }

    public void setupBilling() {
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(result -> {
            AppUtils.logIfEnabled("Inapp  Setup finished"+result.toString(), "mpanchang_prize.txt");
            // After a failed setup nothing is queried, so no owned purchase is consumed in this
            // activity's lifetime.
            if (!result.isSuccess()) {
                return;
            }
            // Checked again because onDestroy may have cleared the helper before setup finished.
            if (billingHelper == null) return;
            billingHelper.queryInventoryAsync(inventoryListener);
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (billingHelper == null) return;
        // Results the helper does not claim are passed on to the parent activity; once the helper
        // is null, results are dropped before reaching super.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startPurchase(String productId) {
        this.productId = productId;
        // Request code 10001 ties the returning activity result to this flow; the empty string is
        // the developer payload, which isPurchaseValid does not inspect.
        billingHelper.launchPurchaseFlow(this, productId, "inapp", 10001, purchaseListener, "");
    }

    InAppHelper.OnPurchaseFinishedListener purchaseListener = new InAppHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (billingHelper == null) return;
            // Failure and success are checked separately and a failure does not return, so the
            // purchase null check below is what keeps consumption from running without a purchase.
            if (result.isFailure()) {
                listener.onDone();
            }
            if (result.isSuccess()) {
                listener.onPurchaseSuccess(purchase);
            }
            if (!isPurchaseValid(purchase)) {
                return;
            }
            // Consume the purchase of the current product.
            if (purchase != null && purchase.getSku().equals(productId)) {
                // Consuming lets the same product be bought again; consumeListener only logs the
                // outcome.
                billingHelper.consumeAsync(purchase, consumeListener);
            }
        }
    };

    // Every purchase is accepted; no payload check is made.
    boolean isPurchaseValid(Purchase purchase) {
        return true;
    }

    InAppHelper.OnConsumeFinishedListener consumeListener = new InAppHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if (billingHelper == null) return;
            // Success and failure are only logged; nothing else reacts to a finished consumption.
            if (result.isSuccess()) {
                AppUtils.logIfEnabled("Inapp  Purchase was successful"+result.toString()+" purchase "+purchase.toString(), "mpanchang_prize.txt");

            }
            if (result.isFailure()) {
                AppUtils.logIfEnabled("Inapp  Purchase failure"+result.toString()+" purchase "+purchase.toString(), "mpanchang_prize.txt");
            }
        }
    };
    InAppHelper.OnQueryInventoryListener inventoryListener = new InAppHelper.OnQueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            AppUtils.logIfEnabled("Inapp  Query inventory "+result.toString(), "mpanchang_prize.txt");
            if (billingHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            // Runs only after a successful setup. With productId still null the map lookup returns
            // null and nothing is consumed; otherwise an owned purchase of the current product is
            // consumed.
            Purchase premiumPurchase = inventory.getPurchase(productId);
            if (premiumPurchase != null && isPurchaseValid(premiumPurchase)) {
                AppUtils.logIfEnabled("Inapp  Query inventory was successful"+result.toString(), "mpanchang_prize.txt");
                billingHelper.consumeAsync(inventory.getPurchase(productId), consumeListener);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before setupBilling, which uses it at once.
        billingHelper = new InAppHelper(this, AppConstants.publicKey);
        listener = this;
        setupBilling();
        // The intent names the com.android.vending package because bindService needs an explicit
        // intent on recent Android versions.
        Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        i.setPackage("com.android.vending");
        bindService(i,serviceConnection ,Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Disposing and nulling the helper first makes every listener's null check return early
        // for callbacks that arrive after destruction.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        // Unbinds only while a connection is live; after onServiceDisconnected the field is null
        // and unbinding is skipped.
        if (billingService != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Price entry built by Gson from one DETAILS_LIST JSON string; any key absent from the JSON
     * leaves its field null.
     */
    public class ProductInfo{
        @com.google.gson.annotations.SerializedName("productId")
        String productId;
        @com.google.gson.annotations.SerializedName("price_currency_code")
        String priceCurrencyCode;
        @com.google.gson.annotations.SerializedName("price")
        String price;

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getProductId() {
            return productId;
        }

        public String getPrice() {
            return price;
        }
    }
}
