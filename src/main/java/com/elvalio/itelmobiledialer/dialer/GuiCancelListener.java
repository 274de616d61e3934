/*
 * When the dialog this listener is attached to is cancelled, it exits the application through
 * ITelMobileDialerGUI.exitApplication on the owning screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

class GuiCancelListener implements DialogInterface.OnCancelListener {
    final ITelMobileDialerGUI activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        ITelMobileDialerGUI.exitApplication(activity);
    }

    GuiCancelListener(ITelMobileDialerGUI activity) {
        this.activity = activity;
    }
}
