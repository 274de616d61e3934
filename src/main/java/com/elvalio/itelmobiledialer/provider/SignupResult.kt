/*
 * Carries a flow's outcome. Success holds any payload, and Error, typed SignupResult<Nothing>,
 * fits wherever a SignupResult of any type is expected.
 */
package com.elvalio.itelmobiledialer.provider

sealed class SignupResult<out T : Any> {

    data class Success<out T : Any>(val data: T) : SignupResult<T>()

    data class Error(val exception: Exception?) : SignupResult<Nothing>()

}
