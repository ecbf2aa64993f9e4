/*
 * Application class that prepares shared services once per process. onCreate installs MultiDex,
 * keeps the Google Analytics factory and the application instance in static fields, and
 * initialises Firebase, the Facebook SDK and OneSignal with this app's notification handlers.
 * Other code reaches the application through getInstance and the analytics tracker through
 * getTracker.
 */
package com.zenrivik.mpanchang;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;
import com.zenrivik.mpanchang.services.NotificationActionHandler;
import com.zenrivik.mpanchang.services.NotificationReceivedHandler;

public class Astromux extends MultiDexApplication {
    public static String appKey;
    private static GoogleAnalytics analyticsFactory;
    private static Tracker defaultTracker;
    private static Astromux instance;
    public static int launchCount;
    public int sessionCount;
    public static boolean isRunning;
    public static boolean isVisible;
    public static boolean isActive;
    public static boolean isReady;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized Astromux getInstance() {
        return instance;
    }

    /**
     * Creates the tracker on first call and caches it in a static field. It depends on
     * analyticsFactory, which is set only in onCreate.
     */
    public synchronized Tracker getTracker() {
        if (defaultTracker == null) {
            defaultTracker = analyticsFactory.newTracker(R.xml.global_tracker);
        }
        return defaultTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(getApplicationContext());
        analyticsFactory = GoogleAnalytics.getInstance((Context) this);
        // Set after the analytics factory, so any caller that gets this instance can also use
        // getTracker.
        instance = this;
        FirebaseApp.initializeApp(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Registers the handlers for opened and received notifications, and makes notifications
        // that arrive while the app is in the foreground appear as normal notifications.
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationActionHandler()).setNotificationReceivedHandler(new NotificationReceivedHandler(getBaseContext())).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();
    }
}
