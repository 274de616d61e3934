/*
 * Drives Firebase phone sign-up. sendOtp clears stored state, signs out and starts verification,
 * and its callbacks store the verification id, the resend token or an auto-retrieved credential in
 * this provider. verifyOtp signs in with the stored credential or with one built from the
 * verification id and the typed code. UserTokenFetchCallback then turns the signed-in user into an
 * ID token for the listener. resendOtp depends on the resend token from an earlier onCodeSent.
 */
package com.elvalio.itelmobiledialer.provider

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import java.util.concurrent.TimeUnit

class FirebaseSignupProvider(private var activity: Activity) : SignupProvider {
    private val firebaseAuth: FirebaseAuth
    /**
     * Set only by onVerificationCompleted; while it is set, verifyOtp uses it and ignores the otp
     * argument.
     */
    private var credential: PhoneAuthCredential? = null
    private var verificationId: String? = null
    private var resendToken: ForceResendingToken? = null

    init {
        firebaseAuth = FirebaseAuth.getInstance()
    }

    override fun verifyOtp(
        countryCode: String,
        numberWithoutCountryCode: String,
        otp: String,
        listener: SignupListener
    ) {
        // If there is no stored credential and no verification id (sendOtp was not called or
        // onCodeSent has not arrived), the method returns without calling the listener.
        if (credential == null) {
            if (TextUtils.isEmpty(verificationId)) {
                return
            }
            credential = PhoneAuthProvider.getCredential(verificationId!!, otp)
        }

        Log.d("VERIFYING_OTP", "Cred ${credential} cred ")

        // Success goes to UserTokenFetchCallback, which is tied to the activity's lifecycle;
        // failure goes through FailureListenerForwarder to the listener's onError.
        FirebaseAuth.getInstance()
            .signInWithCredential(credential!!)
            .addOnCompleteListener(activity, UserTokenFetchCallback(this, listener))
            .addOnFailureListener(FailureListenerForwarder(listener))

        // Cleared right after sign-in starts, so a later call builds a fresh credential from the
        // verification id and the newly typed code.
        credential = null

    }

    override fun sendOtp(
        countryCode: String,
        numberWithoutCountryCode: String,
        listener: OtpListener<Any>
    ) {
        // Dropping the state of an earlier request keeps an old id, token or credential from being
        // paired with the new number.
        verificationId = null
        credential = null
        resendToken = null


        val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
                timber.log.Timber.d("onCodeSent verificationId %s", verificationId)
                setVerificationId(verificationId)
                setResendToken(token)

                listener.onCodeSent()
            }

            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                timber.log.Timber.d("onVerificationCompleted got PhoneAuthCredential")
                setCredential(credential)
                listener.onSuccess(SignupResult.Success(credential))
            }

            override fun onVerificationFailed(e: FirebaseException) {
                timber.log.Timber.e(e, "onVerificationFailed")
                listener.onError(SignupResult.Error(e))
            }
        }

        FirebaseAuth.getInstance().signOut()


        // For countryCode "44" and number "7700900123", the number sent is "+447700900123"; the
        // timeout is 45 seconds.
        val options: PhoneAuthOptions = PhoneAuthOptions.newBuilder(firebaseAuth)
            .setPhoneNumber("+$countryCode$numberWithoutCountryCode")
            .setTimeout(45, TimeUnit.SECONDS)
            .setActivity(activity)
            .setCallbacks(callbacks)
            .build()

        // start the phone number verification
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    override fun resendOtp(phoneNumber: String, listener: OtpListener<Any>) {

        // These are the same callbacks as in sendOtp, so a resent code replaces the stored
        // verification id and resend token.
        val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
                timber.log.Timber.d("onCodeSent verificationId %s", verificationId)
                setVerificationId(verificationId)
                setResendToken(token)

                listener.onCodeSent()
            }

            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                timber.log.Timber.d("onVerificationCompleted got PhoneAuthCredential")
                setCredential(credential)
                listener.onSuccess(SignupResult.Success(credential))
            }

            override fun onVerificationFailed(e: FirebaseException) {
                timber.log.Timber.e(e, "onVerificationFailed")
                listener.onError(SignupResult.Error(e))
            }
        }

        // Without a resend token from an earlier onCodeSent, nothing is requested and the listener
        // is not called.
        if (resendToken == null) {
            return
        }

        // phoneNumber is passed unchanged, so it must already have the "+" and country code form
        // that sendOtp builds.
        val options: PhoneAuthOptions = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
            .setPhoneNumber(phoneNumber)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(activity)
            .setCallbacks(callbacks)
            .setForceResendingToken(resendToken!!)
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    fun setCredential(credential: PhoneAuthCredential?) {
        this.credential = credential
    }

    fun setResendToken(resendToken: ForceResendingToken?) {
        this.resendToken = resendToken
    }

    fun setVerificationId(verificationId: String?) {
        this.verificationId = verificationId
    }


    override fun toString(): String {
        return "SignupProviderFirebaseAuth: instance -> " + super.toString()
    }

}
