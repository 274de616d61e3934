package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Removes the dialog when one of its buttons is clicked.
 *
 * @see {@link InviteFriendsActivity}
 */
class RemoveDialogOnClickListener implements DialogInterface.OnClickListener {
    /**
     * Both remove-dialog listeners clear the same dialog id, 102.
     */
    final InviteFriendsActivity activity;

    RemoveDialogOnClickListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removing rather than dismissing drops the cached dialog, so the next request for id 102
        // builds it afresh.
        activity.removeDialog(102);
    }
}
