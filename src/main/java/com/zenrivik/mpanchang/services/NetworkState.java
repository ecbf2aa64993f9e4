/*
 * Classifies the active network through ConnectivityManager as Wi-Fi, mobile or none, using the
 * integer codes below. getNetworkStatus turns that code into a status sentence, and
 * NetworkChangeReceiver compares against that sentence.
 */
package com.zenrivik.mpanchang.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkState {
   public static int TYPE_WIFI = 1;
   public static int TYPE_MOBILE = 2;
   public static int TYPE_NONE = 0;

   /**
    * Returns TYPE_NONE when there is no active network. It also returns TYPE_NONE for any other
    * type, such as Ethernet or Bluetooth, because only Wi-Fi and mobile are matched.
    */
   public static int getNetworkType(Context context) {
      int status = TYPE_NONE;
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      if (networkInfo != null) {
         if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            status = TYPE_WIFI;
         } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            status = TYPE_MOBILE;
         }
      }
      return status;
   }

   /**
    * Maps each code to a fixed sentence. Null is returned only if getNetworkType yields a code
    * equal to none of the three constants.
    */
   public static String getNetworkStatus(Context context) {
      int conntype = NetworkState.getNetworkType(context);
      String status = null;
      if (conntype == NetworkState.TYPE_WIFI) {
         status = "Wifi enabled";
      } else if (conntype == NetworkState.TYPE_MOBILE) {
         status = "Mobile data enabled";
      } else if (conntype == NetworkState.TYPE_NONE) {
         status = "Not connected to Internet";
      }
      return status;
   }
}
