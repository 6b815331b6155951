/*
 * The one callback through which plug-ins report a PluginResult.
 */
package com.s1.lib.plugin;

public interface PluginResultHandler {
	void onHandlePluginResult(PluginResult result);
}
