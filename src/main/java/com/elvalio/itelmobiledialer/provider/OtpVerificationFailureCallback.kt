/*
 * Handles a failed Huawei account creation during OTP verification. If the service says the user
 * is already registered, it signs that user in with the same country code, number and code, and
 * hands the result to the sign-in callbacks. Any other failure goes straight to the listener as an
 * error.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.AGConnectAuth
import com.huawei.agconnect.auth.AGConnectAuthCredential
import com.huawei.agconnect.auth.PhoneAuthProvider
import com.huawei.agconnect.auth.SignInResult

class OtpVerificationFailureCallback(
    private val provider: HuaweiSignupProvider,
    private val countryCode: String,
    private val mobileNo: String,
    private val otp: String,
    private val listener: SignupListener
) :
    com.huawei.hmf.tasks.OnFailureListener {
    override fun onFailure(exception: Exception) {
        timber.log.Timber.e(exception, "otpVerification " + exception.message)
        // An already registered user is signed in with the same verification code instead
        if (null != exception.message && exception.message!!.contains("The user has been registered")) {
            val credential: AGConnectAuthCredential =
                PhoneAuthProvider.credentialWithVerifyCode(countryCode, mobileNo, "", otp)
            timber.log.Timber.w("User creation failed trying to login using verification code")
            val signInTask: com.huawei.hmf.tasks.Task<SignInResult> = AGConnectAuth.getInstance().signIn(credential)
            signInTask.addOnSuccessListener(SignInSuccessCallback(listener))
                .addOnFailureListener(SignInFailureCallback(listener))
            return
        }
        listener.onError(SignupResult.Error(exception))
    }


}
