/*
 * Holds the uid, phone and auth token that a successful sign-up flow hands to its listener, with
 * value equality over all three fields.
 */
package com.elvalio.itelmobiledialer.provider

class UserIDToken(private val uid: String, val phone: String?, private val authToken: String) {

    override fun equals(other: Any?): Boolean {
        if (other !is UserIDToken) return false
        if (uid != other.uid) return false
        if (phone != other.phone) return false
        if (authToken != other.authToken) return false
        return true
    }

    override fun hashCode(): Int {
        var result = uid.hashCode()
        // A null phone adds 0, so two instances with a null phone and equal uid and token hash
        // alike, which matches equals.
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + authToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserIDToken(uid=$uid, number=$phone, authToken=$authToken)"
    }

}
