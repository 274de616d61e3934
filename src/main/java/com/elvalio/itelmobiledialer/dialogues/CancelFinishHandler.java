package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

/**
 * Finishes the owning DialogActivity when its dialog is cancelled rather than dismissed.
 */
public final class CancelFinishHandler implements DialogInterface.OnCancelListener {
    public final DialogActivity activity;

    public CancelFinishHandler(DialogActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
