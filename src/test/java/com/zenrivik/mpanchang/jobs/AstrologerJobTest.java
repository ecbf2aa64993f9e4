/*
 * Robolectric tests of the astrologer screen, opened from the launched Home through the Steps
 * helpers with LOGIN_STAT set first; BrowserWebView is installed as a shadow through @Config. One
 * test sets country_code to "Other" and checks that the proceed button, form and talk button are
 * all hidden. The other picks the 30-minute option, fills the form and follows the card payment
 * started by talk. It marks that payment's order id as Success on StandInServer before paying,
 * then checks the thanks screen and the last processed transaction for the same id.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologerActivity;
import com.zenrivik.mpanchang.activity.ThanksActivity;
import com.zenrivik.mpanchang.standin.StandInServer;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A priced call to an astrologer, ordered and paid by card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserWebView.class)
public class AstrologerJobTest {

    @Test
    public void outsideIndiaNoButtonOpensTheForm() throws Exception {
        // Preferences are written before AppDriver.launch so the app reads them when it starts.
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("LOGIN_STAT", true);
        prefs.putString("country_code", "Other");
        Activity astro = Steps.tap(AppDriver.launch(), R.id.astrologer_rl);
        assertEquals(AstrologerActivity.class, astro.getClass());
        assertEquals(View.GONE, astro.findViewById(R.id.proceed_btn).getVisibility());
        // isShown is false when the view or any ancestor is not visible, so this holds however the
        // form is hidden.
        assertFalse(astro.findViewById(R.id.form_layout).isShown());
        assertFalse(astro.findViewById(R.id.talk_btn).isShown());
    }

    @Test
    public void paidCallIsConfirmed() throws Exception {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        Activity astro = Steps.tap(AppDriver.launch(), R.id.astrologer_rl);
        assertEquals(AstrologerActivity.class, astro.getClass());
        // Rs 299 is the price shown before a duration is chosen; tapping minutes30 must change it
        // to Rs 549.
        assertTrue(AppDriver.visibleTexts(astro).contains("Rs 299"));
        Steps.tap(astro, R.id.proceed_btn);
        astro.findViewById(R.id.minutes30).performClick();
        assertTrue(AppDriver.visibleTexts(astro).contains("Rs 549"));
        Steps.type(astro, R.id.name_edt, "Asha Rao");
        Steps.type(astro, R.id.address_edt, "12 Park Street");
        // pickCity takes the screen that tapping the city field opened, the query, and the form to
        // return to.
        Steps.pickCity(Steps.tap(astro, R.id.city_edt), "Delhi", astro);
        Steps.type(astro, R.id.zip_edt, "110001");
        Steps.type(astro, R.id.phone_edt, "9876543210");
        Steps.type(astro, R.id.email_edt, "asha@example.com");
        astro.findViewById(R.id.talk_btn).performClick();
        // settle runs pending work so the CreateOrder reply is handled before the started payment
        // is read.
        AppDriver.settle();
        // CreateOrder was accepted, so the card payment opens for the chosen price.
        Intent payment = shadowOf(astro).getNextStartedActivity();
        assertEquals("549", payment.getStringExtra("amount"));
        // The query typed was "Delhi" but the billing city is "New Delhi", so the extra comes from
        // the picked place, not from the typed text.
        assertEquals("New Delhi", payment.getStringExtra("billing_city"));
        String order = payment.getStringExtra("order_id");
        // The status is registered for this order id before Steps.pay, so the server can answer
        // Success when the payment is checked.
        StandInServer.setPaymentStatus(order, "Success");

        Activity thanks = Steps.pay(Steps.open(payment));
        assertEquals(ThanksActivity.class, thanks.getClass());
        List<String> shown = AppDriver.visibleTexts(thanks);
        assertTrue(shown.contains(thanks.getString(R.string.talk_confirm)));
        // IDs_order_id is a format string; filled with the order id it must match a shown text
        // exactly.
        assertTrue(shown.contains(String.format(thanks.getString(R.string.IDs_order_id), order)));
        List<JsonObject> sent = StandInServer.processedTransactions();
        // Only the last entry of processedTransactions is checked, and its orderid must be this
        // payment's order.
        assertEquals(order, sent.get(sent.size() - 1).get("orderid").getAsString());
    }
}
