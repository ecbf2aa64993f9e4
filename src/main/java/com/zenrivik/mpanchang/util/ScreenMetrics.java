package com.zenrivik.mpanchang.util;

import android.content.Context;

/**
 * Width and height in pixels of the default display, read through AppUtils.getScreenSize when
 * getInstance is called, so a rotation is seen by the next call.
 */
public class ScreenMetrics {

    private final int width;
    private final int height;

    private ScreenMetrics(int[] size) {
        width = size[0];
        height = size[1];
    }

    public static ScreenMetrics getInstance(Context context) {
        return new ScreenMetrics(AppUtils.getScreenSize(context));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
