/*
 * Handles a successful Huawei verification-code request: it logs the shortest resend interval and
 * the validity period the service returned, then tells the listener the code was sent.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.VerifyCodeResult

class OtpRequestSuccessCallback(private val listener: OtpListener<Any>) : com.huawei.hmf.tasks.OnSuccessListener<VerifyCodeResult> {

    override fun onSuccess(result: VerifyCodeResult) {
        timber.log.Timber.i(
            "requestOTP shortestInterval : %s validityPeriod : %s",
            result.shortestInterval,
            result.validityPeriod
        )
        listener.onCodeSent()
    }
}
