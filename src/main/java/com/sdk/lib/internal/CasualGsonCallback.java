/*
 * Turns an HTTP string response into a ResponseParser.Callback call for casual requests. Transport
 * errors and bodies that ResponseChecker reports as ServerError both go to onFailure. Any other
 * body is parsed with parseCasual and passed to onSuccess. The checker's result is stored on the
 * request holder before either callback runs.
 */
package com.sdk.lib.internal;

import android.util.Log;

import com.idsky.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.s1.lib.config.DebugConfig;

final class CasualGsonCallback extends StringResponseCallback {
	final HttpRequests.CasualGsonRequest holder;
	final ResponseParser.Callback	    callback;
	
	CasualGsonCallback(HttpRequests.CasualGsonRequest holder, ResponseParser.Callback callback) {
		this.holder	= holder;
		this.callback	= callback;
	}

	@Override
	public final void onResponse(Object response, int httpStatus) {
		// Assumes the response is a String. httpStatus is ignored, because onResponseBody always
		// checks with 200.
		onResponseBody((String) response);
	}

	@Override
	public final void onRequestError(BasicException error) {
		// The transport error's code and description go through the same checker, so callers get
		// the same kind of result for both failure paths.
		this.holder.result = ResponseChecker.check(error.getCode(), error.getDesc(), null);
		callback.onFailure(this.holder.result);
	}

	@Override
	public final void onResponseBody(String body) {
		this.holder.result = ResponseChecker.check(200, body, null);
		// A ServerError from the checker means the body reports an error even though the transport
		// succeeded.
		if (this.holder.result instanceof ServerError) {
			if (DebugConfig.DEBUG) Log.d("CasualGsonCallBack", "onf");

			callback.onFailure(this.holder.result);
		}
		else {
			if (DebugConfig.DEBUG) Log.d("CasualGsonCallBack", "ons:" + body);

			callback.onSuccess(ResponseParser.parseCasual(body));
		}
	}
}
