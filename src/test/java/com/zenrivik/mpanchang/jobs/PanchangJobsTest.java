/*
 * Runs the panchang screens as a logged-in user from the launcher and checks what they show
 * against replies asked of StandInServer directly over HTTP, so expected values never come from
 * the app itself. A @Before step sets the login flag and clears statics that would otherwise carry
 * one test's data into the next. The helpers post JSON to a service method and unwrap its
 * '<method>Result' envelope, collect a month's festivals day by day and count logged service
 * calls. Others drive taps, date pickers, swipes and grid cells. PhoneCalendar is installed as the
 * calendar provider, so the events the app adds can be inspected and counted.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.DayPanchangActivity;
import com.zenrivik.mpanchang.activity.FestDescription;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.HomeActivity;
import com.zenrivik.mpanchang.activity.PopUplistAcativity;
import com.zenrivik.mpanchang.activity.RahukalamActivity;
import com.zenrivik.mpanchang.activity.ShubhaMuhuratActivity;
import com.zenrivik.mpanchang.standin.StandInServer;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * The panchang jobs run as a logged-in user from the launcher: Home's month, the month grid
 * and a day's popup, the day panchang, muhurat and rahu kaal, festivals with their descriptions
 * and the phone calendar, and the vrat dates. Expected values are asked of the stand-in directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PanchangJobsTest {

    @Before
    public void logIn() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        // Statics outlive a test under Robolectric; a new process starts without them.
        Home.monthDays = null;
        Home.rateDialogShown = false;
        AppUtils.settingsStore = null;
        RahukalamActivity.responseCache = null;
        // PhoneCalendar.EVENTS is static as well; without clearing it, events added by one test
        // would count in the next test's size checks.
        PhoneCalendar.EVENTS.clear();
    }

    // --- helpers ---

    /** The result envelope of a stand-in service method, asked directly (not through the app). */
    static JsonObject server(String method, String body) throws Exception {
        // Posts the raw JSON body to serviceUrl followed by the method name. setDoOutput must be
        // set before getOutputStream for the body to be sent as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.serviceUrl + method).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole reply as one token, and an empty body
        // would make next() throw. The member named method plus 'Result' is returned, e.g. GetHora
        // yields GetHoraResult.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonObject().getAsJsonObject(method + "Result");
        }
    }

    static int geo() {
        // The place id the app stored, sent as GeoId so the server answers for the same place the
        // screens use.
        return Preferences.getInstance(RuntimeEnvironment.getApplication()).getLocationInt("GEO_CODE");
    }

    /** The stand-in's panchang (CAL) of one day at the stored place. */
    static JsonObject serverDay(int year, int month, int day) throws Exception {
        // Sends IsSendFastival as 1, and the FN festival array used below is read from the reply;
        // the RV.CAL object of the reply is returned.
        return server("GetDayPanchangFromEphemeries", "{\"Day\":" + day + ",\"Month\":" + month + ",\"Year\":" + year
                + ",\"GeoId\":" + geo() + ",\"IsSendFastival\":1}").getAsJsonObject("RV").getAsJsonObject("CAL");
    }

    /** The festivals (FN items, with the day's PM) of the days of one month, in order. */
    static List<JsonObject> serverFestivals(int year, int month) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        // Calendar months are 0-based, hence month - 1. Setting day 1 lets getActualMaximum give
        // that month's length, e.g. 31 for March and 30 for April.
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            // One server request per day, so a month costs 28 to 31 requests.
            JsonObject day = serverDay(year, month, d);
            for (JsonElement f : day.getAsJsonArray("FN")) {
                JsonObject fest = f.getAsJsonObject();
                // Each festival is tagged with its day's PM, which the description request later
                // sends as HinduMonthId.
                fest.addProperty("PM", day.get("PM").getAsInt());
                out.add(fest);
            }
        }
        return out;
    }

    static long calls(String method) {
        // Counts logged calls of one method. The trailing space keeps a method from also matching
        // longer names that begin with it.
        return StandInServer.calls().stream().filter(c -> c.startsWith(method + " ")).count();
    }

    static Activity tap(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return AppDriver.follow(from);
    }

    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** Opens the date picker by its view, sets the date and presses OK. */
    static void pickDate(Activity screen, int viewId, int year, int month, int day) throws Exception {
        screen.findViewById(viewId).performClick();
        // The date picker is taken to be the newest dialog. DatePickerDialog months are 0-based,
        // so the 1-based month is shifted down.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the work started by the new date run before the caller reads the screen.
        AppDriver.settle();
    }

    /** A finger from fromX to toX at height y: a swipe, or a tap when both are the same. */
    static void touch(View view, float fromX, float toX, float y) throws Exception {
        // All three events share the down time t. The move lands halfway, e.g. 600 to 100 moves
        // through 350, and the up comes 40 ms after the down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        if (fromX != toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling a second lets delayed work queued by the gesture run before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle();
    }

    static void tapCell(GridView grid, int position) throws Exception {
        // Child views are numbered from the first visible cell, so the adapter position is offset
        // by getFirstVisiblePosition to find the child.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // Using the same x for start and end makes touch a tap at the cell's centre.
        touch(grid, x, x, y);
    }

    static void press(Dialog dialog, int buttonId) throws Exception {
        dialog.findViewById(buttonId).performClick();
        AppDriver.settle();
    }

    static String twoDigits(double hours) {
        // Turns fractional hours into HH:MM by truncation, e.g. 7.5 gives 07:30 and 13.99 gives
        // 13:59 (839 minutes, remainder 59).
        return String.format("%02d:%02d", (int) hours, (int) (hours * 60) % 60);
    }

    /** The phone's calendar app: keeps the events it is given, in its one calendar, which is not number 1. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Every ContentValues the app inserts, kept in order and shared by the provider and the
         * tests; logIn clears it.
         */
        static final List<ContentValues> EVENTS = new ArrayList<>();
        /**
         * The id answered to every calendars query; the vrat test checks that the inserted event
         * carries it as CALENDAR_ID.
         */
        static final long CALENDAR = 3;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // Columns follow the caller's projection and rows are filled by position, so the first
            // requested column gets the id and the second the title.
            MatrixCursor c = new MatrixCursor(cols);
            // Any calendars query gets exactly one row, holding CALENDAR.
            if (uri.getPath().startsWith("/calendars")) {
                c.addRow(new Object[]{CALENDAR});
                return c;
            }
            // Every other query returns all stored events as rows of (1-based index, title),
            // whatever the selection or order asked.
            for (int i = 0; i < EVENTS.size(); i++) {
                c.addRow(new Object[]{i + 1, EVENTS.get(i).getAsString(CalendarContract.Events.TITLE)});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            EVENTS.add(values);
            // The new row's id is its 1-based position, matching the ids that query reports.
            return ContentUris.withAppendedId(uri, EVENTS.size());
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    static void allowCalendar() {
        // Registers PhoneCalendar under the calendar authority and grants both calendar
        // permissions, so the app's calendar reads and writes reach EVENTS.
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
    }

    // --- jobs ---

    /** The month picked on Home comes from the service, then from the local store. */
    @Test
    public void homeShowsTheChosenMonthFromTheServiceThenFromTheStore() throws Exception {
        Activity home = AppDriver.launch();
        assertEquals(Home.class, home.getClass());
        assertEquals("New Delhi, India", text(home, R.id.locationName_tv));
        assertFalse(home.findViewById(R.id.net_layout).isShown());

        // Baseline count of month requests; picking a day of a month not yet held costs exactly
        // one.
        long asked = calls("GetMonthPanchangFromEphemeries");
        pickDate(home, R.id.datee, 2027, 3, 10);
        assertEquals(asked + 1, calls("GetMonthPanchangFromEphemeries"));
        // The tithi name on Home must equal the server's THN for that day at the stored place.
        assertEquals(serverDay(2027, 3, 10).get("THN").getAsString(), text(home, R.id.tithiName_tv));
        assertEquals("Wed, Mar 10, 2027", text(home, R.id.datee));
        // Home.monthDays holds the fetched month, 31 days for March.
        assertEquals(31, Home.monthDays.size());
        assertNotNull(((ImageView) home.findViewById(R.id.centerimg)).getDrawable());

        // A second day of the same month must come from the kept month, so the count stays at
        // asked + 1 while the tithi changes to the new day's.
        pickDate(home, R.id.datee, 2027, 3, 21);
        assertEquals(asked + 1, calls("GetMonthPanchangFromEphemeries"));
        assertEquals(serverDay(2027, 3, 21).get("THN").getAsString(), text(home, R.id.tithiName_tv));
    }

    /** The grid of a month with its festivals, a swipe to the next, a day's popup. */
    @Test
    public void monthGridShowsFestivalsSwipesMonthsAndOpensADay() throws Exception {
        Activity grid = tap(AppDriver.launch(), R.id.home_month_panchang_rl);
        assertEquals(HomeActivity.class, grid.getClass());
        // Picking a date on the grid screen switches its title to that month.
        pickDate(grid, R.id.caleadar_button, 2027, 3, 22);
        assertEquals("March Panchang", text(grid, R.id.center_titleTV));
        List<String> shown = AppDriver.visibleTexts(grid);
        // Every festival the server reports for March 2027 must appear somewhere among the grid's
        // visible texts; an empty list would make the loop prove nothing, hence the check above
        // it.
        List<JsonObject> festivals = serverFestivals(2027, 3);
        assertFalse(festivals.isEmpty());
        for (JsonObject f : festivals) {
            assertTrue(f.toString(), shown.contains(f.get("FSN").getAsString()));
        }

        GridView cells = grid.findViewById(R.id.recyerView);
        // A right-to-left swipe from x 600 to 100 at height 200 moves the grid to the next month.
        touch(cells, 600, 100, 200);
        assertEquals("April Panchang", text(grid, R.id.center_titleTV));
        // After the swipe, April's first festival must be visible.
        assertTrue(AppDriver.visibleTexts(grid).contains(serverFestivals(2027, 4).get(0).get("FSN").getAsString()));

        // April 2027 starts on a Thursday: position 10 is April 7.
        tapCell(cells, 10);
        // Tapping a day of the shown month opens its popup screen.
        Activity popup = AppDriver.follow(grid);
        assertEquals(PopUplistAcativity.class, popup.getClass());
        // The tithi line must begin with the server's tithi name followed by a space.
        assertTrue(text(popup, R.id.tithi2_tv).startsWith(serverDay(2027, 4, 7).get("THN").getAsString() + " "));

        // A cell of the previous month (position 0, March 28) turns the grid back a month.
        tapCell(cells, 0);
        assertEquals("March Panchang", text(grid, R.id.center_titleTV));
        // Turning the grid back starts no screen.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    /** Today's panchang, read from the month the app holds or asked of the service. */
    @Test
    public void dayPanchangShowsTodayOfTheService() throws Exception {
        Activity day = tap(AppDriver.launch(), R.id.home_day_panchang_rl);
        assertEquals(DayPanchangActivity.class, day.getClass());
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so 1 is added for the service.
        JsonObject cal = serverDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        assertTrue(text(day, R.id.tithi2_tv_d).startsWith(cal.get("THN").getAsString() + " "));
        assertTrue(text(day, R.id.nakshtra2_tv_d).startsWith(cal.get("NKS").getAsString() + " "));
        assertEquals("New Delhi, India", text(day, R.id.popuplocation_tv_d));
    }

    /** The service's Julian day as the day panchang shows it in India: HH:mm, past 24 on the next day. */
    static String indianClock(double jd, int day) {
        // Converts the Julian day to epoch milliseconds (2440587.5 is the Julian day of the Unix
        // epoch) and reads it in India time. A time on another date than day gets 24 added, e.g.
        // 02:15 on the following date reads 26:15.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        c.setTimeInMillis((long) Math.floor((jd - 2440587.5) * 86400000));
        int hour = c.get(Calendar.HOUR_OF_DAY) + (c.get(Calendar.DAY_OF_MONTH) != day ? 24 : 0);
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, c.get(Calendar.MINUTE));
    }

    /** Today's panchang on a chosen date in India: sunrise keeps its hour, a yoga that ends the next morning shows past 24. */
    @Test
    public void dayPanchangShowsNextMorningTimesPast24() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to India so the app's clock matches indianClock, and it is
        // restored in finally so that later tests keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity day = tap(AppDriver.launch(), R.id.home_day_panchang_rl);
            pickDate(day, R.id.caleadar_button, 2026, 12, 6);
            JsonObject cal = serverDay(2026, 12, 6);
            // Sunrise falls on the picked date itself, so it keeps its plain hour.
            assertEquals(indianClock(cal.get("SR").getAsDouble(), 6), text(day, R.id.psunrise_tv_d));
            String yogaEnd = indianClock(cal.get("YET").getAsDouble(), 6);
            // A string comparison works because both values are zero-padded HH:mm, e.g. '26:15'
            // sorts after '24:00'. It confirms the chosen date really has a yoga ending after
            // midnight.
            assertTrue(yogaEnd, yogaEnd.compareTo("24:00") > 0);
            assertTrue(text(day, R.id.yoga2_tv_d), text(day, R.id.yoga2_tv_d).endsWith(yogaEnd));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Choghadiya, gowri panchangam and hora of a chosen date, one tab each. */
    @Test
    public void muhuratTabsShowTheDayOfTheChosenDate() throws Exception {
        Activity muhurat = tap(AppDriver.launch(), R.id.home_muhurat_rl);
        assertEquals(ShubhaMuhuratActivity.class, muhurat.getClass());
        pickDate(muhurat, R.id.caleadar_button, 2027, 3, 10);
        TabLayout tabs = muhurat.findViewById(R.id.sm_tabs);
        // Each row holds the service method, the RV array that contains the day, and the suffix
        // naming both the Day-suffix array and each period's name field.
        String[][] kinds = {{"GetChoghadiya", "choghadiya", "Choghadiya"}, {"GetGowriPanchangam", "gawriPanjang", "GowriPanchangam"},
                {"GetHora", "hora", "Hora"}};
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            AppDriver.settle();
            // The day's periods are read from the first element of the RV array.
            JsonArray day = server(kinds[tab][0], "{\"Month\":3,\"Day\":10,\"Year\":2027,\"GeoId\":" + geo() + "}")
                    .getAsJsonObject("RV").getAsJsonArray(kinds[tab][1]).get(0).getAsJsonObject().getAsJsonArray("Day" + kinds[tab][2]);
            List<String> shown = AppDriver.visibleTexts(muhurat);
            for (JsonElement e : day) {
                JsonObject row = e.getAsJsonObject();
                // Each period must appear once as 'start - end' and once by its name.
                assertTrue(kinds[tab][0] + " " + row, shown.contains(row.get("StartTime").getAsString() + " - " + row.get("EndTime").getAsString()));
                assertTrue(kinds[tab][0] + " " + row, shown.contains(row.get(kinds[tab][2]).getAsString()));
            }
        }
    }

    /** Rahu kaal in its tab and on its own screen; the screen reuses the tab's reply. */
    @Test
    public void rahuKaalInItsTabAndOnItsOwnScreen() throws Exception {
        Activity home = AppDriver.launch();
        Activity muhurat = tap(home, R.id.home_muhurat_rl);
        ((TabLayout) muhurat.findViewById(R.id.sm_tabs)).getTabAt(3).select();
        AppDriver.settle();
        // the tab asks for the phone's date of today at UTC midnight
        Calendar today = Calendar.getInstance(), midnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        midnight.clear();
        midnight.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Adds a fixed millisecond offset to UTC midnight and multiplies by 10000, giving the
        // count of 100-nanosecond units that is sent as CurrentDate.
        long ticks = (midnight.getTimeInMillis() + 62135596800000L) * 10000;
        JsonObject rv = server("GetRahuKalamOfDay", "{\"CurrentDate\":" + ticks + ",\"GeoId\":" + geo() + "}").getAsJsonObject("RV");
        // ST and ET are fractional hours, formatted as the screen does, e.g. 7.5 and 9.0 give
        // '07:30 to 09:00'.
        String window = twoDigits(rv.get("ST").getAsDouble()) + " to " + twoDigits(rv.get("ET").getAsDouble());
        assertTrue(text(muhurat, R.id.tv_rahu_start_time), text(muhurat, R.id.tv_rahu_start_time).endsWith(window));
        // Back on the tab the day comes from the kept reply.
        long asked = calls("GetRahuKalamOfDay");
        ((TabLayout) muhurat.findViewById(R.id.sm_tabs)).getTabAt(0).select();
        ((TabLayout) muhurat.findViewById(R.id.sm_tabs)).getTabAt(3).select();
        AppDriver.settle();
        // Leaving tab 3 and selecting it again must not ask the server again, and the same window
        // must still show.
        assertEquals(asked, calls("GetRahuKalamOfDay"));
        assertTrue(text(muhurat, R.id.tv_rahu_start_time).endsWith(window));

        // The rahu kaal screen is reached through the horoscope screen and a sign. It must show
        // the same window, read from RahukalamActivity.responseCache, which logIn clears between
        // tests.
        Activity horoscope = tap(tap(home, R.id.home_horoscpe_rl), R.id.tv_aries);
        Activity rahu = tap(horoscope, R.id.tv_rahu_kaal);
        assertEquals(RahukalamActivity.class, rahu.getClass());
        assertTrue(text(rahu, R.id.tv_rahu_start_time), text(rahu, R.id.tv_rahu_start_time).endsWith(window));
        assertEquals("New Delhi, India", text(rahu, R.id.tv_rahu_city));
        // a picked date shows its own weekday
        pickDate(rahu, R.id.caleadar_button, 1999, 3, 15);
        // The picked day is a Monday, and the label shows the year with that weekday.
        assertEquals("1999 (Monday)", text(rahu, R.id.tv_rahu_month_year));
    }

    /** A month's festivals, one's description, and adding it to the phone calendar once. */
    @Test
    public void festivalsOfAMonthOpenTheirDescriptionAndGoToThePhoneCalendarOnce() throws Exception {
        allowCalendar();
        Activity calendar = tap(AppDriver.launch(), R.id.home_hinducalendar_rl);
        // Starts from January of this year and moves month by month until the server reports
        // festivals; festivals.get(0) is then that month's first festival.
        int year = Calendar.getInstance().get(Calendar.YEAR), month = 1;
        List<JsonObject> festivals;
        while ((festivals = serverFestivals(year, month)).isEmpty()) {
            month++;
        }
        ((TabLayout) calendar.findViewById(R.id.tabs)).getTabAt(month - 1).select();
        AppDriver.settle();
        JsonObject first = festivals.get(0);
        assertEquals(first.get("FSN").getAsString(),
                ((TextView) calendar.findViewById(R.id.parent_click_rl).findViewById(R.id.fname_Tv)).getText().toString());

        Activity description = tap(calendar, R.id.parent_click_rl);
        assertEquals(FestDescription.class, description.getClass());
        // Rebuilds the description request from the first festival's PM, TID, FID and FSND; the
        // loaded page must contain the HTML returned for it.
        String html = server("GetFestivalDescription", "{\"HinduMonthId\":" + first.get("PM") + ",\"TithiId\":" + first.get("TID")
                + ",\"FestivalId\":" + first.get("FID") + ",\"FestivalName\":\"" + first.get("FSND").getAsString() + "\"}").get("RV").getAsString();
        assertTrue(shadowOf((WebView) description.findViewById(R.id.webView)).getLastLoadData().data.contains(html));

        calendar.findViewById(R.id.addTo_Cal_relative).performClick();
        AppDriver.settle();
        // Adding asks for confirmation first; android.R.id.button1 is the positive button.
        press(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertEquals(1, PhoneCalendar.EVENTS.size());
        assertEquals(first.get("FSN").getAsString(), PhoneCalendar.EVENTS.get(0).getAsString(CalendarContract.Events.TITLE));
        // A second dialog follows the insert and is confirmed too; the label then reads 'Added to
        // Calendar'.
        press(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertEquals("Added to Calendar", text(calendar, R.id.addtoCal_tv));

        // The same festival again is refused.
        calendar.findViewById(R.id.addTo_Cal_relative).performClick();
        AppDriver.settle();
        assertEquals("This event is already in your calendar",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refusal leaves the provider with its one event.
        assertEquals(1, PhoneCalendar.EVENTS.size());
    }

    /** A year picked for the festivals holds for the next month opened, and for its calendar event. */
    @Test
    public void aPickedFestivalYearHoldsInTheNextMonthAndItsCalendarEvent() throws Exception {
        allowCalendar();
        Activity calendar = tap(AppDriver.launch(), R.id.home_hinducalendar_rl);
        // Three years ahead, so the picked year cannot be taken for the current one.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 3, month = 1;
        calendar.findViewById(R.id.year_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(year);
        press(picker, R.id.button1);
        List<JsonObject> festivals;
        // Skips months without festivals and also the current month, so a different tab is opened
        // after the pick.
        while ((festivals = serverFestivals(year, month)).isEmpty() || month - 1 == Calendar.getInstance().get(Calendar.MONTH)) {
            month++;
        }
        ((TabLayout) calendar.findViewById(R.id.tabs)).getTabAt(month - 1).select();
        AppDriver.settle();
        assertEquals(festivals.get(0).get("FSN").getAsString(),
                ((TextView) calendar.findViewById(R.id.parent_click_rl).findViewById(R.id.fname_Tv)).getText().toString());
        calendar.findViewById(R.id.addTo_Cal_relative).performClick();
        AppDriver.settle();
        press(ShadowDialog.getLatestDialog(), android.R.id.button1);
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // DTSTART is read in UTC; its year must be the picked one, not the current year.
        start.setTimeInMillis(PhoneCalendar.EVENTS.get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(year, start.get(Calendar.YEAR));
    }

    /** The vrat dates of the year in each tab, and one added to the phone calendar. */
    @Test
    public void vratTabsShowTheDatesOfTheYear() throws Exception {
        allowCalendar();
        Activity vrat = tap(AppDriver.launch(), R.id.home_vratupvas_rl);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Each row holds the service method, HinduDayId and Paksha. The first and last rows send
        // the same query, so those tabs must show the same first date.
        String[][] tabs = {{"GetVratDatesInYear", "15", ""}, {"GetAmavasyaDatesInForYear", "30", ""},
                {"GetAllRequestedTithiInBothPaksha", "11", ""}, {"GetAllRequestedTithiInBothPaksha", "13", ""},
                {"GetVratDatesInYear", "19", "K"}, {"GetVratDatesInYear", "4", "S"}, {"GetSunSankrantiDatesInYear", "0", ""},
                {"GetVratDatesInYear", "15", ""}};
        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        TabLayout vratTabs = vrat.findViewById(R.id.vrat_tabs);
        for (int tab = 0; tab < tabs.length; tab++) {
            vratTabs.getTabAt(tab).select();
            AppDriver.settle();
            // Only the first TithiForOtherDates row is compared with what the tab shows.
            JsonObject row = server(tabs[tab][0], "{\"Year\":" + year + ",\"HinduDayId\":" + tabs[tab][1] + ",\"GeoId\":" + geo()
                    + ",\"Paksha\":\"" + tabs[tab][2] + "\"}").getAsJsonObject("RV").getAsJsonArray("TithiForOtherDates").get(0).getAsJsonObject();
            // DateString is split on '/' with the month first: mdy[1] zero-padded gives the day
            // label and mdy[0] picks the month name, e.g. parts 3 and 7 give 'March' and '07'.
            String[] mdy = row.get("DateString").getAsString().split("/");
            assertEquals(tabs[tab][0], String.format("%02d", Integer.parseInt(mdy[1])), text(vrat, R.id.amavasya_date));
            assertEquals(tabs[tab][0], months[Integer.parseInt(mdy[0]) - 1], text(vrat, R.id.amavasya_month));
            assertTrue(text(vrat, R.id.LuniSolarMonthName), text(vrat, R.id.LuniSolarMonthName).contains(row.get("TithiName").getAsString()));
        }

        // Back on tab 0, its title is the one the calendar event must carry.
        vratTabs.getTabAt(0).select();
        AppDriver.settle();
        String title = text(vrat, R.id.LuniSolarMonthName);
        vrat.findViewById(R.id.addTo_Cal_relative).performClick();
        AppDriver.settle();
        press(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertEquals(1, PhoneCalendar.EVENTS.size());
        assertEquals(title, PhoneCalendar.EVENTS.get(0).getAsString(CalendarContract.Events.TITLE));
        // CALENDAR_ID must be the id the provider reported, 3, not a fixed 1.
        assertEquals(PhoneCalendar.CALENDAR, (long) PhoneCalendar.EVENTS.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));
    }
}
