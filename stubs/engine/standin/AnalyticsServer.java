/*
 * Stand-in for the analytics server (analytics_url of sdk.properties, path /analytics): keeps each
 * event HttpClientRequest posts, parsed as a JSONObject (or the raw body when it is not JSON), for
 * the tests to read.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class AnalyticsServer {
    private static final List<Object> EVENTS = new ArrayList<>();

    private AnalyticsServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/analytics", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object event;
            try {
                event = new JSONObject(body);
            } catch (JSONException e) {
                event = body;
            }
            synchronized (EVENTS) {
                EVENTS.add(event);
            }
            byte[] reply = "{\"result\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
    }

    /** The events posted so far, oldest first. */
    public static List<Object> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clear() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
