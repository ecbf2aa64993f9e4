// Stand-in for the ads SDK (com.google.android.gms:play-services-ads), which no registry here
// serves: start-up of the SDK. There is no ad network to set up, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
