package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialogues.IncomingCallDialogue;
import com.elvalio.itelmobiledialer.media.AudioInterface;
import com.elvalio.itelmobiledialer.media.AudioPacket;
import com.elvalio.itelmobiledialer.media.MediaDataPlayer;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.Message.MessageType;
import com.elvalio.itelmobiledialer.newMessaging.MessageQueue;
import com.elvalio.itelmobiledialer.service.ConnectionStateUtil;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import data.local.db.store.CallLogDatabase;

/**
 * The SIP user agent that DialerService owns: registration, calls, messages and presence with the
 * switch named in the StunInfo, as SIP text over UDP. Its thread loads the StunInfo, tells the
 * screens the operator, registers the account in preferences "MobileDialer" (digest
 * authentication), then hands every message it receives to dispatch(). The switch tells the
 * balance and currency in the REGISTER answer (X-Balance, X-Currency) and a number's rate in the
 * answer to OPTIONS (X-Rate). Calls are INVITE/ACK/BYE with SDP, their audio RTP over UDP (codec
 * 18); instant messages are MESSAGE requests kept and resent by the MessageQueue.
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
    /** The other party of the current or last call. */
    public static String callNumber;
    /** The call is on hold: nothing is played or sent. */
    public static boolean playbackPaused;
    public static int codecType = 18;
    public static long receivedBytes;

    public Context context;
    public MessageQueue messageQueue;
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
    /**
     * One thread runs every send, the registration timer and the ringback, so packets leave in the
     * order send() was called.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> registrationTask, ringback;
    /**
     * Appears in the From tag, the Via branch, every Call-ID this provider makes, and, hashed, as
     * the RTP SSRC.
     */
    private final String tag = Long.toHexString(System.nanoTime());
    private int cseq;
    private String status;
    private boolean updateTold, contactsSynced;
    private String callId;
    private SipMessage invite;
    private DatagramSocket media;
    private InetSocketAddress mediaPeer;
    private MediaDataPlayer player;
    private long callStart, connectedAt;
    private int callType;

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
        messageQueue = new MessageQueue(context, this);
        messageQueue.start();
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
            // 404 means no operator was found; any other non-200 result is shown as no network.
            tell(new Intent("splash_intent").putExtra(result == 404 ? "get_operator" : "newtork_unavialble", ""));
            return;
        }
        reportStatus();
        // Without both credentials nothing registers; with AUTO_PROVISION the credential dialog is
        // not shown either.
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
                // close() makes receive() throw; that case stays quiet and the loop then ends.
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    /** The one place where received requests and responses are handled. */
    void dispatch(SipMessage message) {
        String method = message.method();
        // && binds before ||: this catches MESSAGE, and an ACK whose Call-ID is not the current
        // call's. Answers to our MESSAGE land here too, because method() reads the CSeq.
        if (method.equals("MESSAGE") || method.equals("ACK") && !message.header("Call-ID").equals(callId)) {
            onInstantMessage(message);
        } else if (method.matches("INVITE|ACK|BYE|CANCEL")) {
            onCall(message);
        } else if (!message.isResponse()) {
            if (method.equals("NOTIFY")) {
                send(message.response(200, "OK", ""));
                // the watched number's presence goes to the app's contacts, which the favourites and the sync read
                CallLogDatabase.getInstance(context).updatePresence(message.header("From").replaceAll(".*sip:([^@]*)@.*", "$1"),
                        message.body.trim().equals("open") ? 1 : 0, message.body.trim());
            }
        } else if (method.equals("REGISTER")) {
            // The challenge is answered with a fresh REGISTER carrying the digest; its answer
            // comes back through here.
            if (message.status() == 401) {
                register(authorization(message));
                return;
            }
            registered = message.status() == 200;
            if (registered) {
                balance = message.header("X-Balance");
                currency = message.header("X-Currency");
                status = context.getString(R.string.registered);
                // Re-registers every 60 s, well inside the 120 s Expires that register() asks for.
                setRegistrationTimer(60);
                // registered, the phone book's numbers get their presence subscribed; its changes follow through the service
                if (!contactsSynced && context instanceof DialerService) {
                    contactsSynced = true;
                    ((DialerService) context).syncContacts();
                }
            } else {
                // Every answer other than 200 and 401 counts, provisional ones included.
                failureCount++;
                status = message.reason();
            }
            reportStatus();
            // The update prompt is shown at most once per provider.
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
        // Each sign-up gets its own Call-ID from the new sequence number. The PIN header goes out
        // empty when no TEMP_PIN is kept.
        send(request("SIGNUP", getUsername(), ++cseq, "signup-" + cseq + "-" + tag, "X-Signup: " + requestType + "\r\nX-Pin: " + pin + "\r\n", ""));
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

    /** Ends any call and stops the receiving thread, the message queue and the registration timer; a new provider takes over. */
    public void close() {
        // hangUp() queues its BYE on the timer first. The shutdown task below runs after it, so
        // the BYE still goes out before the socket closes.
        hangUp();
        messageQueue.stopProcessing();
        // after what is already queued to send, such as the BYE
        timer.execute(() -> {
            // Also drops the pending registration and any ringback. After this, send() and
            // setRegistrationTimer() do nothing.
            timer.shutdownNow();
            if (socket != null)
                socket.close();
        });
    }

    private String getPassword() {
        return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "");
    }

    /** A request from this account to the switch, for the target number or null; headers end with CRLF. */
    String request(String method, String target, int sequence, String callId, String headers, String body) {
        // Before the switch address is known, the domain is empty and the URIs read "sip:number@".
        String domain = sipSocket == null ? "" : sipSocket.getHostString();
        // The branch is "z9hG4bK", then the tag, then the sequence. With tag "1a2b" and sequence
        // 7, that gives z9hG4bK1a2b7.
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
        // Every REGISTER of this provider shares the Call-ID "reg-" + tag; only the CSeq grows.
        send(request("REGISTER", null, ++cseq, "reg-" + tag, "Expires: 120\r\n" + authorization, ""));
    }

    /** The digest answer (RFC 2617, MD5) to the switch's challenge. */
    private String authorization(SipMessage challenge) {
        String realm = challenge.param("WWW-Authenticate", "realm");
        String nonce = challenge.param("WWW-Authenticate", "nonce");
        String uri = "sip:" + sipSocket.getHostString();
        // HA1 = md5(user:realm:password), HA2 = md5("REGISTER:sip:" + host), response =
        // md5(HA1:nonce:HA2). There is no qop, so no cnonce or nc.
        String response = md5(md5(getUsername() + ":" + realm + ":" + getPassword()) + ":" + nonce + ":" + md5("REGISTER:" + uri));
        return "Authorization: Digest username=\"" + getUsername() + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", uri=\"" + uri + "\", response=\"" + response + "\", algorithm=MD5\r\n";
    }

    /** The MD5 of the text as lower-case hex. */
    public static String md5(String text) {
        try {
            // BigInteger drops leading zero bytes, so a digest starting 0x0a would print 31
            // digits; %032x pads it back to 32.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** Sends in order from the provider's timer thread, never from the caller's (Android refuses network on the main thread). */
    public void send(String text) {
        // Encoded on the caller's thread; only the socket write waits on the timer.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            timer.execute(() -> {
                try {
                    // sipSocket is read when the packet leaves, not when send() was called.
                    socket.send(new DatagramPacket(data, data.length, sipSocket));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (RejectedExecutionException e) {
            // closed: nothing more goes out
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
        register("");
    }

    /** The next REGISTER goes in this many seconds, instead of any one pending. */
    public synchronized void setRegistrationTimer(int seconds) {
        // cancel(false) lets a REGISTER already being sent finish.
        if (registrationTask != null)
            registrationTask.cancel(false);
        if (!timer.isShutdown())
            registrationTask = timer.schedule(() -> register(""), seconds, TimeUnit.SECONDS);
    }

    /** SUBSCRIBE to the number's presence with this sequence number; state 1 ends the subscription. */
    public void sendSubscription(String number, int state, int sequence) {
        // State 0 asks for 3600 s; any other state sends Expires 0. The Call-ID is fixed per
        // number, so a renewal and an unsubscribe reuse the same dialog.
        send(request("SUBSCRIBE", number, sequence, "sub-" + number + "-" + tag, "Event: presence\r\nExpires: " + (state == 0 ? 3600 : 0) + "\r\n", ""));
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

    /** Sends what the queue holds: our MESSAGE or the ACK for its answer, or the 200 OK for one received. */
    public void sendMessage(Message message) {
        String domain = sipSocket == null ? "" : sipSocket.getHostString();
        boolean ack = message.msgType == MessageType.IM_ACK_SEND;
        // A received MESSAGE is answered from the fields the queue kept, not from the received
        // text. Its Via carries the switch's domain.
        if (message.msgType == MessageType.IM_RECV)
            send("SIP/2.0 200 OK\r\nVia: SIP/2.0/UDP " + domain + ";branch=" + message.getBranch() + "\r\nFrom: <sip:" + message.getFromUser() + "@" + domain
                    + ">;tag=" + message.getFromTag() + "\r\nTo: <sip:" + message.getUser() + "@" + domain + ">;tag=" + message.getToTag() + "\r\nCall-ID: "
                    + message.callID + "\r\nCSeq: " + message.getSequenceNumber() + " MESSAGE\r\nContent-Length: 0\r\n\r\n");
        else
            send(request(ack ? "ACK" : "MESSAGE", message.getUser(), message.getSequenceNumber(), message.callID, "Timestamp: " + message.getTimeStamp() + "\r\n"
                    + (message.multiPart ? "X-iTelMultiPartIM: " + message.multiPartNumber + "\r\n" : "")
                    + (ack ? "" : "Content-Type: text/plain\r\n"), ack ? "" : message.msgContent));
    }

    /** Hands a MESSAGE, its ACK or an answer to ours to the queue, as the type the queue expects. */
    private void onInstantMessage(SipMessage message) {
        // Any answer other than 100 or 200 is handed over as IM_404_RECV.
        MessageType type = !message.isResponse() ? (message.method().equals("ACK") ? MessageType.IM_ACK_RECV : MessageType.IM_RECV)
                : message.status() == 100 ? MessageType.IM_100_TRYING : message.status() == 200 ? MessageType.IM_200_OK_RECV : MessageType.IM_404_RECV;
        messageQueue.handleIncoming(new ByteArray().append(message.text), sequence(message), type, null);
    }

    public void sendResponse(String callId, short code, boolean isGroup) {
    }

    public void onTextMessageSent(Message message, String text) {
    }

    public void onMessageReceived(String callId, Message message) {
        NotificationHelper.getInstance(context).showMessageNotification(message.getFromUser(), message.msgContent);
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

    /** Calls the number and opens the call screen; ignored while another call is on. */
    public synchronized void call(String number) {
        if (callState != CallState.READY)
            return;
        // openCall() must come before the INVITE, because sdp() reads the port of the RTP socket
        // it opens. The Call-ID carries the same cseq as the INVITE.
        openCall(number, "call-" + ++cseq + "-" + tag, CallLog.Calls.OUTGOING_TYPE);
        send(request("INVITE", number, cseq, callId, "Content-Type: application/sdp\r\n", sdp()));
        setCallState(CallState.CALLING);
        context.startActivity(new Intent(context, CallFrameGUIActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("number", number));
    }

    public synchronized void acceptCall() {
        if (callState != CallState.RINGING)
            return;
        // The 200 copies the received INVITE's Via, From, To, Call-ID and CSeq, and offers the RTP
        // port opened when it rang.
        send(invite.response(200, "OK", "Content-Type: application/sdp\r\n", sdp()));
        connect();
    }

    /** A ringing call is declined, any other is ended with BYE. */
    public synchronized void hangUp() {
        if (callState == CallState.RINGING) {
            // With REJECTED_TYPE set, endCall() does not log or notify this as a missed call.
            callType = CallLog.Calls.REJECTED_TYPE;
            send(invite.response(603, "Decline", ""));
        } else if (callState != CallState.READY) {
            // A call still in CALLING is also ended with BYE.
            send(request("BYE", callNumber, ++cseq, callId, "", ""));
        }
        endCall();
    }

    /** An INVITE rings (busy while a call is on), BYE and CANCEL end the call, and the answer to ours connects or ends it. */
    private synchronized void onCall(SipMessage message) {
        String method = message.method();
        boolean current = message.header("Call-ID").equals(callId);
        if (message.isResponse()) {
            // Only answers to the current INVITE while CALLING count; 100 Trying is ignored.
            if (!method.equals("INVITE") || !current || callState != CallState.CALLING || message.status() < 180)
                return;
            if (message.status() < 200) {
                // it rings: a ringback frame (480 samples) each 60 ms until the call leaves CALLING
                if (ringback == null)
                    ringback = timer.scheduleAtFixedRate(player::playRingback, 0, 60, TimeUnit.MILLISECONDS);
                return;
            }
            // Any final failure (3xx to 6xx) ends the call.
            if (message.status() >= 300) {
                endCall();
                return;
            }
            // The ACK reuses the INVITE's CSeq number.
            send(request("ACK", callNumber, sequence(message), callId, "", ""));
            // Set before connect(), because the microphone thread sends to mediaPeer.
            mediaPeer = sdpAddress(message.body);
            connect();
        } else if (method.equals("INVITE")) {
            if (callState != CallState.READY) {
                send(message.response(486, "Busy Here", ""));
                return;
            }
            invite = message;
            // Takes the user part of From, stopping at '@'. With "<sip:200@host>", the number is
            // 200.
            openCall(message.header("From").replaceAll(".*sip:([^@>]*)@.*", "$1"), message.header("Call-ID"), CallLog.Calls.INCOMING_TYPE);
            mediaPeer = sdpAddress(message.body);
            send(message.response(180, "Ringing", ""));
            context.startActivity(new Intent(context, IncomingCallDialogue.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("phonenumber", callNumber));
            NotificationHelper.getInstance(context).showIncomingCallNotification(callNumber);
            setCallState(CallState.RINGING);
        } else if (!method.equals("ACK")) {
            send(message.response(200, "OK", ""));
            if (current)
                endCall();
        }
    }

    /** A new call: its RTP socket receives at once, the player gets ready. */
    private void openCall(String number, String id, int type) {
        callNumber = number;
        callId = id;
        callType = type;
        callStart = System.currentTimeMillis();
        connectedAt = 0;
        playbackPaused = false;
        ((AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
        try {
            media = new DatagramSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The threads keep this call's socket even after a later call replaces media.
        DatagramSocket socket = media;
        player = MediaDataPlayer.getInstance(this);
        player.startRingback();
        new Thread(() -> receiveMedia(socket), "RTP").start();
    }

    /** The call is answered: the microphone is sent. */
    private void connect() {
        connectedAt = System.currentTimeMillis();
        DatagramSocket socket = media;
        new Thread(() -> sendMedia(socket), "Microphone").start();
        NotificationHelper.getInstance(context).cancelIncomingCallNotification();
        NotificationHelper.getInstance(context).showRunningCallNotification(callNumber);
        setCallState(CallState.CONNECTED);
    }

    /** Media stops, the call is logged, and an incoming call that rang out is notified as missed. */
    private void endCall() {
        // Safe to call twice: a call that has already ended is not logged again.
        if (callState == CallState.READY)
            return;
        NotificationHelper notifications = NotificationHelper.getInstance(context);
        // An incoming call that ends while still ringing, without being rejected here, counts as
        // missed.
        if (callState == CallState.RINGING && callType == CallLog.Calls.INCOMING_TYPE) {
            callType = CallLog.Calls.MISSED_TYPE;
            notifications.showMissedCallNotification(callNumber);
        }
        notifications.cancelIncomingCallNotification();
        notifications.cancelRunningCallNotification();
        // Closing the RTP socket ends both the receiving and the microphone threads.
        media.close();
        player.stopPlayback();
        CallLogDatabase.getInstance(context).insertCall(callNumber, ContactNameResolver.getContactName(context, callNumber), callStart, callType,
                connectedAt == 0 ? 0 : (System.currentTimeMillis() - connectedAt) / 1000);
        setCallState(CallState.READY);
    }

    /** Tells the screens the new state; when a ringing call stops ringing, the incoming-call dialogue closes, and when a call stops calling, its ringback stops. */
    private void setCallState(CallState state) {
        if (state != CallState.CALLING && ringback != null) {
            ringback.cancel(false);
            ringback = null;
        }
        Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("call_state", state.name());
        // This checks the state being left; callState changes only below.
        if (callState == CallState.RINGING)
            intent.putExtra("stop_dialogue", "");
        callState = state;
        tell(intent);
    }

    /** Hands each RTP packet (12-byte header, then codec frames) to the player, once per sequence. */
    private void receiveMedia(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!socket.isClosed()) {
            try {
                socket.receive(packet);
                // Bytes 2 and 3 of the RTP header are the big-endian sequence. 0x01 0x02 gives
                // 258.
                int sequence = (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
                if (player.isNewSequence(sequence))
                    player.addPacket(new AudioPacket(sequence, Arrays.copyOf(buffer, packet.getLength()), 0, 12, packet.getLength()));
            } catch (IOException e) {
                // the call has ended
            }
        }
    }

    /** Sends the microphone in 10 ms frames, OUTGOING_FRAME_PER_PACKET to a packet, with the terminating gain; nothing while muted or held. */
    private void sendMedia(DatagramSocket socket) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // 8000 Hz mono 16-bit, with twice the minimum buffer.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2);
        // 80 samples are 10 ms at 8000 Hz. With 2 frames per packet, that is 160 samples, or 20
        // ms.
        short[] samples = new short[80 * OUTGOING_FRAME_PER_PACKET];
        // Each encoded frame takes 10 bytes. With 2 frames, a packet is 12 + 20 = 32 bytes.
        byte[] packet = new byte[12 + 10 * OUTGOING_FRAME_PER_PACKET];
        recorder.startRecording();
        for (int sequence = 1; !socket.isClosed(); ) {
            recorder.read(samples, 0, samples.length);
            // The read still drains the recorder, but nothing is sent and the sequence does not
            // advance.
            if (audioManager.isMicrophoneMute() || playbackPaused)
                continue;
            MediaDataPlayer.scaleSamples(samples, 0, samples.length, terVoiceGain);
            // 0x80 is RTP version 2 with no padding, extension or CSRC. The timestamp is sequence
            // × samples, so sequence 3 with 160 samples gives 480. The short cast wraps after
            // 65535.
            ByteBuffer.wrap(packet).put((byte) 0x80).put((byte) codecType).putShort((short) sequence).putInt(sequence * samples.length).putInt(tag.hashCode());
            for (int frame = 0; frame < OUTGOING_FRAME_PER_PACKET; frame++)
                AudioInterface.getInstance().encode(samples, frame * 80, packet, 12 + frame * 10);
            sequence++;
            try {
                socket.send(new DatagramPacket(packet, packet.length, mediaPeer));
            } catch (IOException e) {
                // the call has ended
            }
        }
        recorder.release();
    }

    private String sdp() {
        String address = socket.getLocalAddress().getHostAddress();
        // The offer carries the signalling socket's local address, the RTP socket's port and only
        // payload type codecType.
        return "v=0\r\no=- 0 0 IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 " + address + "\r\nt=0 0\r\nm=audio " + media.getLocalPort() + " RTP/AVP " + codecType + "\r\n";
    }

    /** Where the other side takes RTP: the c= address and m=audio port of its SDP. */
    private static InetSocketAddress sdpAddress(String sdp) {
        return new InetSocketAddress(sdp.replaceAll("(?s).*c=IN IP4 (\\S+).*", "$1"), Integer.parseInt(sdp.replaceAll("(?s).*m=audio (\\d+).*", "$1")));
    }

    private static int sequence(SipMessage message) {
        // "CSeq: 12 INVITE" gives 12.
        return Integer.parseInt(message.header("CSeq").split(" ")[0]);
    }
}
