/*
 * Takes the kundli jobs from Home's tile through the new-kundli form to the result screens, and
 * through saved kundlis. Helpers fill the form, pick the city in the place picker, find a
 * fragment's view by class, and read text from a view or a window. newKundli goes from the tile to
 * VargaActivity, optionally saving, and most tests start from that screen to open the dasha,
 * shodashvarga and varga views. The expected numbers are the sign positions given in the class
 * comment and their derived charts. Saved kundlis are read straight from AstrologyDatabase so
 * storage can be checked apart from the list screen.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.DashaActivity;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.activity.KundliResultActivity;
import com.zenrivik.mpanchang.activity.SingleKundliActivity;
import com.zenrivik.mpanchang.activity.VargaActivity;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.uiview.KundliChartFragment2;
import com.zenrivik.mpanchang.uiview.KundliChartFragment3;
import com.zenrivik.mpanchang.uiview.LaganChartFragment;
import com.zenrivik.mpanchang.uiview.TableFragment;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The kundli jobs from the start: a birth chart made on the form for 5 March 1990, time unknown
 * (sent as midnight), in New Delhi. At that moment the sidereal Sun stands in Aquarius (sign 11),
 * the Moon in Taurus (2) and the ascendant in Scorpio (8).
 */
@RunWith(RobolectricTestRunner.class)
public class KundliJobTest {

    /**
     * Clicks the view and returns whatever activity AppDriver.follow gives next, which may be the
     * same screen.
     */
    static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return AppDriver.follow(screen);
    }

    /** Opens the place picker from the form, finds the city and picks the first row; the form comes back. */
    static void pickCity(Activity form, String city) throws Exception {
        Activity picker = tap(form, R.id.tv_city_search);
        assertEquals(KundliLocationActivity.class, picker.getClass());
        ((EditText) picker.findViewById(R.id.fetch_loc)).setText(city);
        AppDriver.settle();
        ListView list = picker.findViewById(R.id.lication_list);
        // The row view is made from the adapter rather than taken from the list, so the click
        // works even if the list has not laid out its children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Choosing a place finishes the picker.
        assertTrue(picker.isFinishing());
        Instrumentation instrumentation = new Instrumentation();
        // Pausing and resuming the form acts out the return from the picker, so whatever the form
        // does on resume runs before the next step.
        instrumentation.callActivityOnPause(form);
        instrumentation.callActivityOnResume(form);
        AppDriver.settle();
    }

    /** Home, the kundli tile, the new-kundli form. */
    static Activity form() throws Exception {
        // The login flag lets Home open straight to its tiles.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        Activity form = tap(AppDriver.launch(), R.id.home_kundali_rl);
        assertEquals(SingleKundliActivity.class, form.getClass());
        return form;
    }

    /** Fills the form for a girl born on 5 March 1990 at an unknown time in Delhi and shows the kundli. */
    static Activity newKundli(Activity form, String name, boolean save) throws Exception {
        ((EditText) form.findViewById(R.id.ed_kname)).setText(name);
        ((RadioGroup) form.findViewById(R.id.mf_radio_btn)).getChildAt(1).performClick();
        form.findViewById(R.id.tv_kdob).performClick();
        AppDriver.settle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 picks the third month.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ticking the unknown-time box is what makes the time go out as midnight.
        form.findViewById(R.id.dont_know_chbox).performClick();
        pickCity(form, "Delhi");
        // The save box is ticked only when asked, so unsaved runs leave the kundali table empty.
        if (save) {
            form.findViewById(R.id.save_chek_box).performClick();
        }
        return tap(form, R.id.btn_show_kundli);
    }

    static Activity newKundli() throws Exception {
        Activity varga = newKundli(form(), "Ravi", false);
        assertEquals(VargaActivity.class, varga.getClass());
        return varga;
    }

    static void selectTab(Activity screen, int tabs, int index) throws Exception {
        ((TabLayout) screen.findViewById(tabs)).getTabAt(index).select();
        AppDriver.settle();
    }

    /** The view of the screen's fragment of the given class (the last one added). */
    static View page(Activity screen, Class<? extends Fragment> type) {
        View view = null;
        // Every fragment with a view of the exact class is visited and the last one is kept; the
        // result is null when none is showing.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) {
                view = f.getView();
            }
        }
        return view;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view covers the whole window, fragments included.
        return text(screen.getWindow().getDecorView(), id);
    }

    static List<PanchangInfo> savedKundlis() {
        // Entries come from the "kundali" table; each entry's masa field holds the saved kundli as
        // one slash-separated string.
        return new AstrologyDatabase(RuntimeEnvironment.getApplication()).getAllEntries("kundali");
    }

    static View savedRow(Activity list, int index) {
        // getChildAt counts laid-out rows, not adapter positions, so a row must be on screen to be
        // found.
        return ((RecyclerView) list.findViewById(R.id.openKund_recyvlerVeiw)).getChildAt(index);
    }

    @Test
    public void newKundliShowsTheChartOfTheBirthAndIsSaved() throws Exception {
        Activity varga = newKundli(form(), "Ravi", true);

        assertEquals(VargaActivity.class, varga.getClass());
        assertEquals("Ravi", text(varga, R.id.k_user_name));
        // Time unknown shows as midnight.
        assertEquals("05 March, 1990, 00:00:00", text(varga, R.id.k_dob_text2));
        assertEquals("New Delhi Delhi,India", text(varga, R.id.k_place_text2));
        View lagna = page(varga, LaganChartFragment.class);
        // The first house holds sign 8, the ascendant, with the Lagna label.
        assertEquals("8", text(lagna, R.id.first_house_num_tv));
        assertEquals("Lagna", text(lagna, R.id.first_house_pl_tv));
        // Row 1 of the planet list is the Sun, placed in Aquarius.
        View sun = ((RecyclerView) lagna.findViewById(R.id.recyclerview_planets)).getChildAt(1);
        assertEquals("Su", text(sun, R.id.tv_plnts1));
        assertEquals("Aqu", text(sun, R.id.tv_sign1));
        List<PanchangInfo> saved = savedKundlis();
        assertEquals(1, saved.size());
        // The saved string starts with name, date and time and ends with city, state and country
        // followed by a trailing field of 1.
        assertTrue(saved.get(0).getMasa(), saved.get(0).getMasa().startsWith("Ravi/05-03-1990/00:00:00/"));
        assertTrue(saved.get(0).getMasa(), saved.get(0).getMasa().endsWith("/New Delhi/Delhi/India/1"));
    }

    @Test
    public void savedKundlisAreSearchedOpenedEditedAndDeleted() throws Exception {
        Activity varga = newKundli(form(), "Ravi", true);
        // From the result screen to Home, then the kundli tile again, which now shows the saved
        // list.
        Activity list = tap(tap(varga, R.id._kundali_home_ll), R.id.home_kundali_rl);
        selectTab(list, R.id.kundali_tabs_match, 0);
        assertEquals("New Delhi Delhi,India", text(savedRow(list, 0), R.id.k_location_tv));

        ((EditText) list.findViewById(R.id.searchView)).setText("xy");
        AppDriver.settle();
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.openKund_recyvlerVeiw)).getChildCount());
        ((EditText) list.findViewById(R.id.searchView)).setText("AV");
        AppDriver.settle();
        assertEquals("Ravi", text(savedRow(list, 0), R.id.k_name_tv));

        savedRow(list, 0).findViewById(R.id.view_kundali).performClick();
        // Opening a saved kundli shows the same chart as when it was made.
        Activity opened = AppDriver.follow(list);
        assertEquals(VargaActivity.class, opened.getClass());
        assertEquals("05 March, 1990, 00:00:00", text(opened, R.id.k_dob_text2));
        assertEquals("8", text(page(opened, LaganChartFragment.class), R.id.first_house_num_tv));

        selectTab(list, R.id.kundali_tabs_match, 0);
        savedRow(list, 0).findViewById(R.id.edit_relative).performClick();
        AppDriver.settle();
        // Edit fills the form on the list screen itself with the saved date and city.
        assertEquals("05-03-1990", text(list, R.id.tv_kdob));
        assertEquals("New Delhi", text(list, R.id.tv_city_search));
        ((EditText) list.findViewById(R.id.ed_kname)).setText("Ravi Kumar");
        list.findViewById(R.id.save_chek_box).performClick();
        Activity edited = tap(list, R.id.btn_show_kundli);
        assertEquals("Ravi Kumar", text(edited, R.id.k_user_name));
        // Saving the edited kundli replaces the entry rather than adding one, so there is still
        // exactly one, now under the new name.
        assertEquals(1, savedKundlis().size());
        assertTrue(savedKundlis().get(0).getMasa().startsWith("Ravi Kumar/"));

        selectTab(list, R.id.kundali_tabs_match, 0);
        ViewGroup row = (ViewGroup) savedRow(list, 0);
        // the delete button carries the row's position as its id
        row.getChildAt(row.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Deletion empties both the table and the list.
        assertEquals(0, savedKundlis().size());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.openKund_recyvlerVeiw)).getChildCount());
    }

    @Test
    public void resultTabsDrawTheMoonAndNavamsaChartsAndTheVargas() throws Exception {
        Activity varga = newKundli();

        // Tab 2 is the Moon chart, whose first house holds the Moon's sign 2.
        selectTab(varga, R.id.tabs_kundli_varga, 2);
        View moon = page(varga, KundliChartFragment2.class);
        assertEquals("2", text(moon, R.id.first_house_num_tv));
        assertEquals("Mo", text(moon, R.id.first_house_pl_tv));
        selectTab(varga, R.id.tabs_kundli_varga, 3);
        // Tab 3 is the navamsa chart, whose first house holds sign 5.
        assertEquals("5", text(page(varga, KundliChartFragment3.class), R.id.first_house_num_tv));

        selectTab(varga, R.id.tabs_kundli_varga, 4);
        ListView ashtakvarga = varga.findViewById(R.id.asta_varga_list);
        // The ashtakvarga list has 8 rows, the first being the Sun.
        assertEquals(8, ashtakvarga.getAdapter().getCount());
        View sunRow = ashtakvarga.getChildAt(0);
        assertEquals("Sun", text(sunRow, R.id.varga_planet_name));
        int points = 0;
        // The Sun row's points in the twelve sign cells are summed, and the total must be 48.
        for (int id : new int[]{R.id.varg_index1t, R.id.varg_index2t, R.id.varg_index3t, R.id.varg_index4t, R.id.varg_index5t,
                R.id.varg_index6t, R.id.varg_index7t, R.id.varg_index8t, R.id.varg_index9t, R.id.varg_index10t,
                R.id.varg_index11t, R.id.varg_index12t}) {
            points += Integer.parseInt(text(sunRow, id));
        }
        assertEquals(48, points);

        selectTab(varga, R.id.tabs_kundli_varga, 5);
        ExpandableListView prasthara = varga.findViewById(R.id.prastharashtak_expendlist);
        // The prastharashtak view has 7 groups, and the first has 9 children.
        assertEquals(7, prasthara.getExpandableListAdapter().getGroupCount());
        assertEquals(9, prasthara.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void shodashvargaShowsTheSixteenChartsAndTheTable() throws Exception {
        Activity charts = tap(newKundli(), R.id.kundali_shodashvarga_ll);
        assertEquals(KundliResultActivity.class, charts.getClass());
        // The chart screen has 18 tabs.
        assertEquals(18, ((TabLayout) charts.findViewById(R.id.tabs_kundli)).getTabCount());

        charts.findViewById(R.id.navma_tv).performClick();
        AppDriver.settle();
        // The navamsa shortcut selects tab 6, whose chart starts with sign 5 as in the varga
        // screen.
        assertEquals(6, ((TabLayout) charts.findViewById(R.id.tabs_kundli)).getSelectedTabPosition());
        assertEquals("5", text(charts.findViewById(R.id.match_layout), R.id.first_house_num_tv));

        // Tab 17 holds the table, with one row for each of the 16 charts.
        selectTab(charts, R.id.tabs_kundli, 17);
        ViewGroup rows = page(charts, TableFragment.class).findViewById(R.id.parent_layout);
        assertEquals(16, rows.getChildCount());
        ViewGroup lagnaRow = rows.getChildAt(0).findViewById(R.id.horizontal_planet_num);
        // The lagna chart's row begins with sign 8, then 11 and 2, the ascendant, Sun and Moon
        // signs from the class comment.
        assertEquals("8", ((TextView) lagnaRow.getChildAt(0)).getText().toString());
        assertEquals("11", ((TextView) lagnaRow.getChildAt(1)).getText().toString());
        assertEquals("2", ((TextView) lagnaRow.getChildAt(2)).getText().toString());
        ViewGroup navamsaRow = rows.getChildAt(5).findViewById(R.id.horizontal_planet_num);
        // Row 5 is the navamsa chart, starting at sign 5 like its drawn chart.
        assertEquals("5", ((TextView) navamsaRow.getChildAt(0)).getText().toString());
    }

    static String dashaRow(ListView list, int index) {
        // Each call builds a new row view from the adapter, so it reads the current level's data
        // even after a drill-down.
        View row = list.getAdapter().getView(index, null, list);
        return text(row, R.id.planet_name) + " " + text(row, R.id.date_interval);
    }

    @Test
    public void vimshottariAndYoginiDashasWithTheirSubPeriods() throws Exception {
        Activity dasha = tap(newKundli(), R.id.kundali_dasha_ll);
        assertEquals(DashaActivity.class, dasha.getClass());
        // The Moon in Mrigashira: Mars runs at birth, 4 years 3 months 6 days are left of it.
        assertEquals("Ma", text(dasha, R.id.palnet_name_vs_dasha));
        assertEquals("4Y 3M 6D ", text(dasha, R.id.day_diff_vs_dasha));
        ListView periods = dasha.findViewById(R.id.list_vims_dasha);
        // One row for each of the nine major periods; each row shows the planet and a date.
        assertEquals(9, periods.getAdapter().getCount());
        assertEquals("Ma 6/11/1994", dashaRow(periods, 0));
        assertEquals("Ju 6/11/2028", dashaRow(periods, 2));

        // Tapping a period's planet name replaces the list with that period's nine sub-periods.
        periods.getAdapter().getView(2, null, periods).findViewById(R.id.planet_name).performClick();
        AppDriver.settle();
        assertEquals("Ju-Ju 7/30/2014", dashaRow(periods, 0));
        // The last sub-period shows the same date as its parent period, 6/11/2028.
        assertEquals("Ju-Ra 6/11/2028", dashaRow(periods, 8));
        // Tapping the first sub-period goes down one level more.
        periods.getAdapter().getView(0, null, periods).findViewById(R.id.planet_name).performClick();
        AppDriver.settle();
        // Jupiter-Jupiter runs from 6/11/2012; its first sub-period is 16/120 of its 2.13 years.
        assertEquals("Ju-Ju-Ju 9/23/2012", dashaRow(periods, 0));
        assertEquals("Ju-Ju-Ra 7/30/2014", dashaRow(periods, 8));
        // Level up goes back one level, to the sub-periods.
        dasha.findViewById(R.id.level_up_btn).performClick();
        assertEquals("Ju-Ju 7/30/2014", dashaRow(periods, 0));

        selectTab(dasha, R.id.tabs_kundli_dasha, 1);
        ExpandableListView yogini = dasha.findViewById(R.id.yogini_dasha_expendlist);
        // The yogini tab lists 8 periods as groups, the first with 8 children.
        assertEquals(8, yogini.getExpandableListAdapter().getGroupCount());
        // Mrigashira (5) + 3 leaves 0 by 8: Sankata, ruled by Rahu, 8 years.
        assertTrue(AppDriver.visibleTexts(dasha).contains("1/20/1987-1/20/1995"));
        assertEquals(8, yogini.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void vargaBasicMenuOpensTheChosenTabAndChart() throws Exception {
        Activity varga = newKundli();
        // The menu's navamsa entry selects tab 3 and draws its chart in the shared frame.
        varga.findViewById(R.id.v_navamsa_tv).performClick();
        AppDriver.settle();
        assertEquals(3, ((TabLayout) varga.findViewById(R.id.tabs_kundli_varga)).getSelectedTabPosition());
        FrameLayout frame = varga.findViewById(R.id.frame_varga);
        assertEquals("5", text(frame, R.id.first_house_num_tv));

        // The ashtakvarga entry selects tab 4 and puts its list in the same frame.
        varga.findViewById(R.id.v_ashtakvarga_tv).performClick();
        AppDriver.settle();
        assertEquals(4, ((TabLayout) varga.findViewById(R.id.tabs_kundli_varga)).getSelectedTabPosition());
        assertEquals(8, ((ListView) frame.findViewById(R.id.asta_varga_list)).getAdapter().getCount());
    }

    @Test
    public void theFormAsksForNameAndCityBeforeSending() throws Exception {
        Activity form = form();
        // Sending with no name shows one message.
        form.findViewById(R.id.btn_show_kundli).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(form).contains(form.getString(R.string.IDS_Menu_Kundali_2)));
        ((EditText) form.findViewById(R.id.ed_kname)).setText("   ");
        form.findViewById(R.id.btn_show_kundli).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(form).contains(form.getString(R.string.IDS_Menu_Kundali_3)));
        ((EditText) form.findViewById(R.id.ed_kname)).setText("Ravi");
        // With a name but no city the form stays open and asks for the birth city.
        assertEquals(form, tap(form, R.id.btn_show_kundli));
        assertTrue(AppDriver.visibleTexts(form).contains(form.getString(R.string.IDS_choose_birth_city)));
    }
}
