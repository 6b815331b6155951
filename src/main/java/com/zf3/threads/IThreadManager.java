/*
 * Lets callers post Runnables onto the GL render thread or the UI thread.
 */
package com.zf3.threads;

public interface IThreadManager
{
	/**
	 * The Android implementation logs an error and drops the runnable if no GLSurfaceView is
	 * registered.
	 */
	void runOnGLThread(Runnable runnable);
	void runOnUIThread(Runnable runnable);
}
