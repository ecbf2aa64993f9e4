package com.zenrivik.mpanchang.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.aa;

import com.onesignal.ac;
import com.onesignal.r;
import com.zenrivik.mpanchang.R;

import java.math.BigInteger;

public class MyNotificationExtenderService extends r {
  @Override
  protected boolean a(final ac receivedResult) {
    r.a_2 overrideSettings = new r.a_2();

    // Modifies the notification builder: large icon and color.
    overrideSettings.a = new aa.e() {
      @Override
      public aa.d a(aa.d builder) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(),  R.drawable.kal);
        // The hex value exceeds int range, so Integer.parseInt would throw. BigInteger.intValue
        // keeps the low 32 bits: 0xFF0000FF becomes -16776961.
        int color = new BigInteger("FF0000FF", 16).intValue();
        return builder.a(largeIcon).e(color);
      }
    };

    a(overrideSettings);

    return true;
  }
}
