package com.elvalio.itelmobiledialer.provider

/**
 * Sends a one-time code to a phone number and checks the code the user types.
 */
interface SignupProvider {
    fun sendOtp(countryCode: String, numberWithoutCountryCode: String, listener: OtpListener<Any>)

    fun verifyOtp(countryCode: String, numberWithoutCountryCode: String, otp: String, listener: SignupListener)

    /**
     * Takes the full number, while sendOtp and verifyOtp take the country code separately.
     */
    fun resendOtp(phoneNumber: String, listener: OtpListener<Any>)
}
