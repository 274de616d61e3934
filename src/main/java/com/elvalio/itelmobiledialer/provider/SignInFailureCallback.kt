package com.elvalio.itelmobiledialer.provider

/**
 * Forwards a failed fallback sign-in without logging.
 */
class SignInFailureCallback(private val listener: SignupListener) : d.d.a.a.c_2 {
    override fun onFailure(exception: Exception) {
        listener.onError(SignupResult.Error(exception))
    }
}
