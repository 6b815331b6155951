/*
 * Sends analytics JSON without blocking the caller: requestJson starts one new thread per request
 * and returns it, so a caller can join it to wait. A logout record goes another way.
 * insertLogoutDataqurest only stores it for LogoutDataHandler to send at the next start, while
 * logoutrequestData drops any stored copy and sends at once.
 */
package com.calbedex.v2.utils;

import android.content.Context;
import android.util.Log;

import com.calbedex.v2.config.SDKConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

/** Sends events as JSON over HttpURLConnection, each on a thread of its own. */
public class HttpClientRequest {
	/** SharedPreferences file of the kept logout record. */
	public static final String LOGOUT_STORE = "calbedex_logout";

	/** Posts the map as JSON to url, or to the analytics URL of the settings when url is "". */
	public static Thread requestData(Context context, String url, String method, LinkedHashMap<String, Object> map) {
		// The context is not used here, which is why the crash handler can pass null.
		return requestJson(url, method, new JSONObject(map).toString());
	}

	/** Keeps the logout record; LogoutDataHandler.init sends it at the next start. */
	public static void insertLogoutDataqurest(Context context, String url, String method, LinkedHashMap<String, Object> map) {
		// Only one record is kept, so a later call overwrites url, method and data.
		context.getSharedPreferences(LOGOUT_STORE, Context.MODE_PRIVATE).edit().putString("url", url)
				.putString("method", method).putString("data", new JSONObject(map).toString()).apply();
	}

	/** Sends the logout record now, in place of the kept one. */
	public static void logoutrequestData(Context context, String url, String method, LinkedHashMap<String, Object> map) {
		// Clearing first keeps a record stored earlier in this session from being sent again at
		// the next start.
		context.getSharedPreferences(LOGOUT_STORE, Context.MODE_PRIVATE).edit().clear().apply();
		requestData(context, url, method, map);
	}

	public static Thread requestJson(String url, final String method, final String json) {
		// An empty url selects the settings URL as it stands at call time, so
		// SDKConfig.checkConfigIgnoreServer must have run before.
		final String target = url.equals("") ? SDKConfig.analyticsUrl : url;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
					connection.setRequestMethod(method);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(json.getBytes("UTF-8"));
					out.close();
					// Reading the response code waits for the server's answer, whose status is
					// only logged and never acted on.
					Log.d("Dsv2Trackstat", "sent, status " + connection.getResponseCode());
					connection.disconnect();
				} catch (IOException e) {
					// A failure just ends the thread after logging; the caller is not told.
					Log.e("Dsv2Trackstat", "not sent to " + target, e);
				}
			}
		});
		thread.start();
		return thread;
	}
}
