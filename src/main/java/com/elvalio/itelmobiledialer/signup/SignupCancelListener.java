package com.elvalio.itelmobiledialer.signup;

import android.content.DialogInterface;

/**
 * Cancel on the invalid-number dialog: closes it and leaves the number entry as it is, so the
 * number can be corrected.
 */
public final class SignupCancelListener implements DialogInterface.OnClickListener {

    public final SignupActivity activity;

    public SignupCancelListener(SignupActivity activity) {
        this.activity = activity;
    }

    /**
     * Only dismisses the dialog. The activity and the number field are left untouched.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
