// Stand-in for the analytics SDK (com.google.android.gms:play-services-analytics), which no
// registry here serves: the factory of trackers. One instance per process.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource is not read: the tracker records nothing. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
