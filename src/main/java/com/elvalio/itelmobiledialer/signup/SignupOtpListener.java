package com.elvalio.itelmobiledialer.signup;

import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the PIN from an SMS that the SMS Retriever delivered and activates with it, the same way
 * a typed PIN is activated: stored under TEMP_PIN, then ActivateRunnable.
 */
public final class SignupOtpListener {

    public final SignupActivity activity;

    public SignupOtpListener(SignupActivity activity) {
        this.activity = activity;
    }

    /**
     * The retriever SMS also carries the app hash, so only the first run of digits is the PIN.
     */
    public final void onOtpReceived(String message) {
        // Only the first run of digits counts: "Your PIN 4821, code xY9" gives "4821".
        Matcher matcher = Pattern.compile("\\d+").matcher(message);
        // A message with no digits is ignored, and the progress stays on screen.
        if (!matcher.find()) {
            return;
        }
        // commit writes synchronously, so TEMP_PIN is stored before ActivateRunnable runs.
        activity.preferences.edit().putString("TEMP_PIN", matcher.group()).commit();
        // new Handler() uses the calling thread's looper, so activation runs there after this
        // method returns.
        new Handler().post(activity.new ActivateRunnable());
        SignupActivity.dismissProgress(activity);
    }
}
