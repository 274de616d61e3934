package com.elvalio.numberverification.appverification.controller;

/**
 * Checks a code that the user received in WhatsApp. Blocks, so it runs off the main thread.
 */
public class WhatsAppController {
    public static void verifyOtp(String phone, String otp, VerificationCallback callback) {
        // The callback runs on the calling thread once the request has finished.
        callback.onResult(VerificationServer.checkCode("whatsapp", phone, otp));
    }
}
