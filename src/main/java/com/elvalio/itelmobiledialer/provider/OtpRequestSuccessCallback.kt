package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.VerifyCodeResult

/**
 * Only logs the resend interval and validity period; neither is passed on to the listener.
 */
class OtpRequestSuccessCallback(private val listener: OtpListener<Any>) : d.d.a.a.d_2<VerifyCodeResult> {

    override fun onSuccess(result: VerifyCodeResult) {
        f.a.a.c(
            "requestOTP shortestInterval : %s validityPeriod : %s",
            result.shortestInterval,
            result.validityPeriod
        )
        listener.onCodeSent()
    }
}
