/*
 * Turns lifecycle calls into named session events for the native engine, posting each one through
 * the registered GLSurfaceView so that nativeSessionEvent runs on the GL thread. onStart and
 * onStop are plain methods that the activity calls itself; pause, resume and destroy come in
 * through ZLifecycle.
 */
package com.zf;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.zf.modules.device.ZSystemInfo;
import com.zf3.core.ServiceLocator;

/**
 * Hands each session event ("start", "stop", "pause", "resume", "destroy") to the engine on the
 * GL thread.
 */
public class ZAnalytics implements ZLifecycle {
	protected final Activity activity;
	protected final ZSystemInfo systemInfo;
	protected final ZPreferences preferences;
	/**
	 * Looked up once, during construction, so the GLSurfaceView must be registered in
	 * ServiceLocator before this object is built.
	 */
	private final GLSurfaceView view = ServiceLocator.instance().get(GLSurfaceView.class);

	public ZAnalytics(Activity activity, ZSystemInfo systemInfo, ZPreferences preferences) {
		this.activity = activity;
		this.systemInfo = systemInfo;
		this.preferences = preferences;
	}

	public native void nativeSessionEvent(String event);

	private void post(final String event) {
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeSessionEvent(event);
			}
		});
	}

	public void onStart() {
		post("start");
	}

	public void onStop() {
		post("stop");
	}

	@Override
	public void zOnPause() {
		post("pause");
	}

	@Override
	public void zOnResume() {
		post("resume");
	}

	@Override
	public void zOnDestroy() {
		post("destroy");
	}
}
