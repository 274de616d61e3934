package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * Listens to the click events on the invite dialog. If the popup's
 * EditText has any data, it tries to send those data through email intent.
 *
 * @see {@link InviteFriendsActivity}
 */
class EmailInviteClickListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;
    final EditText text;

    EmailInviteClickListener(InviteFriendsActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String email = text.getText().toString();
        // An empty field sends nothing and leaves no feedback; whitespace alone still counts as an
        // address.
        if (email.length() != 0) {
            // EXTRA_EMAIL expects a String array, so the single address is wrapped.
            String[] emailList = new String[]{email};

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");

            intent.putExtra(Intent.EXTRA_SUBJECT,
                    activity.getString(R.string.email_subject));
            intent.putExtra(Intent.EXTRA_TEXT,
                    activity.getString(R.string.email_content));
            intent.putExtra(Intent.EXTRA_EMAIL, emailList);
            activity.startActivity(intent);
        }
    }
}
