/*
 * Posts order_id, channel and created to v3/order_check. Both callback paths for a server reply
 * pass the whole order JSON as text, while a server error gives its detail text to onFailure.
 */
package com.s1.lib.order;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.sdk.lib.internal.ServerApi;
import com.sdk.lib.internal.ServerCallback;
import com.sdk.lib.internal.ServerError;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the SDK server for the state of an order. Only a "paid" order counts as a success.
 */
public final class OrderChecker {

	public interface Callback {
		void onSuccess(String result);

		void onFailure(String result);
	}

	/**
	 * The activity is not used; created is sent as a number in the form.
	 */
	public static void check(Activity activity, long created, String orderId, String channel,
			final Callback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", orderId);
		params.put("channel", channel);
		params.put("created", created);
		ServerApi.request("POST", "v3/order_check", params, 0, null, new ServerCallback() {
			@Override
			public void onSuccess(Object result) {
				JsonObject order = (JsonObject) result;
				// Any status string other than paid goes to onFailure, still carrying the full
				// order.
				if ("paid".equals(order.get("status").getAsString()))
					callback.onSuccess(order.toString());
				else
					callback.onFailure(order.toString());
			}

			@Override
			public void onFail(ServerError error) {
				callback.onFailure(error.err_detail);
			}
		});
	}
}
