package com.zenrivik.mpanchang.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.WebViewActivity;

import org.robolectric.Robolectric;

/** What a user does on the screens of the purchase jobs: tap and follow, type, pick a city, come back. */
final class Steps {
    private Steps() {
    }

    /** Taps the view and returns the screen that the tap leads to (the same one if none). */
    static Activity tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return AppDriver.follow(a);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Starts the next screen that the given one asked for, without following further. */
    static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(next);
    }

    static Activity open(Intent next) {
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Follows the screens from the given one and waits on the card payment page until the gateway
     * has answered (its key and pages come from the stand-in server, which may take a while).
     */
    static Activity pay(Activity from) throws Exception {
        Activity screen = AppDriver.follow(from);
        for (int i = 0; i < 40 && screen instanceof WebViewActivity && !screen.isFinishing(); i++) {
            screen = AppDriver.follow(screen);
        }
        return screen;
    }

    /** On the city picker: types the city, taps the first place found; then the caller comes back to the front. */
    static void pickCity(Activity picker, String city, Activity caller) throws Exception {
        ((EditText) picker.findViewById(R.id.fetch_loc)).setText(city);
        AppDriver.settle();
        ListView list = picker.findViewById(R.id.lication_list);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        backTo(caller);
    }

    /** The screen on top has finished: the caller is paused and resumed as Android does. */
    static void backTo(Activity caller) throws Exception {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(caller);
        instrumentation.callActivityOnResume(caller);
        AppDriver.settle();
    }
}
