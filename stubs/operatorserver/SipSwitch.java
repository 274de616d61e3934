// Stand-in for the operator's SIP switch, which cannot be had: SIP as text over UDP on 127.0.0.1. It registers the
// accounts it holds (digest authentication; others refused) and tells their balance and currency, answers a number's
// rate (OPTIONS) from its table of prefixes, and keeps presence subscriptions to its accounts (SUBSCRIBE, told by
// NOTIFY). It answers every INVITE itself (ringing for RING_MILLIS, then answered unless the caller gave up) and
// returns the RTP it receives to its sender; call() rings a registered user, hangUp() ends that call. MESSAGE and its
// ACK go on to the user they are for, the answers back to the sender. Every answer comes from what it was sent and its
// own state. Each received request goes through dispatch().
package operatorserver;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipSwitch {
    static final String REALM = "operator";
    static final long RING_MILLIS = 1000;

    public static class Account {
        final String password;
        public volatile String currency;
        volatile SocketAddress address;

        Account(String password, String currency) {
            this.password = password;
            this.currency = currency;
        }
    }

    /** The billing accounts, shared with top-up, mobile money and recharge: the balance REGISTER tells. */
    private final Accounts billing;

    SipSwitch(Accounts billing) {
        this.billing = billing;
    }

    /** Every request received, as sent. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Sign-up (SIGNUP requests, taken before registration). */
    public final Signup signup = new Signup(this);
    /** The app's version code that a REGISTER is told to update from, when it sends a lower one. */
    public volatile int latestVersion;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> rates = new ConcurrentHashMap<>();
    /** Subscribed number: subscriber and the Call-ID of the subscription. */
    private final Map<String, Map<String, String>> watchers = new ConcurrentHashMap<>();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private DatagramSocket socket;
    /** Calls placed by call(): Call-ID to the user's last answer, e.g. "200 OK"; ended calls are removed. */
    public final Map<String, String> calls = new ConcurrentHashMap<>();
    private final Map<String, String> invites = new ConcurrentHashMap<>();
    /** The Call-IDs of the app's calls that ring. */
    private final Set<String> ringing = ConcurrentHashMap.newKeySet();
    private DatagramSocket media;

    public Account addAccount(String user, String password, String balance, String currency) {
        Account account = new Account(password, currency);
        accounts.put(user, account);
        billing.add(user, password, Double.parseDouble(balance));
        return account;
    }

    public void addRate(String prefix, String rate) {
        rates.put(prefix, rate);
    }

    public boolean isRegistered(String user) {
        Account account = accounts.get(user);
        return account != null && account.address != null;
    }

    public int port() {
        return socket.getLocalPort();
    }

    void start() throws Exception {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[65536];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            while (!socket.isClosed()) {
                try {
                    socket.receive(packet);
                    String text = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                    if (!text.startsWith("SIP/2.0 ")) {
                        received.add(text);
                        dispatch(text, packet.getSocketAddress());
                    } else onResponse(text);
                } catch (Exception e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        }, "SipSwitch");
        thread.setDaemon(true);
        thread.start();
        media = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread echo = new Thread(this::echo, "SipSwitch RTP");
        echo.setDaemon(true);
        echo.start();
    }

    void stop() {
        if (socket != null) socket.close();
        if (media != null) media.close();
    }

    /** Returns every RTP packet to where it came from. */
    private void echo() {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        while (!media.isClosed()) {
            try {
                media.receive(packet);
                media.send(packet);
            } catch (Exception e) {
                if (!media.isClosed()) e.printStackTrace();
            }
        }
    }

    /** Rings the registered user with a call from the number; returns the call's Call-ID. */
    public String call(String from, String user) throws Exception {
        String callId = "sw" + random.nextInt(1 << 30), body = sdp();
        invites.put(callId, "INVITE sip:" + user + "@" + REALM + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + port() + ";branch=z9hG4bK" + callId
                + "\r\nFrom: <sip:" + from + "@" + REALM + ">;tag=" + callId + "\r\nTo: <sip:" + user + "@" + REALM + ">\r\nCall-ID: " + callId
                + "\r\nCSeq: 1 INVITE\r\nContent-Type: application/sdp\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
        calls.put(callId, "");
        send(invites.get(callId), accounts.get(user).address);
        return callId;
    }

    /** The caller of a call() hangs up: BYE once the user answered, CANCEL while it rings. */
    public void hangUp(String callId) throws Exception {
        inCall(calls.remove(callId).startsWith("200") ? "BYE" : "CANCEL", callId);
    }

    /** A request within a call placed by call(): its INVITE's headers under another method. */
    private void inCall(String method, String callId) throws Exception {
        String invite = invites.get(callId);
        send(invite.substring(0, invite.indexOf("Content-Type")).replace("INVITE", method) + "Content-Length: 0\r\n\r\n",
                accounts.get(match(header(invite, "To"), "sip:([^@>]*)@")).address);
    }

    /** A user's answer: one to a relayed MESSAGE goes back to its sender; one to a call() is kept, a final one ACKed. */
    private void onResponse(String response) throws Exception {
        String callId = header(response, "Call-ID");
        if (header(response, "CSeq").endsWith("MESSAGE")) {
            Account sender = accounts.get(match(header(response, "From"), "sip:([^@>]*)@"));
            if (sender != null && sender.address != null) send(response, sender.address);
        } else if (invites.containsKey(callId) && calls.containsKey(callId)) {
            String status = response.substring(8, response.indexOf("\r\n"));
            calls.put(callId, status);
            if (!status.startsWith("1")) inCall("ACK", callId);
        }
    }

    /** A MESSAGE (tried, or refused when the user is not on) or an ACK goes on to the user it is for. */
    private void relay(String request, SocketAddress from, String target) throws Exception {
        Account to = accounts.get(target);
        boolean online = to != null && to.address != null;
        if (request.startsWith("MESSAGE")) reply(request, from, online ? 100 : 404, online ? "Trying" : "Not Found", "");
        if (online) send(request, to.address);
    }

    private String sdp() {
        return "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + media.getLocalPort() + " RTP/AVP 18\r\n";
    }

    void dispatch(String request, SocketAddress from) throws Exception {
        String method = request.substring(0, request.indexOf(' '));
        String user = match(header(request, "From"), "sip:([^@>]*)@");
        String target = match(request, "^\\S+ sip:([^@ ]*)@");
        Account account = accounts.get(user);
        if (method.equals("REGISTER")) {
            onRegister(request, from, user, account);
        } else if (method.equals("SIGNUP")) {
            signup.onRequest(request, from, user);
        } else if (account == null || !from.equals(account.address)) {
            reply(request, from, 403, "Not registered", "");
        } else if (method.equals("OPTIONS")) {
            String rate = null;
            for (int length = target.length(); rate == null && length > 0; length--)
                rate = rates.get(target.substring(0, length));
            reply(request, from, rate == null ? 404 : 200, rate == null ? "No rate" : "OK", rate == null ? "" : "X-Rate: " + rate + "\r\n");
        } else if (method.equals("SUBSCRIBE") && !accounts.containsKey(target)) {
            reply(request, from, 404, "Not Found", "");
        } else if (method.equals("SUBSCRIBE")) {
            Map<String, String> subscribers = watchers.computeIfAbsent(target, k -> new ConcurrentHashMap<>());
            if (header(request, "Expires").equals("0")) subscribers.remove(user);
            else subscribers.put(user, header(request, "Call-ID"));
            reply(request, from, 200, "OK", "Expires: " + header(request, "Expires") + "\r\n");
            if (subscribers.containsKey(user)) notify(target, user);
        } else if (method.equals("INVITE")) {
            String callId = header(request, "Call-ID");
            ringing.add(callId);
            reply(request, from, 180, "Ringing", "");
            CompletableFuture.delayedExecutor(RING_MILLIS, TimeUnit.MILLISECONDS).execute(() -> {
                try {
                    if (ringing.remove(callId)) reply(request, from, 200, "OK", "Content-Type: application/sdp\r\n", sdp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (method.equals("BYE") || method.equals("CANCEL")) {
            calls.remove(header(request, "Call-ID"));
            ringing.remove(header(request, "Call-ID"));
            reply(request, from, 200, "OK", "");
        } else if (method.equals("MESSAGE") || method.equals("ACK")) {
            relay(request, from, target);
        } else {
            reply(request, from, 501, "Not Implemented", "");
        }
    }

    private void onRegister(String request, SocketAddress from, String user, Account account) throws Exception {
        if (account == null) {
            reply(request, from, 404, "Unknown account", "");
            return;
        }
        String authorization = header(request, "Authorization");
        String nonce = match(authorization, "nonce=\"([^\"]*)\"");
        if (authorization.isEmpty()) {
            nonce = new BigInteger(64, random).toString(16);
            nonces.add(nonce);
            reply(request, from, 401, "Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5\r\n");
            return;
        }
        String expected = md5(md5(user + ":" + REALM + ":" + account.password) + ":" + nonce + ":" + md5("REGISTER:" + match(authorization, "uri=\"([^\"]*)\"")));
        if (!nonces.remove(nonce) || !expected.equals(match(authorization, "response=\"([^\"]*)\""))) {
            reply(request, from, 403, "Wrong password", "");
            return;
        }
        account.address = header(request, "Expires").equals("0") ? null : from;
        String version = match(header(request, "User-Agent"), "/(\\d+)");
        reply(request, from, 200, "OK", "Expires: " + header(request, "Expires") + "\r\nX-Balance: " + Accounts.money(billing.balance(user)) + "\r\nX-Currency: " + account.currency + "\r\n"
                + (!version.isEmpty() && Integer.parseInt(version) < latestVersion ? "X-Update-Available: " + latestVersion + "\r\n" : ""));
        for (String watcher : watchers.getOrDefault(user, Map.of()).keySet()) notify(user, watcher);
    }

    /** Tells the watcher whether the number is registered ("open") or not ("closed"). */
    private void notify(String number, String watcher) throws Exception {
        SocketAddress address = accounts.get(watcher).address;
        if (address == null) return;
        String body = isRegistered(number) ? "open" : "closed";
        send("NOTIFY sip:" + watcher + "@" + REALM + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + port() + ";branch=z9hG4bK" + random.nextInt(1 << 30)
                + "\r\nFrom: <sip:" + number + "@" + REALM + ">;tag=" + random.nextInt(1 << 30) + "\r\nTo: <sip:" + watcher + "@" + REALM + ">\r\nCall-ID: "
                + watchers.get(number).get(watcher) + "\r\nCSeq: 1 NOTIFY\r\nEvent: presence\r\nSubscription-State: active\r\nContent-Length: " + body.length() + "\r\n\r\n" + body, address);
    }

    void reply(String request, SocketAddress to, int code, String reason, String headers) throws Exception {
        reply(request, to, code, reason, headers, "");
    }

    private void reply(String request, SocketAddress to, int code, String reason, String headers, String body) throws Exception {
        StringBuilder response = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
        for (String name : new String[]{"Via", "From", "To", "Call-ID", "CSeq"})
            response.append(name).append(": ").append(header(request, name)).append("\r\n");
        send(response.append(headers).append("Content-Length: " + body.length() + "\r\n\r\n" + body).toString(), to);
    }

    private void send(String text, SocketAddress to) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    static String header(String message, String name) {
        return match(message.split("\r\n\r\n", 2)[0], "(?im)^" + name + ":\\s*(.*?)\\s*$");
    }

    static String match(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
