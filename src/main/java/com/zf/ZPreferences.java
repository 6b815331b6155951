/*
 * Opens one Editor over a private SharedPreferences file, and each construction replaces the
 * static instance. flush commits synchronously on the calling thread.
 */
package com.zf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's settings store over the SharedPreferences file of the given name.
 */
public class ZPreferences {
	public static ZPreferences instance;

	private final SharedPreferences.Editor editor;

	public ZPreferences(Context context, String name) {
		editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		instance = this;
	}

	/**
	 * Writes the pending changes to disk.
	 */
	public void flush() {
		editor.commit();
	}
}
