package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.AGConnectAuth
import com.huawei.agconnect.auth.AGConnectAuthCredential
import com.huawei.agconnect.auth.PhoneAuthProvider
import com.huawei.agconnect.auth.SignInResult

/**
 * Handles a failed createUser; keeps the number and code so the same code can be reused for a
 * sign-in.
 */
class OtpVerificationFailureCallback(
    private val provider: HuaweiSignupProvider,
    private val countryCode: String,
    private val mobileNo: String,
    private val otp: String,
    private val listener: SignupListener
) :
    d.d.a.a.c_2 {
    override fun onFailure(exception: Exception) {
        f.a.a.g(exception, "otpVerification " + exception.message)
        // An already registered user is signed in with the same verification code instead
        if (null != exception.message && exception.message!!.contains("The user has been registered")) {
            val credential: AGConnectAuthCredential =
                PhoneAuthProvider.credentialWithVerifyCode(countryCode, mobileNo, "", otp)
            f.a.a.e("User creation failed trying to login using verification code")
            val signInTask: d.d.a.a.e_2<SignInResult> = AGConnectAuth.getInstance().signIn(credential)
            signInTask.d(SignInSuccessCallback(listener))
                .b(SignInFailureCallback(listener))
            // Returning here keeps the listener from also getting the original creation error.
            return
        }
        listener.onError(SignupResult.Error(exception))
    }


}
