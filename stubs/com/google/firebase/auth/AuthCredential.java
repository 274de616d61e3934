// Stand-in for Firebase Auth: the credential a sign-in takes.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();
}
