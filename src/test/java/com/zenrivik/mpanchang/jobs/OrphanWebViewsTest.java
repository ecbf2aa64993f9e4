/*
 * Opens two activities directly by explicit Intent and checks what each one ends on, under
 * Robolectric with BrowserWebView shadowing WebViews. The notification page either loads the url
 * it is given or, with no url, shows an error dialog whose button returns to Home. The checkout
 * page is paid through payCheckout, which reads the checkout id from the page text. It optionally
 * sets that id's status at StandInServer, clicks Pay and returns the screen that follows. Both
 * cases of each screen run in one test.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.OpenNotificationInWebView;
import com.zenrivik.mpanchang.activity.PaddleWebViewActivity;
import com.zenrivik.mpanchang.activity.ThanksActivity;
import com.zenrivik.mpanchang.activity.TransactionFailActivity;
import com.zenrivik.mpanchang.standin.StandInServer;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** The two web views nothing starts, opened by their manifest entries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserWebView.class)
public class OrphanWebViewsTest {

    @Test
    public void notificationWebViewLoadsItsUrlOrShowsTheErrorAndGoesHome() throws Exception {
        AppDriver.startServer();
        // The url points at the running server, so the page load can complete and its progress
        // dialog can close.
        String daily = AppConstants.HOST + "content/index.html";
        Activity page = Steps.open(new Intent(RuntimeEnvironment.getApplication(), OpenNotificationInWebView.class)
                .putExtra("url", daily).putExtra("title", "Daily"));
        AppDriver.settle();
        assertEquals(daily, shadowOf((WebView) page.findViewById(R.id.open_url_notification)).getLastLoadedUrl());
        // the page's progress dialog has closed and no error dialog followed it
        Dialog shown = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever shown, so either outcome counts as no
        // dialog open.
        assertTrue(shown == null || !shown.isShowing());

        // No url extra this time; this is the case that must end in the error dialog.
        Activity web = Steps.open(new Intent(RuntimeEnvironment.getApplication(), OpenNotificationInWebView.class)
                .putExtra("title", "Daily"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(web.getString(R.string.IDS_oops_something_went_wrong),
                ((TextView) dialog.findViewById(R.id.message_content)).getText().toString());
        // The dialog's button carries the dialog_rateus id. Clicking it must start Home and finish
        // this screen.
        dialog.findViewById(R.id.dialog_rateus).performClick();
        assertEquals(Home.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    /**
     * Each call opens a new checkout screen and returns whatever screen paying it leads to.
     */
    private static Activity payCheckout(String status) throws Exception {
        Activity checkout = Steps.open(new Intent(RuntimeEnvironment.getApplication(), PaddleWebViewActivity.class));
        AppDriver.settle();
        BrowserWebView page = Shadow.extract(checkout.findViewById(R.id.webview));
        if (status != null) {
            // The regex keeps only the 'chk-' id with its digits that follows 'Web checkout' in
            // the page text; (?s) lets .* span line breaks. A null status leaves nothing set for
            // that id at the server.
            StandInServer.setPaymentStatus(page.page().replaceAll("(?s).*Web checkout (chk-\\d+).*", "$1"), status);
        }
        // Clicking Pay leaves the checkout page; follow returns the result screen it starts.
        page.clickLink("Pay");
        return AppDriver.follow(checkout);
    }

    @Test
    public void checkoutFailsUnpaidAndThanksWhenProcessed() throws Exception {
        AppDriver.startServer();
        // The report screens that lead to a checkout set come_from, which both result screens read.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putString("come_from", "k");
        // With no status set, the payment counts as not made and gives the failure screen.
        // 'processed' gives the thanks screen carrying the kundali report text for come_from k.
        assertEquals(TransactionFailActivity.class, payCheckout(null).getClass());
        Activity thanks = payCheckout("processed");
        assertEquals(ThanksActivity.class, thanks.getClass());
        assertTrue(AppDriver.visibleTexts(thanks).contains(thanks.getString(R.string.IDs_report_kundali_content)));
    }
}
