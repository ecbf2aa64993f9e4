/*
 * Serializable record of one purchase transaction: order and product IDs, package name, time,
 * payload, token, signature, raw JSON and purchase state, plus an IP address and hash.
 */
package com.zenrivik.mpanchang.model;

import java.io.Serializable;

public class TransactionDetails implements Serializable{
    /**
     * Fields are public, so code can set them directly as well as through setters; purchaseTime is
     * kept as a string, not a number.
     */
    public String orderId, packageName, productId, purchaseTime, developerPayload, purchaseToken, signature,originalJson;
    /**
     * Primitive int, so an unset purchase state reads as 0.
     */
    public int  purchaseState;
    /**
     * hash has a getter but no setter, so it can be filled only by writing the public field.
     */
    public String ipAddress, hash;

    public String getOrderId() {
        return orderId;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getHash() {
        return hash;
    }
}
