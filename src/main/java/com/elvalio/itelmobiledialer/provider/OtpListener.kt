/*
 * Receives a one-time code step's outcome: success carrying a T, an error, or code sent.
 */
package com.elvalio.itelmobiledialer.provider

interface OtpListener<T : Any> {
    fun onSuccess(result: SignupResult.Success<T>)

    fun onError(result: SignupResult.Error)

    fun onCodeSent()
}
