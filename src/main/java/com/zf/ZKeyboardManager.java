/*
 * Keeps the activity, view and layout it was built with in protected fields and has no methods of
 * its own.
 */
package com.zf;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Registered for the engine as "keyboardManager"; holds what it is given.
 */
public class ZKeyboardManager {
	protected final Activity activity;
	protected final ZView view;
	protected final RelativeLayout layout;

	public ZKeyboardManager(Activity activity, ZView view, RelativeLayout layout) {
		this.activity = activity;
		this.view = view;
		this.layout = layout;
	}
}
