/*
 * Builds fixed-size thread pools whose workers, core ones included, exit once idle, so an unused
 * pool holds no threads.
 */
package com.zf.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ZUtils {
	/**
	 * A pool of up to threads workers over an unbounded queue; idle workers end after
	 * keepAliveSeconds. With one thread the tasks run in order.
	 */
	public static ThreadPoolExecutor executor(int threads, int keepAliveSeconds) {
		// Core and maximum sizes are equal, so the unbounded queue takes any overflow and no extra
		// threads start. With allowCoreThreadTimeOut, keepAliveSeconds must be above zero, or an
		// IllegalArgumentException is thrown.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, keepAliveSeconds, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
