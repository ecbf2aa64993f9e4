// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves: a
// received push as handed to NotificationExtenderService. The app reads none of its content; the
// stand-in service shows the payload.
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;

    public OSNotificationReceivedResult() {
    }
}
