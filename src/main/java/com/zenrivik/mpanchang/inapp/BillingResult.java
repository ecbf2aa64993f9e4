package com.zenrivik.mpanchang.inapp;

/**
 * Outcome of a billing operation: the Play response code (0 is success; the helper's own codes
 * are negative) and a message for the log.
 */
public class BillingResult {
    int response;
    String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == InAppHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
