package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

/**
 * Finishes the owning DialogActivity whenever its dialog is dismissed, by any path.
 */
public final class FinishOnDismissHandler implements DialogInterface.OnDismissListener {
    public final DialogActivity activity;

    public FinishOnDismissHandler(DialogActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
