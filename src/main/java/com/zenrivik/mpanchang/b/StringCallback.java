package com.zenrivik.mpanchang.b;

/**
 * Receives the text to show in the shared popup.
 */
public interface StringCallback {
    void onResult(String text);
}
