/*
 * Performs a verification attempt for AuthenticationAppActivity: it waits in awaitVerification,
 * then on a true toggle() sets result 1 and hands success to the UI thread, otherwise sets 2,
 * bumps attemptCount and calls scheduleRetry.
 */
package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.appverification.controller.VerificationControlStatus
import com.elvalio.numberverification.constants.InfoSupplier

class AppVerificationRunnable(val activity: AuthenticationAppActivity) : Runnable {
    override fun run() {
        awaitVerification(activity)
        if (VerificationControlStatus.toggle()) {
            activity.setResult(1)
            // Strips the leading character, e.g. "+15551234567" to "15551234567".
            val numberWithoutPlus = activity.phoneNumber.substring(1, activity.phoneNumber.length)
            InfoSupplier.wrap(numberWithoutPlus)
            activity.runOnUiThread {
                onVerificationSuccess(activity)
            }
        } else {
            activity.setResult(2)
            activity.attemptCount++
            scheduleRetry(activity)
        }
    }
}
