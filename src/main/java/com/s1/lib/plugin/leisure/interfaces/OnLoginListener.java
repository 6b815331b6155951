/*
 * Callback told of a finished login, with the activity involved.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

public interface OnLoginListener {
	void onUserLoggedIn(Activity activity);
}
