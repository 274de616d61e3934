// Stand-in for the operator's image host and the app's update server: plain HTTP. It serves the images it holds
// (the operator's icon, the festival splash) under /images/<file name>, and answers GET /update?version=N with the
// download link of its latest version when that is newer than N, else with an empty body.
package operatorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThemeServer {
    /** The images it holds, by file name, e.g. "S12_icon.png". */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** The version code of the latest release; 0 while none is published. */
    public volatile int latestVersion;

    private HttpServer server;

    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/images/", this::onImage);
        server.createContext("/update", this::onUpdate);
        server.start();
    }

    void stop() {
        if (server != null) server.stop(0);
    }

    /** The server's address, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void onImage(HttpExchange exchange) throws IOException {
        byte[] image = images.get(exchange.getRequestURI().getPath().substring("/images/".length()));
        reply(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
    }

    private void onUpdate(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        int version = query.matches("version=\\d+") ? Integer.parseInt(query.substring(8)) : 0;
        String link = latestVersion > version ? url() + "/download/dialer-" + latestVersion + ".apk" : "";
        reply(exchange, 200, link.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
