/*
 * Acts as the OneSignal hook for notifications as they arrive and wraps the context given at
 * construction. On each notification, it points the context field at this wrapper. It also reads
 * the payload's additional data, title, body and "customkey" value into local variables.
 */
package com.zenrivik.mpanchang.services;

import android.content.Context;
import android.content.ContextWrapper;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationReceivedHandler extends ContextWrapper implements OneSignal.NotificationReceivedHandler {

    Context context;

    public NotificationReceivedHandler(Context base) {
        super(base);
        context = base;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        context = this;
        String customKey;
        JSONObject data = notification.payload.additionalData;
        String bigImage = notification.payload.title;
        String title = notification.payload.body;


        if (data != null) {
            // optString with a null fallback yields null when "customkey" is missing.
            customKey = data.optString("customkey", null);
        }
    }
}
