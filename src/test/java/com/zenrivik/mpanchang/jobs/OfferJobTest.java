/*
 * Walks a yantra offer purchase under Robolectric, with BrowserWebView as the WebView shadow. The
 * path runs from the offers list through a product screen and the address form to the payment
 * intent, and then through payment to the thanks screen. The payment is marked successful in
 * StandInServer under the order id the app put on the intent. The server's processed-transaction
 * count is taken before paying and compared afterwards. Steps supplies the tap, type, city pick,
 * open and pay actions.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.OfferOrderActivity;
import com.zenrivik.mpanchang.activity.ThanksActivity;
import com.zenrivik.mpanchang.activity.YantraAactivity;
import com.zenrivik.mpanchang.standin.StandInServer;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The yantra offers, a product, the address form, the order and its payment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserWebView.class)
public class OfferJobTest {

    @Test
    public void comboOrderIsConfirmed() throws Exception {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        Activity offers = Steps.tap(AppDriver.launch(), R.id.offer_ll);
        assertTrue(AppDriver.visibleTexts(offers).contains("Offer Price: Rs 1100"));
        RecyclerView list = offers.findViewById(R.id.offer_recycler);
        // A RecyclerView creates no child rows until it is measured and laid out; a 1080 by 1920
        // layout gives the first row a view that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.row_container).performClick();
        Activity yantra = AppDriver.follow(offers);
        assertEquals(YantraAactivity.class, yantra.getClass());
        // The product screen must show the same amount that the payment intent later carries,
        // leading space included.
        assertTrue(AppDriver.visibleTexts(yantra).contains(" 2400"));

        Activity order = Steps.tap(yantra, R.id.grab_offer_tv);
        assertEquals(OfferOrderActivity.class, order.getClass());
        Steps.type(order, R.id.name_edt, "Asha Rao");
        Steps.type(order, R.id.address_edt, "12 Park Street");
        // Tapping the city field opens a picker screen; pickCity chooses Delhi there and hands the
        // choice back to the order form.
        Steps.pickCity(Steps.tap(order, R.id.city_edt), "Delhi", order);
        Steps.type(order, R.id.zip_edt, "110001");
        Steps.type(order, R.id.phone_edt, "9876543210");
        Steps.type(order, R.id.email_edt, "asha@example.com");
        order.findViewById(R.id.btn_next).performClick();
        AppDriver.settle();
        // The payment screen is not started here. Its intent is taken from the shadow and opened
        // later with Steps.open, after the server status is set.
        Intent payment = shadowOf(order).getNextStartedActivity();
        assertEquals(" 2400", payment.getStringExtra("amount"));
        // The status must be in place before paying, and it is keyed by the order id the app
        // generated, not by one the test makes up.
        StandInServer.setPaymentStatus(payment.getStringExtra("order_id"), "Success");
        // Baseline count taken before payment, so the final check compares against it rather than
        // against zero.
        int processed = StandInServer.processedTransactions().size();

        Activity thanks = Steps.pay(Steps.open(payment));
        assertEquals(ThanksActivity.class, thanks.getClass());
        List<String> shown = AppDriver.visibleTexts(thanks);
        assertTrue(shown.contains(thanks.getString(R.string.product_confirmation)));
        assertTrue(shown.contains(thanks.getString(R.string.vyapar_yantra)));
        assertTrue(shown.contains(thanks.getString(R.string.navgrah_yantra)));
        // A yantra order (come_from YN) sends no ProcessTransaction.
        AppDriver.settle();
        assertEquals(processed, StandInServer.processedTransactions().size());
    }
}
