/*
 * Holds only an enum naming the two sign-up provider types it knows.
 */
package com.elvalio.itelmobiledialer.provider

object SignupProviderFactory {
    enum class ProviderTypes {
        FIREBASE_AUTH, HUAWEI_AUTH
    }
}
