package com.zenrivik.mpanchang.model;

/**
 * A GetChoghadiyaResult reply: the "ISEX" flag and its "RV" result.
 */
public class ChoghadiyaData {
    private boolean isEx;
    private ChoghadiyaLocation result;

    public void setIsEx(boolean isEx) {
        this.isEx = isEx;
    }

    public ChoghadiyaLocation getResult() {
        return result;
    }

    public void setResult(ChoghadiyaLocation result) {
        this.result = result;
    }
}
