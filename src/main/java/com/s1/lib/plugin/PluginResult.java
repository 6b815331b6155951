/*
 * Immutable result handed to a PluginResultHandler. Each public constructor fills at most one of
 * message and data. An argument whose static type is String always selects the message
 * constructor, so only a non-String reference lands in getData.
 */
package com.s1.lib.plugin;

/**
 * Outcome of a plug-in call: a status with an optional message or data.
 */
public class PluginResult {
	public enum Status {
		OK, ERROR, CANCEL
	}

	private final Status status;
	private final String message;
	private final Object data;

	public PluginResult(Status status) {
		this(status, null, null);
	}

	public PluginResult(Status status, String message) {
		this(status, message, null);
	}

	public PluginResult(Status status, Object data) {
		this(status, null, data);
	}

	private PluginResult(Status status, String message, Object data) {
		this.status = status;
		this.message = message;
		this.data = data;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
