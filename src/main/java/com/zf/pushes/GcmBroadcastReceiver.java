/*
 * Receives GCM push broadcasts. When Helpshift is supported and the push's "origin" extra is
 * "helpshift", the push is first handed to the Helpshift SDK. Every push, including those, is then
 * redirected to GcmIntentService and started with startWakefulService, which keeps the device
 * awake while the service launches.
 */
package com.zf.pushes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.helpshift.Core;
import com.zf.helpshift.ZHelpshift;
import com.zf.utils.ZLog;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        ZLog.i("GcmBroadcastReceiver", "Received GCM intent");
        if (ZHelpshift.isSupported()) {
            String extraData = intent.getExtras().getString("origin");
            if (extraData != null && extraData.equals("helpshift")) {
                Core.handlePush(context, intent);
            }
        }
        // Setting the component turns the received broadcast intent into an explicit service
        // intent that carries the same extras.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
