package com.elvalio.itelmobiledialer.util;

/**
 * State of the SIP provider's call handling: INITIATING while the provider starts, READY when it
 * is idle and a call can be placed, CALLING while an outgoing call waits for its answer, RINGING
 * while an incoming call waits for the user, CONNECTED while a call is up.
 */
public enum CallState {
    INITIATING,
    /**
     * DialerStatus.isReady accepts only READY; every other state turns requests away.
     */
    READY,
    CALLING,
    RINGING,
    CONNECTED
}
