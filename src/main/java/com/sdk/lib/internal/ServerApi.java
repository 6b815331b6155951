/*
 * Sends form requests to the configured server. request puts the server_url setting in front of
 * path and runs a RequestRunner on a new thread, and a ServerApi instance passes the runner's
 * result or error on to the caller's ServerCallback.
 */
package com.sdk.lib.internal;

import java.util.Map;

/**
 * Requests to the SDK server (server_url of the settings), answered on a worker thread.
 */
public final class ServerApi implements RequestRunner.Listener {
	/** Flag: the reply body is handed on as text instead of parsed JSON. */
	public static final int FLAG_RAW_BODY = 0x1000000;

	private final ServerCallback callback;

	private ServerApi(ServerCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sends params (form-encoded) to path, resolved against the server URL. The callback gets the
	 * reply as a Gson JsonElement, or as its text with FLAG_RAW_BODY. extra is not used.
	 */
	public static void request(String method, String path, Map<String, Object> params, int flags,
			Object extra, ServerCallback callback) {
		// Joined with no separator, so either server_url ends with a slash or path starts with
		// one.
		String url = SdkContext.getInstance().getConfig("server_url") + path;
		// Each call starts its own thread, so callbacks arrive off the calling thread and replies
		// to several requests may come back in any order.
		new Thread(new RequestRunner(method, url, params, (flags & FLAG_RAW_BODY) != 0,
				new ServerApi(callback))).start();
	}

	@Override
	public void onResult(Object value, Object extra) {
		callback.onSuccess(value);
	}

	@Override
	public void onError(ServerError error) {
		callback.onFail(error);
	}
}
