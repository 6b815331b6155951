/*
 * initialize is final, so a plug-in only supplies onInitialize, which receives the context the
 * host passes.
 */
package com.s1.lib.plugin;

import android.content.Context;

/**
 * Base of an SDK plug-in; the host initialises it with the application context.
 */
public abstract class Plugin {
	public final void initialize(Context context) {
		onInitialize(context);
	}

	protected abstract void onInitialize(Context context);
}
