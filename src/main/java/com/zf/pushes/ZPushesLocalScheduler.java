/*
 * Schedules, cancels and clears local notifications. schedule sets a one-shot RTC_WAKEUP alarm
 * that broadcasts to LocalPushBroadcastReceiver after the given number of seconds. cancel rebuilds
 * the matching PendingIntent for a type to remove its alarm, and removeAllNotifications clears
 * every notification this app has posted.
 */
package com.zf.pushes;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ZPushesLocalScheduler {
    
    private Context context;
    
    public ZPushesLocalScheduler(Context appContext) {
        this.context = appContext;
    }
    
    /**
     * The type doubles as the broadcast request code, so each type has at most one pending alarm:
     * scheduling type 3 twice keeps only the later time, and FLAG_UPDATE_CURRENT keeps only the
     * later extras. ZPushes copies requestCode, isPush, pushType and the sound flag into the
     * notification's launch intent.
     */
    private PendingIntent createSender(int type, String message, boolean playSound) {
        Intent intent = new Intent(this.context, LocalPushBroadcastReceiver.class);
        // Add extras to the bundle
        if (message != null) {
            intent.putExtra("message", message);
        }
        intent.putExtra("requestCode", type);
        intent.putExtra("isPush", true);
        intent.putExtra("pushType", ZPushes.PushType.Local.ordinal());
        intent.putExtra(ZPushes.SOUNDS_KEY, playSound);
        PendingIntent sender = PendingIntent.getBroadcast(this.context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return sender;
    }
    
    /**
     * PendingIntent matching ignores extras, so a null message and a false sound flag still find
     * the alarm scheduled for this type.
     */
    public void cancel(int type) {
        // And cancel the alarm.
        PendingIntent sender = createSender(type, null, false);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
    
    public void removeAllNotifications() {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
    
    public void schedule(int type, String message, int seconds, boolean playSound) {
        Calendar calendar = Calendar.getInstance();
        // The time is relative to now, so seconds = 60 fires one minute later, waking the device
        // if it is asleep.
        calendar.add(Calendar.SECOND, seconds);
        AlarmManager am;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = createSender(type, message, playSound);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }
}
