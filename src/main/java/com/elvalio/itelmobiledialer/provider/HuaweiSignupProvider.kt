/*
 * Drives Huawei AppGallery Connect phone sign-up with no state kept between calls. sendOtp
 * requests a verification code and reports through the OTP request callbacks. verifyOtp tries to
 * create an account from the phone and code; success leads through CreateUserSuccessCallback to a
 * token fetch, and failure goes to OtpVerificationFailureCallback.
 */
package com.elvalio.itelmobiledialer.provider

import android.app.Activity
import com.huawei.agconnect.auth.AGConnectAuth
import com.huawei.agconnect.auth.PhoneUser
import com.huawei.agconnect.auth.SignInResult
import com.huawei.agconnect.auth.VerifyCodeResult
import com.huawei.agconnect.auth.VerifyCodeSettings
import java.util.Locale

class HuaweiSignupProvider(activity: Activity) :
    SignupProvider {

    override fun verifyOtp(
        countryCode: String,
        numberWithoutCountryCode: String,
        otp: String,
        listener: SignupListener
    ) {
        val mobileUser: PhoneUser = PhoneUser.Builder()
            .setCountryCode(countryCode)
            .setPhoneNumber(numberWithoutCountryCode)
            .setVerifyCode(otp)
            .build()
        // Creation fails for a number that already has an account; OtpVerificationFailureCallback
        // gets the same inputs so it can rebuild a sign-in credential.
        val task: com.huawei.hmf.tasks.Task<SignInResult> = AGConnectAuth.getInstance().createUser(mobileUser)
        task.addOnSuccessListener(CreateUserSuccessCallback(listener))
            .addOnFailureListener(
                OtpVerificationFailureCallback(
                    this,
                    countryCode,
                    numberWithoutCountryCode,
                    otp,
                    listener
                )
            )
    }

    override fun sendOtp(
        countryCode: String,
        numberWithoutCountryCode: String,
        listener: OtpListener<Any>
    ) {
        // ACTION_REGISTER_LOGIN asks for a code usable to register or log in; sendInterval(45)
        // sets the minimum gap between requests.
        val settings: VerifyCodeSettings =
            VerifyCodeSettings.newBuilder()
                .action(VerifyCodeSettings.ACTION_REGISTER_LOGIN)
                .sendInterval(45)
                .locale(Locale.US)
                .build()
        val task: com.huawei.hmf.tasks.Task<VerifyCodeResult> = AGConnectAuth.getInstance().requestVerifyCode(
            countryCode, numberWithoutCountryCode,
            settings
        )
        task.addOnSuccessListener(OtpRequestSuccessCallback(listener))
            .addOnFailureListener(OtpRequestFailureCallback(listener))
    }

    override fun resendOtp(phoneNumber: String, listener: OtpListener<Any>) {
        TODO("Not yet implemented")
    }

    override fun toString(): String {
        return "SignupProviderHuaweiAuth: instance -> " + super.toString()
    }
}
