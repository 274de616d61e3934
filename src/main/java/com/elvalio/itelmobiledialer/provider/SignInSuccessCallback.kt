/*
 * Handles a successful Huawei sign-in of an existing account the same way account creation is
 * handled: it logs the phone and uid, forces a token refresh, and passes the outcome to the
 * sign-in token callbacks.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.SignInResult

class SignInSuccessCallback(private val listener: SignupListener) :
    com.huawei.hmf.tasks.OnSuccessListener<SignInResult> {
    override fun onSuccess(signInResult: SignInResult) {
        timber.log.Timber.i(
            "createUser user.phone : %s user.uid : %s",
            signInResult.user.phone,
            signInResult.user.getUid()
        )

        signInResult.user.getToken(true)
            .addOnSuccessListener(SignInTokenSuccessCallback(signInResult, listener))
            .addOnFailureListener(SignInTokenFailureCallback(listener))
    }

}
