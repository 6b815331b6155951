/*
 * At start-up, sends the logout record the last session kept in SharedPreferences, then deletes it
 * so it is sent at most once.
 */
package com.calbedex.v2.error;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedex.v2.utils.HttpClientRequest;

/** Sends the logout record kept by the last session (see HttpClientRequest.insertLogoutDataqurest). */
public class LogoutDataHandler {
	public static void init(Context context) {
		SharedPreferences kept = context.getSharedPreferences(HttpClientRequest.LOGOUT_STORE, Context.MODE_PRIVATE);
		String data = kept.getString("data", null);
		if (data != null) {
			// A missing url becomes "", which requestJson turns into the settings URL, and a
			// missing method becomes POST.
			HttpClientRequest.requestJson(kept.getString("url", ""), kept.getString("method", "POST"), data);
			// The record is cleared as soon as the send thread starts, not when the send succeeds,
			// so a failed send is not repeated.
			kept.edit().clear().apply();
		}
	}
}
