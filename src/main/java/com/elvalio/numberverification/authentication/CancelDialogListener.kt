package com.elvalio.numberverification.authentication

import android.content.DialogInterface

class CancelDialogListener(private val activity: AuthenticationSMSActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        //Cancel the verification and finish the activity with result code 3
        activity.setResult(3)
        // Dismiss first so the dialog is not left attached to a finishing activity.
        dialog.dismiss()
        activity.finish()
    }
}
