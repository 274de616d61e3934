package com.elvalio.itelmobiledialer.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the signup SMS through the SMS Retriever (declared in the manifest for
 * SMS_RETRIEVED_ACTION) and hands its text to the listener that SignupActivity set.
 */
public class SignUpSMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so the receiver the system creates for each broadcast reaches the listener
     * SignupActivity set.
     */
    private static SignupOtpListener listener;

    public static void setListener(SignupOtpListener otpListener) {
        listener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // With no listener set, the message is dropped.
        if (extras == null || listener == null) {
            return;
        }
        // The status decides whether EXTRA_SMS_MESSAGE holds anything; a missing status is treated
        // as no message.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout delivers no message; SignupActivity's own timers handle that case.
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null) {
                listener.onOtpReceived(message);
            }
        }
    }
}
