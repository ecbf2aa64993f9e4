/*
 * Parses a purchase JSON once in the constructor, keeping the raw text for toString and reading
 * order id, product id and token into fields.
 */
package com.zenrivik.mpanchang.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play purchase, read from the purchase JSON that billing returns.
 */
public class Purchase {
    String itemType;
    String orderId;
    String sku;
    String token;
    String originalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        // optString returns an empty string for a missing key, so a purchase without purchaseToken
        // has an empty token, which consume refuses.
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "):" + originalJson;
    }
}
