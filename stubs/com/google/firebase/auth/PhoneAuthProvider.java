// Stand-in for Firebase Auth's phone sign-in. Instead of an SMS it keeps the code it "sends" for each number,
// readable with sentCode(number) (by a test or the start command, as the user would read the SMS); only that code
// verifies. Callbacks come on the main thread, as in the real library.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";
    private static final Map<String, String[]> VERIFICATIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> INBOX = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        if (options.phoneNumber == null || !options.phoneNumber.matches("\\+\\d{6,15}")) {
            main.post(() -> options.callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        // Verifications never expire or get used up here, unlike Firebase codes.
        VERIFICATIONS.put(verificationId, new String[]{options.phoneNumber, code});
        INBOX.put(options.phoneNumber, code);
        // This stub only ever calls onCodeSent, never onVerificationCompleted, which Firebase
        // calls on instant verification or auto-retrieval.
        main.post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** The code last "sent by SMS" to this number, e.g. "+8801712345678". */
    public static String sentCode(String phoneNumber) {
        return INBOX.get(phoneNumber);
    }

    static String numberFor(PhoneAuthCredential credential) {
        String[] sent = VERIFICATIONS.get(String.valueOf(credential.verificationId));
        return sent != null && sent[1].equals(credential.smsCode) ? sent[0] : null;
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
