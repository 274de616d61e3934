package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.appverification.controller.VerificationCallback

/**
 * The server's answer to a code typed for WhatsApp: a right code ends the screen with 1, a wrong
 * one shows the error and counts toward the limit.
 */
open class AuthenticationAppWhatsAppCallback(private val activity: AuthenticationAppActivity) :
    VerificationCallback {
    override fun onResult(verified: Boolean) {
        // Views and the activity result are changed only on the UI thread, whatever thread reports
        // the result.
        activity.runOnUiThread {
            if (verified) {
                activity.setResult(1)
                activity.dismissAndFinish()
            } else {
                activity.showOtpError()
                // The count rises after the error is shown, and the progress is dismissed last.
                activity.attemptCount++
                activity.dismissProgress()
            }
        }
    }
}
