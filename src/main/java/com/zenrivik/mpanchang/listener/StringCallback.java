package com.zenrivik.mpanchang.listener;

/**
 * Receives the text to show in the shared popup.
 */
public interface StringCallback {
    void onResult(String text);
}
