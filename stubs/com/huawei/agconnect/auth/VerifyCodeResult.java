// Stand-in for Huawei AGConnect Auth: what a code request answers.
package com.huawei.agconnect.auth;

public class VerifyCodeResult {
    private final String shortestInterval;
    private final String validityPeriod;

    VerifyCodeResult(String shortestInterval, String validityPeriod) {
        this.shortestInterval = shortestInterval;
        this.validityPeriod = validityPeriod;
    }

    public String getShortestInterval() {
        return shortestInterval;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }
}
