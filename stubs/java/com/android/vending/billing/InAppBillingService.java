// Stand-in for the Play Store's in-app billing service, the one bound with the action
// "com.android.vending.billing.InAppBillingService.BIND". It answers unpaid: billing is supported,
// no product has a listing, nothing is owned and getBuyIntent refuses every purchase, so no
// purchase can be completed. Only a test's own call to addOwnedPurchase puts a purchase in the
// owned list that getPurchases reports.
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

    /**
     * For tests only: records a purchase as owned. purchaseData is the purchase JSON (productId,
     * purchaseToken, ...) and signature its signature, both as Play would return them.
     */
    public static synchronized void addOwnedPurchase(String sku, String purchaseData, String signature) {
        ownedSkus.add(sku);
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    /** For tests only: forgets every owned purchase. */
    public static synchronized void clearOwnedPurchases() {
        ownedSkus.clear();
        ownedData.clear();
        ownedSignatures.clear();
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
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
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
