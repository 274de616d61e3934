/*
 * Runs one app-verification attempt: after awaitVerification returns,
 * VerificationControlStatus.toggle() picks success or failure, and failure counts the attempt and
 * schedules another.
 */
package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.appverification.controller.VerificationControlStatus
import com.elvalio.numberverification.constants.InfoSupplier

class AppVerificationRetryRunnable(val activity: AuthenticationAppActivity) : Runnable {
    override fun run() {
        awaitVerification(activity)
        if (VerificationControlStatus.toggle()) {
            activity.setResult(1)
            // Drops the first character, so "+15551234567" becomes "15551234567"; an empty
            // phoneNumber would throw here.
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
