/*
 * Declares the contract for turning an Intent into an integer id and converting between ids and
 * strings.
 */
package com.zf;

import android.content.Intent;

public abstract class AbstractIntentInterpreter {
	public abstract int processIntent(Intent intent);
	public abstract String getStringForId(int id);
	public abstract int getIdForString(String id);
}
