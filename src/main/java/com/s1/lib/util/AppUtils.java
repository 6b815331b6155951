/*
 * Reads the app's display label and icon from its ApplicationInfo.
 */
package com.s1.lib.util;

import android.content.Context;

public final class AppUtils {
	public static String getAppName(Context context) {
		// loadLabel falls back to the package name when the app has no label.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** The application's icon resource id, 0 if it has none. */
	public static int getAppIconId(Context context) {
		return context.getApplicationInfo().icon;
	}
}
