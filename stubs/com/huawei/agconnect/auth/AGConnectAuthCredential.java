// Stand-in for Huawei AGConnect Auth: a phone number with a verification code, for a sign-in.
package com.huawei.agconnect.auth;

public class AGConnectAuthCredential {
    final String countryCode;
    final String phoneNumber;
    final String verifyCode;

    AGConnectAuthCredential(String countryCode, String phoneNumber, String verifyCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.verifyCode = verifyCode;
    }
}
