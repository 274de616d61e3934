package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

/**
 * Finishes the owning DialogActivity when a dialog button is pressed; the button index is ignored.
 */
public final class FinishOnClickHandler implements DialogInterface.OnClickListener {
    public final DialogActivity activity;

    public FinishOnClickHandler(DialogActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
