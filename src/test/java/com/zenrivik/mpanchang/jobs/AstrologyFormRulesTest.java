/*
 * Builds four astrology forms directly with Robolectric, leaves a field they check empty or at its
 * first spinner position, and presses the button through refuses. refuses passes only when the
 * given message is among the visible texts and no activity was started. Kaal Sarp gets a name but
 * no birth city, Mangal Dosh gets nothing, and the sun sign and numerology forms have a date
 * spinner left at position 0.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.KaalSarpDoshaActivity;
import com.zenrivik.mpanchang.activity.MangalDoshActivity;
import com.zenrivik.mpanchang.activity.NumerologyActivity;
import com.zenrivik.mpanchang.activity.SunSignActivity;
import com.zenrivik.mpanchang.model.SunMoonTimes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The astrology forms stay on screen with a message while a field they check is missing. */
@RunWith(RobolectricTestRunner.class)
public class AstrologyFormRulesTest {

    /**
     * getNextStartedActivity returning null shows that the click did not move on to a result
     * screen.
     */
    private static void refuses(Activity form, int buttonId, int messageId) throws Exception {
        form.findViewById(buttonId).performClick();
        // settle lets a message posted by the click reach the screen before the texts are read.
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(form).contains(form.getString(messageId)));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void formsRefuseAMissingNameCityOrDate() throws Exception {
        // the menu clears the chosen place before opening the dosha forms
        SunMoonTimes.getInstance().setSunrise(null);
        // setup takes the activity through create, start and resume, so its views and listeners
        // are live.
        Activity kaalSarp = Robolectric.buildActivity(KaalSarpDoshaActivity.class).setup().get();
        ((EditText) kaalSarp.findViewById(R.id.ed_kname)).setText("Ravi Kumar");
        refuses(kaalSarp, R.id.submit_btn, R.string.IDS_choose_birth_city);

        // With every field empty, Mangal Dosh must report IDS_Menu_Kundali_2.
        refuses(Robolectric.buildActivity(MangalDoshActivity.class).setup().get(), R.id.submit_btn, R.string.IDS_Menu_Kundali_2);

        Activity sunSign = Robolectric.buildActivity(SunSignActivity.class).setup().get();
        ((Spinner) sunSign.findViewById(R.id.dd_spinner_sun)).setSelection(0);
        AppDriver.settle();
        refuses(sunSign, R.id.proceed_btn_sun_sign, R.string.valid_date);
        // The sign field must stay hidden, because no sign is shown after a refused date.
        assertFalse(sunSign.findViewById(R.id.text_rashi).isShown());

        Activity numerology = Robolectric.buildActivity(NumerologyActivity.class).setup().get();
        ((EditText) numerology.findViewById(R.id.name_edt)).setText("Ravi Kumar");
        ((Spinner) numerology.findViewById(R.id.yy_spinner)).setSelection(0);
        // settle lets the spinner's selection listener run before the button is pressed.
        AppDriver.settle();
        refuses(numerology, R.id.proceed_btn, R.string.valid_date);
    }
}
