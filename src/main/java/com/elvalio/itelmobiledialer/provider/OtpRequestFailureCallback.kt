/*
 * Reports a failed Huawei verification-code request to the OTP listener as an error result, after
 * logging the exception.
 */
package com.elvalio.itelmobiledialer.provider

class OtpRequestFailureCallback(private val listener: OtpListener<Any>) :
    com.huawei.hmf.tasks.OnFailureListener {
    override fun onFailure(exception: Exception) {
        timber.log.Timber.e(exception, "requestOTP")
        listener.onError(SignupResult.Error(exception))
    }
}
