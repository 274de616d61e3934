/*
 * Button handler that closes only the dialog it is attached to. Unlike the finishing listeners in
 * this package, it leaves the host activity running.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

/**
 * Shared stateless listener that only dismisses the dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * The private constructor makes this the single instance. Sharing it works because the
     * listener holds no fields and acts only on the dialog passed in.
     */
    public static final DismissClickListener instance = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
