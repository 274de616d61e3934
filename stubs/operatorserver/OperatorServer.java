// Stand-in for the operator's servers, which cannot be had: plain Java, run by the tests and the start command on
// 127.0.0.1. This part is the number-verification server (HTTPS): it takes the device-config reports, checks the codes
// that its messaging-app bots "sent", and tells whether a number is verified. Every answer comes from what it was sent
// and its own state.
package operatorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class OperatorServer {
    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The key the verification server asks for in the REVE-API-KEY header. */
    public final String apiKey = UUID.randomUUID().toString();
    /** The device-config reports received, as the JSON bodies that were posted. */
    public final List<String> configReports = new CopyOnWriteArrayList<>();
    /** Top-up, mobile money and recharge: their accounts, and the parts tests seed. */
    public final Accounts accounts = new Accounts();
    public final MobileMoneyServer mobileMoney = new MobileMoneyServer(accounts);
    public final TopUpServer topUp = new TopUpServer(accounts, mobileMoney);
    public final RechargeServer recharge = new RechargeServer(accounts);

    public final SipSwitch sipSwitch = new SipSwitch(accounts);
    public final Provisioning provisioning = new Provisioning(this);

    /** The operator's image host and the app's update server. */
    public final ThemeServer theme = new ThemeServer();
    private final Map<String, String> appCodes = new ConcurrentHashMap<>();
    private final Set<String> verifiedNumbers = ConcurrentHashMap.newKeySet();
    private SSLContext sslContext;
    private HttpsServer verificationServer;

    public void start() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = OperatorServer.class.getResourceAsStream("operator-server.p12")) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), RANDOM);

        verificationServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        verificationServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        verificationServer.createContext("/test/v1/dialer/config", this::onConfig);
        verificationServer.createContext("/test/v1/verify/", this::onVerify);
        verificationServer.start();
        sipSwitch.start();
        provisioning.start();
        // top-up and mobile money answer on the switch's address, over TCP
        topUp.start(sipSwitch.port());
        recharge.start();
        theme.start();
    }

    public void stop() {
        if (verificationServer != null) verificationServer.stop(0);
        topUp.stop();
        recharge.stop();
        sipSwitch.stop();
        provisioning.stop();
        theme.stop();
    }

    /** The verification server's address, e.g. https://127.0.0.1:40123. */
    public String verificationUrl() {
        return "https://127.0.0.1:" + verificationServer.getAddress().getPort();
    }

    /** Makes this JVM's HTTPS clients trust the stand-in's certificate, as a device trusts the operator's. */
    public void trustInThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * The user wrote to the channel's bot ("whatsapp", "telegram", "viber") from this number (digits without "+"):
     * the bot answers with a new code, which is returned here as the user would read it in the app. A message that
     * repeats the code verifies the number directly.
     */
    public String messageBot(String channel, String number, String text) {
        if (text.equals(appCodes.get(channel + ":" + number))) {
            verifiedNumbers.add(number);
            return null;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        appCodes.put(channel + ":" + number, code);
        return code;
    }

    public boolean isVerified(String number) {
        return verifiedNumbers.contains(number);
    }

    private void onConfig(HttpExchange exchange) throws IOException {
        if (!authorized(exchange) || !"POST".equals(exchange.getRequestMethod())) return;
        String body = read(exchange);
        if (!body.trim().startsWith("{")) {
            reply(exchange, 400, "{\"error\":\"not JSON\"}");
            return;
        }
        configReports.add(body);
        reply(exchange, 200, "{\"status\":\"stored\"}");
    }

    private void onVerify(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        String channel = exchange.getRequestURI().getPath().substring("/test/v1/verify/".length());
        if (channel.equals("status")) {
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            String number = query.startsWith("number=")
                    ? URLDecoder.decode(query.substring(7), "UTF-8") : "";
            reply(exchange, isVerified(number) ? 200 : 404, "{\"verified\":" + isVerified(number) + "}");
            return;
        }
        String body = read(exchange);
        String number = jsonString(body, "number");
        String otp = jsonString(body, "otp");
        boolean right = otp != null && otp.equals(appCodes.get(channel + ":" + number));
        if (right) verifiedNumbers.add(number);
        reply(exchange, right ? 200 : 401, "{\"verified\":" + right + "}");
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        if (apiKey.equals(exchange.getRequestHeaders().getFirst("REVE-API-KEY"))) return true;
        reply(exchange, 401, "{\"error\":\"bad api key\"}");
        return false;
    }

    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
