/*
 * Robolectric test of a kundli report bought by card in India. The user goes from the home screen
 * through the kundli form and the varga screen to ReportOfKundaliActivity, and then through the
 * payment pages via Steps.pay. The first attempt leaves the order unpaid and ends on
 * TransactionFailActivity. The second marks its order "Success" in StandInServer before paying,
 * then checks ThanksActivity and the last transaction the server processed. fillReportForm opens a
 * fresh report form from the same varga screen for each attempt.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.ReportOfKundaliActivity;
import com.zenrivik.mpanchang.activity.ThanksActivity;
import com.zenrivik.mpanchang.activity.TransactionFailActivity;
import com.zenrivik.mpanchang.standin.StandInServer;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A kundli report bought in India, by card: unpaid it fails, paid it is confirmed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserWebView.class)
public class ReportJobTest {

    /**
     * Each call taps the report row again on the same varga screen, so every attempt gets its own
     * form. The email contains a '+', which must reach the server unchanged.
     */
    private static Activity fillReportForm(Activity varga) throws Exception {
        Activity report = Steps.tap(varga, R.id.report_layout);
        assertEquals(ReportOfKundaliActivity.class, report.getClass());
        Steps.type(report, R.id.login_email_edt, "ravinair+astro@example.com");
        Steps.type(report, R.id.login_phone_edt, "9876543210");
        return report;
    }

    @Test
    public void reportFailsUnpaidAndIsConfirmedWhenPaid() throws Exception {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        Activity form = Steps.tap(AppDriver.launch(), R.id.home_kundali_rl);
        Steps.type(form, R.id.ed_kname, "Ravi Kumar");
        Steps.pickCity(Steps.tap(form, R.id.tv_city_search), "Delhi", form);
        Activity varga = Steps.tap(form, R.id.btn_show_kundli);
        // In India the report is priced in rupees, 300, rather than from a Play listing.
        assertTrue(AppDriver.visibleTexts(varga).contains("Get Report for Rs 300"));

        Activity unpaid = fillReportForm(varga);
        unpaid.findViewById(R.id.btn_next).performClick();
        // Steps.pay follows the screens opened by next, rechecking the payment page up to 40
        // times. Since this order was never marked paid, it ends on the failure screen.
        Activity fail = Steps.pay(unpaid);
        assertEquals(TransactionFailActivity.class, fail.getClass());
        assertTrue(AppDriver.visibleTexts(fail).contains("Failure Not paid"));

        Activity report = fillReportForm(varga);
        report.findViewById(R.id.btn_next).performClick();
        // The queued payment intent is read directly, so its order id is known and can be marked
        // paid before the page opens.
        Intent payment = shadowOf(report).getNextStartedActivity();
        // The amount passed to payment must match the 300 shown on the varga screen.
        assertEquals("300", payment.getStringExtra("amount"));
        String order = payment.getStringExtra("order_id");
        // The payment status is keyed by order id, so only this second order counts as paid.
        StandInServer.setPaymentStatus(order, "Success");
        Activity thanks = Steps.pay(Steps.open(payment));
        assertEquals(ThanksActivity.class, thanks.getClass());
        List<String> shown = AppDriver.visibleTexts(thanks);
        assertTrue(shown.contains(thanks.getString(R.string.IDs_report_kundali_content)));
        // The thanks screen formats the order id into its confirmation string.
        assertTrue(shown.contains(String.format(thanks.getString(R.string.IDs_order_id), order)));
        List<JsonObject> sent = StandInServer.processedTransactions();
        // The last processed transaction must carry this order id and the email exactly as typed.
        JsonObject last = sent.get(sent.size() - 1);
        assertEquals(order, last.get("orderid").getAsString());
        assertEquals("ravinair+astro@example.com", last.get("emailid").getAsString());
    }
}
