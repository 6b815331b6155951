/*
 * Processes push intents one at a time on IntentService's worker thread.
 */
package com.zf.pushes;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by GcmBroadcastReceiver: posts the push, then releases the receiver's wake lock.
 */
public class GcmIntentService extends IntentService {
    
    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        ZPushes.sendNotification(this, intent.getExtras());
        // Runs after the notification is posted, so the device stays awake until that work is
        // done.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
