package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.ConnectionStateUtil;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SIP user agent that DialerService owns: registration, calls, messages and presence with the
 * switch named in the StunInfo, as SIP text over UDP. Its thread loads the StunInfo, tells the
 * screens the operator, registers the account in preferences "MobileDialer" (digest
 * authentication), then hands every message it receives to dispatch(). The switch tells the
 * balance and currency in the REGISTER answer (X-Balance, X-Currency) and a number's rate in the
 * answer to OPTIONS (X-Rate).
 */
public class SIPProvider implements Runnable {
    static final String DIALPAD = "com.elvalio.dialer.dialpad_intent_filter";
    static final String MESSAGE = "com.elvalio.itelmobiledialer.message.";

    private static SIPProvider instance;
    private static final StunInfo stunInfo = new StunInfo();

    /** True while the service wants a provider running. */
    public static boolean active;
    public static boolean signupByOutgoingSms;
    public static boolean registered;
    public static String balance;
    public static String currency;
    /** Address of the SIP switch. */
    public static InetSocketAddress sipSocket;
    public static CallState callState = CallState.READY;
    public static int codecType = 18;
    public static long receivedBytes;

    public Context context;
    public boolean playbackPaused;
    public boolean enableAdMobAd;
    public int failureCount;
    public StunInfoLoader stunInfoLoader;
    public int orgVoiceGain = 1;
    public int terVoiceGain = 1;
    public int OUTGOING_FRAME_PER_PACKET = 2;
    public int jitterBufferLength = 3;
    public String mediaEncodeExtension = "";
    public List<StunInfo.NumberVerificationMethods> verificationMethods = stunInfo.verificationMethods;
    public StunInfo.VerificationServerInfo verificationServerInfo = stunInfo.verificationServerInfo;

    private int suffixCounter;
    private DatagramSocket socket;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> registrationTask;
    private final String tag = Long.toHexString(System.nanoTime());
    private int cseq;
    private String status;
    private boolean updateTold;

    public SIPProvider(Context context) {
        this.context = context;
        stunInfoLoader = new StunInfoLoader(context);
        instance = this;
        registered = false;
        status = context.getString(R.string.registering);
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Thread(this, "SIPProvider").start();
    }

    /** Loads the operator's settings and registers, then receives until close(). */
    @Override
    public void run() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (!DialerService.networkOverride && (network == null || !network.isConnected())) {
            tell(new Intent("splash_intent").putExtra("newtork_unavialble", ""));
            return;
        }
        int result = stunInfoLoader.load(ConnectionStateUtil.toIndex(DialerService.connectionState));
        if (result != 200) {
            tell(new Intent("splash_intent").putExtra(result == 404 ? "get_operator" : "newtork_unavialble", ""));
            return;
        }
        reportStatus();
        if (getUsername().isEmpty() || getPassword().isEmpty()) {
            if (!stunInfo.AUTO_PROVISION)
                tell(new Intent("splash_intent").putExtra("showCredentialDialog", ""));
        } else
            setRegistrationTimer(0);
        byte[] buffer = new byte[65536];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (socket != null && !socket.isClosed()) {
            try {
                socket.receive(packet);
                dispatch(new SipMessage(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    /** The one place where received requests and responses are handled. */
    void dispatch(SipMessage message) {
        String method = message.method();
        if (!message.isResponse()) {
            if (method.equals("NOTIFY"))
                send(message.response(200, "OK", ""));
        } else if (method.equals("REGISTER")) {
            if (message.status() == 401) {
                register(authorization(message));
                return;
            }
            registered = message.status() == 200;
            if (registered) {
                balance = message.header("X-Balance");
                currency = message.header("X-Currency");
                status = context.getString(R.string.registered);
                setRegistrationTimer(60);
            } else {
                failureCount++;
                status = message.reason();
            }
            reportStatus();
            if (registered && message.header("X-Update-Available") != null && !updateTold) {
                updateTold = true;
                tell(new Intent("splash_intent").putExtra("check_for_update", ""));
            }
        } else if (method.equals("OPTIONS")) {
            tell(new Intent(DIALPAD).putExtra("rate_duration",
                    message.status() == 200 ? message.header("X-Rate") : context.getString(R.string.undefined)));
        } else if (method.equals("SIGNUP")) {
            onSignupAnswer(message);
        }
    }

    /** Sign-up for the number in "username" (signup, pinverification with "TEMP_PIN", or voicecall); the switch answers in X-Signup. */
    public void signup(String requestType) {
        String pin = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("TEMP_PIN", "");
        timer.execute(() -> send(request("SIGNUP", getUsername(), ++cseq, "signup-" + cseq + "-" + tag, "X-Signup: " + requestType + "\r\nX-Pin: " + pin + "\r\n", "")));
    }

    /** Keeps the password of a created account and tells the sign-up screen the outcome. */
    private void onSignupAnswer(SipMessage message) {
        if (message.header("X-Password") != null)
            context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("password", message.header("X-Password")).commit();
        if (message.header("X-Signup") != null)
            tell(new Intent("com.elvalio.itelmobiledialer.signupintent").putExtra("requesttype", message.header("X-Signup")));
    }

    /** Tells the splash screens the operator and the dialpad the operator, registration and balance. */
    public void reportStatus() {
        if (stunInfo.operatorName == null)
            return;
        tell(new Intent("splash_intent").putExtra("operator_name", stunInfo.operatorName).putExtra("splash_stop", ""));
        tell(new Intent(DIALPAD).putExtra(MESSAGE + "update_operator_name", stunInfo.operatorName));
        tell(new Intent(DIALPAD).putExtra(MESSAGE + "update_operator_website", ""));
        tell(new Intent(DIALPAD).putExtra(MESSAGE + "update_display_status", status));
        tell(new Intent(DIALPAD).putExtra(MESSAGE + "update_registration_image", registered));
        tell(new Intent(DIALPAD).putExtra(MESSAGE + "update_balance", balance != null && balance.length() > 0
                ? context.getString(R.string.balance_colon) + balance + " " + currency : ""));
        tell(new Intent(DIALPAD).putExtra(MESSAGE + "enable_call_button", registered));
        if (registered && stunInfo.isNumberVerificationNeeded())
            tell(new Intent(DIALPAD).putExtra("verifyNumber", ""));
    }

    private void tell(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Stops the receiving thread and the registration timer; a new provider takes over. */
    public void close() {
        timer.shutdownNow();
        if (socket != null)
            socket.close();
    }

    private String getPassword() {
        return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "");
    }

    /** A request from this account to the switch, for the target number or null; headers end with CRLF. */
    String request(String method, String target, int sequence, String callId, String headers, String body) {
        String domain = sipSocket == null ? "" : sipSocket.getHostString();
        return method + " sip:" + (target == null ? "" : target + "@") + domain + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP " + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort() + ";rport;branch=z9hG4bK" + tag + sequence + "\r\n"
                + "From: <sip:" + getUsername() + "@" + domain + ">;tag=" + tag + "\r\n"
                + "To: <sip:" + (target == null ? getUsername() : target) + "@" + domain + ">\r\n"
                + "Call-ID: " + callId + "\r\n"
                + "CSeq: " + sequence + " " + method + "\r\n"
                + "Contact: <sip:" + getUsername() + "@" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort() + ">\r\n"
                + "User-Agent: MobileDialer/" + versionCode() + "\r\n"
                + headers + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
    }

    private int versionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void register(String authorization) {
        send(request("REGISTER", null, ++cseq, "reg-" + tag, "Expires: 120\r\n" + authorization, ""));
    }

    /** The digest answer (RFC 2617, MD5) to the switch's challenge. */
    private String authorization(SipMessage challenge) {
        String realm = challenge.param("WWW-Authenticate", "realm");
        String nonce = challenge.param("WWW-Authenticate", "nonce");
        String uri = "sip:" + sipSocket.getHostString();
        String response = md5(md5(getUsername() + ":" + realm + ":" + getPassword()) + ":" + nonce + ":" + md5("REGISTER:" + uri));
        return "Authorization: Digest username=\"" + getUsername() + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", uri=\"" + uri + "\", response=\"" + response + "\", algorithm=MD5\r\n";
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void send(String text) {
        try {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, sipSocket));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SIPProvider getInstance() {
        return instance;
    }

    /** The media settings live on the provider, so this is the current provider. */
    public static SIPProvider getSettings() {
        return instance;
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    public static String getVersion() {
        return stunInfo.version;
    }

    public static boolean isLogSharingEnabled() {
        return stunInfo.logSharingEnabled;
    }

    public boolean isNumberVerificationNeeded() {
        return stunInfo.isNumberVerificationNeeded();
    }

    public String getUsername() {
        return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", "");
    }

    public String getToTag() {
        return "";
    }

    /** Appends a suffix that no earlier call in this process has produced. */
    public void appendUniqueSuffix(ByteArray buffer) {
        suffixCounter++;
        buffer.append(Long.toHexString(System.currentTimeMillis()) + suffixCounter);
    }

    public void refreshRegistration() {
        setRegistrationTimer(0);
    }

    public void resumeRegistration() {
        timer.execute(() -> register(""));
    }

    /** The next REGISTER goes in this many seconds, instead of any one pending. */
    public synchronized void setRegistrationTimer(int seconds) {
        if (registrationTask != null)
            registrationTask.cancel(false);
        if (!timer.isShutdown())
            registrationTask = timer.schedule(() -> register(""), seconds, TimeUnit.SECONDS);
    }

    /** SUBSCRIBE to the number's presence with this sequence number; state 1 ends the subscription. */
    public void sendSubscription(String number, int state, int id) {
        send(request("SUBSCRIBE", number, id, "sub-" + number + "-" + tag, "Event: presence\r\nExpires: " + (state == 0 ? 3600 : 0) + "\r\n", ""));
    }

    /** State 0 subscribes to the number's presence, 1 unsubscribes. */
    public void updateSubscription(String number, int state) {
        sendSubscription(number, state, ++cseq);
    }

    /** Asks the switch the number's rate; the answer goes to the dialpad as "rate_duration". */
    public void queryRate(String number) {
        send(request("OPTIONS", number, ++cseq, "rate-" + cseq + "-" + tag, "", ""));
    }

    public void send(ByteArray data) {
        send(data.toString());
    }

    public void sendMessage(Message message) {
    }

    public void sendResponse(String callId, short code, boolean isGroup) {
    }

    public void onTextMessageSent(Message message, String text) {
    }

    public void onMessageReceived(String callId, Message message) {
    }

    public void onGroupCreated(String from, String callId, String groupId, String groupName, String members, int isCreator) {
    }

    public void onGroupSubjectChanged(Message message) {
    }

    public void onGroupMembersAdded(Message message) {
    }

    public void onGroupMembersRemoved(Message message) {
    }

    public void onGroupLeft(Message message) {
    }

    public void onGroupInfoReceived(String callId, String groupId, String groupName, String members, int isCreator) {
    }
}
