// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves: the
// outcome of NotificationExtenderService.displayNotification. The app reads none of it.
package com.onesignal;

public class OSNotificationDisplayedResult {

    OSNotificationDisplayedResult() {
    }
}
