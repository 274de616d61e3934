// Stand-in for Huawei AGConnect Auth's phone credentials.
package com.huawei.agconnect.auth;

public class PhoneAuthProvider {
    public static AGConnectAuthCredential credentialWithVerifyCode(String countryCode, String phoneNumber,
                                                                   String password, String verifyCode) {
        return new AGConnectAuthCredential(countryCode, phoneNumber, verifyCode);
    }
}
