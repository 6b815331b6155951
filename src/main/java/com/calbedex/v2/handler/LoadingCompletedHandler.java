/*
 * Keeps the int sent as TimeUse in LoadingCompleted; 0 until set.
 */
package com.calbedex.v2.handler;

public class LoadingCompletedHandler {
	static int value;

	public static void setValue(int value) {
		LoadingCompletedHandler.value = value;
	}
}
