// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves: the
// service an app extends to change a push before it is shown. No push service is reached: a push
// arrives only when OneSignal.receiveNotification starts the service with it (the payload in the
// extras named in PAYLOAD_EXTRAS), and displayNotification posts it as a notification with the
// app's changes applied.
package com.onesignal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {

        public NotificationCompat.Extender extender;

        public OverrideSettings() {
        }
    }

    /** Extras of the start intent: title, body, launch URL and additional data (JSON text). */
    static final String[] PAYLOAD_EXTRAS = {"title", "body", "launchURL", "additionalData"};

    private static int lastId;
    private OSNotificationReceivedResult current;
    private boolean displayed;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    /** Shows the push being processed, with the app's builder changes, as a notification. */
    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        OSNotificationPayload payload = current == null ? new OSNotificationPayload() : current.payload;
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(icon).setContentTitle(payload.title).setContentText(payload.body).setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(++lastId, builder.build());
        displayed = true;
        return new OSNotificationDisplayedResult();
    }

    /**
     * Takes the push from the intent and lets the app process it; when the app neither shows it nor
     * says it has handled it, it is shown as it came.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OSNotificationPayload payload = new OSNotificationPayload();
        if (intent != null) {
            payload.title = intent.getStringExtra(PAYLOAD_EXTRAS[0]);
            payload.body = intent.getStringExtra(PAYLOAD_EXTRAS[1]);
            payload.launchURL = intent.getStringExtra(PAYLOAD_EXTRAS[2]);
            String data = intent.getStringExtra(PAYLOAD_EXTRAS[3]);
            try {
                payload.additionalData = data == null ? null : new JSONObject(data);
            } catch (JSONException e) {
                payload.additionalData = null;
            }
        }
        current = new OSNotificationReceivedResult();
        current.payload = payload;
        displayed = false;
        if (!onNotificationProcessing(current) && !displayed) {
            displayNotification(null);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
