package com.zenrivik.mpanchang.listener;

import com.zenrivik.mpanchang.inapp.Purchase;

/**
 * Outcome of a Play purchase flow: onPurchaseSuccess with the completed purchase, onDone when the
 * flow failed or was cancelled.
 */
public interface PurchaseCallback {
    void onDone();

    void onPurchaseSuccess(Purchase purchase);
}
