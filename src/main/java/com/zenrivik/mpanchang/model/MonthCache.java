package com.zenrivik.mpanchang.model;

import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResponse;

/**
 * Holds the last parsed month panchang reply. setResponse, store and setMonthResponse are one
 * setter under the names its callers use.
 */
public class MonthCache {
    private static MonthCache instance;

    private MonthPanchangResponse response;

    public static MonthCache getInstance() {
        if (instance == null) {
            instance = new MonthCache();
        }

        return instance;
    }

    public void setResponse(MonthPanchangResponse response) {
        this.response = response;
    }

    public void store(MonthPanchangResponse response) {
        setResponse(response);
    }

    public void setMonthResponse(MonthPanchangResponse response) {
        setResponse(response);
    }
}
