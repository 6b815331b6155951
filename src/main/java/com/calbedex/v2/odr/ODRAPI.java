/*
 * Reads the Android ID once into a static field that every event sends as deviceId; it is null
 * before initialize runs.
 */
package com.calbedex.v2.odr;

import android.content.Context;
import android.provider.Settings;

/** The device record: the id the events name their device by. */
public class ODRAPI {
	public static String deviceId;

	public static void initialize(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
