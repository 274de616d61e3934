/*
 * Takes the phone number typed into the invite dialog and, if it is not empty, asks the dialer
 * through a local broadcast to send the invite SMS text to it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class SendSmsClickListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;
    final EditText input;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString();
        if (value.length() != 0) {
            // The single recipient goes in a one-element String array under "to1". The "sendsms"
            // extra marks the request type, and "compose" carries the message body from
            // R.string.sms_content.
            String[] recipients = new String[1];
            recipients[0] = value;
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("sendsms", "");
            intent.putExtra("to1", recipients);
            intent.putExtra("compose", activity.getString(R.string.sms_content));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    SendSmsClickListener(InviteFriendsActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }
}
