/*
 * Callback pair through which ServerApi passes back a request's parsed reply or its ServerError.
 */
package com.sdk.lib.internal;

/**
 * Result of a ServerApi request: the parsed reply, or the error it failed with.
 */
public interface ServerCallback {
	void onSuccess(Object result);

	void onFail(ServerError error);
}
