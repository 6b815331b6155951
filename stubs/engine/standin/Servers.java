/*
 * Stand-in for the game's servers (the channel SDK server and the analytics server): one small
 * HTTP server on the loopback address, which the URLs of src/main/assets/sdk.properties point at.
 * The start and the tests call start(); SdkServer and AnalyticsServer add their paths.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class Servers {
    public static final int PORT = 18630;

    private static HttpServer server;

    private Servers() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        SdkServer.register(server);
        AnalyticsServer.register(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }
}
