/*
 * Three identical checks that give null for an empty event map so a caller can skip it; a
 * non-empty map comes back as the same instance.
 */
package com.calbedex.v2.error;

import java.util.LinkedHashMap;

/** Each check gives null for an empty map, else the map. */
public class isEmptyHandler {
	public static LinkedHashMap<String, Object> DeviceStartIsEmpty(LinkedHashMap<String, Object> map) {
		return map.isEmpty() ? null : map;
	}

	public static LinkedHashMap<String, Object> PlayerLoginIsEmpty(LinkedHashMap<String, Object> map) {
		return map.isEmpty() ? null : map;
	}

	public static LinkedHashMap<String, Object> PlayerLogoutIsEmpty(LinkedHashMap<String, Object> map) {
		return map.isEmpty() ? null : map;
	}
}
