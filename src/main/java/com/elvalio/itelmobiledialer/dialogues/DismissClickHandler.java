package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

/**
 * Singleton listener that only dismisses the dialog; the read of dialogType does nothing.
 */
public final class DismissClickHandler implements DialogInterface.OnClickListener {
    public static final DismissClickHandler instance = new DismissClickHandler();

    private DismissClickHandler() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = DialogActivity.dialogType;
        dialogInterface.dismiss();
    }
}
