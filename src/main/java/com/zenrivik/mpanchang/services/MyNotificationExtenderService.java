/*
 * Restyles each incoming OneSignal push before it is shown. The notification builder gets a large
 * icon decoded from the kal drawable and a fixed accent color. onNotificationProcessing shows the
 * notification itself through displayNotification with these overrides. It then returns true,
 * which tells OneSignal not to show its own default version.
 */
package com.zenrivik.mpanchang.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.NotificationExtenderService;
import com.zenrivik.mpanchang.R;

import java.math.BigInteger;

public class MyNotificationExtenderService extends NotificationExtenderService {
  @Override
  protected boolean onNotificationProcessing(final OSNotificationReceivedResult receivedResult) {
    NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();

    // Modifies the notification builder: large icon and color.
    overrideSettings.extender = new NotificationCompat.Extender() {
      @Override
      public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        // The bitmap is decoded again each time extend runs, so once per notification.
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(),  R.drawable.kal);
        // BigInteger parses the hex text as unsigned and intValue keeps the low 32 bits, giving
        // the ARGB int 0xFF0000FF (opaque, full blue). Integer.parseInt would overflow on this
        // value.
        int color = new BigInteger("FF0000FF", 16).intValue();
        return builder.setLargeIcon(largeIcon).setColor(color);
      }
    };

    displayNotification(overrideSettings);

    return true;
  }
}
