package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

/**
 * Shared stateless listener that only dismisses the dialog; reading dialogType has no effect.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = DialogActivity.dialogType;
        dialogInterface.dismiss();
    }
}
