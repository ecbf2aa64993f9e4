package com.zenrivik.mpanchang.model;

/**
 * A GetGowriPanchangamResult reply: the "ISEX" flag and its "RV" result.
 */
public class GowriData {
    private boolean isEx;
    private GowriLocation result;

    public void setIsEx(boolean isEx) {
        this.isEx = isEx;
    }

    public GowriLocation getResult() {
        return result;
    }

    public void setResult(GowriLocation result) {
        this.result = result;
    }
}
