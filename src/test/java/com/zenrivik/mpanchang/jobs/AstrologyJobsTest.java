/*
 * Robolectric tests that launch Home with LOGIN_STAT set and then drive the astrology menu, each
 * of its tools and the tarot screen through the app's own views. Robolectric only records started
 * intents, so open builds a real ActivityController from the next recorded intent. tap, back and
 * pickCity pair this with pausing, stopping, destroying and resuming controllers, so the screen
 * below goes through its lifecycle callbacks in order. The date and time helpers find the latest
 * dialog, set its values and press OK. Results are checked through AppDriver.visibleTexts or the
 * HTML last loaded into a WebView, and the birth-form tools are also reopened from their saved
 * tab.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.KaalSarpDoshaActivity;
import com.zenrivik.mpanchang.activity.KaalSarpResultActivity;
import com.zenrivik.mpanchang.activity.LoveCaculatorActivity;
import com.zenrivik.mpanchang.activity.MangalDoshActivity;
import com.zenrivik.mpanchang.activity.MangalDoshResultActivity;
import com.zenrivik.mpanchang.activity.MoonSignActivity;
import com.zenrivik.mpanchang.activity.MoonSignResultActivity;
import com.zenrivik.mpanchang.activity.NakshatraActivity;
import com.zenrivik.mpanchang.activity.NakshatraResultActivity;
import com.zenrivik.mpanchang.activity.NumerologyActivity;
import com.zenrivik.mpanchang.activity.NumerologyResultactivity;
import com.zenrivik.mpanchang.activity.SignCompatibilityActivity;
import com.zenrivik.mpanchang.activity.SunSignActivity;
import com.zenrivik.mpanchang.activity.ZodiacSignActivity;
import com.zenrivik.mpanchang.activity.ZodiacSignResultActivity;
import com.zenrivik.mpanchang.activity.tarot.TarotResultActivity;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The astrology menu and its tools, and tarot, run from the launcher by the
 * app's own buttons, with places and charts from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AstrologyJobsTest {

    /**
     * The launched Home screen, built again before each test.
     */
    private Activity home;

    @Before
    public void launch() throws Exception {
        // Written before AppDriver.launch so the app reads it when it starts.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        home = AppDriver.launch();
    }

    // --- how a user moves on ---

    /** Starts the screen that from has just started, as its own controller. */
    static ActivityController<? extends Activity> open(Activity from) throws Exception {
        // getNextStartedActivity removes the recorded intent, so each call returns a newer one; if
        // nothing was started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is resolved from the component name, so the real activity type is built with
        // the original intent and its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, leaving the screen in front as after a real start.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        // settle lets work posted during creation finish before the caller reads the screen.
        AppDriver.settle();
        return screen;
    }

    /** Taps the view and opens the screen it starts, pausing the one below. */
    static ActivityController<? extends Activity> tap(ActivityController<? extends Activity> on, int viewId) throws Exception {
        // The click is settled first so its startActivity has been recorded before open looks for
        // it.
        on.get().findViewById(viewId).performClick();
        AppDriver.settle();
        ActivityController<? extends Activity> next = open(on.get());
        // The lower screen is only paused, not stopped, so back can resume it later.
        on.pause();
        return next;
    }

    /** Back on the top screen, and the one below comes to the front again. */
    static void back(ActivityController<? extends Activity> top, ActivityController<? extends Activity> below) throws Exception {
        // onBackPressed runs the screen's own back handling; the controller then takes it through
        // pause, stop and destroy, then resumes the screen below.
        top.get().onBackPressed();
        top.pause().stop().destroy();
        // The lower screen is resumed only after the top is destroyed, so its onResume sees what
        // the top left behind, such as a saved record.
        below.resume();
        AppDriver.settle();
    }

    static Activity menu(Activity home) throws Exception {
        // open builds the menu from the intent this click recorded.
        home.findViewById(R.id.astrology_rl).performClick();
        return open(home).get();
    }

    static ActivityController<? extends Activity> tile(Activity menu, int tileId) throws Exception {
        // Returns the controller rather than the activity, because callers later tap through it,
        // pause it and resume it.
        menu.findViewById(tileId).performClick();
        return open(menu);
    }

    static void pickDate(int year, int month, int day) throws Exception {
        // settle first, so a dialog shown by the click before this call exists when
        // getLatestDialog is read.
        AppDriver.settle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based as in DatePicker, so 0 is January and 9 is October.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    static void pickTime(int hour, int minute, int second) throws Exception {
        AppDriver.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The pickers are collected depth-first from the decor view, and the first three are used
        // as hour, minute and second, so their order in the layout decides which value goes where.
        wheels(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        // Three wheels are always set; a dialog with fewer than three NumberPickers makes get
        // throw IndexOutOfBoundsException.
        wheels.get(2).setValue(second);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * Visits children in index order and does not look inside a NumberPicker, so its inner widgets
     * are not collected.
     */
    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps the city field, types into the place search and picks the first place found. */
    static void pickCity(ActivityController<? extends Activity> form, int cityViewId, String query) throws Exception {
        // tap opens the place search and pauses the form under it.
        ActivityController<? extends Activity> picker = tap(form, cityViewId);
        ((EditText) picker.get().findViewById(R.id.fetch_loc)).setText(query);
        // settle lets the search run and fill the list before row 0 is read.
        AppDriver.settle();
        ListView places = picker.get().findViewById(R.id.lication_list);
        // A view built by the adapter for position 0 is passed to performItemClick, as a tap on
        // the first row would do; the search must return at least one place.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        // Choosing a place must finish the search screen; the test fails here otherwise.
        assertTrue(picker.get().isFinishing());
        // The search screen is taken down by hand and the form resumed, so the form is back in
        // front with the chosen place.
        picker.pause().stop().destroy();
        form.resume();
        AppDriver.settle();
    }

    /** The birth form shared by Kaal Sarp, moon sign and nakshatra. */
    static void fillBirthForm(ActivityController<? extends Activity> form, String name, int y, int m, int d,
                              int hour, int minute, String city, boolean save) throws Exception {
        // Kaal Sarp, moon sign and nakshatra use the same view ids, so one helper fills any of
        // them.
        Activity a = form.get();
        ((EditText) a.findViewById(R.id.ed_kname)).setText(name);
        // Date, time and city are filled in that order, each dialog or screen closed before the
        // next click.
        a.findViewById(R.id.tv_kdob).performClick();
        pickDate(y, m, d);
        a.findViewById(R.id.tv_kdobtime).performClick();
        pickTime(hour, minute, 0);
        // pickCity resumes the form, so the checkbox is set on the resumed screen; save true
        // leaves a record for tapSavedRecord.
        pickCity(form, R.id.tv_city_search, city);
        ((CheckBox) a.findViewById(R.id.save_chek_box)).setChecked(save);
    }

    /** Opens the saved tab of a tool and taps "view" (or another button) on the first record. */
    static void tapSavedRecord(Activity tool, int buttonId) throws Exception {
        ((TabLayout) tool.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // settle lets the list for the selected tab load.
        AppDriver.settle();
        RecyclerView records = tool.findViewById(R.id.kaalsarp_recycler);
        // measure and layout give the RecyclerView a size so it creates rows; without them
        // getChildAt(0) returns no row.
        records.measure(0, 0);
        records.layout(0, 0, 1080, 1920);
        // Only the first row is used, so at least one saved record must exist.
        records.getChildAt(0).findViewById(buttonId).performClick();
        AppDriver.settle();
    }

    static void select(Activity a, int spinnerId, String label) throws Exception {
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are matched by String.valueOf, so a label such as "08" must equal the item
            // text exactly, zero padding included.
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                AppDriver.settle();
                return;
            }
        }
        // No matching item fails the test and names the missing label.
        throw new AssertionError("no " + label);
    }

    /**
     * Strings are read through the given activity, so the assertions use the same resources as the
     * screen.
     */
    static String text(Activity a, int stringId) {
        return a.getString(stringId);
    }

    // --- the jobs ---

    @Test
    public void astrologyMenuOpensEachTool() throws Exception {
        Activity menu = menu(home);
        // tiles and screens are paired by index: the i-th tile must start the i-th class.
        int[] tiles = {R.id.kaal_sharp_rl, R.id.mangal_dosha_rl, R.id.sun_sign_rl, R.id.moon_sign_rl, R.id.nakshtra_rl,
                R.id.zodice_rl, R.id.numerology_rl, R.id.compatibility_r1, R.id.love_rls};
        Class<?>[] screens = {KaalSarpDoshaActivity.class, MangalDoshActivity.class, SunSignActivity.class,
                MoonSignActivity.class, NakshatraActivity.class, ZodiacSignActivity.class, NumerologyActivity.class,
                SignCompatibilityActivity.class, LoveCaculatorActivity.class};
        List<String> labels = AppDriver.visibleTexts(menu);
        // Only two tile captions are checked, as a sign that the menu's labels are on screen.
        assertTrue(labels.contains(text(menu, R.string.sarp_dosha)) && labels.contains(text(menu, R.string.numero_title)));
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            // Each click's intent is removed before the next click, so every check reads only that
            // click's intent; no screen is built.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void kaalSarpFromTheFormAndFromTheSavedList() throws Exception {
        ActivityController<? extends Activity> tool = tile(menu(home), R.id.kaal_sharp_rl);
        // Rahu rises in the first house and Ketu sits in the seventh, every planet on one side.
        fillBirthForm(tool, "Ravi Kumar", 1987, 0, 20, 10, 30, "Mumbai", true);
        // tap pauses the form, and back below resumes it so the saved list can be read.
        ActivityController<? extends Activity> result = tap(tool, R.id.submit_btn);
        assertEquals(KaalSarpResultActivity.class, result.get().getClass());
        List<String> shown = AppDriver.visibleTexts(result.get());
        assertTrue(shown.contains(text(result.get(), R.string.has_ksarp_dosha)));
        assertTrue(shown.contains(text(result.get(), R.string.anant)));
        // Rahu and Pisces must appear as separate shown texts.
        assertTrue(shown.contains("Rahu") && shown.contains("Pisces"));

        // back destroys the result and resumes the form, where the record saved with save true is
        // listed.
        back(result, tool);
        tapSavedRecord(tool.get(), R.id.view_kundali);
        // view_kundali starts the result again from the saved record, and open builds it from that
        // intent.
        Activity again = open(tool.get()).get();
        assertEquals(KaalSarpResultActivity.class, again.getClass());
        // The reopened result must show the same anant text as the fresh calculation.
        assertTrue(AppDriver.visibleTexts(again).contains(text(again, R.string.anant)));
    }

    @Test
    public void mangalDoshaFromTheForm() throws Exception {
        ActivityController<? extends Activity> form = tile(menu(home), R.id.mangal_dosha_rl);
        Activity a = form.get();
        ((EditText) a.findViewById(R.id.ed_kname)).setText("Sita Devi");
        // digits side by side are not special characters
        ((EditText) a.findViewById(R.id.et_email)).setText("sita99@example.org");
        a.findViewById(R.id.date_tv).performClick();
        // Month 9 is October, since months are zero-based.
        pickDate(1985, 9, 3);
        a.findViewById(R.id.time_tv).performClick();
        pickTime(6, 15, 0);
        pickCity(form, R.id.city_tv, "Delhi");
        // The result is built through tap, so the form is paused beneath it.
        Activity result = tap(form, R.id.submit_btn).get();
        assertEquals(MangalDoshResultActivity.class, result.getClass());
        List<String> shown = AppDriver.visibleTexts(result);
        // Mars stands in the 12th house from the lagna, the 4th from the moon and the 1st from
        // venus: all three are dosha houses, and the reply's level is high.
        assertTrue(shown.contains(" 12") && shown.contains(" 4") && shown.contains(" 1"));
        // The dosha level is expected wrapped in double quotes.
        assertTrue(shown.contains("\"" + text(result, R.string.IDS_high_mangal_dosha) + "\""));
        // The no-dosha text is looked for with its leading space, as the house numbers are.
        assertFalse(shown.contains(" " + text(result, R.string.IDS_no_mangal_dosha)));
    }

    @Test
    public void sunSignFromTheBirthDate() throws Exception {
        Activity tool = tile(menu(home), R.id.sun_sign_rl).get();
        // select matches spinner labels, so day and month need zero padding such as "08".
        select(tool, R.id.dd_spinner_sun, "15");
        select(tool, R.id.mm_spinner_sun, "08");
        select(tool, R.id.yy_spinner_sun, "1992");
        tool.findViewById(R.id.proceed_btn_sun_sign).performClick();
        // The sign appears on the same screen; no result activity is opened here.
        assertTrue(AppDriver.visibleTexts(tool).contains(text(tool, R.string.IDS_Menu_newhome_42)));
    }

    @Test
    public void moonSignFromTheFormAndFromTheSavedList() throws Exception {
        ActivityController<? extends Activity> tool = tile(menu(home), R.id.moon_sign_rl);
        // Month 4 is May, so the birth date is 15 May 1990 at 10:30.
        fillBirthForm(tool, "Ravi Kumar", 1990, 4, 15, 10, 30, "Mumbai", true);
        ActivityController<? extends Activity> result = tap(tool, R.id.submit_btn);
        assertEquals(MoonSignResultActivity.class, result.get().getClass());
        // The moon sign is checked as one text holding both names.
        assertTrue(AppDriver.visibleTexts(result.get()).contains("Capricorn [Makara]"));

        back(result, tool);
        tapSavedRecord(tool.get(), R.id.view_kundali);
        Activity again = open(tool.get()).get();
        // Reopening from the saved tab must give the same sign as the fresh result.
        assertTrue(AppDriver.visibleTexts(again).contains("Capricorn [Makara]"));
    }

    @Test
    public void nakshatraFromTheFormAndFromTheSavedList() throws Exception {
        ActivityController<? extends Activity> tool = tile(menu(home), R.id.nakshtra_rl);
        fillBirthForm(tool, "Ravi Kumar", 1990, 4, 15, 10, 30, "Mumbai", true);
        ActivityController<? extends Activity> result = tap(tool, R.id.submit_btn);
        assertEquals(NakshatraResultActivity.class, result.get().getClass());
        // The nakshatra uses the same birth data as the moon sign test.
        assertTrue(AppDriver.visibleTexts(result.get()).contains("Uttara Ashadha"));

        back(result, tool);
        tapSavedRecord(tool.get(), R.id.view_kundali);
        Activity again = open(tool.get()).get();
        // Reopening from the saved tab must give the same nakshatra.
        assertTrue(AppDriver.visibleTexts(again).contains("Uttara Ashadha"));
    }

    @Test
    public void zodiacSignFacts() throws Exception {
        ActivityController<? extends Activity> tool = tile(menu(home), R.id.zodice_rl);
        // The sign list must show Leo before its tile is tapped.
        assertTrue(AppDriver.visibleTexts(tool.get()).contains("Leo"));
        Activity result = tap(tool, R.id.tv_leo).get();
        assertEquals(ZodiacSignResultActivity.class, result.getClass());
        assertTrue(AppDriver.visibleTexts(result).contains("Leo " + text(result, R.string.Ids_facts)));
        // The facts are HTML given to loadDataWithBaseURL, and the WebView shadow keeps the last
        // data passed.
        String page = shadowOf((WebView) result.findViewById(R.id.webview_sign)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Leo") && page.contains("Fire"));
    }

    @Test
    public void numerologyNumbersWithTheirTexts() throws Exception {
        ActivityController<? extends Activity> tool = tile(menu(home), R.id.numerology_rl);
        Activity a = tool.get();
        ((EditText) a.findViewById(R.id.name_edt)).setText("Ravi Kumar");
        select(a, R.id.dd_spinner, "15");
        // The month label is zero-padded, as select needs an exact match.
        select(a, R.id.mm_spinner, "05");
        select(a, R.id.yy_spinner, "1990");
        Activity result = tap(tool, R.id.proceed_btn).get();
        assertEquals(NumerologyResultactivity.class, result.getClass());
        // The name's letters give 42 -> 6, the date 1551990 gives 30 -> 3, and "63" gives 9.
        List<String> shown = AppDriver.visibleTexts(result);
        // Each of the three numbers must appear as its own text.
        assertTrue(shown.contains("6") && shown.contains("3") && shown.contains("9"));
        // The first reading shows number 6, quoted after your_no.
        assertTrue(shown.contains(text(result, R.string.your_no) + " '6'"));
        // Tapping destiny_img switches the reading to the destiny number 3.
        result.findViewById(R.id.destiny_img).performClick();
        shown = AppDriver.visibleTexts(result);
        assertTrue(shown.contains(text(result, R.string.numero_destiny_no)));
        assertTrue(shown.contains(text(result, R.string.your_no) + " '3'"));
    }

    @Test
    public void signCompatibilityOfTwoSigns() throws Exception {
        Activity tool = tile(menu(home), R.id.compatibility_r1).get();
        Spinner one = tool.findViewById(R.id.sign_spinner_one);
        Spinner two = tool.findViewById(R.id.sign_spinner_two);
        // The page check below needs positions 4 and 8 to be Leo and Sagittarius.
        one.setSelection(4);
        two.setSelection(8);
        // settle lets both spinners' selection listeners run before the button is pressed.
        AppDriver.settle();
        tool.findViewById(R.id.btn_love_compatibal).performClick();
        AppDriver.settle();
        WebView page = tool.findViewById(R.id.webview_sign);
        // The comparison is HTML loaded into the WebView, read back through its shadow.
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("Leo") && shown.contains("Sagittarius"));
    }

    @Test
    public void tarotReadsThreeDistinctCards() throws Exception {
        home.findViewById(R.id.tarot_relative).performClick();
        Activity tarot = open(home).get();
        AdapterView<?> cards = tarot.findViewById(R.id.coverflow);
        // Card 3 is tapped twice, so the second tap must raise IDS_Wrong_Card_Selection; 17 and 20
        // then complete three different cards.
        for (int card : new int[]{3, 3, 17, 20}) {
            cards.performItemClick(cards.getAdapter().getView(card, null, cards), card, card);
            AppDriver.settle();
        }
        assertTrue(AppDriver.visibleTexts(tarot).contains(text(tarot, R.string.IDS_Wrong_Card_Selection)));
        // Moving the main looper clock on by 500 ms runs a delayed start of the result screen,
        // which open then finds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Activity result = open(tarot).get();
        assertEquals(TarotResultActivity.class, result.getClass());
        List<String> shown = AppDriver.visibleTexts(result);
        // All three chosen cards must be named on the result screen.
        assertTrue(shown.contains("The Emperor") && shown.contains("The Sun") && shown.contains("The Wheel of Fortune"));
        assertTrue(shown.contains(text(result, R.string.IDS_Tarot_Card_Des_4)));
        // Descriptions for two of the cards are checked by their string resources.
        assertTrue(shown.contains(text(result, R.string.IDS_Tarot_Card_Des_21)));
    }
}
