package com.elvalio.itelmobiledialer.provider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser

/**
 * Reports the uid, phone and ID token of the signed-in user, or the task's exception.
 */
class TokenCompleteCallback(private val user: FirebaseUser, private val listener: SignupListener) :
    OnCompleteListener<com.google.firebase.auth.b_2> {
    override fun onComplete(task: Task<com.google.firebase.auth.b_2>) {
        if (task.q()) {
            // The non-null assertion throws if a successful task carries no token.
            val idToken = task.m()?.c()!!

            f.a.a.a("onComplete: token received")
            f.a.a.a("onComplete: uid: %s number %s", user.Y0(), user.V0())


            listener.onSuccess(SignupResult.Success(UserIDToken(user.Y0(), user.V0(), idToken)))
        } else {
            val exception = task.l()
            listener.onError(SignupResult.Error(exception))
        }
    }
}
