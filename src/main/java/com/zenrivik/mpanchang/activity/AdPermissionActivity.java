/*
 * Activity helpers for requesting calendar write access and showing a banner ad.
 * requestCalendarPermission starts an asynchronous runtime request under code 123, and its answer
 * comes back through onRequestPermissionsResult. loadBannerAd initialises the ads SDK, requests an
 * ad, shows or hides the given AdView depending on whether the ad loads, and logs each click
 * against the screen name passed in.
 */
package com.zenrivik.mpanchang.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppUtils;

public class AdPermissionActivity extends AppCompatActivity{
    /**
     * Returns true when WRITE_CALENDAR is usable now. Below API 23 the permission is granted at
     * install, so no check runs. Otherwise, if it is not yet granted, this fires the system
     * request and returns false at once. The user's answer arrives later in
     * onRequestPermissionsResult, so callers must not treat false as a denial.
     */
    public boolean requestCalendarPermission() {
        if (Build.VERSION.SDK_INT >= 23
                && android.support.v4.content.ContextCompat.checkSelfPermission(AdPermissionActivity.this,
                Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request with the same code, so whether a rationale
            // should be shown does not change what happens.
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(AdPermissionActivity.this, Manifest.permission.WRITE_CALENDAR)) {
                android.support.v4.app.ActivityCompat.requestPermissions(AdPermissionActivity.this,
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        123);
            }else {
                android.support.v4.app.ActivityCompat.requestPermissions(AdPermissionActivity.this,
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        123);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 123:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first entry is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * The ads app id is read through this activity's getString, while the click event uses the
     * passed context. The view keeps the visibility the layout gave it until one of the callbacks
     * below fires.
     */
    public void loadBannerAd(final Context context, final AdView adView, final String screenName){
        MobileAds.initialize(context,getString(R.string.account_id));
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                                 @Override
                                 public void onAdLoaded() {
                                     // Code to be executed when an ad finishes loading.
                                     adView.setVisibility(View.VISIBLE);
                                 }

                                 // Hiding with GONE rather than INVISIBLE removes the banner's
                                 // space from the layout when no ad is available.
                                 @Override
                                 public void onAdFailedToLoad(int errorCode) {
                                     // Code to be executed when an ad request fails.
                                     adView.setVisibility(View.GONE);
                                 }

                                 @Override
                                 public void onAdOpened() {
                                 }

                                 @Override
                                 public void onAdClosed() {
                                 }

                                 @Override
                                 public void onAdClicked() {
                                     super.onAdClicked();
                                     // Clicks are logged with a fixed category and label, and the
                                     // screen name tells which screen's banner was tapped.
                                     AppUtils.sendEventDetailed(context, "AD_BANNER", screenName, "AD");
                                 }
                             }
        );
    }
}
