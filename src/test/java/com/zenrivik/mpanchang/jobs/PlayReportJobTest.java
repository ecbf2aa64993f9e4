/*
 * Robolectric test of a kundli report bought through Play billing from outside India. The Play
 * billing bind intent is routed to InAppBillingService.StandIn, and the static InAppBillingService
 * state is seeded with one listing and one owned purchase. The test then walks from the home
 * screen through the kundli form and the varga screen to GetReportActivity and presses next.
 * Because that state is static, tearDown clears the owned purchases so later tests do not inherit
 * them.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.GetReportActivity;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A report bought outside India through Play billing. Play lists the product with its price
 * but refuses the purchase, and an owned purchase that is not signed with the app's key is not
 * taken: the user stays on the form, nothing is confirmed and nothing is consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayReportJobTest {

    @After
    public void tearDown() {
        // Owned purchases are held statically and would otherwise leak into the next test in the
        // same run.
        InAppBillingService.clearOwnedPurchases();
    }

    @Test
    public void reportOutsideIndiaStaysUnbought() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService call whose intent matches both this action and the package is connected
        // to the given component and binder, so the app's billing code talks to StandIn.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService.StandIn());
        // The listed price string is what the varga screen appends, after a space, to the report
        // label.
        InAppBillingService.addListing("single_kundli", "US$4.99", "USD");
        String owned = "{\"orderId\":\"GPA.7\",\"productId\":\"single_kundli\",\"purchaseToken\":\"t7\"}";
        // Stores an owned purchase of the same product, with its order JSON and a signature
        // string, before the app asks for purchases.
        InAppBillingService.addOwnedPurchase("single_kundli", owned, "bm90IHNpZ25lZA==");
        Preferences.getInstance(app).putBoolean("LOGIN_STAT", true);
        // The country code "Other" sends the form down its non-India path, which the Play listing
        // serves.
        Preferences.getInstance(app).putString("country_code", "Other");

        Activity form = Steps.tap(AppDriver.launch(), R.id.home_kundali_rl);
        Steps.type(form, R.id.ed_kname, "Ravi Kumar");
        Steps.pickCity(Steps.tap(form, R.id.tv_city_search), "Dubai", form);
        Activity varga = Steps.tap(form, R.id.btn_show_kundli);
        assertTrue(AppDriver.visibleTexts(varga).contains(varga.getString(R.string.IDS_get_report1) + " US$4.99"));
        Activity report = Steps.tap(varga, R.id.report_layout);
        assertEquals(GetReportActivity.class, report.getClass());
        Steps.type(report, R.id.login_email_edt, "ravi@example.com");
        // Pressing next must leave the user on the same form, and no other screen is queued.
        assertEquals(GetReportActivity.class, Steps.tap(report, R.id.btn_next).getClass());
        assertNull(shadowOf(report).getNextStartedActivity());
        // A fresh StandIn queried with API version 3 for in-app items still lists exactly one
        // owned purchase, so nothing was consumed.
        assertEquals(1, new InAppBillingService.StandIn().getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    }
}
