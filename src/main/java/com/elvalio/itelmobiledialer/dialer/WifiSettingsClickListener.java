/*
 * Dialog button handler that opens the system Wi-Fi settings and marks a restart as pending.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    WifiSettingsClickListener(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        // The flag is set right after the settings screen is launched.
        activity.restartPending = true;
    }
}
