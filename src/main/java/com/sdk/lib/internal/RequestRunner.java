/*
 * Performs one SDK server call when run on a worker thread. The constructor stores the method,
 * URL, parameters and listener in nested holders. It also picks the response callback, wired to a
 * ResponseForwarder built on this runner. run encodes the parameters and sends them, in the query
 * for GET or as a form body otherwise, then hands the reply or a BasicException to that callback.
 */
package com.sdk.lib.internal;

import com.idsky.lingdo.utilities.basic.net.okhttp.exception.BasicException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs one SDK server request on a worker thread over HttpURLConnection; the reply goes through
 * the response callback (GsonCallback, or CasualGsonCallback for a raw reply), ResponseParser and
 * ResponseForwarder to the session's listener.
 */
final class RequestRunner implements Runnable {
	interface Listener {
		void onResult(Object value, Object extra);

		void onError(ServerError error);
	}

	/** One call's parsed result and who hears of it. */
	static final class Session {
		ResponseParser.Result result;
		Listener listener;
	}

	static final class Request {
		String method;
		String url;
		Map<String, Object> params;
		final Session session = new Session();
	}

	static final class Inner {
		final Request request = new Request();
		StringResponseCallback callback;
	}

	final Inner inner = new Inner();

	RequestRunner(String method, String url, Map<String, Object> params, boolean casual, Listener listener) {
		inner.request.method = method;
		inner.request.url = url;
		inner.request.params = params;
		inner.request.session.listener = listener;
		ResponseForwarder forwarder = new ResponseForwarder(this);
		inner.callback = casual ? new CasualGsonCallback(new HttpRequests.CasualGsonRequest(), forwarder)
				: new GsonCallback(new HttpRequests.GsonRequest(), forwarder);
	}

	@Override
	public void run() {
		Request r = inner.request;
		try {
			StringBuilder query = new StringBuilder();
			// Keys and values are URL-encoded as UTF-8 and joined with & in the map's iteration
			// order; for example {order_id=A1, created=5} gives order_id=A1&created=5.
			for (Map.Entry<String, Object> e : r.params.entrySet()) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			boolean get = "GET".equals(r.method);
			// For GET the query follows a ?, which is added even when the query is empty.
			HttpURLConnection c = (HttpURLConnection) new URL(get ? r.url + "?" + query : r.url).openConnection();
			c.setRequestMethod(r.method);
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			// Every other method, POST included, sends the same encoded query as a form body.
			if (!get) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = c.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, which can be null;
			// the loop then reads nothing.
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, and the > 0 test also stops on a
			// zero-length read.
			for (int n; in != null && (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			c.disconnect();
			// Only exactly 200 counts as a response; any other status, 204 or 302 included, goes
			// to onRequestError with the body text.
			if (status == 200)
				inner.callback.onResponse(body.toString("UTF-8"), status);
			else
				inner.callback.onRequestError(new BasicException(status, body.toString("UTF-8")));
		} catch (IOException e) {
			// Network and I/O failures are reported with status -1 and the exception's text.
			inner.callback.onRequestError(new BasicException(-1, e.toString()));
		}
	}
}
