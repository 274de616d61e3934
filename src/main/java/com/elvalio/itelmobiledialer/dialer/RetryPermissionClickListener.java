/*
 * Dialog button handler that restarts the permission request on the startup activity: the
 * explanation dialog shows again, or the flow continues if the permission is already granted.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

class RetryPermissionClickListener implements DialogInterface.OnClickListener {
    final StartUpActivtiy activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.requestContactPermission();
    }

    RetryPermissionClickListener(StartUpActivtiy activity) {
        this.activity = activity;
    }
}
