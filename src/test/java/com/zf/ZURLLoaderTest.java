/*
 * Runs a JDK HTTP or HTTPS server on a free local port whose handler replies with the status named
 * by the path. The reply body echoes the method, the request body and the Authorization header.
 * Through this server the tests check ZURLLoader's blocking and async GET and POST calls,
 * redirects and basic auth. Status codes come back through a one-element array, and async results
 * arrive as nativeAsyncLoadFinished calls in EngineLog. Conscrypt is off, so the JDK TLS stack
 * uses the self-signed context.
 */
package com.zf;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ZURLLoaderTest {
    HttpServer server;
    final ZURLLoader loader = new ZURLLoader();
    /**
     * A one-element array into which the loader writes the response status.
     */
    int[] status = new int[1];
    /**
     * Written on the server's thread and read on the test thread.
     */
    volatile String received;

    /** Serves /CODE with that status and the body "METHOD:request body:Authorization", kept in received. */
    String serve(HttpServer s) {
        server = s;
        s.createContext("/", x -> {
            received = x.getRequestMethod() + ":" + new String(x.getRequestBody().readAllBytes(), UTF_8) + ":"
                    + x.getRequestHeaders().getFirst("Authorization");
            byte[] out = received.getBytes(UTF_8);
            // The path picks the status: "/404" replies 404, with the echo as a body of known
            // length.
            x.sendResponseHeaders(Integer.parseInt(x.getRequestURI().getPath().substring(1)), out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        s.start();
        // Port 0 asks for a free port; the returned "host:port/" takes a status code appended.
        return "127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String text(byte[] b) {
        return b == null ? null : new String(b, UTF_8);
    }

    @Test
    public void bodiesAndStatusesReachTheCallerAndTheEngine() throws Exception {
        // Boots the engine before the async loads, whose results arrive on a GL thread.
        Game.boot();
        EngineLog.clear();
        String url = "http://" + serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x y");

        assertEquals("GET::null", text(loader.loadURLWithStatusCode(url + "200", status)));
        assertEquals(200, status[0]);
        // Params are form-encoded in insertion order, with the space in "x y" sent as %20.
        assertEquals("POST:a=1&b=x%20y:null", text(loader.postUrlWithParamsAndStatusCode(url + "200", params, status)));
        assertEquals("POST:raw:null", text(loader.postUrlWithDataAndStatusCode(url + "200", "raw".getBytes(UTF_8), status)));
        // A 404 gives a null body but still stores the status.
        assertNull(loader.loadURLWithStatusCode(url + "404", status));
        assertEquals(404, status[0]);
        // A 201 also gives a null body while storing 201.
        assertNull(loader.postUrlWithDataAndStatusCode(url + "201", new byte[1], status));
        assertEquals(201, status[0]);
        // Nothing listens on port 1, so the load fails with status 0; a fresh array keeps the
        // earlier 201 from passing this check.
        assertNull(loader.loadURLWithStatusCode("http://127.0.0.1:1/", status = new int[1]));
        assertEquals(0, status[0]);

        loader.loadURLAsync(url + "200", 7);
        EngineLog.Call c = EngineLog.await("nativeAsyncLoadFinished", 5000);
        assertEquals("GET::null", text((byte[]) c.args[0]));
        assertEquals(7, c.args[1]);
        assertEquals(200, c.args[2]);
        // Results reach the engine on a thread whose name starts with "GLThread".
        assertTrue(c.thread.startsWith("GLThread"));
        loader.postUrlWithParamsAsync(url + "500", params, 8);
        c = EngineLog.await("nativeAsyncLoadFinished", 5000);
        // A 500 reaches the engine as a null body, with the request id 8 and the status.
        assertArrayEquals(new Object[] {null, 8, 500}, c.args);
        loader.postUrlWithDataAsync(url + "200", "d".getBytes(UTF_8), 9);
        c = EngineLog.await("nativeAsyncLoadFinished", 5000);
        assertEquals("POST:d:null", text((byte[]) c.args[0]));
    }

    @Test
    public void fireAndForgetPostReachesTheServer() throws Exception {
        ZURLLoader.sendPostRequest("http://" + serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)) + "200",
                "text/plain", "event=1".getBytes(UTF_8));
        // received is read straight after the call, so the post has been handled by the time the
        // call returns.
        assertEquals("POST:event=1:null", received);
    }

    @Test
    public void redirectNotFollowedByTheConnectionGoesToItsLocation() throws Exception {
        String url = "http://" + serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.createContext("/moved", x -> {
            // A 302 with a relative Location and no body (length -1).
            x.getResponseHeaders().set("Location", "/200");
            x.sendResponseHeaders(302, -1);
            x.close();
        });
        // Redirect following is a JVM-wide setting, so it is turned off only for this check and
        // turned back on in finally.
        HttpURLConnection.setFollowRedirects(false);
        try {
            // With the connection not following the redirect, the loader itself goes to /200.
            assertEquals("GET::null", text(loader.loadURLWithStatusCode(url + "moved", status)));
            assertEquals(200, status[0]);
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }
    }

    /** TLS with a new self-signed certificate for 127.0.0.1, which it also trusts. */
    public static SSLContext selfSignedTls() throws Exception {
        File ks = new File(System.getProperty("java.io.tmpdir"), "zurl" + System.nanoTime() + ".p12");
        char[] pw = "secret".toCharArray();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", ks.getPath(), "-storepass", "secret", "-alias", "s", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start().waitFor());
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            k.load(in, pw);
        }
        // The keys are already in memory, so the file is no longer needed.
        ks.delete();
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(k, pw);
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as trust store, so the client trusts the server's own
        // certificate.
        tm.init(k);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return ssl;
    }

    @Test
    public void authSendsBasicHeaderOverHttpsOnly() throws Exception {
        SSLContext ssl = selfSignedTls();
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        String host = serve(s);
        SSLSocketFactory old = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The loader's HTTPS connections use the default socket factory, so it is swapped for one
        // that trusts the test certificate and restored in finally.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            // Basic auth is base64 of "user:password" in UTF-8; the colon in the password and the
            // non-ASCII letters are sent as they are.
            String auth = "Basic " + Base64.getEncoder().encodeToString("gamer:pä:ß".getBytes(UTF_8));
            assertEquals("GET::" + auth, text(loader.loadAuthURLWithStatusCode("https://" + host + "200", "gamer", "pä:ß", status)));
            assertEquals(200, status[0]);
            // A 401 gives a null body and stores 401.
            assertNull(loader.loadAuthURLWithStatusCode("https://" + host + "401", "gamer", "x", status));
            assertEquals(401, status[0]);
            // Credentials over plain http give null even on a 200 path, and a null status array is
            // accepted.
            assertNull(loader.loadAuthURLWithStatusCode("http://" + host + "200", "gamer", "x", null));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(old);
        }
    }
}
