/*
 * Same flow as the casual callback: checked result saved on the holder, ServerError to onFailure,
 * otherwise ResponseParser.parse to onSuccess.
 */
package com.sdk.lib.internal;

import com.idsky.lingdo.utilities.basic.net.okhttp.exception.BasicException;

final class GsonCallback extends StringResponseCallback {
	final HttpRequests.GsonRequest	holder;
	final ResponseParser.Callback	    callback;
	
	GsonCallback(HttpRequests.GsonRequest holder, ResponseParser.Callback callback) {
		this.holder	= holder;
		this.callback	= callback;
	}

	@Override
	public final void onResponse(Object response, int httpStatus) {
		// Ignores httpStatus and treats every delivered response as a String body.
		onResponseBody((String) response);
	}

	@Override
	public final void onRequestError(BasicException error) {
		this.holder.result = ResponseChecker.check(error.getCode(), error.getDesc(), null);
		callback.onFailure(this.holder.result);
	}

	@Override
	public final void onResponseBody(String body) {
		// Checked as status 200, because only successful transport reaches this method.
		this.holder.result = ResponseChecker.check(200, body, null);
		if (this.holder.result instanceof ServerError)
			callback.onFailure(this.holder.result);
		else
			callback.onSuccess(ResponseParser.parse(body));
	}
}
