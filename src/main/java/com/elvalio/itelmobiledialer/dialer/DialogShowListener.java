/*
 * Wires the positive button of an androidx AlertDialog to RootActivity.saveOperatorCode once the
 * dialog is shown.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogShowListener implements DialogInterface.OnShowListener{
    /**
     * Buttons exist only after show, so the click listener is set here. Setting it on the button
     * directly stops automatic dismissal and leaves closing to saveOperatorCode.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        ((androidx.appcompat.app.AlertDialog) dialog)
                .getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(view -> activity.saveOperatorCode(editText, dialog, view));
    }


    public DialogShowListener(RootActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public final RootActivity activity;
    public final EditText editText;
}
