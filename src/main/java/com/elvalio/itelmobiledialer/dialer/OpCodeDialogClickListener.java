/*
 * Stores the operator code typed into the dialog on the dialer screen and in preferences under
 * "op_code", then asks the parent RootActivity to refresh.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

class OpCodeDialogClickListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI activity;
    final EditText input;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.operatorCode = input.getText().toString();
        activity.preferences.edit().putString("op_code", activity.operatorCode).commit();
        synchronized (activity) {
            // The dialer screen must be hosted inside a RootActivity; the cast depends on that.
            RootActivity parentActivity = (RootActivity) activity.getParent();
            parentActivity.sendRefreshMessage();
        }
    }

    OpCodeDialogClickListener(ITelMobileDialerGUI activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }
}
