/*
 * Robolectric tests that fill the astrologer and kundli-report order forms with bad input and
 * check which message each press shows. The tests also check that no next screen is started until
 * the input passes. press() takes the last visible text after settling as the form's message, so
 * it relies on that message coming last in AppDriver.visibleTexts. Country and city preferences
 * are written before each form opens, because the form reads them when it is created.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologerActivity;
import com.zenrivik.mpanchang.activity.ReportOfKundaliActivity;
import com.zenrivik.mpanchang.activity.WebViewActivity;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The checks the purchase forms make before any order or payment. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    /** Presses the button and returns the message the form shows last. */
    private static String press(Activity form, int button) throws Exception {
        // After the click, settling runs the posted work that shows the message. If no text is
        // visible at all, get(size - 1) throws.
        form.findViewById(button).performClick();
        AppDriver.settle();
        List<String> texts = AppDriver.visibleTexts(form);
        return texts.get(texts.size() - 1);
    }

    @Test
    public void astrologerOrdersOnlyAValidFormAndOnlyInIndia() throws Exception {
        AppDriver.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Country "IN" and a stored city are set before opening, so the form is created in its
        // India mode.
        Preferences.getInstance(app).putString("country_code", "IN");
        Preferences.getInstance(app).putString("L_CITY", "New Delhi");
        Activity astro = Steps.open(new Intent(app, AstrologerActivity.class));
        Steps.type(astro, R.id.name_edt, "Asha Rao");
        Steps.type(astro, R.id.address_edt, "12 Park Street");
        Steps.type(astro, R.id.zip_edt, "1100");
        // Everything but the zip is valid here. The four-digit zip "1100" must therefore produce
        // the zip message.
        Steps.type(astro, R.id.phone_edt, "9876543210");
        Steps.type(astro, R.id.email_edt, "asha@example.com");
        assertEquals(astro.getString(R.string.zip_code1), press(astro, R.id.talk_btn));
        Steps.type(astro, R.id.zip_edt, "110001");
        // With the zip fixed to six digits, a five-digit phone is the one remaining fault.
        Steps.type(astro, R.id.phone_edt, "98765");
        assertEquals(astro.getString(R.string.IDS_enter_valid_phone_address), press(astro, R.id.talk_btn));
        Steps.type(astro, R.id.phone_edt, "9876543210");
        // Two dots in a row in the local part must fail the email check, while a single dot later
        // passes.
        Steps.type(astro, R.id.email_edt, "asha..rao@example.com");
        assertEquals(astro.getString(R.string.IDS_enter_valid_email_address), press(astro, R.id.talk_btn));
        // None of the three failed presses may have started another screen.
        assertNull(shadowOf(astro).getNextStartedActivity());

        Preferences.getInstance(app).putString("country_code", "Other");
        // A second form opened after switching to "Other" must hide its proceed button.
        Activity abroad = Steps.open(new Intent(app, AstrologerActivity.class));
        assertEquals(View.GONE, abroad.findViewById(R.id.proceed_btn).getVisibility());
    }

    @Test
    public void reportFormNeedsAValidEmailAndPhone() throws Exception {
        AppDriver.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // The "k" origin and the "300" amount extra set up the form as a kundli report purchase.
        Preferences.getInstance(app).putString("come_from", "k");
        Activity report = Steps.open(new Intent(app, ReportOfKundaliActivity.class).putExtra("k_amount", "300"));
        Steps.type(report, R.id.login_name_edt, "Ravi Kumar");
        // "ravi@example" has no dot after the @, so the email message is expected even though the
        // phone is valid.
        Steps.type(report, R.id.login_email_edt, "ravi@example");
        Steps.type(report, R.id.login_phone_edt, "9876543210");
        assertEquals(report.getString(R.string.IDS_enter_valid_email_address), press(report, R.id.btn_next));
        Steps.type(report, R.id.login_email_edt, "ravi@example.com");
        Steps.type(report, R.id.login_phone_edt, "98765");
        assertEquals(report.getString(R.string.IDS_enter_valid_phone_address), press(report, R.id.btn_next));
        assertNull(shadowOf(report).getNextStartedActivity());
        // digits side by side are not special characters
        Steps.type(report, R.id.login_email_edt, "ravi.kumar99@example.com");
        Steps.type(report, R.id.login_phone_edt, "9876543210");
        // Clicked directly rather than through press(), because a valid form leaves for the
        // payment page. The queued intent names WebViewActivity.
        report.findViewById(R.id.btn_next).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }
}
