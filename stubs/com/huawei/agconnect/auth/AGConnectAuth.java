// Stand-in for Huawei AGConnect Auth (com.huawei.agconnect:agconnect-auth), which no registry here serves. It keeps
// its users in memory; instead of an SMS it keeps the code it "sends" for each number, readable with
// sentCode(countryCode, number) by a test or the start command, and only that code verifies.
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, AGConnectUser> users = new ConcurrentHashMap<>();
    private AGConnectUser currentUser;

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    /** The code last "sent by SMS" to +countryCode phoneNumber. */
    public static String sentCode(String countryCode, String phoneNumber) {
        return INSTANCE.sentCodes.get(countryCode + phoneNumber);
    }

    public Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber,
                                                    VerifyCodeSettings settings) {
        if (phoneNumber == null || !phoneNumber.matches("\\d{4,14}")) {
            return Task.forException(new Exception("Invalid phone number."));
        }
        sentCodes.put(countryCode + phoneNumber, String.format("%06d", RANDOM.nextInt(1000000)));
        // The validity is always "300" here; in AGConnect it comes from the server's reply.
        return Task.forResult(new VerifyCodeResult(String.valueOf(settings.sendInterval), "300"));
    }

    public Task<SignInResult> createUser(PhoneUser user) {
        String key = user.countryCode + user.phoneNumber;
        if (!codeMatches(key, user.verifyCode)) {
            return Task.forException(new Exception("The verification code is invalid."));
        }
        if (users.containsKey(key)) {
            return Task.forException(new Exception("The user has been registered."));
        }
        users.put(key, new AGConnectUser("huawei" + key.hashCode(), "+" + user.countryCode + "-" + user.phoneNumber));
        return signedIn(key);
    }

    public Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        String key = credential.countryCode + credential.phoneNumber;
        if (!codeMatches(key, credential.verifyCode) || !users.containsKey(key)) {
            return Task.forException(new Exception("The verification code is invalid."));
        }
        return signedIn(key);
    }

    public AGConnectUser getCurrentUser() {
        return currentUser;
    }

    private boolean codeMatches(String key, String code) {
        return code != null && code.equals(sentCodes.get(key));
    }

    private Task<SignInResult> signedIn(String key) {
        currentUser = users.get(key);
        return Task.forResult(new SignInResult(currentUser));
    }
}
