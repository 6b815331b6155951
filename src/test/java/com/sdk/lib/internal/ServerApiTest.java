/*
 * Tests the request path. ServerApi.request goes to the server from Servers.start for a 404; then
 * RequestRunner runs directly against a local HttpServer for a JSON reply both parsed and raw, an
 * empty 200 reply, and a refused connection after that server stops. Results pass through a
 * blocking queue so the test can wait for a worker thread.
 */
package com.sdk.lib.internal;

import static org.junit.Assert.*;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;
import com.zf3.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final ServerCallback callback = new ServerCallback() {
        public void onSuccess(Object result) { results.add(result); }
        public void onFail(ServerError error) { results.add(error); }
    };

    /**
     * Runs the runner on the calling thread, so the result is normally queued already; the
     * 10-second poll still returns null if no callback fired.
     */
    private Object call(String url, boolean raw) throws InterruptedException {
        new RequestRunner("POST", url, new HashMap<>(), raw, new RequestRunner.Listener() {
            public void onResult(Object value, Object extra) { callback.onSuccess(value); }
            public void onError(ServerError error) { callback.onFail(error); }
        }).run();
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void repliesCheckedAndParsed() throws Exception {
        Servers.start();
        // Resets ServiceLocator and registers a built activity before the first request reads
        // server_url.
        ServiceLocator.instance().cleanup();
        ServiceLocator.instance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ServerApi.request("POST", "v3/nothing", new HashMap<>(), 0, null, callback);
        ServerError notFound = (ServerError) results.poll(10, TimeUnit.SECONDS);
        assertEquals(404, notFound.status);
        // A reply that is not a success becomes a ServerError holding the status, with the reply
        // body as its detail.
        assertEquals("{\"error\":\"/sdk/v3/nothing\"}", notFound.err_detail);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/json") ? "{\"a\":[1]}".getBytes() : new byte[0];
            // Length -1 tells HttpServer to send no body, so /empty answers 200 with nothing to
            // parse.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals(1, ((JsonElement) call(base + "/json", false)).getAsJsonObject().get("a").getAsJsonArray().size());
            assertEquals("{\"a\":[1]}", call(base + "/json", true));
            ServerError empty = (ServerError) call(base + "/empty", false);
            // An empty 200 reply in parsed mode is still an error, and it keeps the 200 status.
            assertEquals(200, empty.status);
        } finally {
            server.stop(0);
        }
        // Once the server stops, the port refuses the connection, which is reported as status -1
        // with the connection failure text in the detail.
        ServerError down = (ServerError) call(base + "/json", true);
        assertEquals(-1, down.status);
        assertTrue(down.err_detail, down.err_detail.contains("Connect"));
    }
}
