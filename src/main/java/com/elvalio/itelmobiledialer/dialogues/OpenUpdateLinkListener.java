/*
 * Handles the update button of a DialogActivity. It opens the activity's updateLink in whatever
 * app handles ACTION_VIEW for that URI, logs an analytics event, then closes the dialog.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elvalio.itelmobiledialer.util.AnalyticsTracker;

public final class OpenUpdateLinkListener implements DialogInterface.OnClickListener {
    public final DialogActivity activity;

    public OpenUpdateLinkListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // updateLink is read at click time, so the activity must already hold the target link when
        // the button is pressed.
        intent.setData(Uri.parse(activity.updateLink));
        activity.startActivity(intent);
        AnalyticsTracker.getInstance(activity).logEvent("update_link_push_clicked");
        // Only the dialog is dismissed here; the activity stays open unless a dismiss listener
        // finishes it.
        dialogInterface.dismiss();
    }
}
