package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

/**
 * Closes the owning DialogActivity once its dialog is dismissed, so the two go away together.
 */
public final class FinishOnDismissCallback implements DialogInterface.OnDismissListener {
    public final DialogActivity activity;

    public FinishOnDismissCallback(DialogActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
