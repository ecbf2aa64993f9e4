// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves: what the
// user did with a notification.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;

    public OSNotificationAction() {
    }
}
