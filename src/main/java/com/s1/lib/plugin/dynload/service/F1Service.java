/*
 * Android service that, on each start, puts itself in the foreground with an ongoing notification.
 * The notification title is the app name plus "game running", and tapping it opens the app's
 * launcher activity. It refuses binding, asks not to be restarted after being killed, and cancels
 * all of the app's notifications when destroyed.
 */
package com.s1.lib.plugin.dynload.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.s1.lib.config.DebugConfig;
import com.s1.lib.util.AppUtils;

public class F1Service extends Service {
	private static final String TAG = "F1Service";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification;
		PendingIntent contentIntent;
		String appName = AppUtils.getAppName(this) + "游戏运行中";
		int iconId = AppUtils.getAppIconId(this);
		// Falls back to a system icon when AppUtils reports 0.
		iconId = iconId == 0 ? android.R.drawable.stat_notify_more : iconId;
		try {
			notification = new Notification();
			notification.icon = iconId;
			notification.tickerText = appName;
			notification.when = System.currentTimeMillis();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// Rebuilds the app's launch intent with the package cleared, the launcher category and
			// task flags, so tapping the notification resumes the existing task instead of
			// stacking a new one. A null launch intent throws here and skips startForeground.
			contentIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null)
					.addCategory(Intent.CATEGORY_LAUNCHER).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), 0);
			notification.setLatestEventInfo(this, appName, "点击返回", contentIntent);
			// Notification ID 1 is fixed, so repeated starts replace the same notification.
			startForeground(1, notification);
		} catch (Exception e) {
			// Any failure leaves the service in the background; the error is logged only in debug
			// builds.
			if (DebugConfig.DEBUG) {
				Log.e(TAG, "onStartCommand", e);
			}
		}
		// The system will not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cancelAll below removes every notification this app has posted, not only the
		// foreground one.
		if (DebugConfig.DEBUG) {
			Log.d(TAG, "onDestroy");
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}
}
