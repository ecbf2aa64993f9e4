// Stand-in for the Play Store's in-app billing service, the one bound with the action
// "com.android.vending.billing.InAppBillingService.BIND". It answers unpaid: billing is supported,
// no product has a listing, nothing is owned and getBuyIntent refuses every purchase, so no
// purchase can be completed. Only a test's own call to addOwnedPurchase puts a purchase in the
// owned list that getPurchases reports, and only its call to addListing gives a product a price.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService extends Service {

    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final ArrayList<String> ownedSkus = new ArrayList<>();
    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();
    private static final ArrayList<String> listings = new ArrayList<>();

    /**
     * For tests only: lists a product with its price, as getSkuDetails reports it (productId,
     * price, price_currency_code). Listing a product does not sell it.
     */
    public static synchronized void addListing(String sku, String price, String currencyCode) {
        try {
            listings.add(new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("price_currency_code", currencyCode).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For tests only: records a purchase as owned. purchaseData is the purchase JSON (productId,
     * purchaseToken, ...) and signature its signature, both as Play would return them.
     */
    public static synchronized void addOwnedPurchase(String sku, String purchaseData, String signature) {
        ownedSkus.add(sku);
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    /** For tests only: forgets every owned purchase and listing. */
    public static synchronized void clearOwnedPurchases() {
        ownedSkus.clear();
        ownedData.clear();
        ownedSignatures.clear();
        listings.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new StandIn();
    }

    /** The binder a client gets; IInAppBillingService.Stub.asInterface turns it into the service. */
    public static class StandIn extends IInAppBillingService.Stub {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 ? RESULT_OK : RESULT_DEVELOPER_ERROR;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            synchronized (InAppBillingService.class) {
                for (String listing : listings) {
                    try {
                        if (asked != null && asked.contains(new JSONObject(listing).getString("productId"))) {
                            details.add(listing);
                        }
                    } catch (JSONException e) {
                        // addListing writes only well-formed listings
                    }
                }
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            synchronized (InAppBillingService.class) {
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
                reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
                reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
            }
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                for (int i = 0; i < ownedData.size(); i++) {
                    try {
                        if (new JSONObject(ownedData.get(i)).optString("purchaseToken").equals(purchaseToken)) {
                            ownedSkus.remove(i);
                            ownedData.remove(i);
                            ownedSignatures.remove(i);
                            return RESULT_OK;
                        }
                    } catch (JSONException e) {
                        // not a purchase this token can name
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
