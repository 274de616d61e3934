package com.elvalio.numberverification.config;

/**
 * Holds the fields sent by MobileConfigController. The config field is read directly, not through
 * a getter.
 */
public class MobileConfig {
    private String number;
    public String config;
    private String verifiedBy;

    public String getNumber() {
        return number;
    }

    public String getVerifiedBy() {
        return verifiedBy;
    }
}
