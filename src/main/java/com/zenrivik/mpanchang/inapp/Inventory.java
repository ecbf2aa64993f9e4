package com.zenrivik.mpanchang.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the purchases and SKU details returned by a query inventory operation.
 * The purchase of an owned item is returned by {@link #getPurchase}.
 */
public class Inventory {
    // SKU -> SkuDetails, and SKU -> Purchase respectively.
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * Returns the purchase details (if any) for the given SKU. Returns null if
     * the item is not purchased.
     *
     * @param sku The item in question.
     * @return The purchase information or null if the item is not part of this
     * inventory.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails skuDetails) {
        skuDetailsMap.put(skuDetails.getProductId(), skuDetails);
    }

    /**
     * Returns a list of all owned product IDs of a given type.
     */
    List<String> getSkusByItemType(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

}
