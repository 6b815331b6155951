/*
 * One mutable static flag, false unless other code sets it.
 */
package com.s1.lib.config;

public final class DebugConfig {
	public static boolean DEBUG = false;
}
