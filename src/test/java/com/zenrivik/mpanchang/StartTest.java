/*
 * Launches the app through AppDriver and checks which first screen a user reaches: the welcome
 * screen when no login flag is stored, and Home when one is.
 */
package com.zenrivik.mpanchang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.LoginActivityNew;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newUserReachesWelcomeScreen() throws Exception {
        assertEquals(LoginActivityNew.class, AppDriver.launch().getClass());
    }

    @Test
    public void loggedInUserReachesHomeWithTheMonth() throws Exception {
        // LOGIN_STAT must be stored in Preferences before launch() for start-up to route to Home
        // instead of the welcome screen.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        Activity home = AppDriver.launch();
        assertEquals(Home.class, home.getClass());
        TextView tithi = home.findViewById(R.id.tithiName_tv);
        // Only non-empty text is required, not a particular tithi, so the check holds on any day
        // the test runs.
        assertTrue(tithi.getText().length() > 0);
    }
}
