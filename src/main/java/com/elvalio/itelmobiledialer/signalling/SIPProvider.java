package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;

import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The SIP user agent that DialerService owns: registration, calls, messages and presence with the
 * switch named in the StunInfo. The SIP exchange itself is not written yet, so the requests below
 * send nothing and the provider never becomes registered.
 */
public class SIPProvider {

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
    public List<StunInfo.NumberVerificationMethods> verificationMethods = new ArrayList<StunInfo.NumberVerificationMethods>();
    public StunInfo.VerificationServerInfo verificationServerInfo = new StunInfo.VerificationServerInfo();

    private int suffixCounter;

    public SIPProvider(Context context) {
        this.context = context;
        stunInfoLoader = new StunInfoLoader(context);
        instance = this;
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
    }

    public void resumeRegistration() {
    }

    public void setRegistrationTimer(int seconds) {
    }

    public void sendSubscription(String number, int state, int id) {
    }

    /** State 0 subscribes to the number's presence, 1 unsubscribes. */
    public void updateSubscription(String number, int state) {
    }

    public void queryRate(String number) {
    }

    public void send(ByteArray data) {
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
