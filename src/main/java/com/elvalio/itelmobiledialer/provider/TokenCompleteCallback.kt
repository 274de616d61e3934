/*
 * Finishes the Firebase flow by turning a Firebase ID-token request into the listener's success or
 * error result. The token is paired with the uid and phone number of the user it was requested
 * for.
 */
package com.elvalio.itelmobiledialer.provider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser

class TokenCompleteCallback(private val user: FirebaseUser, private val listener: SignupListener) :
    OnCompleteListener<com.google.firebase.auth.GetTokenResult> {
    override fun onComplete(task: Task<com.google.firebase.auth.GetTokenResult>) {
        if (task.isSuccessful) {
            // A successful task must carry a token; the !! throws if the result or its token is
            // null.
            val idToken = task.result?.token!!

            timber.log.Timber.d("onComplete: token received")
            timber.log.Timber.d("onComplete: uid: %s number %s", user.uid, user.phoneNumber)


            listener.onSuccess(SignupResult.Success(UserIDToken(user.uid, user.phoneNumber, idToken)))
        } else {
            // A cancelled task has no exception, so the error result may hold null.
            val exception = task.exception
            listener.onError(SignupResult.Error(exception))
        }
    }
}
