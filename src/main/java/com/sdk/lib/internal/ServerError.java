/*
 * Plain carrier of a failed request's status and detail text; ServerApiTest expects status -1 when
 * the connection fails.
 */
package com.sdk.lib.internal;

/**
 * A failed SDK server request: the HTTP status (or transport error code) and its detail text.
 */
public class ServerError {
	public int status;
	public String err_detail;

	ServerError(int status, String errDetail) {
		this.status = status;
		this.err_detail = errDetail;
	}
}
