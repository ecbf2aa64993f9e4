// Stand-in for the analytics SDK (com.google.android.gms:play-services-analytics), which no
// registry here serves: a tracker. No analytics service is reached, so hits are recorded nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
