/*
 * Turns an alarm broadcast scheduled by ZPushesLocalScheduler into a visible notification by
 * passing the intent's extras to ZPushes.sendNotification.
 */
package com.zf.pushes;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zf.utils.ZLog;

public class LocalPushBroadcastReceiver extends WakefulBroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        ZLog.i("LocalPushBroadcastReceiver", "Received LocalPush intent");
        ZPushes.sendNotification(context, intent.getExtras());
    }
}
