/*
 * Parses one product's JSON listing into its product ID, type, price, title and description,
 * keeping the raw JSON for toString.
 */
package com.zenrivik.mpanchang.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String sku;
    String productId;
    String title;
    String description;
    String price;
    String type;
    String json;

    /**
     * Throws JSONException if jsonSkuDetails is not a JSON object; missing keys become empty
     * strings through optString, not null. The sku argument is stored as given and not compared
     * with the parsed productId.
     */
    public SkuDetails( String sku,  String jsonSkuDetails) throws JSONException {
        this.sku = sku;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");

        this.type     = o.optString("type");
        price        = o.optString("price");
        title        = o.optString("title");
        description  = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
