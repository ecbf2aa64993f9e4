package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.standin.StandInServer;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The install referrer goes to the tracker with its utm_source as publisher. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {

    @Test
    public void installReferrerIsReportedToTheTracker() throws Exception {
        AppDriver.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The count taken before the broadcast lets the waiting loop tell a new report from
        // reports already recorded on the server.
        int before = StandInServer.installs().size();
        String referrer = "utm_source=partner7&utm_medium=banner";
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // Up to 50 settle rounds are allowed for the report to arrive; if none comes, the loop
        // simply ends and the checks below fail.
        for (int i = 0; i < 50 && StandInServer.installs().size() == before; i++) {
            AppDriver.settle();
        }
        List<String> installs = StandInServer.installs();
        String sent = installs.get(installs.size() - 1);
        assertTrue(sent, sent.contains("utm_publisher=partner7&"));
        // The = and & inside the referrer are percent-encoded (%3D, %26), so the whole referrer
        // travels as a single query value; the trailing & shows another parameter follows it.
        assertTrue(sent, sent.contains("referUrl=utm_source%3Dpartner7%26utm_medium%3Dbanner&"));
        Preferences prefs = Preferences.getInstance(app);
        assertEquals(referrer, prefs.getValue("REFER_URL"));
        // Advancing the main looper's clock by a minute runs work posted with a delay up to that
        // time, before APP_OPENED is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(prefs.getBoolean("APP_OPENED"));

        // A referrer of utm_source alone
        before = StandInServer.installs().size();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner8"));
        for (int i = 0; i < 50 && StandInServer.installs().size() == before; i++) {
            AppDriver.settle();
        }
        // get(before) takes the first report sent after the second broadcast, not merely the last
        // one in the list.
        sent = StandInServer.installs().get(before);
        assertTrue(sent, sent.contains("utm_publisher=partner8&"));
    }
}
