// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves: an
// opened notification and the action taken on it.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
    public OSNotificationAction action;

    public OSNotificationOpenResult() {
    }
}
