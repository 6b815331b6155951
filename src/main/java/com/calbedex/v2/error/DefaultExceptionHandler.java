/*
 * Installs a process-wide crash handler that chains to whichever handler was the default before
 * it. On an uncaught exception it builds a Crash event with the stack trace and posts it on a
 * separate thread. It waits up to three seconds for that thread, then hands the exception on
 * unchanged.
 */
package com.calbedex.v2.error;

import android.content.Context;
import android.util.Log;

import com.calbedex.v2.handler.AssembleHandler;
import com.calbedex.v2.utils.HttpClientRequest;

import java.util.LinkedHashMap;

/** Reports an uncaught crash, then passes it on to the handler that was set before. */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler mPrevious;

	private DefaultExceptionHandler(Thread.UncaughtExceptionHandler previous) {
		mPrevious = previous;
	}

	public static void init(Context context) {
		// The current default is read before it is replaced, which keeps the chain; a second init
		// wraps the first, so every crash would then be reported twice.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LinkedHashMap<String, Object> map = AssembleHandler.getCommonMap("Crash", null);
		map.put("stack", Log.getStackTraceString(ex));
		try {
			// The previous handler usually ends the process: give the report time to go out.
			HttpClientRequest.requestData(null, "", "POST", map).join(3000);
		} catch (InterruptedException e) {
			Log.e("Dsv2Trackstat", "crash report interrupted", e);
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
