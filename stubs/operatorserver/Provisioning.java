// Stand-in for the operator's provisioning server, which cannot be had: HTTP on 127.0.0.1. GET /provision?op=CODE
// answers, for an operator code in its table, the operator's settings as properties (what the app keeps as its
// StunInfo), with the addresses of the SIP switch, the verification server and its own update and recharge servers;
// an unknown code gets 404.
package operatorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class Provisioning {
    private final OperatorServer server;
    private final Map<String, Properties> operators = new ConcurrentHashMap<>();
    private HttpServer http;

    Provisioning(OperatorServer server) {
        this.server = server;
    }

    /**
     * Adds an operator; the settings returned can be changed, under the keys StunInfoLoader reads (website,
     * verification_needed, verification_methods, voip, ...).
     */
    public Properties addOperator(String code, String name) {
        Properties settings = new Properties();
        settings.setProperty("operator_name", name);
        operators.put(code, settings);
        return settings;
    }

    /** The address the app is given in its preference "provisioning_url". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/provision";
    }

    void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/provision", this::onProvision);
        http.start();
    }

    void stop() {
        if (http != null) http.stop(0);
    }

    private void onProvision(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        Properties operator = operators.get(query.startsWith("op=") ? URLDecoder.decode(query.substring(3), "UTF-8") : "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (operator != null) {
            Properties settings = new Properties();
            settings.putAll(operator);
            settings.setProperty("sip_host", "127.0.0.1");
            settings.setProperty("sip_port", String.valueOf(server.sipSwitch.port()));
            settings.setProperty("verification_server_url", server.verificationUrl());
            settings.setProperty("verification_api_key", server.apiKey);
            settings.setProperty("update_url", server.theme.url() + "/update");
            settings.setProperty("recharge_url", server.recharge.url());
            settings.store(body, null);
        }
        exchange.sendResponseHeaders(operator == null ? 404 : 200, body.size() == 0 ? -1 : body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body.toByteArray());
        }
    }
}
