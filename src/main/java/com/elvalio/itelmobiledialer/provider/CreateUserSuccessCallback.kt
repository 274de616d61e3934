package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.SignInResult

/**
 * A created user still needs a forced-refresh token before the listener gets a result.
 */
class CreateUserSuccessCallback(private val listener: SignupListener) :
    d.d.a.a.d_2<SignInResult> {
    override fun onSuccess(signInResult: SignInResult) {
        f.a.a.c(
            "createUser user.phone : %s user.uid : %s",
            signInResult.user.phone,
            signInResult.user.getUid()
        )

        signInResult.user.getToken(true)
            .d(CreateUserTokenSuccessCallback(signInResult, listener))
            .b(CreateUserTokenFailureCallback(listener))
    }

}
