package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Tells whether the dialer can take a request now.
 */
public class DialerStatus {

    /**
     * Ready means the service runs a provider and that provider is idle.
     */
    public static boolean isReady() {
        // Both are static fields read without locking, so the answer can change right after it is
        // returned.
        return SIPProvider.active && SIPProvider.callState == CallState.READY;
    }
}
