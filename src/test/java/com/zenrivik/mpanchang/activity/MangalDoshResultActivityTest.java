/*
 * Parses a Mangal dosh reply with Gson, puts the matching chart into the KundliSession singleton,
 * sets the language and opens the result screen, then checks the per-row verdicts against the
 * overall title.
 */
package com.zenrivik.mpanchang.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.mangaldoshResponseResult.MangalDosh;
import com.zenrivik.mpanchang.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MangalDoshResultActivityTest {

    @Test
    public void eachRowIsADoshaOnlyInHouses1_2_4_7_8_12AndTheTitleFollowsTheLevel() {
        // Mangaldosh 0 is the overall level that sets the title; the three HousePositions give
        // houses 3, 8 and 11, and only 8 is one of 1, 2, 4, 7, 8 and 12.
        MangalDosh reply = new Gson().fromJson("{\"GetMangaldoshResponseResult\":{\"EC\":200,\"RV\":{\"Mangaldosh\":0,"
                + "\"HousePositions\":[{\"House\":3},{\"House\":8},{\"House\":11}],\"Kundlis\":[\"234536478201b\"]}}}", MangalDosh.class);
        PanchangDay chart = new PanchangDay();
        chart.setItems(new ArrayList<>(Collections.singletonList("234536478201b")));
        // The session chart is set before the activity is built, so it is already present when the
        // screen is created.
        KundliSession.getInstance().setPanchangDay(chart);
        // The language is applied before the activity is built so that the strings it shows and
        // those read back below come from the same locale.
        AppUtils.applyLanguage(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MangalDoshResultActivity.class).putExtra("mangaldosh", reply);
        Activity result = Robolectric.buildActivity(MangalDoshResultActivity.class, intent).setup().get();

        // Row texts begin with a space, so both expected row strings get one; the title is
        // compared without it.
        String dosha = " " + result.getString(R.string.mangal_dosha), none = " " + result.getString(R.string.IDS_no_mangal_dosha);
        // The three rows match houses 3, 8 and 11 in turn: none, dosha, none.
        assertEquals(none, ((TextView) result.findViewById(R.id.accesdant1_tv)).getText().toString());
        assertEquals(dosha, ((TextView) result.findViewById(R.id.moon_tv1)).getText().toString());
        assertEquals(none, ((TextView) result.findViewById(R.id.venus_tv1)).getText().toString());
        // The title follows Mangaldosh 0 and reads no dosha even though one row shows it.
        assertEquals(result.getString(R.string.IDS_no_mangal_dosha), ((TextView) result.findViewById(R.id.title_center_tv)).getText().toString());
    }
}
