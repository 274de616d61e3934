/*
 * Turns a Google Tasks failure into a SignupResult error for the listener; the Firebase provider
 * attaches it to the credential sign-in task.
 */
package com.elvalio.itelmobiledialer.provider

import com.google.android.gms.tasks.OnFailureListener

class FailureListenerForwarder(private val listener: SignupListener) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        listener.onError(SignupResult.Error(exception))
    }
}
