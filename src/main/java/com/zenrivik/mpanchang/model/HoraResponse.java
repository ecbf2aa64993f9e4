package com.zenrivik.mpanchang.model;

/**
 * A GetHoraResult reply: the "ISEX" flag and its "RV" result.
 */
public class HoraResponse {
    private boolean isEx;
    private HoraLocation result;

    public void setIsEx(boolean isEx) {
        this.isEx = isEx;
    }

    public HoraLocation getResult() {
        return result;
    }

    public void setResult(HoraLocation result) {
        this.result = result;
    }
}
