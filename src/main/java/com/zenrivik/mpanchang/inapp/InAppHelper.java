/*
 * Wraps the Play billing service (AIDL). startSetup binds to it and reports through its listener
 * once the binder arrives; the query, purchase and consume calls then work on the bound service
 * field and return HELPER_NOT_SET_UP while it is null. A purchase takes two calls:
 * launchPurchaseFlow stores the request code, item type and listener, and handleActivityResult,
 * fed from the activity's onActivityResult, takes them back and passes a verified Purchase on.
 * Query and consume run on their own threads and post their listener call through mainHandler.
 * dispose unbinds and drops the service and any pending purchase listener.
 */
package com.zenrivik.mpanchang.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play in-app billing service (version 3): binds to it, lists the owned purchases,
 * starts a purchase flow and consumes purchases. A purchase is only accepted when its JSON carries
 * a valid signature for the app's public key.
 */
public class InAppHelper {
    /**
     * Log tag, used only when debugLogging is on.
     */
    private static final String TAG = "InAppHelper";
    /**
     * API_VERSION is passed to every service call; ITEM_TYPE_INAPP goes to setup, the owned-items
     * query and stored purchases.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * BillingResult.isSuccess compares against this value, so only 0 counts as success.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // The helper's own result codes
    static final int HELPER_REMOTE_EXCEPTION = -1001;
    static final int HELPER_BAD_RESPONSE = -1002;
    static final int HELPER_VERIFICATION_FAILED = -1003;
    static final int HELPER_SEND_INTENT_FAILED = -1004;
    /**
     * Reported when the buy screen returns RESULT_CANCELED.
     */
    static final int HELPER_USER_CANCELLED = -1005;
    static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int HELPER_MISSING_TOKEN = -1007;
    static final int HELPER_NOT_SET_UP = -1008;

    /**
     * Called from onServiceConnected, or from inside startSetup itself when the bind cannot start.
     */
    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * purchase is non-null only for a verified, parsed success.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface OnQueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * The application context, so binding in startSetup and unbinding in dispose use the same
     * context, whatever activity created the helper.
     */
    private final Context context;
    private final String publicKey;
    /**
     * Posts the results of the background threads back onto the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Null until onServiceConnected, and again after a disconnect or dispose; every operation
     * checks it first.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * These three fields describe the single pending purchase flow; a second launch overwrites the
     * first.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * Does not bind; startSetup must run before any other call can succeed.
     */
    public InAppHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void log(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Binds to the billing service; the listener learns whether in-app billing is available.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        // Kept in a field so dispose can unbind it.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
                    return;
                }
                try {
                    // The service's code passes through unchanged, so any nonzero value becomes a
                    // failed BillingResult.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onSetupFinished(new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful" : "In-app billing v3 not supported"));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception during setup"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls then report HELPER_NOT_SET_UP until the service connects again.
                service = null;
            }
        };
        // The bind intent names its package explicitly, since Android 5 and later refuse implicit
        // intents in bindService.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when no such service can be bound; the listener is then called
        // at once, before startSetup returns.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    /**
     * Lists the owned purchases on a background thread; the listener runs on the main thread.
     */
    public void queryInventoryAsync(final OnQueryInventoryListener listener) {
        // getPurchases is a blocking binder call, so it runs off the calling thread.
        new Thread(() -> {
            // The listener gets this inventory even on failure; after a JSON error it still holds
            // the purchases added before the bad entry.
            final Inventory inventory = new Inventory();
            final BillingResult result = queryPurchases(inventory);
            mainHandler.post(() -> listener.onQueryInventoryFinished(result, inventory));
        }).start();
    }

    /**
     * Adds every owned in-app purchase whose signature is valid to the inventory.
     */
    BillingResult queryPurchases(Inventory inventory) {
        if (service == null) {
            return new BillingResult(HELPER_NOT_SET_UP, "Billing is not set up");
        }
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new BillingResult(response, "Error querying owned items");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are paired by index, so the sizes must match; e.g. 2 data
            // entries and 1 signature give HELPER_BAD_RESPONSE with nothing added.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new BillingResult(HELPER_BAD_RESPONSE, "Bad owned-items response");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // A purchase that fails verification is only logged and left out; the overall
                // result stays OK.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    // The Purchase constructor may throw JSONException, which ends the loop and
                    // returns HELPER_BAD_RESPONSE.
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i)));
                } else {
                    log("Purchase signature verification failed: " + dataList.get(i));
                }
            }
            return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
        } catch (RemoteException e) {
            return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items");
        } catch (JSONException e) {
            return new BillingResult(HELPER_BAD_RESPONSE, "Bad purchase data");
        }
    }

    /**
     * Asks Play for the buy screen of the sku; its result arrives through handleActivityResult.
     * When Play refuses, the listener is told at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_NOT_SET_UP, "Billing is not set up"), null);
            return;
        }
        try {
            // extraData is handed to the service as the developer payload of the purchase.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the buy screen starts, so handleActivityResult can recognise its
            // result.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            // The result reaches the activity's onActivityResult under requestCode, and that
            // method has to pass it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that no later activity result is matched to a flow that never started.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false when the result is not that of the purchase flow started here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is claimed only for the stored code while a listener is pending; once handled,
        // the listener is cleared and a repeat returns false.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a listener that launches a new flow keeps its new
        // listener.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in purchase result"), null);
            return true;
        }
        Object code = data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE");
        // Any Number type is accepted. Missing extras or a non-number give HELPER_BAD_RESPONSE,
        // e.g. with RESULT_OK this reaches the branch at 296 and reports -1002 as "Problem
        // purchasing item".
        int response = code instanceof Number ? ((Number) code).intValue() : HELPER_BAD_RESPONSE;
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            // Verification runs on the JSON string exactly as received, before it is parsed.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onPurchaseFinished(new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
                return true;
            }
            try {
                // The Purchase takes the item type stored at launch, not one from the result.
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseItemType, purchaseData));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Bad purchase data"), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a nonzero code: the service's code is passed on.
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The user backed out of the buy screen.
            listener.onPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User cancelled"), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response"), null);
        }
        return true;
    }

    /**
     * Consumes the purchase on a background thread, so it can be bought again; the listener runs
     * on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // consumePurchase is a blocking binder call, so it runs on its own thread.
        new Thread(() -> {
            final BillingResult result = consume(purchase);
            mainHandler.post(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    private BillingResult consume(Purchase purchase) {
        if (service == null) {
            return new BillingResult(HELPER_NOT_SET_UP, "Billing is not set up");
        }
        // An empty or missing token is rejected without calling the service.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new BillingResult(HELPER_MISSING_TOKEN, "Purchase is missing its token");
        }
        try {
            // The service's response code is returned as is; only 0 is a success.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            return new BillingResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
        } catch (RemoteException e) {
            return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    /**
     * True only when signature is the SHA1withRSA signature of signedData under the public key.
     */
    boolean verifyPurchase(String signedData, String signature) {
        // Any empty input, including an empty public key, means the purchase is rejected.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from base64 X.509 bytes on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON text.
            verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * After dispose every call reports HELPER_NOT_SET_UP until startSetup binds again; the
     * connection check lets dispose run twice without a second unbind.
     */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }
}
