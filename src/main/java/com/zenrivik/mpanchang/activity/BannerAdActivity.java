/*
 * Activity base that loads an AdMob banner into a given AdView and keeps the view visible only
 * after an ad has loaded.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppUtils;

public class BannerAdActivity extends AppCompatActivity {
    /**
     * Initializes Mobile Ads with the account id string resource, requests an ad and then attaches
     * a listener. A load failure hides the view, a successful load shows it, and a click logs an
     * AD_BANNER event tagged with parent.
     */
    public void loadBannerAd(final Context context, final AdView adView, final String parent){
        MobileAds.initialize(context, getString(R.string.account_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppUtils.sendEventDetailed(context, "AD_BANNER", parent, "AD");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
}
