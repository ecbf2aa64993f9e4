package com.zenrivik.mpanchang.model;

/**
 * Receives the month looked up by PanchangFetchTask: the stored month reply, or null when the
 * month "month/year/geoId" (monthKey) is not stored.
 */
public interface PanchangListener {
    void onResult(String response, String monthKey);
}
