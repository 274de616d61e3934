package com.elvalio.itelmobiledialer.provider

/**
 * Logs and forwards a failure to fetch the token after a Huawei sign-in.
 */
class SignInTokenFailureCallback(private val listener: SignupListener) :
    d.d.a.a.c_2 {
    override fun onFailure(exception: Exception) {
        f.a.a.d(exception, "signIn getToken : ")
        listener.onError(SignupResult.Error(exception))
    }

}
