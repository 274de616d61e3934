package com.elvalio.itelmobiledialer.provider

/**
 * Logs and forwards a failed request for a verification code.
 */
class OtpRequestFailureCallback(private val listener: OtpListener<Any>) :
    d.d.a.a.c_2 {
    override fun onFailure(exception: Exception) {
        f.a.a.g(exception, "requestOTP")
        listener.onError(SignupResult.Error(exception))
    }
}
