/*
 * Abstract receiver for one HTTP exchange's outcome: a response with its status, the reply body as
 * text, or the transport's BasicException.
 */
package com.sdk.lib.internal;

import com.idsky.lingdo.utilities.basic.net.okhttp.exception.BasicException;

/**
 * Receives the outcome of one HTTP exchange: the reply text, or the transport error.
 */
abstract class StringResponseCallback {
	public abstract void onResponse(Object response, int httpStatus);

	public abstract void onRequestError(BasicException error);

	public abstract void onResponseBody(String body);
}
