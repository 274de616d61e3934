/*
 * Receives a sign-up's outcome: a success carrying a UserIDToken, or an error.
 */
package com.elvalio.itelmobiledialer.provider

interface SignupListener {
    fun onSuccess(result: SignupResult.Success<UserIDToken>)

    fun onError(result: SignupResult.Error)
}
