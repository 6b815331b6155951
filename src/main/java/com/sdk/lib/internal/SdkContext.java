/*
 * Holds the SDK settings, loaded from the sdk.properties asset on the first getConfig call and
 * then cached, and looks up the current activity from ServiceLocator on every call.
 */
package com.sdk.lib.internal;

import android.app.Activity;

import com.zf3.core.ServiceLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from the asset sdk.properties, and the activity on top.
 */
public final class SdkContext {
	private static final SdkContext instance = new SdkContext();

	private Properties config;

	public static SdkContext getInstance() {
		return instance;
	}

	public synchronized String getConfig(String key) {
		if (config == null) {
			Properties p = new Properties();
			try {
				InputStream in = ServiceLocator.instance().getGlobalContext().getAssets().open("sdk.properties");
				p.load(in);
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("sdk.properties unreadable", e);
			}
			// Stored only after a successful load, so a failed read throws and the next call tries
			// the file again; a key absent from the file yields null.
			config = p;
		}
		return config.getProperty(key);
	}

	public Activity getCurrentActivity() {
		return ServiceLocator.instance().getActivity();
	}
}
