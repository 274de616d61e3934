package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator's settings for the current operator code. Until StunInfoLoader fills them, every
 * field holds the default that reset() restores.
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

    public boolean VOIP;
    public boolean AUTO_PROVISION;
    public boolean CALLTHROUGH;
    // 1 = PIN, 2 = PIN and password
    public int DID_AUTHENTICATION_TYPE;
    public boolean enableCustomization;
    public String imageDownloadURL;
    public long imageChecksum;
    public long splashDuration;
    public List<String> operatorWebsite;
    public List<NumberVerificationMethods> verificationMethods;
    public String version;
    public boolean logSharingEnabled;
    private boolean numberVerificationNeeded;

    public StunInfo() {
        reset();
    }

    public boolean isNumberVerificationNeeded() {
        return numberVerificationNeeded;
    }

    public void reset() {
        VOIP = true;
        AUTO_PROVISION = false;
        CALLTHROUGH = false;
        DID_AUTHENTICATION_TYPE = 0;
        enableCustomization = false;
        imageDownloadURL = null;
        imageChecksum = 0;
        splashDuration = 0;
        operatorWebsite = new ArrayList<String>();
        verificationMethods = new ArrayList<NumberVerificationMethods>();
        version = "";
        logSharingEnabled = false;
        numberVerificationNeeded = false;
    }
}
