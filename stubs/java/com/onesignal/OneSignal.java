// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves. No push
// service is reached: the app's handlers, display option and tags are kept in this process.
// openNotification/receiveNotification are the entry points through which a caller hands in a
// notification; they reach the registered handlers (and, for a received push, the app's service
// declared for the action com.onesignal.NotificationExtender) as a push would.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;
    private static Context appContext;
    private static OSInFocusDisplayOption inFocusDisplayOption = OSInFocusDisplayOption.InAppAlert;
    private static final Map<String, String> tags = new LinkedHashMap<String, String>();

    public OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        /** Registers the handlers and display option set on this builder. */
        public void init() {
            synchronized (OneSignal.class) {
                OneSignal.openedHandler = openedHandler;
                OneSignal.receivedHandler = receivedHandler;
                OneSignal.inFocusDisplayOption = displayOption;
                OneSignal.appContext = context == null ? null : context.getApplicationContext();
            }
        }
    }

    public static void sendTag(String key, String value) {
        synchronized (tags) {
            tags.put(key, value);
        }
    }

    /** Hands the handler the tags set so far, as one JSON object (empty when none are set). */
    public static void getTags(GetTagsHandler handler) {
        JSONObject json = new JSONObject();
        synchronized (tags) {
            for (Map.Entry<String, String> tag : tags.entrySet()) {
                try {
                    json.put(tag.getKey(), tag.getValue());
                } catch (JSONException e) {
                    // a null key is never stored
                }
            }
        }
        handler.tagsAvailable(json);
    }

    public static void deleteTags(Collection<String> keys) {
        synchronized (tags) {
            tags.keySet().removeAll(keys);
        }
    }

    /**
     * Opens a notification with the given payload: the registered opened handler gets it with an
     * Opened action. Does nothing before init().
     */
    public static void openNotification(OSNotificationPayload payload) {
        NotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = openedHandler;
        }
        if (handler == null) {
            return;
        }
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        handler.notificationOpened(result);
    }

    /**
     * Delivers a notification with the given payload: the app's extender service, when its manifest
     * declares one, is started with it, and the registered received handler gets it. Does nothing
     * before init().
     */
    public static void receiveNotification(OSNotificationPayload payload) {
        NotificationReceivedHandler handler;
        Context context;
        synchronized (OneSignal.class) {
            handler = receivedHandler;
            context = appContext;
        }
        if (handler == null) {
            return;
        }
        if (context != null) {
            Intent extender = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(extender, 0);
            if (services != null && !services.isEmpty()) {
                extender.setClassName(context.getPackageName(), services.get(0).serviceInfo.name)
                        .putExtra(NotificationExtenderService.PAYLOAD_EXTRAS[0], payload.title)
                        .putExtra(NotificationExtenderService.PAYLOAD_EXTRAS[1], payload.body)
                        .putExtra(NotificationExtenderService.PAYLOAD_EXTRAS[2], payload.launchURL)
                        .putExtra(NotificationExtenderService.PAYLOAD_EXTRAS[3],
                                payload.additionalData == null ? null : payload.additionalData.toString());
                context.startService(extender);
            }
        }
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        handler.notificationReceived(notification);
    }
}
