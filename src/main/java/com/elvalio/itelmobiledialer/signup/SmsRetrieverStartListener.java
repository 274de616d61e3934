package com.elvalio.itelmobiledialer.signup;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Called when the SMS Retriever has started; from then on SignUpSMSBroadcastReceiver gets the
 * signup SMS for up to five minutes.
 */
public final class SmsRetrieverStartListener implements OnSuccessListener<Void> {

    public final SignupActivity activity;

    public SmsRetrieverStartListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Void unused) {
        Log.d("Signup", "SMS retriever started");
    }
}
