package com.zenrivik.mpanchang.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The dosha is decided from the D1 chart of the reply (one sign digit per body: ascendant, Sun,
 * Moon, Mars, Mercury, Jupiter, Venus, Saturn, Rahu, Ketu, Uranus, Neptune, Pluto).
 */
@RunWith(RobolectricTestRunner.class)
public class KaalSarpResultActivityTest {

    private static List<String> shown(String chart) {
        String reply = "{\"GetKaalSarpDoshResponseResult\":{\"EC\":200,\"ISEX\":false,\"RV\":{\"Kundlis\":[\"" + chart
                + "\"],\"PlanetPosition\":{\"PlanetPositions\":[]}}}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaalSarpResultActivity.class).putExtra("resp", reply);
        Activity result = Robolectric.buildActivity(KaalSarpResultActivity.class, intent).setup().get();
        return AppDriver.visibleTexts(result);
    }

    @Test
    public void rahuAndKetuMustHemInThePlanetsAndTheirHousesFromTheLagnaNameTheDosha() {
        String has = RuntimeEnvironment.getApplication().getString(R.string.has_ksarp_dosha);
        // Lagna Gemini with Ketu, Rahu in Sagittarius (7th house), the seven planets between them;
        // Uranus, Neptune and Pluto outside do not count.
        List<String> takshak = shown("234536478201b");
        assertTrue(takshak.contains(has));
        assertTrue(takshak.contains(RuntimeEnvironment.getApplication().getString(R.string.takshak)));
        // Mars in Aquarius, beyond Rahu: no dosha.
        List<String> none = shown("2345a6478201b");
        assertTrue(none.contains(RuntimeEnvironment.getApplication().getString(R.string.no_ksarp_dosha)));
        assertFalse(none.contains(has));
    }
}
