package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.FalconMobiAddActivity;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The ads stand-in fills no banner (the slot is hidden) and no full-screen ad; every two
 * minutes Home offers the cleaner promotion, at most once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

    private static Intent twoMinutesLater(Activity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void unfilledAdsHideAndPromotionComesOnceADay() throws Exception {
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("LOGIN_STAT", true);
        // A fresh process: no promotion timer is running yet and no payment screen is in front.
        Home.refreshHandler = null;
        Home.refreshRunnable = null;
        AppUtils.fullAdShown = false;
        Activity home = AppDriver.launch();
        assertEquals(View.GONE, home.findViewById(R.id.ad_view).getVisibility());
        assertTrue(!AppUtils.fullScreenAd.isLoaded());

        Activity promotion = Steps.open(twoMinutesLater(home));
        assertEquals(FalconMobiAddActivity.class, promotion.getClass());
        promotion.findViewById(R.id.falcon_main_layout).performClick();
        Intent store = shadowOf(promotion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith(AppConstants.storeUrl + "store/apps/details?id="));

        assertNull(twoMinutesLater(home));
        // A day after the last showing the promotion comes again.
        prefs.putAdTime("LAST_FALCON_SHOW", System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        assertEquals(FalconMobiAddActivity.class.getName(), twoMinutesLater(home).getComponent().getClassName());
    }
}
