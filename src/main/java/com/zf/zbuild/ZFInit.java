/*
 * Startup step that must run before ZView looks up its services. PreferencesLifecycleTest shows
 * that calling PreferencesLifecycle.init a second time keeps the existing store.
 */
package com.zf.zbuild;

import app.store.PreferencesLifecycle;

import com.zf.modules.device.ZSystemInfo;
import com.zf3.core.ServiceLocator;

public class ZFInit {
	/**
	 * Registers what ZView reads from ServiceLocator next: the system info and the preferences.
	 */
	public static void init() {
		ServiceLocator.instance().set(ZSystemInfo.class, new ZSystemInfo());
		PreferencesLifecycle.init();
	}
}
