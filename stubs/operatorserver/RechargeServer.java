// Stand-in for the operator's recharge server, which cannot be had: plain HTTP, as recharge.RechargeClient posts
// to it. A form with only the user gets "status=110,nonce=..."; the card form (type=recharge, paymentType=1, cardNo,
// password = MD5 hex of nonce + user + password) gets "status=...<br/>message=...". A good card raises the account's
// balance by its value once; a used or unknown card is refused. The cards are its own; tests seed them.
package operatorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RechargeServer {
    private final Accounts accounts;
    private final Map<String, Double> cards = new ConcurrentHashMap<>();
    private final Set<String> usedCards = ConcurrentHashMap.newKeySet();
    private final Map<String, String> nonces = new ConcurrentHashMap<>();
    private HttpServer http;

    public RechargeServer(Accounts accounts) {
        this.accounts = accounts;
    }

    /** A card not used yet, worth value in the accounts' currency. */
    public void addCard(String number, double value) {
        cards.put(number, value);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/recharge", this::onPost);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/recharge";
    }

    private synchronized void onPost(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String user = form.get("user");
        String card = form.get("cardNo");
        String answer;
        if (!accounts.exists(user)) {
            answer = "status=109";
        } else if (!form.containsKey("type")) {
            nonces.put(user, Accounts.nonce());
            answer = "status=110,nonce=" + nonces.get(user);
        } else if (form.get("nonce") == null || !form.get("nonce").equals(nonces.remove(user))) {
            nonces.put(user, Accounts.nonce());
            answer = "status=110<br/>nonce=" + nonces.get(user);
        } else if (!accounts.proves(user, form.get("nonce"), form.get("password"))) {
            answer = "status=108<br/>message=Invalid password";
        } else if (!"recharge".equals(form.get("type")) || !"1".equals(form.get("paymentType")) || card == null) {
            answer = "status=105<br/>message=Insufficient parameter";
        } else if (usedCards.contains(card)) {
            answer = "status=125<br/>message=Card " + card + " was already used";
        } else if (!cards.containsKey(card)) {
            answer = "status=119<br/>message=Unknown card " + card;
        } else {
            usedCards.add(card);
            accounts.charge(user, -cards.remove(card));
            answer = "status=118<br/>message=Recharged; balance " + accounts.balanceText(user);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
