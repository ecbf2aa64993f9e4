/*
 * Drives the app through its kundli matching screens: filling the boy's and girl's birth details,
 * reading the match result and its tabs, and picking people back from the saved list. The static
 * helpers each do one user step and then let queued work run, so each step can rely on the
 * previous step having finished. The flow starts with launchHome, goes through tap or
 * waitAndFollow to reach each new screen, and calls resume when returning to a screen. The helpers
 * are also imported by the love calculator test, so changing one of them changes both tests.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.activity.KundliMatchActivity;
import com.zenrivik.mpanchang.activity.MatchActivity;
import com.zenrivik.mpanchang.activity.VargaActivity;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TimePicker;

import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Kundli matching from the form or the saved list, and the match result. */
@RunWith(RobolectricTestRunner.class)
public class KundliMatchJobTest {

    /** Taps a view of the screen and follows the screen it opens. */
    static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // AppDriver.follow receives the screen that was tapped, not the screen it opened, and
        // returns whatever that screen started.
        return AppDriver.follow(screen);
    }

    /** Lets the replies arrive and the screen's delayed start run, then follows what it started. */
    static Activity waitAndFollow(Activity screen) throws Exception {
        // Settling first lets pending replies arrive before the main looper clock is moved on by
        // two seconds, so work posted with a delay of up to that long gets run.
        AppDriver.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return AppDriver.follow(screen);
    }

    /** The screen comes to the front again after the one it opened has closed. */
    static void resume(Activity screen) throws Exception {
        // Pause is called before resume so that the lifecycle calls stay in a valid order for the
        // returning screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        AppDriver.settle();
    }

    /** On the place picker: types the city, taps the first row found, and returns to the form. */
    static void pickCity(Activity form, int cityField, String city) throws Exception {
        Activity picker = tap(form, cityField);
        assertEquals(KundliLocationActivity.class, picker.getClass());
        ((EditText) picker.findViewById(R.id.fetch_loc)).setText(city);
        // Settling after the text is typed lets the search fill the list before its first row is
        // read.
        AppDriver.settle();
        ListView list = picker.findViewById(R.id.lication_list);
        // A new row view is built for position 0 and passed with id 0, which is the same as the
        // user tapping the first search result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking a row must close the picker by itself, because resume below only brings the form
        // back.
        assertTrue(picker.isFinishing());
        resume(form);
    }

    /** Taps the date field and sets the date (month 1-12) in the date dialog. */
    static void pickDate(Activity form, int field, int year, int month, int day) throws Exception {
        form.findViewById(field).performClick();
        // Settling lets the dialog fragment be added, so the find by the "Date Picker" tag does
        // not return null.
        AppDriver.settle();
        Dialog dialog = ((DialogFragment) ((FragmentActivity) form).getSupportFragmentManager()
                .findFragmentByTag("Date Picker")).getDialog();
        ((DatePickerDialog) dialog).updateDate(year, month - 1, day);
        ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /** Taps the time field and turns the hour and minute wheels of the time dialog. */
    static void pickTime(Activity form, int field, int hour, int minute) throws Exception {
        form.findViewById(field).performClick();
        // The time dialog is not taken from a fragment but is the latest dialog ShadowDialog
        // recorded, so it has to be read straight after the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's whole view tree is searched, so the app's TimePicker is found at any depth.
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        ((NumberPicker) picker.getChildAt(0)).setValue(hour);
        ((NumberPicker) picker.getChildAt(1)).setValue(minute);
        ((NumberPicker) picker.getChildAt(2)).setValue(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * Searches depth first, with a node checked before its children, and returns the first view of
     * the type, which may be the given view itself. It returns null when none is found.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check in the loop condition means a leaf view skips the loop and ends in
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View screen, int id) {
        // Fails with a cast or null error if the id is missing or its view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a button and returns the texts the screen then shows. */
    static List<String> press(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        AppDriver.settle();
        return AppDriver.visibleTexts(screen);
    }

    static void selectTab(Activity screen, int tabs, int position) throws Exception {
        ((TabLayout) screen.findViewById(tabs)).getTabAt(position).select();
        AppDriver.settle();
    }

    /** From Home: opens kundli matching and fills the boy's and the girl's details. */
    static Activity fillMatchForm(Activity home) throws Exception {
        Activity form = tap(home, R.id.home_kundalimatch_rl);
        assertEquals(KundliMatchActivity.class, form.getClass());
        fillBoyAndGirl(form);
        // Checking the boy's first field and the girl's last time field shows whether the whole
        // fill went through.
        assertEquals("05-03-1990", text(form.getWindow().getDecorView(), R.id.tv_bdob));
        assertEquals("06:15:00", text(form.getWindow().getDecorView(), R.id.tv_gdobtime));
        return form;
    }

    /** Fills Ravi's and Sita's birth details into a form that has the matching forms' fields. */
    static void fillBoyAndGirl(Activity form) throws Exception {
        ((EditText) form.findViewById(R.id.ed_bname)).setText("Ravi");
        // The boy is filled in name, date, time, place order, then the girl the same way. Each
        // pickCity leaves the form and comes back to it.
        pickDate(form, R.id.tv_bdob, 1990, 3, 5);
        pickTime(form, R.id.tv_bdobtime, 14, 30);
        pickCity(form, R.id.tv_bcity, "Mumbai");
        ((EditText) form.findViewById(R.id.ed_gname)).setText("Sita");
        pickDate(form, R.id.tv_gdob, 1992, 7, 21);
        pickTime(form, R.id.tv_gdobtime, 6, 15);
        pickCity(form, R.id.tv_gcity, "Kolkata");
    }

    static Activity launchHome() throws Exception {
        // The LOGIN_STAT flag is stored before the launch, so the launch reads it as already set.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        return AppDriver.launch();
    }

    /** Taps the boy or girl button of the saved row that shows this name. */
    static void pickSaved(RecyclerView list, String name, int button) {
        // Only the rows the RecyclerView has laid out as children are scanned, so a row scrolled
        // out of view is not found. When two rows show the same name, the first one found is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.k_name_tv))) {
                row.findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("no saved row " + name);
    }

    @Test
    public void job36MatchFromTheFormSavesBothAndMatchesAgainFromTheSavedList() throws Exception {
        Activity home = launchHome();
        Activity form = fillMatchForm(home);
        ((android.widget.CheckBox) form.findViewById(R.id.check_box)).setChecked(true);
        form.findViewById(R.id.btn_show_match).performClick();
        Activity result = waitAndFollow(form);
        assertEquals(MatchActivity.class, result.getClass());
        String score = text(result.getWindow().getDecorView(), R.id.show_result);
        assertEquals("26.5", score);

        // A new match screen starts empty; the saved list holds both people.
        result.finish();
        form.finish();
        resume(home);
        Activity again = tap(home, R.id.home_kundalimatch_rl);
        assertEquals("", text(again.getWindow().getDecorView(), R.id.ed_bname));
        // Tab 0 holds the saved list.
        selectTab(again, R.id.kundali_match_tabs, 0);
        RecyclerView saved = again.findViewById(R.id.km_recyclerview);
        // One row per person is expected, Ravi and Sita.
        assertEquals(2, saved.getAdapter().getItemCount());
        assertTrue(AppDriver.visibleTexts(again).contains("Mumbai Maharashtra,India"));
        pickSaved(saved, "Ravi", R.id.forBoy_relative);
        AppDriver.settle();
        assertEquals("Ravi", text(again.getWindow().getDecorView(), R.id.ed_bname));
        assertEquals("Mumbai", text(again.getWindow().getDecorView(), R.id.tv_bcity));
        // The list tab is selected again and the list is looked up anew before the girl is picked,
        // instead of reusing the earlier reference.
        selectTab(again, R.id.kundali_match_tabs, 0);
        pickSaved(again.findViewById(R.id.km_recyclerview), "Sita", R.id.forGirl_relative);
        AppDriver.settle();
        assertEquals("21-07-1992", text(again.getWindow().getDecorView(), R.id.tv_gdob));
        again.findViewById(R.id.btn_show_match).performClick();
        Activity second = waitAndFollow(again);
        assertEquals(MatchActivity.class, second.getClass());
        // The score from the saved people must equal the score from the typed form.
        assertEquals(score, text(second.getWindow().getDecorView(), R.id.show_result));
    }

    @Test
    public void job37MatchResultDetailsChartsAndFullKundli() throws Exception {
        Activity form = fillMatchForm(launchHome());
        // The save box is left unchecked here, so this run only reads results.
        form.findViewById(R.id.btn_show_match).performClick();
        Activity result = waitAndFollow(form);
        View screen = result.getWindow().getDecorView();
        // Guna score out of 36 and the Mangal dosha of each.
        assertEquals("26.5", text(screen, R.id.show_result));
        assertEquals("Ravi has \"High Mangal Dosha\" & Sita has \"Low Mangal Dosha\"", text(screen, R.id.show_magal));

        // The eight kutas, each row with the boy's and the girl's value and the points.
        selectTab(result, R.id.tabs_match, 1);
        assertEquals("Shudra", text(screen, R.id.tv_boy1));
        assertEquals("Brahmin", text(screen, R.id.tv_girl1));
        assertEquals("2.0", text(screen, R.id.ho_yoni));
        assertEquals("Adi", text(screen, R.id.tv_boy8));
        assertEquals("26.5 out of 36", text(screen, R.id.tv_tot_match));
        result.findViewById(R.id.tv_guna4).performClick();
        AppDriver.settle();
        WebView description = result.findViewById(R.id.description_kutta_tv);
        // The shadow WebView keeps the last data it was given to load, so the description text can
        // be read without any rendering.
        assertTrue(shadowOf(description).getLastLoadData().data.contains("Yoni"));
        // A tap on the description steps on to the next kuta, Graha Maitri.
        View swipe = result.findViewById(R.id.swipe_layout);
        // A down and an up at the same point 20 ms apart make one tap. Both events use the same
        // down time and a meta state of 0.
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.settle();
        // The description WebView is looked up again after the tap, not reused from before.
        description = result.findViewById(R.id.description_kutta_tv);
        assertTrue(shadowOf(description).getLastLoadData().data.contains("Graha Maitri"));

        // Both Lagna charts; the girl's opens as a full kundli.
        selectTab(result, R.id.tabs_match, 2);
        assertEquals("Ravi", text(screen, R.id.boy_name));
        assertEquals(": Kolkata", text(screen, R.id.girl_place));
        result.findViewById(R.id.girl_kundali_details_txt).performClick();
        // The click starts a new activity, so it is followed from the result screen.
        Activity kundli = AppDriver.follow(result);
        assertEquals(VargaActivity.class, kundli.getClass());
        List<String> shown = AppDriver.visibleTexts(kundli);
        assertTrue(shown.contains("Sita") && shown.contains("Kolkata"));
    }

    @Test
    public void matchFormChecksItsFieldsAndWaitsForTheNetwork() throws Exception {
        Activity form = tap(launchHome(), R.id.home_kundalimatch_rl);
        // The checks fire one at a time in this order: boy name, boy city, girl city, email. Each
        // press fills in only what the last message asked for.
        assertTrue(press(form, R.id.btn_show_match).contains("Enter boy name"));
        ((EditText) form.findViewById(R.id.ed_bname)).setText("Ravi");
        assertTrue(press(form, R.id.btn_show_match).contains("Please choose boy birth city"));
        pickCity(form, R.id.tv_bcity, "Mumbai");
        ((EditText) form.findViewById(R.id.ed_gname)).setText("Sita");
        assertTrue(press(form, R.id.btn_show_match).contains("Please choose girl birth city"));
        pickCity(form, R.id.tv_gcity, "Kolkata");
        ((EditText) form.findViewById(R.id.edt_boy_email)).setText("ravi.at.example");
        assertTrue(press(form, R.id.btn_show_match).contains("Please enter a valid email address"));
        // None of the failed checks may start the result screen.
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        // Offline the form gives way to the network notice; the match is asked for once the
        // network is back.
        ((EditText) form.findViewById(R.id.edt_boy_email)).setText("");
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every NetworkInfo the ConnectivityManager reports is marked disconnected through its
        // shadow.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        form.findViewById(R.id.btn_show_match).performClick();
        // Offline, the network notice replaces the form's scroll view.
        assertEquals(View.VISIBLE, form.findViewById(R.id.net_layout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.mkundli_scrollview).getVisibility());
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
        // The string "kundlimatch" is posted on the default EventBus after the networks read
        // connected again, and waitAndFollow then expects the result screen.
        EventBus.getDefault().post("kundlimatch");
        assertEquals(MatchActivity.class, waitAndFollow(form).getClass());
    }
}
