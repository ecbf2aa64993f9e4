package com.zenrivik.mpanchang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivik.mpanchang.standin.StandInServer;
import com.zenrivik.mpanchang.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its host would under Robolectric: starts the stand-in server, launches the
 * launcher activity of the manifest, follows each activity that a screen starts, and lets the
 * main looper run while the server's replies come back.
 */
public final class AppDriver {
    private static StandInServer server;

    private AppDriver() {
    }

    public static synchronized void startServer() throws Exception {
        // Each test runs in a new application: drop the settings store that AppUtils kept from the last one.
        AppUtils.settingsStore = null;
        if (server == null) {
            server = StandInServer.start(StandInServer.DEFAULT_PORT);
        }
    }

    /** Launches the launcher activity and returns the screen it reaches. */
    public static Activity launch() throws Exception {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        return follow(start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
    }

    /** Follows the activities that the given one starts and returns the last one reached. */
    public static Activity follow(Activity activity) throws Exception {
        settle();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = start(next);
            settle();
        }
        return activity;
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until it has been idle for a while (replies arrive from other threads;
     * the first reply of a test JVM can take longer than 400 ms).
     */
    public static void settle() throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 8000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 800 && SystemClock.uptimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** The texts that the screen shows. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
