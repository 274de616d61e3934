/*
 * Ends the account-creation flow when fetching the new user's token fails: it logs the exception
 * and reports it to the listener as an error result.
 */
package com.elvalio.itelmobiledialer.provider

class CreateUserTokenFailureCallback(private val listener: SignupListener) : com.huawei.hmf.tasks.OnFailureListener {
    override fun onFailure(exception: Exception) {
        timber.log.Timber.e(exception, "createUser getToken : ")
        listener.onError(SignupResult.Error(exception))
    }
}
