/*
 * Handles a successful Huawei account creation. It logs the new user's phone and uid, then forces
 * a token refresh and sends the outcome to the token callbacks, which report to the same listener.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.SignInResult

class CreateUserSuccessCallback(private val listener: SignupListener) :
    com.huawei.hmf.tasks.OnSuccessListener<SignInResult> {
    override fun onSuccess(signInResult: SignInResult) {
        timber.log.Timber.i(
            "createUser user.phone : %s user.uid : %s",
            signInResult.user.phone,
            signInResult.user.getUid()
        )

        signInResult.user.getToken(true)
            .addOnSuccessListener(CreateUserTokenSuccessCallback(signInResult, listener))
            .addOnFailureListener(CreateUserTokenFailureCallback(listener))
    }

}
