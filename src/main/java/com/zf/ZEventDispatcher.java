/*
 * Forwards integer event ids to the native engine, queued onto the GL thread of the GLSurfaceView
 * registered in ServiceLocator.
 */
package com.zf;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.zf3.core.ServiceLocator;

public class ZEventDispatcher {
	protected final Activity activity;

	public ZEventDispatcher(Activity activity) {
		this.activity = activity;
	}

	public native void nativeAddEvent(int event);

	/**
	 * Hands the event id to the engine on the GL thread.
	 */
	public void addEvent(final int event) {
		// Looked up on every call, so the view only has to be registered by the time an event is
		// added.
		ServiceLocator.instance().get(GLSurfaceView.class).queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeAddEvent(event);
			}
		});
	}
}
