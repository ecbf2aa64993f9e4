/*
 * Drives Home through the user's eye in four flows: switching language from the drawer, rating and
 * sharing with the timed update and rate prompts, fetching the month once the network comes back,
 * and retrying after a stored reply that carries an error code. Each test launches Home through
 * AppDriver and reads views by id, with helpers shared from PanchangJobsTest. The setup logs the
 * user in and clears static state on Home and AppUtils, so no cached month, shown-prompt flag or
 * settings store carries over from another test. The default locale is saved when the instance is
 * built and put back after each test, because the language switch changes it.
 */
package com.zenrivik.mpanchang.jobs;

import static com.zenrivik.mpanchang.jobs.PanchangJobsTest.press;
import static com.zenrivik.mpanchang.jobs.PanchangJobsTest.tap;
import static com.zenrivik.mpanchang.jobs.PanchangJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.standin.StandInServer;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** On Home: the language, rating and sharing, and the month fetched again when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Built once per test, since JUnit makes a new instance for each test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences prefs = Preferences.getInstance(app);
    private final Locale locale = Locale.getDefault();

    @Before
    public void logIn() {
        // Launching with this flag set takes Home straight to its content rather than a login
        // step.
        prefs.putBoolean("LOGIN_STAT", true);
        // These are static, so they are cleared before each test: a leftover month, prompt flag or
        // settings store would otherwise skip the fetch or the prompt being tested.
        Home.monthDays = null;
        Home.rateDialogShown = false;
        AppUtils.settingsStore = null;
    }

    @After
    public void restoreLocale() {
        // The Hindi switch changes the JVM default locale, which would leak into later tests if it
        // were not restored.
        Locale.setDefault(locale);
    }

    private static List<Intent> started(Activity screen) {
        List<Intent> out = new ArrayList<>();
        Intent next;
        // getNextStartedActivity removes each intent it returns, so every call gets only the
        // activities started since the previous call.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            out.add(next);
        }
        return out;
    }

    private static boolean opensStorePage(List<Intent> intents) {
        for (Intent i : intents) {
            // Only a view intent for the app's own store page counts; other started activities are
            // passed over.
            if (Intent.ACTION_VIEW.equals(i.getAction()) && i.getData().toString().equals("market://details?id=com.zenrivik.mpanchang")) {
                return true;
            }
        }
        return false;
    }

    /** The drawer's language row rebuilds Home in Hindi; the screens then show Hindi and ask in hi-IN. */
    @Test
    public void languageRowSwitchesTheScreensAndRequestsToHindi() throws Exception {
        final Activity[] created = new Activity[1];
        // The language switch builds a new Home, so the earlier reference goes stale; this
        // callback keeps the most recently created activity so the test can pick up the rebuilt
        // screen.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                created[0] = a;
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
        Activity home = AppDriver.launch();
        assertEquals(" हिंदी में बदलें", text(home, R.id.change_lang_txt));
        home.findViewById(R.id.language_ll).performClick();
        AppDriver.settle();
        // The screen built by the switch replaces the one launched first; every later check reads
        // the new one.
        home = created[0];
        assertEquals(Home.class, home.getClass());
        assertEquals("hi", prefs.getLanguageString("LANGUAGE_CONSTANT"));
        assertEquals(" Change to English", text(home, R.id.change_lang_txt));
        // The switch must also make the month request carry hi-IN, which the server records as one
        // call string.
        assertTrue(StandInServer.calls().contains("GetMonthPanchangFromEphemeries hi-IN"));
        // The tithi name may hold only Devanagari characters (U+0900 to U+097F) and spaces; the
        // text is passed as the message so a failure shows what appeared.
        assertTrue(text(home, R.id.tithiName_tv), text(home, R.id.tithiName_tv).matches("[\\u0900-\\u097F ]+"));

        Activity month = tap(home, R.id.home_month_panchang_rl);
        assertTrue(text(month, R.id.center_titleTV).endsWith(" पंचांग"));
        // The month grid's weekday headings must be in Hindi too.
        assertTrue(AppDriver.visibleTexts(month).contains("रवि"));
        assertTrue(text(month, R.id.pakhsha_tv), text(month, R.id.pakhsha_tv).matches("(शुक्ल|कृष्ण) पक्ष, [\\u0900-\\u097F ]+"));
    }

    /** Rate and share from the drawer, the update prompt after 30 s and the rate prompt after 2 min. */
    @Test
    public void rateShareAndTheirPrompts() throws Exception {
        // Set before launch so that Home schedules the update prompt checked below.
        prefs.put("APP_VERSION_CODE", true);
        Activity home = AppDriver.launch();
        home.findViewById(R.id.rating_ll).performClick();
        // Rating goes straight to the store page with no chooser in between.
        assertTrue(opensStorePage(started(home)));
        home.findViewById(R.id.share_link).performClick();
        // Share is wrapped in a chooser; the wrapped intent carries the text, which must end with
        // the store link.
        Intent chooser = started(home).get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.zenrivik.mpanchang"));

        // Thirty-one seconds of main-looper time passes the 30 s delay before the update prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Update available", ((TextView) update.findViewById(R.id.top_txt_dialog)).getText().toString());
        press(update, R.id.dialog_nothanks);
        assertFalse(update.isShowing());
        // Declining the update stores when it was declined, so the stored time must be past zero.
        assertTrue(prefs.getUpdateTime("LAST_APP_UPDATE_TIME") > 0);

        // Ninety seconds more brings the clock to 121 s after launch, just past the 2 min rate
        // prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals("Rate us", ((TextView) rate.findViewById(R.id.top_txt_dialog)).getText().toString());
        // Intents left from the update prompt are drained here, so the check below sees only what
        // the rate button starts.
        started(home);
        press(rate, R.id.dialog_rateus);
        assertTrue(opensStorePage(started(home)));
        // Accepting the rate prompt also records that the user rated.
        assertTrue(prefs.getRateBoolean("rateus_data"));
    }

    /** Offline and with nothing stored, Home waits; when the network returns the month is fetched. */
    @Test
    public void monthIsFetchedWhenTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device has no network and no active connection before Home starts, so Home shows the
        // waiting panel rather than a retry.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity home = AppDriver.launch();
        assertTrue(home.findViewById(R.id.net_layout).isShown());
        assertTrue(home.findViewById(R.id.waittext).isShown());
        assertFalse(home.findViewById(R.id.retry_net).isShown());
        // With nothing stored and nothing fetched, the tithi field stays empty.
        assertEquals("", text(home, R.id.tithiName_tv));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi network is both registered and made active, then the connectivity
        // broadcast tells the app's receiver that the state changed.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Four seconds covers any delay Home puts between the broadcast and the fetch; settle then
        // runs the fetch and its callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppDriver.settle();
        assertFalse(home.findViewById(R.id.net_layout).isShown());
        // The location shown after the fetch is the default city.
        assertEquals("New Delhi, India", text(home, R.id.locationName_tv));
        assertFalse(text(home, R.id.tithiName_tv).isEmpty());
    }

    /** A stored month whose reply carries an error code shows the retry panel; retry asks the service. */
    @Test
    public void storedReplyWithAnErrorCodeOffersRetry() throws Exception {
        Calendar now = Calendar.getInstance();
        // The key is month/year/0 with a one-based month: Calendar.MONTH is zero-based, so the
        // third month gives "3/…/0". Storing the error reply under the current month makes Home
        // read it instead of fetching.
        new AstrologyDatabase(app).addCalendarEntry("{\"GetMonthPanchangFromEphemeriesResult\":{\"EC\":500,\"ISEX\":true}}",
                (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR) + "/0");
        Activity home = AppDriver.launch();
        // An error code in the stored reply shows the retry panel and hides the content.
        assertTrue(home.findViewById(R.id.retry_net).isShown());
        assertFalse(home.findViewById(R.id.content_home).isShown());

        // Retry fetches from the service, whose good reply hides the network panel and fills in
        // the tithi.
        home.findViewById(R.id.retry_net).performClick();
        AppDriver.settle();
        assertFalse(home.findViewById(R.id.net_layout).isShown());
        assertFalse(text(home, R.id.tithiName_tv).isEmpty());
    }
}
