/*
 * Cancel listener that finishes the given RootActivity when its dialog is cancelled.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }


    public FinishOnCancelListener(RootActivity activity) {

        this.activity = activity;
    }

    public final RootActivity activity;
}
