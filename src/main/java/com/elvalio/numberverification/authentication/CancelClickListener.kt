package com.elvalio.numberverification.authentication

import android.view.View

class CancelClickListener(private val activity: AuthenticationSMSActivity):
        View.OnClickListener {

    override fun onClick(view: View?) {
        //Cancel the verification and finish the activity with result code 3
        activity.setResult(3)
        // setResult must come before finish for the result code to reach the caller.
        activity.finish()
    }
}
