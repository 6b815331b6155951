/*
 * Writes string values to a private SharedPreferences file, reached through the service locator's
 * global context.
 */
package com.s1.lib.storage;

import android.content.Context;

import com.zf3.core.ServiceLocator;

/**
 * The SDK's small persistent key-value store, kept in SharedPreferences.
 */
public final class LocalStore {
	private static final String PREFS = "s1_local_store";

	public static void save(String key, String value) {
		// commit writes synchronously, blocking the caller until the file is saved.
		ServiceLocator.instance().getGlobalContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
