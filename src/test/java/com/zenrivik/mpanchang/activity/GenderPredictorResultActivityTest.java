/*
 * Opens the gender predictor result screen directly from an intent and reads its visible text to
 * check how the integer extra D picks the verdict.
 */
package com.zenrivik.mpanchang.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenrivik.mpanchang.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing starts the gender predictor result; it is reached through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class GenderPredictorResultActivityTest {

    private static String shown(Intent intent) {
        // Asserting that the intent resolves ties the test to the manifest entry rather than only
        // to the class; buildActivity alone would succeed even without that entry.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return AppDriver.visibleTexts(Robolectric.buildActivity(GenderPredictorResultActivity.class, intent).setup().get()).toString();
    }

    @Test
    public void extraDOfOneIsABoyAnythingElseAGirl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenderPredictorResultActivity.class);
        // A copy of the base intent carries D = 1, while the original has no D at all, so one base
        // intent covers both the boy case and the "anything else" case.
        assertTrue(shown(new Intent(intent).putExtra("D", 1)).contains("It's a Boy"));
        assertTrue(shown(intent).contains("It's a Girl"));
    }
}
