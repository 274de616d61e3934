/*
 * Closes the owning DialogActivity whenever the dialog it is attached to is cancelled, so the
 * activity does not stay open without its dialog.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

public final class CancelFinishListener implements DialogInterface.OnCancelListener {
    public final DialogActivity activity;

    public CancelFinishListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
