/*
 * Button handler that finishes the owning DialogActivity for any button. It ignores the which
 * argument, so one instance can serve several buttons.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final DialogActivity activity;

    public FinishOnClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.finish();
    }
}
