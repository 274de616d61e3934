package com.elvalio.itelmobiledialer.util;

/**
 * State of the SIP provider's call handling: INITIATING while the provider starts, READY when it
 * is idle and a call can be placed.
 */
public enum CallState {
    INITIATING,
    READY
}
