package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    OpenSettingsClickListener(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity, SettingsActivity.class);
        i.putExtra("started_from", "root_empty_alert");
        // Request code 100010 lets the activity tell this return apart in onActivityResult; the
        // extra marks the empty-state alert as the caller.
        activity.startActivityForResult(i, 100010);
    }
}
