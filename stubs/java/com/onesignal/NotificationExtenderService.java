// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves: the
// service an app extends to change a push before it is shown. No push service is reached, so no
// push arrives to be processed or shown, and displayNotification shows nothing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {

        public NotificationCompat.Extender extender;

        public OverrideSettings() {
        }
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        return new OSNotificationDisplayedResult();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
