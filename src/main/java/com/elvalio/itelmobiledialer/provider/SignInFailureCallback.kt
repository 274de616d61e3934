/*
 * Reports a failed Huawei sign-in of an already registered user to the listener as an error
 * result.
 */
package com.elvalio.itelmobiledialer.provider

class SignInFailureCallback(private val listener: SignupListener) : com.huawei.hmf.tasks.OnFailureListener {
    override fun onFailure(exception: Exception) {
        listener.onError(SignupResult.Error(exception))
    }
}
