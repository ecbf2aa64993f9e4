// Stand-in for the OneSignal push SDK 3.x (com.onesignal), which no registry here serves: the
// content of a notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String title;
    public String body;
    public JSONObject additionalData;
    public String launchURL;

    public OSNotificationPayload() {
    }
}
