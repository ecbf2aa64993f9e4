/*
 * Drives the lyrics screens under Robolectric from a logged-in launch: it taps into a category,
 * switches between tabs of its list, filters the list by typed text and opens the one match. It
 * then checks the result WebView's HTML and its text zoom after the +/- buttons. A second test
 * opens the result screen straight from an Intent, once for a title already stored in
 * AstrologyDatabase and once for a title the server has no text for, which must end on the retry
 * view. The helpers shown and textZoom read the result WebView through its Robolectric shadow and
 * its settings. The tap and text helpers are borrowed from HoroscopeJobTest.
 */
package com.zenrivik.mpanchang.jobs;

import static com.zenrivik.mpanchang.jobs.HoroscopeJobTest.tap;
import static com.zenrivik.mpanchang.jobs.HoroscopeJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.LyricsResultActivity;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** A lyric picked from a category's tabbed list, searched by name, shown with font +/-. */
@RunWith(RobolectricTestRunner.class)
public class LyricsJobTest {

    /**
     * Returns the HTML last passed to loadData on the result WebView, as the Robolectric shadow
     * recorded it, so the tests see exactly the markup the screen built.
     */
    private static String shown(Activity result) {
        return shadowOf((WebView) result.findViewById(R.id.lyrics_full_text)).getLastLoadData().data;
    }

    /**
     * Reads the zoom percent from the WebView's own settings, so the value reflects what the +/-
     * buttons last applied.
     */
    private static int textZoom(Activity result) {
        return ((WebView) result.findViewById(R.id.lyrics_full_text)).getSettings().getTextZoom();
    }

    @Test
    public void searchedLyricIsShownWithLargerAndSmallerFont() throws Exception {
        // Sets the login flag before launching, so the launch runs as a logged-in user.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        Activity categories = tap(AppDriver.launch(), R.id.home_lyrics_rl);
        Activity list = tap(categories, R.id.lyrics_aarti_rl);
        TabLayout tabs = list.findViewById(R.id.lyrics_tabs);
        // The aarti category must have five tabs. Tab 1 is visited first and its first title
        // checked, then tab 0 is selected again before the search.
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(1).select();
        AppDriver.settle();
        ListView titles = list.findViewById(R.id.lyrics_listview);
        assertEquals("Ahoi Mata Aarti", titles.getAdapter().getItem(0));
        tabs.getTabAt(0).select();
        AppDriver.settle();
        // Looks up the list view again after returning to tab 0. Unfiltered, tab 0 holds three
        // titles, which the search below narrows to one.
        titles = list.findViewById(R.id.lyrics_listview);
        assertEquals(3, titles.getAdapter().getCount());

        ((EditText) list.findViewById(R.id.search_edit_txt)).setText("ganpati");
        AppDriver.settle();
        assertEquals(1, titles.getAdapter().getCount());
        // Clicking position 0 of the filtered adapter starts the result screen, which follow then
        // returns.
        titles.performItemClick(null, 0, 0);
        Activity result = AppDriver.follow(list);

        assertEquals(LyricsResultActivity.class, result.getClass());
        assertEquals("Shri Ganpati Aarti", text(result, R.id.title_center_tv));
        // The title must appear in the HTML closed by a bold tag, not only in the title bar.
        assertTrue(shown(result), shown(result).contains("Shri Ganpati Aarti</b>"));
        // a raw '#' would end the page loaded as data at the style's first colour
        assertTrue(shown(result), shown(result).contains("color: %23ad0000;") && !shown(result).contains("#"));
        // Expects 150 after one + press, then 75 after two - presses made from there.
        result = tap(result, R.id.web_plus_img);
        assertEquals(150, textZoom(result));
        tap(result, R.id.web_minus_img);
        tap(result, R.id.web_minus_img);
        assertEquals(75, textZoom(result));
    }

    /**
     * Starts LyricsResultActivity directly, with a title and a fixed url under
     * AppConstants.lyricsUrl, after applying the app language. The url is the same for every
     * title, so only the name differs between the stored case and the missing case.
     */
    private static Activity open(String name) {
        AppUtils.applyLanguage(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LyricsResultActivity.class)
                .putExtra("name", name).putExtra("url", AppConstants.lyricsUrl + "aarti_collection/ganesh_aarti");
        return Robolectric.buildActivity(LyricsResultActivity.class, intent).setup().get();
    }

    @Test
    public void storedLyricIsShownWithoutTheServerAndAMissingOneOffersRetry() throws Exception {
        // The server is started because the missing title below must be asked of it.
        AppDriver.startServer();
        // a text saved earlier is shown from the database, not fetched again
        String saved = new String("<p>Saved text</p>".getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
        // The row is keyed by the same title that open passes as the name extra; the three
        // trailing strings are passed as they stand.
        new AstrologyDatabase(RuntimeEnvironment.getApplication())
                .insertRowReturnId("Shri Ganesh Aarti", saved, "englyrics", "englyricstype", "englyricsdata");
        Activity cached = open("Shri Ganesh Aarti");
        assertTrue(shown(cached), shown(cached).contains("<p>Saved text</p>"));

        // the server has no text for this one: after 10 seconds the retry button shows
        Activity missing = open("Vinayaka Aarti");
        AppDriver.settle();
        // settle lets the request run first. Idling the main looper for 10 seconds then fires the
        // delayed step that reveals the retry view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, missing.findViewById(R.id.retry_net).getVisibility());
        // isShown also requires every parent to be visible, so it checks more than the VISIBLE
        // flag above. The lyrics body must be GONE at the same time.
        assertTrue(missing.findViewById(R.id.retry_net).isShown());
        assertEquals(View.GONE, missing.findViewById(R.id.main_lyrics_ll).getVisibility());
    }
}
