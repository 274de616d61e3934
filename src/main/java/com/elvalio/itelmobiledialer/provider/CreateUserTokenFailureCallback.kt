package com.elvalio.itelmobiledialer.provider

/**
 * Logs and forwards a failure to fetch the token after user creation.
 */
class CreateUserTokenFailureCallback(private val listener: SignupListener) : d.d.a.a.c_2 {
    override fun onFailure(exception: Exception) {
        f.a.a.d(exception, "createUser getToken : ")
        listener.onError(SignupResult.Error(exception))
    }
}
