package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator's settings for the current operator code. Until StunInfoLoader fills them, every
 * field holds the default that reset() restores. The lists and the server info stay the same
 * objects, so SIPProvider's fields can share them.
 */
public class StunInfo {

    /** One way to verify the user's number: a one-letter method code and its number or bot. */
    public static class NumberVerificationMethods {
        public String methodName;
        public String numberOrBot;
    }

    /** Address and key of the number-verification server. */
    public static class VerificationServerInfo {
        public String serverUrl;
        public String apiKey;
    }

    public String operatorName;
    public boolean VOIP;
    public boolean AUTO_PROVISION;
    public boolean CALLTHROUGH;
    // 1 = PIN, 2 = PIN and password
    public int DID_AUTHENTICATION_TYPE;
    public boolean enableCustomization;
    public String imageDownloadURL;
    public long imageChecksum;
    public long splashDuration;
    public final List<String> operatorWebsite = new ArrayList<String>();
    public final List<NumberVerificationMethods> verificationMethods = new ArrayList<NumberVerificationMethods>();
    public final VerificationServerInfo verificationServerInfo = new VerificationServerInfo();
    public String version;
    public boolean logSharingEnabled;
    /**
     * Package-private so StunInfoLoader, in the same package, can set it; other code reads it
     * through isNumberVerificationNeeded.
     */
    boolean numberVerificationNeeded;

    /**
     * Starts from the defaults, so a StunInfo read before StunInfoLoader runs has VOIP on and
     * every other flag off, and its strings and lists null or empty.
     */
    public StunInfo() {
        reset();
    }

    public boolean isNumberVerificationNeeded() {
        return numberVerificationNeeded;
    }

    /**
     * Restores the defaults in place. The final lists and the server info are cleared rather than
     * replaced, so anyone holding those objects sees the change.
     */
    public void reset() {
        operatorName = null;
        VOIP = true;
        AUTO_PROVISION = false;
        CALLTHROUGH = false;
        DID_AUTHENTICATION_TYPE = 0;
        enableCustomization = false;
        imageDownloadURL = null;
        imageChecksum = 0;
        splashDuration = 0;
        operatorWebsite.clear();
        verificationMethods.clear();
        verificationServerInfo.serverUrl = null;
        verificationServerInfo.apiKey = null;
        // version resets to an empty string, never null.
        version = "";
        logSharingEnabled = false;
        numberVerificationNeeded = false;
    }
}
