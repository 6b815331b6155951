/*
 * One mutable static flag, false unless other code sets it.
 */
package com.s1.lib.config;

public final class LibConfig {
	public static boolean DEBUG = false;
}
