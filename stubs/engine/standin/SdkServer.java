/*
 * Stand-in for the channel SDK server (server_url of sdk.properties, paths under /sdk/): signs the
 * Huawei pay parameters, answers the Huawei channel login with the user the parameters name, and
 * answers order checks from the orders it has seen (unpaid unless a test marked one paid).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkServer {
    /** Order id to state ("unpaid" or "paid"). */
    private static final Map<String, String> ORDERS = new ConcurrentHashMap<>();

    private SdkServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/sdk/", exchange -> {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/sdk/v3/huawei_prisign")) {
                // the order is seen once its pay parameters are signed
                ORDERS.putIfAbsent(String.valueOf(p.get("requestId")), "unpaid");
                reply(exchange, 200, "{\"result\":0,\"sign\":" + quote(digest(p.toString())) + "}");
            } else if (path.equals("/sdk/v3/huawei_login") && p.get("playerId") != null) {
                String id = p.get("playerId");
                String name = p.get("displayName");
                reply(exchange, 200, "{\"username\":" + quote("hw_" + id) + ",\"nickname\":" + quote(name)
                        + ",\"openId\":" + quote(id) + ",\"channelUserId\":" + quote(id)
                        + ",\"channelUserName\":" + quote(name) + ",\"gameId\":" + quote(p.get("appid"))
                        + ",\"token\":" + quote(digest(id + ":" + p.get("gameAuthSign"))) + ",\"loginStatus\":1}");
            } else if (path.equals("/sdk/v3/order_check")) {
                String id = p.get("order_id");
                reply(exchange, 200, "{\"order_id\":" + quote(id) + ",\"status\":"
                        + quote(ORDERS.getOrDefault(String.valueOf(id), "unknown")) + "}");
            } else {
                reply(exchange, path.equals("/sdk/v3/huawei_login") ? 400 : 404, "{\"error\":" + quote(path) + "}");
            }
        });
    }

    /** For tests: the order counts as paid from now on. */
    public static void markPaid(String orderId) {
        ORDERS.put(orderId, "paid");
    }

    /** The form-encoded parameters of the body, sorted by name. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String digest(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
