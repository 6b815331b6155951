/*
 * Process-wide map of session values whose reads and writes lock on the singleton. getPlayerId
 * casts whatever is stored under KEY_PLAYER_ID, so a non-String value there throws
 * ClassCastException and a missing one gives null.
 */
package com.sdk.lib.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the current SDK session, such as the player id a channel login stored.
 */
public final class SessionStore {
	public static final String KEY_PLAYER_ID = "playerId";

	private static final SessionStore instance = new SessionStore();

	private final Map<String, Object> values = new HashMap<String, Object>();

	public static SessionStore getInstance() {
		return instance;
	}

	public synchronized Object getValue(String key) {
		return values.get(key);
	}

	public synchronized void setValue(String key, Object value) {
		values.put(key, value);
	}

	public String getPlayerId() {
		return (String) getValue(KEY_PLAYER_ID);
	}
}
