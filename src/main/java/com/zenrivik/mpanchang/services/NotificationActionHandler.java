/*
 * Handles a tap on a OneSignal notification. notificationOpened first stores the result, context
 * and preferences in fields. applyNotificationData then reads the payload's "sid", "action" and
 * "urlToLoad" values, records the action in Astromux.appKey and the "noti_url" preference, and
 * calls routeByActionId. For Opened taps, routeByActionId maps sid to an activity and starts it
 * through launchIntent, or falls back to openHomeOrSplash. After routing returns,
 * notificationOpened schedules openUrlDelayed, which opens the payload's launch URL two seconds
 * later if there is one. The methods pass data only through instance fields, so they depend on
 * running in this order.
 */
package com.zenrivik.mpanchang.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.onesignal.OSNotificationAction;
import com.onesignal.OneSignal;
import com.onesignal.OSNotificationOpenResult;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.activity.AstrologerActivity;
import com.zenrivik.mpanchang.activity.DayPanchangActivity;
import com.zenrivik.mpanchang.activity.FestivalMonthData;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.HomeActivity;
import com.zenrivik.mpanchang.activity.HoroscopeActivity;
import com.zenrivik.mpanchang.activity.KaalSarpDoshaActivity;
import com.zenrivik.mpanchang.activity.KundliMatchActivity;
import com.zenrivik.mpanchang.activity.LoginActivityNew;
import com.zenrivik.mpanchang.activity.LoveCaculatorActivity;
import com.zenrivik.mpanchang.activity.MangalDoshActivity;
import com.zenrivik.mpanchang.activity.MoonSignActivity;
import com.zenrivik.mpanchang.activity.NakshatraActivity;
import com.zenrivik.mpanchang.activity.NotificationDialogActivity;
import com.zenrivik.mpanchang.activity.NumerologyActivity;
import com.zenrivik.mpanchang.activity.OfferActivity;
import com.zenrivik.mpanchang.activity.ShubhaMuhuratActivity;
import com.zenrivik.mpanchang.activity.SignCompatibilityActivity;
import com.zenrivik.mpanchang.activity.SingleKundliActivity;
import com.zenrivik.mpanchang.activity.SplashActivity;
import com.zenrivik.mpanchang.activity.SunSignActivity;
import com.zenrivik.mpanchang.activity.VratAndUpavasActivity;
import com.zenrivik.mpanchang.activity.ZodiacSignActivity;
import com.zenrivik.mpanchang.activity.tarot.TarotActivity;
import com.zenrivik.mpanchang.model.lookup.NameLookup;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Set by notificationOpened before any other method runs; the other methods read it without
     * null checks.
     */
    OSNotificationOpenResult notificationResult;

    /**
     * Only the Opened type is routed. For any other type, routeByActionId does nothing.
     */
    OSNotificationAction.ActionType actionType;

    Context context;

    JSONObject additionalData;

    /**
     * Target activity built by routeByActionId's switch and started once after the switch ends.
     */
    Intent launchIntent = null;

    /**
     * Numeric screen id text from "sid"; null when the key is absent or its value is empty.
     */
    String screenId = null;

    /**
     * Sub-choice text from "action". It is also copied into Astromux.appKey and used as a
     * NameLookup key.
     */
    String action = null;
    String urlToLoad = null;
    Preferences preferences;
    /**
     * Payload launch URL that openUrlDelayed opens. When it is set and there is no sid, routing
     * stops without starting any screen.
     */
    String extraValue;

    /**
     * Empty strings for sid, action and urlToLoad count as absent (null). When additionalData is
     * null, all three are reset to null.
     */
    private void applyNotificationData() {
        // Every call overwrites screenId, action and urlToLoad from the current payload, so no
        // value from an earlier tap is carried over.
        additionalData = notificationResult.notification.payload.additionalData;

        if (additionalData != null) {
            if (additionalData.has("sid")) {
                screenId = additionalData.optString("sid");
                if (screenId.equalsIgnoreCase("")) {
                    screenId = null;
                }

            } else {
                screenId = null;
            }

            if (additionalData.has("action")) {
                action = additionalData.optString("action");
                if (action.equalsIgnoreCase("")) {
                    action = null;
                }

            } else {
                action = null;
            }

            if (additionalData.has("urlToLoad")) {
                urlToLoad = additionalData.optString("urlToLoad");
                if (urlToLoad.equalsIgnoreCase("")) {
                    urlToLoad = null;
                }

            } else {
                urlToLoad = null;
            }

            // When the NameLookup map exists, a numeric action selects a name, which is stored as
            // "noti_url"; for example, action "5" stores the entry keyed 5, or null if 5 is not in
            // the map. A non-numeric action throws NumberFormatException, which is caught, and
            // nothing is stored. urlToLoad is stored only when the map itself is null.
            HashMap<Integer, String> namess = NameLookup.getInstance().getNames();
            // Set before routing. Most routes then reset it to null, and an Opened tap with no sid
            // sets it to "0".
            Astromux.appKey = action;
            if (namess != null) {
                if (action != null) {
                    try {
                        String name = namess.get(Integer.parseInt(action));
                        preferences.putString("noti_url", name);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                preferences.putString("noti_url", urlToLoad);
            }


        } else {
            screenId = null;
            action = null;
            urlToLoad = null;
        }
        // Read even when additionalData is null, so a notification that carries only a launch URL
        // still reaches openUrlDelayed.
        try {
            extraValue = notificationResult.notification.payload.launchURL;
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last because routing reads screenId, action, extraValue and preferences, all of
        // which are refreshed above.
        routeByActionId();
    }

    /**
     * NEW_TASK is needed because the application context is not an activity. CLEAR_TOP drops any
     * activities above an existing instance of the target. Every routed launch and the logged-in
     * Home fallback get the "backstack" extra through here.
     */
    private void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("backstack", true);
        Astromux.getInstance().getApplicationContext().startActivity(intent);
    }


    /**
     * new Handler() needs a Looper on the calling thread; without one, the exception is caught and
     * nothing is opened. Because this is scheduled after routing, the viewer opens on top of
     * whatever screen routing started.
     */
    private void openUrlDelayed(){
        try {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over

                    if(extraValue!=null){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(extraValue));
                        // Needed because context is the application context, not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }, 2000);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only Opened taps. With a sid, its integer value picks the activity, and cases 9 and
     * 13 also branch on action. Without a sid, appKey becomes "0" and Home or Splash opens, unless
     * a launch URL is present; in that case only openUrlDelayed opens something.
     */
    private void routeByActionId() {
        if(actionType == OSNotificationAction.ActionType.Opened) {
            AppUtils.sendEvent(context,"OSNotification","Notification Tap");

            if (screenId != null) {
                // A non-numeric sid such as "home" makes parseInt throw NumberFormatException. The
                // exception leaves notificationOpened before openUrlDelayed is scheduled.
                switch (Integer.parseInt(screenId)) {
                    case 1:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, HomeActivity.class);
                        break;

                    case 2:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, DayPanchangActivity.class);
                        break;

                    case 3:
                        Astromux.appKey = null;
                        // Only this horoscope route and the offer routes for actions "1" and "2"
                        // add the fromNotific extra.
                        launchIntent = new Intent(context, HoroscopeActivity.class).putExtra("fromNotific", true);
                        break;

                    case 4:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, SingleKundliActivity.class);
                        break;

                    case 5:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, KundliMatchActivity.class);
                        break;

                    case 6:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, FestivalMonthData.class);
                        break;

                    case 7:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, ShubhaMuhuratActivity.class);
                        break;

                    case 8:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, VratAndUpavasActivity.class);
                        break;

                    // With no action, the plain offer screen opens. Action "1" or "2" is passed on
                    // as offerType. Any other action goes to Home or Splash and returns without
                    // reaching the shared launch.
                    case 9:
                        if(action == null) {
                            Astromux.appKey = null;
                            launchIntent = new Intent(context, OfferActivity.class);
                            // This break leaves the outer switch, so the shared launch below still
                            // runs.
                            break;
                        }
                        switch (action){
                            case "1":
                                Astromux.appKey = null;
                                launchIntent = new Intent(context, OfferActivity.class).putExtra("fromNotific", true).putExtra("offerType", 1);
                                break;

                            case "2":
                                Astromux.appKey = null;
                                launchIntent = new Intent(context, OfferActivity.class).putExtra("fromNotific", true).putExtra("offerType", 2);
                                break;

                            default:
                                openHomeOrSplash();
                                return;
                        }
                        // Reached after the inner switch breaks; this leaves the outer switch so
                        // the shared launch runs.
                        break;

                    case 10:
                        Astromux.appKey = null;
                        MangalDoshActivity.resultShown = false;
                        launchIntent = new Intent(context, MangalDoshActivity.class);
                        break;

                    case 11:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, AstrologerActivity.class);
                        break;

                    case 12:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, NumerologyActivity.class);
                        break;

                    // Actions "1" to "6" open Home when LOGIN_STAT is true; otherwise
                    // LoginActivityNew is started directly and the method returns. Action "7"
                    // opens NotificationDialogActivity with onlyWebOpen. A null or any other
                    // action goes to Home or Splash. Unlike most cases, this one leaves
                    // Astromux.appKey as it was set from action.
                    case 13:
                        if(action == null){
                            openHomeOrSplash();
                            return;
                        }
                        switch (action){
                            case "1":
                            case "2":
                            case "3":
                            case "4":
                            case "5":
                            case "6":
                                if(preferences.getBoolean("LOGIN_STAT")){
                                    launchIntent = new Intent(context, Home.class);
                                    // This break exits only the inner switch; the outer break
                                    // after it then reaches the shared launch.
                                    break;
                                }else{
                                    Intent loginIntent = new Intent(context, LoginActivityNew.class);
                                    launchIntent(loginIntent);
                                    return;
                                }

                            case "7":
                                launchIntent = new Intent(context, NotificationDialogActivity.class).putExtra("onlyWebOpen", true);
                                break;
                            default:
                                openHomeOrSplash();
                                return;
                        }
                        break;

                    case 14:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, KaalSarpDoshaActivity.class);
                        break;

                    case 15:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, LoveCaculatorActivity.class);
                        break;

                    case 16:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, SunSignActivity.class);
                        break;

                    case 17:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, MoonSignActivity.class);
                        break;

                    case 18:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, NakshatraActivity.class);
                        break;

                    case 19:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, SignCompatibilityActivity.class);
                        break;

                    case 20:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, ZodiacSignActivity.class);
                        break;

                    case 21:
                        Astromux.appKey = null;
                        launchIntent = new Intent(context, TarotActivity.class);
                        break;

                    // Any sid outside 1 to 21, for example "0" or "22", falls back to Home or
                    // Splash.
                    default:
                        Astromux.appKey = null;
                        openHomeOrSplash();
                        return;
                }

                // Shared launch for every case that set launchIntent and broke out of the switch.
                launchIntent(launchIntent);
                return;
            }

            // Reached only for Opened taps that have no sid.
            Astromux.appKey = "0";

            // A launch URL takes over here: openUrlDelayed will open it, so no screen is started.
            if(extraValue != null){
                return;
            }
            openHomeOrSplash();
        }
    }

    /**
     * Reads LOGIN_STAT from the preferences set in notificationOpened. Home is started through
     * launchIntent, so it gets CLEAR_TOP and the backstack extra. Splash gets only NEW_TASK.
     */
    private void openHomeOrSplash() {
        // Opens Home when logged in, otherwise the splash screen
        if (preferences.getBoolean("LOGIN_STAT")) {
            launchIntent = new Intent(context, Home.class);
            launchIntent(launchIntent);
            return;
        } else {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Astromux.getInstance().getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Entry point that OneSignal calls on a tap. The fields are filled before
     * applyNotificationData because it and the router read them. openUrlDelayed is scheduled only
     * after routing returns, so an exception thrown during routing also skips the URL.
     */
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        notificationResult = result;

        actionType = notificationResult.action.type;
        // Uses the application context from Astromux, which is why every activity started from
        // here carries NEW_TASK.
        context = Astromux.getInstance().getApplicationContext();
        preferences = Preferences.getInstance(context);
        applyNotificationData();

        openUrlDelayed();
    }
}
