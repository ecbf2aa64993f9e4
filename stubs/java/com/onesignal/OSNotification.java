// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves: a
// notification as handed to the app's handlers.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;

    public OSNotification() {
    }
}
