/*
 * Result holders with one untyped slot; the casual variant adds nothing but its own type.
 */
package com.sdk.lib.internal;

/**
 * Holders of a request's checked reply (the body, or a ServerError), one per kind of reply handling.
 */
final class HttpRequests {
	static class GsonRequest {
		Object result;
	}

	static final class CasualGsonRequest extends GsonRequest {
	}
}
