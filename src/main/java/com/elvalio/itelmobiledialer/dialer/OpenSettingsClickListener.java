package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's system settings page. The result comes back to onActivityResult with code 1037.
 */
class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final StartUpActivtiy activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 1037);
    }

    OpenSettingsClickListener(StartUpActivtiy activity) {
        this.activity = activity;
    }
}
