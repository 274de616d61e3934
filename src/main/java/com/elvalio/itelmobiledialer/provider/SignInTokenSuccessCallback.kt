/*
 * Ends the sign-in flow on a successful token fetch. It combines the uid and phone from the
 * captured sign-in result with the token string and sends them to the listener as a success
 * result.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.SignInResult
import com.huawei.agconnect.auth.TokenResult

class SignInTokenSuccessCallback(private val signInResult: SignInResult, private val listener: SignupListener) :
    com.huawei.hmf.tasks.OnSuccessListener<TokenResult> {
    override fun onSuccess(token: TokenResult) {
        timber.log.Timber.i("createUser token.expirePeriod : %s", token.expirePeriod)
        listener.onSuccess(SignupResult.Success(UserIDToken(signInResult.user.uid, signInResult.user.phone, token.token)))
    }

}
