package com.elvalio.numberverification.appverification.controller;

/**
 * Whether the last wait for the server's confirmation ended with the number verified.
 */
public class VerificationControlStatus {
    /**
     * Volatile, so the answer written by the polling thread is seen by the thread that calls
     * toggle.
     */
    private static volatile boolean verified;

    /** Asks the server about the number and remembers a yes for toggle(). */
    public static boolean check(String number) {
        // A failed request counts as not verified.
        verified = VerificationServer.isVerified(number);
        return verified;
    }

    /** Returns the remembered answer and clears it for the next wait. */
    public static boolean toggle() {
        boolean result = verified;
        verified = false;
        return result;
    }
}
