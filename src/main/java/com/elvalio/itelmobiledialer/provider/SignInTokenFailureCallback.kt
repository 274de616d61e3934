/*
 * Ends the sign-in flow when the token fetch fails: it logs the exception and reports it to the
 * listener as an error result.
 */
package com.elvalio.itelmobiledialer.provider

class SignInTokenFailureCallback(private val listener: SignupListener) :
    com.huawei.hmf.tasks.OnFailureListener {
    override fun onFailure(exception: Exception) {
        timber.log.Timber.e(exception, "signIn getToken : ")
        listener.onError(SignupResult.Error(exception))
    }

}
