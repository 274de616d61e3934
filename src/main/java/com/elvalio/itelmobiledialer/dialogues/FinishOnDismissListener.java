/*
 * Finishes the owning DialogActivity once its dialog is dismissed by any path, including a button
 * click or a cancel, since cancelling a dialog also dismisses it.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final DialogActivity activity;

    public FinishOnDismissListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
