package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.appverification.controller.VerificationControlStatus
import com.elvalio.numberverification.constants.InfoSupplier
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * One thread, so scheduled retries run one after another.
 */
private val retryExecutor = Executors.newSingleThreadScheduledExecutor()

/**
 * Blocks until the server confirms the number (the user answered in the messaging app), the
 * screen closes, or the session time runs out.
 */
fun awaitVerification(activity: AuthenticationAppActivity) {
    // Drops the first character before asking the server; an empty number throws.
    val number = activity.phoneNumber.substring(1)
    // The session timeout is in seconds. A 60 s session allows about 30 polls, 2 s apart.
    val end = System.currentTimeMillis() + InfoSupplier.getSessionTimeout() * 1000L
    while (!activity.isFinishing && System.currentTimeMillis() < end) {
        if (VerificationControlStatus.check(number)) return
        // An interrupt ends the wait with InterruptedException.
        Thread.sleep(2000)
    }
}

fun onVerificationSuccess(activity: AuthenticationAppActivity) {
    activity.dismissAndFinish()
}

fun scheduleRetry(activity: AuthenticationAppActivity) {
    if (!activity.isFinishing) {
        // getTimeout is in seconds. Nothing is scheduled once the screen is finishing.
        retryExecutor.schedule(AppVerificationRetryRunnable(activity), InfoSupplier.getTimeout().toLong(), TimeUnit.SECONDS)
    }
}
