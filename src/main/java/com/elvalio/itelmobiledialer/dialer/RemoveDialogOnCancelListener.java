package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Removes the dialog when it is cancelled.
 *
 * @see {@link InviteFriendsActivity}
 */
class RemoveDialogOnCancelListener implements DialogInterface.OnCancelListener {
    final InviteFriendsActivity activity;

    RemoveDialogOnCancelListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel clears dialog 102 the same way a button click does.
        activity.removeDialog(102);
    }

}
