/*
 * Covers the horoscope screens reached from Home's sign grid: the daily view stepping through
 * signs and days, the monthly tab, and the screen opened from a push. Local tap and text helpers
 * click a view and move to the activity AppDriver.follow returns, then read a TextView's text.
 * openSign logs in, launches Home, opens the grid and picks a tile, and both tile tests start
 * there. The expected lucky number is worked out here with the same formula the server uses, so
 * the checks follow the current date and the sign index, Aries 0 to Pisces 11. The push test
 * builds HoroscopeActivity directly and reads the one activity it starts, if any.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.HoroscopeActivity;
import com.zenrivik.mpanchang.activity.HoroscopeMainActivity;
import com.zenrivik.mpanchang.activity.RahukalamActivity;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Daily and monthly horoscope of a sign picked on the grid that Home opens. */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeJobTest {

    static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return AppDriver.follow(screen);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The stand-in's lucky number: (day + month + sign) % 9 + 1. */
    private static String luckyNumber(Calendar day, int sign) {
        // Calendar.MONTH is zero-based, hence the + 1. With day 15, MONTH 2 and Pisces (11): 15 +
        // 2 + 1 + 11 = 29, 29 % 9 = 2, plus 1 gives "3"; the result always lies in 1 to 9.
        return String.valueOf((day.get(Calendar.DATE) + day.get(Calendar.MONTH) + 1 + sign) % 9 + 1);
    }

    private static Activity openSign(int tile) throws Exception {
        // Without the login flag Home would not show the tiles this method taps.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        Activity grid = tap(AppDriver.launch(), R.id.home_horoscpe_rl);
        Activity horoscope = tap(grid, tile);
        assertEquals(HoroscopeMainActivity.class, horoscope.getClass());
        return horoscope;
    }

    @Test
    public void dailyHoroscopeStepsThroughSignsAndDays() throws Exception {
        Activity daily = openSign(R.id.tv_pisces);
        Calendar day = Calendar.getInstance();
        assertEquals("Pisces", text(daily, R.id.tv_horo_rashiName));
        // Pisces is index 11 in the formula.
        assertEquals(luckyNumber(day, 11), text(daily, R.id.tv_horo_no));
        assertTrue(text(daily, R.id.tv_horo_color).length() > 0);
        assertEquals(new SimpleDateFormat("dd-MMMM-yyyy").format(day.getTime()), text(daily, R.id.tv_horo_date));
        assertTrue(AppDriver.visibleTexts(daily).contains("Pisces Daily Horoscope"));

        // the next sign after Pisces wraps round to Aries, and back
        daily = tap(daily, R.id.img_right);
        assertEquals("Aries", text(daily, R.id.tv_horo_rashiName));
        // Aries is index 0, so the number moves with the sign as well as with the day.
        assertEquals(luckyNumber(day, 0), text(daily, R.id.tv_horo_no));
        daily = tap(daily, R.id.img_left);
        assertEquals("Pisces", text(daily, R.id.tv_horo_rashiName));

        // the previous day, picked in the calendar
        daily = tap(daily, R.id.caleadar_button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is moved back by one day before it is put in the picker, so the same Calendar
        // gives the expected label and lucky number.
        day.add(Calendar.DATE, -1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(new SimpleDateFormat("dd-MMMM-yyyy").format(day.getTime()), text(daily, R.id.tv_horo_date));
        // Picking a date refetches, so the lucky number follows the earlier day.
        assertEquals(luckyNumber(day, 11), text(daily, R.id.tv_horo_no));

        daily.findViewById(R.id.tv_rahu_kaal).performClick();
        // Rahu kaal opens its own activity; only the class of the started intent is checked.
        assertEquals(RahukalamActivity.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void monthlyHoroscopeOfTheSign() throws Exception {
        Activity horoscope = openSign(R.id.tv_leo);
        ((TabLayout) horoscope.findViewById(R.id.tabs_match)).getTabAt(1).select();
        AppDriver.settle();
        Calendar now = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("MMMM").format(now.getTime()) + " " + now.get(Calendar.YEAR), text(horoscope, R.id.tv_horo_month));
        assertEquals("Leo", text(horoscope, R.id.tv_horo_month_rashiName));
        // The monthly text goes in through loadDataWithBaseURL, and the shadow keeps the last
        // call's data, so the raw HTML can be checked without rendering it.
        String page = shadowOf((WebView) horoscope.findViewById(R.id.web_horo_month_dis)).getLastLoadDataWithBaseURL().data;
        // The text must contain a paragraph and run past 40 characters; the page itself is the
        // failure message.
        assertTrue(page, page.contains("<p>") && page.length() > 40);

        // The right arrow moves from Leo to the next sign.
        horoscope = tap(horoscope, R.id.img_month_right);
        assertEquals("Virgo", text(horoscope, R.id.tv_horo_month_rashiName));
    }

    /** Opened from a push: the stored sign, else the one of the profile's birth date, which is then stored. */
    private static Intent openedFromPush() {
        Astromux app = (Astromux) RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, HoroscopeActivity.class).putExtra("fromNotific", true);
        // setup() takes the activity through create, start and resume; the result is the first
        // activity it started, or null if it started none.
        return shadowOf(Robolectric.buildActivity(HoroscopeActivity.class, push).setup().get()).getNextStartedActivity();
    }

    @Test
    public void pushOpensTheUsersOwnSign() {
        Astromux app = (Astromux) RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getInstance(app);
        // With no stored sign and no profile birth date, the push starts nothing.
        assertNull(openedFromPush());

        prefs.putProfileString("PROFILE_DATE", "25-07-1990");
        assertEquals(HoroscopeMainActivity.class.getName(), openedFromPush().getComponent().getClassName());
        // The sign worked out from the profile date ends up both in the application's sessionCount
        // field and stored as the string "4".
        assertEquals(4, app.sessionCount);
        assertEquals("4", prefs.getString("zodiac_sign"));

        // A stored sign takes precedence over the profile date, so sessionCount follows it to 10.
        prefs.putString("zodiac_sign", "10");
        openedFromPush();
        assertEquals(10, app.sessionCount);
    }
}
