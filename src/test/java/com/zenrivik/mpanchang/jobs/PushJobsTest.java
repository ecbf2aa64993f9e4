/*
 * Robolectric tests that hand pushes to the app's handlers through OneSignal's openNotification
 * and receiveNotification, then inspect what the app did. A tapped push is checked by the activity
 * intent it queues. Web pushes are checked by the page URL and HTML captured by the BrowserWebView
 * shadow, which is installed by the class config so links in the page can be clicked. A received
 * push is checked by the notification it posts. tap() wraps sid, action and urlToLoad in the
 * payload's additional data and returns the next queued activity intent.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologerActivity;
import com.zenrivik.mpanchang.activity.DayPanchangActivity;
import com.zenrivik.mpanchang.activity.FestivalMonthData;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.HomeActivity;
import com.zenrivik.mpanchang.activity.HoroscopeActivity;
import com.zenrivik.mpanchang.activity.KaalSarpDoshaActivity;
import com.zenrivik.mpanchang.activity.KundliMatchActivity;
import com.zenrivik.mpanchang.activity.LoveCaculatorActivity;
import com.zenrivik.mpanchang.activity.MangalDoshActivity;
import com.zenrivik.mpanchang.activity.MangalDoshResultActivity;
import com.zenrivik.mpanchang.activity.MoonSignActivity;
import com.zenrivik.mpanchang.activity.NakshatraActivity;
import com.zenrivik.mpanchang.activity.NotificationDialogActivity;
import com.zenrivik.mpanchang.activity.NumerologyActivity;
import com.zenrivik.mpanchang.activity.NumerologyResultactivity;
import com.zenrivik.mpanchang.activity.OfferActivity;
import com.zenrivik.mpanchang.activity.ShubhaMuhuratActivity;
import com.zenrivik.mpanchang.activity.SignCompatibilityActivity;
import com.zenrivik.mpanchang.activity.SingleKundliActivity;
import com.zenrivik.mpanchang.activity.SunSignActivity;
import com.zenrivik.mpanchang.activity.VratAndUpavasActivity;
import com.zenrivik.mpanchang.activity.YantraAactivity;
import com.zenrivik.mpanchang.activity.ZodiacSignActivity;
import com.zenrivik.mpanchang.activity.tarot.TarotActivity;
import com.zenrivik.mpanchang.model.lookup.NameLookup;
import com.zenrivik.mpanchang.services.MyNotificationExtenderService;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.List;

/** Pushes handed to the app's handlers through the push stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserWebView.class)
public class PushJobsTest {

    /** The user taps a push; returns the screen the app asks for. */
    private static Intent tap(String sid, String action, String urlToLoad) throws Exception {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = "Today";
        // putOpt skips null values, so a null action or URL leaves the key out rather than storing
        // JSON null.
        payload.additionalData = new JSONObject().putOpt("sid", sid).putOpt("action", action).putOpt("urlToLoad", urlToLoad);
        OneSignal.openNotification(payload);
        // Reading the next started activity removes it from the queue, so each tap returns only
        // its own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappedPushOpensTheScreenOfItsSid() throws Exception {
        AppDriver.startServer();
        // Statics outlive a test under Robolectric: no price list has been read yet in this start.
        NameLookup.getInstance().setNames(null);
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        // A push with only a launch URL opens it two seconds later.
        OSNotificationPayload link = new OSNotificationPayload();
        // A payload with only a launch URL and no additional data takes the delayed-browser path.
        link.launchURL = AppConstants.HOST + "content/daily/";
        OneSignal.openNotification(link);
        // Nothing starts at once. Only after the main looper is idled for two seconds is an
        // ACTION_VIEW intent for the URL queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link.launchURL, opened.getDataString());
        // Indexed by sid - 1: sid 1 opens HomeActivity, sid 13 opens NotificationDialogActivity,
        // and sid 21 opens TarotActivity.
        Class<?>[] screens = {HomeActivity.class, DayPanchangActivity.class, HoroscopeActivity.class, SingleKundliActivity.class,
                KundliMatchActivity.class, FestivalMonthData.class, ShubhaMuhuratActivity.class, VratAndUpavasActivity.class,
                OfferActivity.class, MangalDoshActivity.class, AstrologerActivity.class, NumerologyActivity.class,
                NotificationDialogActivity.class, KaalSarpDoshaActivity.class, LoveCaculatorActivity.class, SunSignActivity.class,
                MoonSignActivity.class, NakshatraActivity.class, SignCompatibilityActivity.class, ZodiacSignActivity.class,
                TarotActivity.class};
        String page = AppConstants.HOST + "content/notifications/birth.html";
        for (int sid = 1; sid <= 21; sid++) {
            // Only sid 13 is sent with action "7". Each resulting intent must name screens[sid -
            // 1] and carry backstack = true.
            Intent next = tap("" + sid, sid == 13 ? "7" : null, page);
            assertEquals("sid " + sid, screens[sid - 1].getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("backstack", false));
        }
        // An unknown sid such as 99 falls back to Home, with no backstack check.
        assertEquals(Home.class.getName(), tap("99", null, null).getComponent().getClassName());

        // An offer push with action 1 goes straight to the first product.
        Activity product = AppDriver.follow(Steps.open(tap("9", "1", null)));
        assertEquals(YantraAactivity.class, product.getClass());
        assertTrue(AppDriver.visibleTexts(product).contains(product.getString(R.string.vyapar_yantra)));

        // Action 7 shows the pushed page itself.
        Activity web = AppDriver.follow(Steps.open(tap("13", "7", page)));
        // The shadow records what the web view loaded, so the URL can be compared with the one
        // pushed in urlToLoad.
        BrowserWebView view = Shadow.extract(web.findViewById(R.id.web_view));
        assertEquals(AppConstants.HOST + "content/notifications/birth.html", view.pageUrl());

    }

    @Test
    public void personalPushesShowTheUsersOwnReports() throws Exception {
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // The profile is stored with putBasicString, the fields the app reads for personal pages.
        prefs.putBoolean("LOGIN_STAT", true);
        // The profile a signed-in user saved: name, birth date and time, birth place.
        String[][] profile = {{"basic_username", "Ram Das"}, {"basic_email", "ram@example.com"}, {"basic_date", "05-11-1990"},
                {"basic_time", "14:30:00"}, {"basic_city", "New Delhi"}, {"basic_state", "Delhi"}, {"basic_country", "India"},
                {"basic_geoid", "1261481"}, {"basic_lat", "28.6139"}, {"basic_long", "77.2090"}};
        for (String[] p : profile) {
            prefs.putBasicString(p[0], p[1]);
        }
        // The app is launched once with the saved profile before any push arrives.
        AppDriver.launch();
        // Action 7: the web-only page that the price list names, shown as it is.
        Activity web = AppDriver.follow(Steps.open(tap("13", "7", null)));
        BrowserWebView webPage = Shadow.extract(web.findViewById(R.id.web_view));
        assertEquals(AppConstants.HOST + "content/index.html", webPage.pageUrl());
        assertFalse(webPage.page(), webPage.page().contains("@userName"));
        // Action 1: the Mangal dosha of the user's chart, from the service, in its template page.
        Activity mangal = AppDriver.follow(Steps.open(tap("13", "1", null)));
        BrowserWebView mangalPage = Shadow.extract(mangal.findViewById(R.id.web_view));
        assertTrue(mangalPage.page(), mangalPage.page().contains("Ram Das, is there Mangal dosha in your chart?"));
        // Clicking the link inside the page must lead the dialog's activity on to
        // MangalDoshResultActivity.
        mangalPage.clickLink("See your Mangal dosha result");
        assertEquals(MangalDoshResultActivity.class, AppDriver.follow(mangal).getClass());

        // Action 6 with the numerology page opens NotificationDialogActivity, filled with numbers
        // worked out from the saved name and birth date.
        Activity dialog = AppDriver.follow(Steps.open(tap("13", "6", AppConstants.HOST + "content/notifications/numerology.html")));
        assertEquals(NotificationDialogActivity.class, dialog.getClass());
        BrowserWebView page = Shadow.extract(dialog.findViewById(R.id.web_view));
        // Ram Das: 9+1+4+4+1+1 = 20 -> 2; 05-11-1990: 26 -> 8; "28" -> 10 -> 1.
        assertTrue(page.page(), page.page().contains("Ram Das, your numbers"));
        assertTrue(page.page(), page.page().contains("Life path number: <b>2</b><br>Destiny number: <b>8</b><br>Maturity number: <b>1</b>"));
        page.clickLink("Read what your numbers say");
        Activity result = AppDriver.follow(dialog);
        assertEquals(NumerologyResultactivity.class, result.getClass());
        // The result screen repeats the life path number 2 shown in the dialog.
        assertTrue(AppDriver.visibleTexts(result).contains("Your number is '2'"));
    }

    @Test
    public void receivedPushIsShownWithTheAppsIconAndColour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = "Ekadashi tomorrow";
        payload.body = "Fast from sunrise";
        payload.additionalData = new JSONObject().put("customkey", "k1");
        // A received push starts MyNotificationExtenderService rather than opening a screen.
        OneSignal.receiveNotification(payload);
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(MyNotificationExtenderService.class.getName(), push.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds the
        // service from the recorded intent and calls onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(MyNotificationExtenderService.class, push).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ekadashi tomorrow", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Exactly one notification is posted, with the payload title, the app's colour constant
        // and a large icon.
        assertEquals(0xFF0000FF, shown.get(0).color);
        assertNotNull(shown.get(0).getLargeIcon());
        // The received handler only reads the push: no screen opens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
