/*
 * Robolectric tests that drive the app through AppDriver and AccountJobTest's step helpers, and
 * check where the current place comes from. One test sets it by searching on the home screen.
 * Another lets the app work it out when nothing is stored. The third starts the feedback and
 * language screens directly. Every test shares the Preferences singleton of the Robolectric
 * application, and each one first clears the static caches in AppUtils.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.FeedBackActivity;
import com.zenrivik.mpanchang.activity.HomeActivity;
import com.zenrivik.mpanchang.activity.LanguageActivity;
import com.zenrivik.mpanchang.activity.LocationActivity;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The current place, and the two screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobTest {

    /**
     * Every call returns the same application-wide Preferences instance, so a value put at the
     * start of a test is the one the app's screens later read.
     */
    static Preferences prefs() {
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Static fields survive from one test to the next within a Robolectric run. Nulling these
     * before each test keeps any test from seeing values that an earlier test left in them.
     */
    @Before
    public void freshProcess() {
        AppUtils.settingsStore = null;
        AppUtils.locationList = null;
    }

    @Test
    public void currentPlaceChosenBySearchReloadsHome() throws Exception {
        // The signed-in flag is set before launch, as in the other job tests, so the home screen
        // opens with its location row.
        prefs().putBoolean("LOGIN_STAT", true);
        Activity home = AppDriver.launch();
        Activity search = AccountJobTest.tap(home, R.id.location_RL);
        assertEquals(LocationActivity.class, search.getClass());
        AccountJobTest.type(search, R.id.fetch_loc, "Kolkata");
        // Settling after typing lets the search results arrive before the list is read.
        AppDriver.settle();
        ListView list = search.findViewById(R.id.lication_list);
        // Builds the first adapter row off-screen (a null convertView) and reads its label view,
        // which holds the full "city, state, country" text of the first match.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.one_lock);
        assertEquals("Kolkata, West Bengal, India", row.getText().toString());
        AccountJobTest.pickCity(search, "Kolkata");
        assertTrue(search.isFinishing());
        // Bringing home back to the front pauses and resumes it, and the extra settle lets its
        // reload finish. Only then are the geo code and the shorter "city, country" header
        // checked.
        AccountJobTest.back(home);
        AppDriver.settle();
        assertEquals("1275004", prefs().getString("GEO_CODE"));
        assertEquals("Kolkata, India", AccountJobTest.text(home, R.id.locationName_tv));
    }

    @Test
    public void placeIsDetectedFromTheAddressWhenNoneIsStored() throws Exception {
        prefs().putBoolean("LOGIN_STAT", true);
        AppDriver.startServer();
        // The month panchang as a notification opens it, before any place is known.
        Activity month = AppDriver.follow(Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get());
        // The place is written only after background work against the server started above, so the
        // test settles the looper repeatedly for up to five seconds until default_city appears.
        // One more settle then lets the screen show it.
        long end = System.currentTimeMillis() + 5000;
        while (prefs().getString("default_city") == null && System.currentTimeMillis() < end) {
            AppDriver.settle();
        }
        AppDriver.settle();
        assertEquals("New Delhi", prefs().getString("default_city"));
        assertEquals("1261481", prefs().getString("GEO_CODE"));
        assertEquals("New Delhi, India", AccountJobTest.text(month, R.id.location_tv));
    }

    @Test
    public void feedbackFormAndLanguageWheelOpenFromTheManifest() throws Exception {
        // Built straight from its class with no extras, so the screen must cope with being started
        // without a caller.
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(feedback.getString(R.string.IDS_feedback), AccountJobTest.text(feedback, R.id.title_center_tv));
        assertTrue(feedback.findViewById(R.id.e_msg).isShown());

        Activity wheel = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        NumberPicker picker = wheel.findViewById(R.id.numberPicker);
        // A maximum of 10 means the wheel offers the eleven values 0 to 10.
        assertEquals(10, picker.getMaxValue());
        picker.setValue(1);
        // setValue does not call the change listener, so the test invokes the registered listener
        // by hand with old value 0 and new value 1. The label then shows the entry at index 1.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);
        assertEquals("Hindi", AccountJobTest.text(wheel, R.id.value));
        wheel.findViewById(R.id.back_button).performClick();
        assertTrue(wheel.isFinishing());
    }
}
