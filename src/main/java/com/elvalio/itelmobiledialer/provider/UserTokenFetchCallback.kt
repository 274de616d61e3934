/*
 * Runs when the Firebase credential sign-in task completes. On success it reads the now signed-in
 * user and requests a refreshed ID token, which TokenCompleteCallback turns into the listener's
 * result.
 */
package com.elvalio.itelmobiledialer.provider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

class UserTokenFetchCallback<T>(private val provider: FirebaseSignupProvider, private val listener: SignupListener) :
    OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        // A failed task is reported by the failure listener that verifyOtp attaches next to this
        // one; a null user gets no report here.
        if (task.isSuccessful) {
            val mUser = FirebaseAuth.getInstance().currentUser
            if (mUser != null) {
                mUser.getIdToken(true)
                    .addOnCompleteListener(TokenCompleteCallback(mUser, listener))
            }
        }
    }
}
