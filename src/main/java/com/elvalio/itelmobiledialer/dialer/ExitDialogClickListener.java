/*
 * Dialog button handler that cancels the dialog and then finishes the startup activity, which ends
 * the permission flow there.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final StartUpActivtiy activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
    }

    ExitDialogClickListener(StartUpActivtiy activity) {
        this.activity = activity;
    }
}
