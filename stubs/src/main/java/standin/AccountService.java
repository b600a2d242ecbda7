// Stand-in for the game account service's name lookup: not the real service. It answers on a
// loopback port of its own each name with {"id": <UUID without dashes>, "name": <name>}, the UUID
// being the one that the stand-in server gives a player of that name.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

public class AccountService {

    private static final String PATH = "/users/profiles/minecraft/";
    private static HttpServer httpServer;

    /** Starts the service once and points the plug-in's ipuseraccess.profile_url setting at it. */
    static synchronized void start() throws IOException {
        if (httpServer != null)
            return;
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpServer.createContext(PATH, exchange -> {
            // Every name gets a profile here, whereas the real service returns none for a name
            // without an account.
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            String id = StandInServer.offlineUUID(name).toString().replace("-", "");
            byte[] body = new Gson().toJson(Map.of("id", id, "name", name)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        httpServer.start();
        InetSocketAddress address = httpServer.getAddress();
        System.setProperty("ipuseraccess.profile_url",
                "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH);
    }

    static synchronized void stop() {
        if (httpServer != null)
            httpServer.stop(0);
        httpServer = null;
    }
}
