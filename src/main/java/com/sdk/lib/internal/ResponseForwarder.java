/*
 * Sends ResponseParser results on to the listener of the owning runner's request session.
 */
package com.sdk.lib.internal;

final class ResponseForwarder extends ResponseParser.Callback {
	final RequestRunner	owner;
	
	ResponseForwarder(RequestRunner owner) {
		this.owner = owner;
	}

	// Stores the parsed result on the session and hands it to the session listener
	@Override
	public final void onSuccess(Object result) {
		// The result is stored on the session even when no listener is set. The cast requires the
		// parser to hand over a ResponseParser.Result.
		this.owner.inner.request.session.result	= (ResponseParser.Result) result;
		if (this.owner.inner.request.session.listener != null)
			this.owner.inner.request.session.listener.onResult(this.owner.inner.request.session.result.value, this.owner.inner.request.session.result.extra);
	}

	@Override
	public final void onFailure(Object error) {
		// Without a listener, the error is dropped.
		if (this.owner.inner.request.session.listener != null)
			this.owner.inner.request.session.listener.onError((ServerError) error);		
	}
}
