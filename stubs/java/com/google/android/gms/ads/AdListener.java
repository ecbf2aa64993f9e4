// Stand-in for the ads SDK (com.google.android.gms:play-services-ads), which no registry here
// serves: the callbacks an ad reports to the app. Every callback does nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }
}
