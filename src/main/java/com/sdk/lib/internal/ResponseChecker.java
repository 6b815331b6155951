/*
 * The return type is Object, so the caller must tell a ServerError from a body String by its type.
 */
package com.sdk.lib.internal;

final class ResponseChecker {
	/**
	 * Gives a ServerError for a failed reply (status not 200, or no body), otherwise the body.
	 * The request argument is not needed for the check.
	 */
	static Object check(int status, String body, Object request) {
		if (status != 200 || body == null || body.length() == 0)
			return new ServerError(status, body);
		return body;
	}
}
