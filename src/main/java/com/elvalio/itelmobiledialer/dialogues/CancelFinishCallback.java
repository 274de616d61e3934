package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

/**
 * Finishes the owning DialogActivity on cancel, so dismissing the dialog with back also closes it.
 */
public final class CancelFinishCallback implements DialogInterface.OnCancelListener {
    public final DialogActivity activity;

    public CancelFinishCallback(DialogActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
