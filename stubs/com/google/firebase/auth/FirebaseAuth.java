// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry here serves. It keeps one
// signed-in user in memory and checks phone credentials against the codes that PhoneAuthProvider "sent".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // This stub throws ClassCastException for other providers' credentials; Firebase Auth
        // accepts them.
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String number = PhoneAuthProvider.numberFor(phone);
        if (number == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid."));
        }
        currentUser = new FirebaseUser("uid" + number.hashCode(), number);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
