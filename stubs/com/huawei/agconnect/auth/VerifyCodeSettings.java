// Stand-in for Huawei AGConnect Auth (com.huawei.agconnect:agconnect-auth), which no registry here serves.
package com.huawei.agconnect.auth;

import java.util.Locale;

/**
 * Drops action and locale, which AGConnect uses for the code's purpose and SMS language.
 */
public class VerifyCodeSettings {
    public static final int ACTION_REGISTER_LOGIN = 1001;
    final int sendInterval;

    private VerifyCodeSettings(int sendInterval) {
        this.sendInterval = sendInterval;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int sendInterval = 30;

        public Builder action(int action) {
            return this;
        }

        public Builder sendInterval(int seconds) {
            sendInterval = seconds;
            return this;
        }

        public Builder locale(Locale locale) {
            return this;
        }

        public VerifyCodeSettings build() {
            return new VerifyCodeSettings(sendInterval);
        }
    }
}
