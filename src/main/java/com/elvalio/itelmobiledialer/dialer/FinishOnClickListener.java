/*
 * Button listener that finishes the given RootActivity whichever dialog button is pressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }


    public FinishOnClickListener(RootActivity activity) {

        this.activity = activity;
    }

    public final RootActivity activity;
}
