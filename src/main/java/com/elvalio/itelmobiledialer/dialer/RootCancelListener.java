/*
 * Cancel listener that makes the given RootActivity exit the app.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

class RootCancelListener implements DialogInterface.OnCancelListener {
    final RootActivity activity;

    RootCancelListener(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.exitApp();
    }
}
