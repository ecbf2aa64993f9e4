/*
 * Tests the love calculator, reusing the matching test's helpers to fill in the same boy and girl.
 * One test checks that the result's percentage and the saved-list path give matching results. The
 * other checks that pressing the button without chosen places, or leaving before the result opens,
 * leaves no dialog showing and starts no screen.
 */
package com.zenrivik.mpanchang.jobs;

import static com.zenrivik.mpanchang.jobs.KundliMatchJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.LoveCaculatorActivity;
import com.zenrivik.mpanchang.activity.LoveCalculatorResult;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.HoroscopeGetSet;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The love calculator from the form or the saved list, and its result gauge. */
@RunWith(RobolectricTestRunner.class)
public class LoveCalculatorJobTest {

    /**
     * The calculator is reached from Home through the astrology menu, two taps deep.
     */
    static Activity openLoveCalculator(Activity home) throws Exception {
        Activity menu = tap(home, R.id.astrology_rl);
        Activity love = tap(menu, R.id.love_rls);
        assertEquals(LoveCaculatorActivity.class, love.getClass());
        return love;
    }

    @Test
    public void job49And50LoveFromTheFormAndTheSavedListShowsThePercentOfPoints() throws Exception {
        Activity home = launchHome();
        Activity form = openLoveCalculator(home);
        fillBoyAndGirl(form);
        ((CheckBox) form.findViewById(R.id.check_box)).setChecked(true);
        form.findViewById(R.id.btn_love_match).performClick();
        Activity result = waitAndFollow(form);
        assertEquals(LoveCalculatorResult.class, result.getClass());
        // The gauge shows the eight matched points out of 36 as a whole percentage: 26.5 gives 73.
        double points = 0;
        // The points are summed from the "lovematch" list in the result's intent rather than read
        // off the screen.
        for (HoroscopeGetSet guna : (ArrayList<HoroscopeGetSet>) result.getIntent().getSerializableExtra("lovematch")) {
            points += guna.getOverall();
        }
        // A delta of 0 requires the sum to be exactly 26.5.
        assertEquals(26.5, points, 0);
        // 26.5 / 36 × 100 = 73.61, so the 73 shown means the fraction is dropped, not rounded up
        // to 74.
        assertEquals("73% Love Match", text(result.getWindow().getDecorView(), R.id.love_match_goon));
        assertEquals("Sita", text(result.getWindow().getDecorView(), R.id.girl_name));

        // Both were saved; picked from the saved list they give the same result.
        result.finish();
        form.finish();
        Activity again = openLoveCalculator(home);
        selectTab(again, R.id.love_match_tabs, 0);
        RecyclerView saved = again.findViewById(R.id.love_recyclerview);
        assertEquals(2, saved.getAdapter().getItemCount());
        pickSaved(saved, "Ravi", R.id.forBoy_relative);
        AppDriver.settle();
        // The list tab is selected again and the list looked up anew before the girl is picked.
        selectTab(again, R.id.love_match_tabs, 0);
        pickSaved(again.findViewById(R.id.love_recyclerview), "Sita", R.id.forGirl_relative);
        AppDriver.settle();
        assertEquals("21-07-1992", text(again.getWindow().getDecorView(), R.id.tv_gdob));
        again.findViewById(R.id.btn_love_match).performClick();
        Activity second = waitAndFollow(again);
        assertEquals(LoveCalculatorResult.class, second.getClass());
        // The same 73 as the typed form is expected from the saved people.
        assertEquals("73% Love Match", text(second.getWindow().getDecorView(), R.id.love_match_goon));
    }

    @Test
    public void aFormWithoutChosenPlacesOrLeftBeforeTheResultLeavesNoWaitAndNoCrash() throws Exception {
        Activity form = openLoveCalculator(launchHome());
        fillBoyAndGirl(form);
        // The place texts stay, but no place is chosen in this run of the app.
        AppNavigator.getInstance().setFirstProfile(null);
        AppNavigator.getInstance().setSecondProfile(null);
        form.findViewById(R.id.btn_love_match).performClick();
        AppDriver.settle();
        // The latest dialog must not be left showing, so no wait dialog stays over the form.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Picking the places again sets the profiles, so this press sends the request.
        pickCity(form, R.id.tv_bcity, "Mumbai");
        pickCity(form, R.id.tv_gcity, "Kolkata");
        form.findViewById(R.id.btn_love_match).performClick();
        AppDriver.settle();
        // The reply is in; the user goes back before the result opens a second later.
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(form);
        host.callActivityOnStop(form);
        host.callActivityOnDestroy(form);
        // Two seconds of idle time covers the one-second delay before the result would open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A destroyed form must not start the result screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
