/*
 * Runs HttpWorker against a local JDK HttpServer that echoes each request, checking how
 * HttpRequest headers, parameters and raw data are sent and how the response body reaches the
 * engine in chunks. The first HttpRequest argument is 1 for POST and 0 for GET, as the echoed
 * method shows. setUp starts a fresh server and clears the engine log before each test, and
 * tearDown stops it. Conscrypt is switched off for these tests.
 */
package com.zf3.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zf.ZURLLoaderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpWorkerTest {
    HttpServer server;
    String url;

    /** Serves /CODE with that status and "METHOD:X-Game header:request body" then 3000 'z'. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] out = (x.getRequestMethod() + ":" + x.getRequestHeaders().get("X-Game") + ":"
                    + new String(x.getRequestBody().readAllBytes(), UTF_8) + ":" + "z".repeat(3000)).getBytes(UTF_8);
            // The response length is known before sending, so the body goes out with a fixed
            // length.
            x.sendResponseHeaders(Integer.parseInt(x.getRequestURI().getPath().substring(1)), out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        EngineLog.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The body as the engine gets it: the chunks handed to onChunk with the handle. */
    String body(HttpWorker w, long handle) {
        w.readBody(handle);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (EngineLog.Call c : EngineLog.calls()) {
            assertEquals(handle, c.args[0]);
            b.write((byte[]) c.args[1], 0, (Integer) c.args[2]);
        }
        // Clearing makes the next body() call see only its own chunks.
        EngineLog.clear();
        return b.toString(UTF_8);
    }

    @Test
    public void requestsSentAndBodyChunksReachTheEngine() {
        HttpRequest post = new HttpRequest(1, url + "200");
        post.addHeader("X-Game", "a");
        // Both values of the repeated header arrive, echoed as [a, b]; repeated parameters are
        // form-encoded, with "v 1" as v+1 and "&" as %26.
        post.addHeader("X-Game", "b");
        post.addParameter("k", "v 1");
        post.addParameter("k", "&");
        HttpWorker w = new HttpWorker();
        assertTrue(w.performRequest(post));
        assertEquals(200, w.responseCode());
        assertEquals("POST:[a, b]:k=v+1&k=%26:" + "z".repeat(3000), body(w, 42));

        HttpRequest get = new HttpRequest(0, url + "200");
        assertTrue((w = new HttpWorker()).performRequest(get));
        // A GET here sends no X-Game header and no body, so the echo shows null and nothing
        // between the colons.
        assertEquals("GET:null::" + "z".repeat(3000), body(w, 43));

        HttpRequest data = new HttpRequest(1, url + "201");
        // Raw data is sent as the body in place of parameters.
        data.setData("raw".getBytes(UTF_8));
        assertTrue((w = new HttpWorker()).performRequest(data));
        assertEquals(201, w.responseCode());
        assertTrue(body(w, 44).startsWith("POST:null:raw:z"));
    }

    @Test
    public void errorStatusesAnswerWithTheirBodyAndBadOrRefusedRequestsFail() {
        HttpWorker w = new HttpWorker();
        // A 404 still counts as performed, and its body reads like any other.
        assertTrue(w.performRequest(new HttpRequest(0, url + "404")));
        assertEquals(404, w.responseCode());
        assertEquals("GET:null::" + "z".repeat(3000), body(w, 45));
        // Port 1 refuses the connection and "no url" cannot be parsed as a URL, so both give
        // false.
        assertFalse(new HttpWorker().performRequest(new HttpRequest(1, "http://127.0.0.1:1/")));
        assertFalse(new HttpWorker().performRequest(new HttpRequest(0, "no url")));
    }

    @Test
    public void certificatesAreCheckedEvenWhenSslErrorsAreToBeIgnored() throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server presents a self-signed certificate built by ZURLLoaderTest.
        s.setHttpsConfigurator(new HttpsConfigurator(ZURLLoaderTest.selfSignedTls()));
        s.createContext("/", x -> {
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        s.start();
        try {
            HttpRequest get = new HttpRequest(0, "https://127.0.0.1:" + s.getAddress().getPort() + "/");
            get.setIgnoreSslErrors(true);
            assertFalse(new HttpWorker().performRequest(get)); // the certificate is trusted nowhere
        } finally {
            s.stop(0);
        }
    }
}
