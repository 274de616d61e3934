/*
 * Cancel listener that dismisses the dialog and then makes the given RootActivity exit the app.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

public final class CancelDismissListener implements DialogInterface.OnCancelListener{
    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        // Runs only after the dialog has been dismissed.
        activity.exitApp();
    }


    public CancelDismissListener(RootActivity activity) {

        this.activity = activity;
    }

    public final RootActivity activity;
}
