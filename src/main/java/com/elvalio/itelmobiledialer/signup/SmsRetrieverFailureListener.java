package com.elvalio.itelmobiledialer.signup;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Called when the SMS Retriever could not start; the PIN can still come by the SMS_RECEIVED
 * receiver of SignupActivity or be typed in.
 */
public final class SmsRetrieverFailureListener implements OnFailureListener {

    public final SignupActivity activity;

    public SmsRetrieverFailureListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        Log.d("Signup", "SMS retriever failed to start", e);
    }
}
