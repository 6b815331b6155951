/*
 * Unsynchronized string-keyed map of Java services, handed to the engine in
 * ZRenderer.onSurfaceCreated; putting a key again replaces the earlier service.
 */
package com.zf;

import java.util.HashMap;

/**
 * The registry the engine reads its Java services from, by key.
 */
public class ZJNIManager {
	private final HashMap<String, Object> services = new HashMap<String, Object>();

	public void put(String key, Object service) {
		services.put(key, service);
	}

	public Object get(String key) {
		return services.get(key);
	}
}
