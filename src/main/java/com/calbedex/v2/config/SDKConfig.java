/*
 * Copies analytics_url from the SDK settings into a static field that HttpClientRequest reads
 * whenever a request gives an empty URL.
 */
package com.calbedex.v2.config;

import android.content.Context;

import com.sdk.lib.internal.SdkContext;

/** The analytics settings, read from the SDK settings file. */
public class SDKConfig {
	/** Where events go when a request names no URL: analytics_url of the settings. */
	public static String analyticsUrl;

	/**
	 * The context is not used, and analyticsUrl stays null until this runs.
	 */
	public static void checkConfigIgnoreServer(Context context) {
		analyticsUrl = SdkContext.getInstance().getConfig("analytics_url");
	}
}
