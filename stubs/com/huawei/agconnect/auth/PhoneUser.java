// Stand-in for Huawei AGConnect Auth: a phone account to create, with the code that proves the number.
package com.huawei.agconnect.auth;

/**
 * Its Builder lacks setPassword, which AGConnect's PhoneUser.Builder has.
 */
public class PhoneUser {
    final String countryCode;
    final String phoneNumber;
    final String verifyCode;

    private PhoneUser(Builder builder) {
        countryCode = builder.countryCode;
        phoneNumber = builder.phoneNumber;
        verifyCode = builder.verifyCode;
    }

    public static class Builder {
        private String countryCode;
        private String phoneNumber;
        private String verifyCode;

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public PhoneUser build() {
            return new PhoneUser(this);
        }
    }
}
