/*
 * Builds and posts status-bar notifications from push or alarm extras, and uses lifecycle
 * callbacks to track whether the app is in the foreground. sendNotification uses the private
 * helpers to pull a title, message text, a "p" code, custom data, a notification id and a sound
 * flag out of the Bundle; the string helpers turn a null Bundle or a missing key into an empty
 * string. Tapping the notification relaunches the app's launcher activity with those values as
 * extras. Between zOnResume and the next zOnPause or zOnDestroy, sendNotification posts nothing.
 */
package com.zf.pushes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.calmenia.talvetro.R;
import com.zf.ZLifecycle;
import com.zf.utils.ZLog;

import java.util.Set;

public class ZPushes implements ZLifecycle {
    
    /**
     * Extra key under which ZPushesLocalScheduler stores each alarm's sound flag; shouldPlaySounds
     * reads it back here.
     */
    public static final String SOUNDS_KEY = "playSounds";
    
    /**
     * Intent extras and the pushType field carry the ordinals rather than the constants (None 0,
     * Local 1, Remote 2), so reordering the constants changes those stored values.
     */
    public static enum PushType {
        None,
        Local,
        Remote
    } 
    
    /**
     * Static and set only by the lifecycle callbacks, so every instance shares it and the static
     * sendNotification reads it.
     */
    private static boolean appIsRunning = false;
    private static final String TAG = "ZPushes";
    /**
     * The "p" value must be longer than this to be kept: a 6-character value passes, while a
     * 5-character value leaves the code empty.
     */
    private static final Integer pCodeLength = 5;
    
    public static int pushType = PushType.None.ordinal();
    public static int pushId = 0;
    public static String pushTitle = "";
    public static String pushMessage = "";
    /**
     * Overwritten by each sendNotification call that gets past the foreground check; the other
     * push fields are only read through their getters in this class.
     */
    public static String pushCustomData = "";
    
    /**
     * Returns the app's label from the package manager, or "(unknown)" if the info for the app's
     * own package cannot be found.
     */
    private static String getApplicationName(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return applicationName;
    }
    
    /**
     * Matches keys against "p" ignoring case; if several keys match, such as "p" and "P", the last
     * one that passes the length check in keySet order wins. A null Bundle or a null value throws
     * NullPointerException, which is caught and yields an empty code.
     */
    private static CharSequence getCode(Bundle data) {
        CharSequence pCode = "";
        
        try {
            
            Set<String> keys = data.keySet();
            for (String key : keys) {
                if (key.compareToIgnoreCase("p") == 0) {
                    String value = data.getString(key);
                    if (value.length() > pCodeLength) {
                        pCode = value;
                    }
                }
            }
            
        } catch (final NullPointerException e) {
            pCode = "";
        }
        
        return pCode;
    }
    
    private static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
    
    /**
     * Returns the first usable text in keySet iteration order: a non-empty "payload", or a
     * non-null "message" or "content" (an empty string is accepted for these two). Keys match
     * ignoring case. A null Bundle, or no match, gives an empty string.
     */
    private static CharSequence getMessageText(Bundle data) {
        String result = null;
        try {
            
            Set<String> keys = data.keySet();
            for (String key : keys) {
                
                /*
                 * Try to parse data from GCM
                 */
                if (key.compareToIgnoreCase("payload") == 0) {
                    result = data.getString(key);
                    if (result != null && result.length() > 0) {
                        ZLog.d(TAG, String.format("onMessage: %s = %s", key, result));
                        return result;
                    }
                }
                
                if (key.compareToIgnoreCase("message") == 0) {
                    result = data.getString(key);
                    if (result != null) {
                        return result;
                    }
                }
                
                if (key.compareToIgnoreCase("content") == 0) {
                    result = data.getString(key);
                    if (result != null) {
                        return result;
                    }
                }
            }
            
            result = "";
            
        } catch (final NullPointerException e) {
            result = "";
        }
        
        return result;
    }
    
    public static String getPushCustomData() {
        return pushCustomData;
    }
    
    public static int getPushId() {
        return pushId;
    }
    
    public static int getPushType() {
        return pushType;
    }
    
    /**
     * Serves both as the PendingIntent request code and as the notification id. A push with the
     * same uniqueID therefore replaces the earlier notification, and without the key every
     * notification shares id 1.
     */
    private static int getUniqueId(Bundle data) {
        int uniqueId = 1;
        if (data.containsKey("uniqueID")) {
            // Bundle.getInt returns 0 when the value is stored as another type, such as a String.
            uniqueId = data.getInt("uniqueID");
        }
        return uniqueId;
    }
    
    /**
     * Returns the first non-empty string whose key matches keyWord ignoring case; empty, null or
     * missing values and a null Bundle all give an empty string, never null.
     */
    private static CharSequence lookForKey(Bundle data, String keyWord) {
        CharSequence result;
        try {
            
            Set<String> keys = data.keySet();
            for (String key : keys) {
                if (key.compareToIgnoreCase(keyWord) == 0) {
                    String value = data.getString(key);
                    if (value != null && value.length() > 0) {
                        result = value;
                        return result;
                    }
                }
            }
            
            result = "";
            
        } catch (final NullPointerException e) {
            result = "";
        }
        
        return result;
    }
    
    /**
     * Implemented in native code through JNI and not called from Java in this class.
     */
    public static native void pushRegIdReceived(final String regId);
    
    public static native void remoteNotificationReceived(final boolean isLocal);
    
    /**
     * Only posts while the app is not in the foreground; a push that arrives in the foreground is
     * dropped, and pushCustomData is left unchanged.
     */
    public static void sendNotification(Context context, Bundle data) {
        
        if (!ZPushes.appIsRunning) {
            
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            
            long when = System.currentTimeMillis();
            
            CharSequence titleText = lookForKey(data, "title");
            pushCustomData = lookForKey(data, "customData").toString();
            // lookForKey returns an empty string for a missing title, so the notification falls
            // back to the app label.
            if (titleText == null || titleText.length() == 0) {
                titleText = getApplicationName(context);
            }
            
            CharSequence contentText = getMessageText(data);
            CharSequence pCode = getCode(data);
            
            // requestCode defaults to -1, pushType to Remote and isPush to true. A GCM push
            // without these keys therefore reads as a remote push, while local alarms supply Local
            // and their type.
            Intent notificationIntent = getLaunchIntent(context);
            notificationIntent.putExtra("p", pCode);
            notificationIntent.putExtra("requestCode", data.getInt("requestCode", -1));
            notificationIntent.putExtra("pushType", data.getInt("pushType", PushType.Remote.ordinal()));
            notificationIntent.putExtra("isPush", data.getBoolean("isPush", true));
            notificationIntent.putExtra("title", titleText);
            notificationIntent.putExtra("message", contentText);
            
            int uniqueId = getUniqueId(data);
            
            // With FLAG_UPDATE_CURRENT and uniqueId as the request code, a later notification with
            // the same id replaces this intent's extras instead of keeping the old ones.
            PendingIntent intent = PendingIntent.getActivity(context, uniqueId, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            builder.setSmallIcon(R.drawable.icon_notif);
            builder.setLargeIcon(BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.icon));
            builder.setContentIntent(intent);
            builder.setTicker(contentText);
            builder.setContentText(contentText);
            builder.setContentTitle(titleText);
            builder.setWhen(when);
            builder.setAutoCancel(true);
            // Lights are always on; sound plays only when the flag is absent or true, and no
            // vibration default is set.
            builder.setDefaults(shouldPlaySounds(data) ? Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND
                    : Notification.DEFAULT_LIGHTS);
            
            notificationManager.notify(uniqueId, builder.build());
        }
    }
    
    /**
     * Sound is the default, and only an explicit false under SOUNDS_KEY silences it; a value of
     * another type reads as false. A null Bundle is swallowed by the catch and still plays sound.
     */
    private static boolean shouldPlaySounds(Bundle data) {
        boolean shouldPlay = true;
        try {
            if (data.keySet().contains(SOUNDS_KEY)) {
                shouldPlay = data.getBoolean(SOUNDS_KEY);
            }
        } catch (Exception e) {
            
        }
        return shouldPlay;
    }
    
    @Override
    public void zOnDestroy() {
        // Both destroy and pause mark the app as not running, so notifications appear again once
        // the activity leaves the foreground.
        ZPushes.appIsRunning = false;
    }
    
    @Override
    public void zOnPause() {
        ZPushes.appIsRunning = false;
    }
    
    @Override
    public void zOnResume() {
        // From here until the next pause, sendNotification suppresses every notification.
        ZPushes.appIsRunning = true;
    }
    
}
