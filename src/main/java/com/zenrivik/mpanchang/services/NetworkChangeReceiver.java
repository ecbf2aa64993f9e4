/*
 * Listens for connectivity broadcasts. Whenever NetworkState reports Wi-Fi or mobile data, it
 * reposts AppUtils.lastMessage on the default EventBus so subscribers receive it again. When there
 * is no connection, or the status is null, it does nothing.
 */
package com.zenrivik.mpanchang.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivik.mpanchang.util.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
  static org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();

  @Override
  public void onReceive(final Context context, final Intent intent) {

    String status = NetworkState.getNetworkStatus(context);
    if (status != null) {
      // Compares against the exact text that NetworkState returns for TYPE_NONE. If that string
      // changes there, this check stops matching.
      if(status.equals("Not connected to Internet")) return;
      else {
        try {
          if(eventBus != null) {
            eventBus.post(AppUtils.lastMessage);
          }
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    }
  }

}
