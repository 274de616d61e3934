/*
 * Carries a phone number, a config label and the verifying method, which MobileConfigController
 * sends as the number, config and verifiedby JSON fields.
 */
package com.elvalio.numberverification.config;

public class MobileConfig {
    /** Reported when the user declines another method after the SMS verification failed. */
    public static final MobileConfig SMS_VERIFICATION_FAILURE =
            new MobileConfig(null, "SMS_VERIFICATION_FAILURE", "SMS");

    private String number;
    /**
     * The only public field; the controller reads it directly.
     */
    public String config;
    private String verifiedBy;

    public MobileConfig(String number, String config, String verifiedBy) {
        this.number = number;
        this.config = config;
        this.verifiedBy = verifiedBy;
    }

    public String getNumber() {
        return number;
    }

    public String getVerifiedBy() {
        return verifiedBy;
    }
}
