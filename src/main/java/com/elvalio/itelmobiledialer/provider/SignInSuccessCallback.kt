package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.SignInResult

/**
 * Same steps as user creation, for the fallback sign-in of a user who already exists.
 */
class SignInSuccessCallback(private val listener: SignupListener) :
    d.d.a.a.d_2<SignInResult> {
    override fun onSuccess(signInResult: SignInResult) {
        f.a.a.c(
            "createUser user.phone : %s user.uid : %s",
            signInResult.user.phone,
            signInResult.user.getUid()
        )

        signInResult.user.getToken(true)
            .d(SignInTokenSuccessCallback(signInResult, listener))
            .b(SignInTokenFailureCallback(listener))
    }

}
