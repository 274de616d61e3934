package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Built with StartUpActivtiy, it opens this app's system settings page and the result comes back
 * to onActivityResult with code 1037. Built with RootActivity, it opens SettingsActivity instead.
 */
class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final StartUpActivtiy activity;
    final RootActivity rootActivity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (rootActivity != null) {
            Intent settingsIntent = new Intent(rootActivity, SettingsActivity.class);
            settingsIntent.putExtra("started_from", "root_empty_alert");
            // Request code 100010 lets the activity tell this return apart in onActivityResult; the
            // extra marks the empty-state alert as the caller.
            rootActivity.startActivityForResult(settingsIntent, 100010);
            return;
        }
        dialog.cancel();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 1037);
    }

    OpenSettingsClickListener(StartUpActivtiy activity) {
        this.activity = activity;
        this.rootActivity = null;
    }

    OpenSettingsClickListener(RootActivity activity) {
        this.activity = null;
        this.rootActivity = activity;
    }
}
