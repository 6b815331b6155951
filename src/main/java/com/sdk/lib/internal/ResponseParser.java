/*
 * Holds the two parse helpers and the Result pair they return. parse throws Gson's
 * JsonSyntaxException on text that is not JSON, while parseCasual accepts any text.
 */
package com.sdk.lib.internal;

import com.google.gson.JsonParser;

/**
 * Turns a checked reply body into a Result: parse gives the JSON tree, parseCasual the text itself.
 */
final class ResponseParser {
	abstract static class Callback {
		public abstract void onSuccess(Object result);

		public abstract void onFailure(Object error);
	}

	/** value: what the caller gets; extra: the reply body as received. */
	static final class Result {
		final Object value;
		final Object extra;

		Result(Object value, Object extra) {
			this.value = value;
			this.extra = extra;
		}
	}

	static Result parse(String body) {
		return new Result(JsonParser.parseString(body), body);
	}

	/**
	 * value and extra are the same String instance.
	 */
	static Result parseCasual(String body) {
		return new Result(body, body);
	}
}
