package com.elvalio.numberverification.appverification.controller;

/**
 * The server's answer to a code typed for a messaging app.
 */
public interface VerificationCallback {
    /**
     * Also false when the request itself failed, not only when the code was rejected.
     */
    void onResult(boolean verified);
}
