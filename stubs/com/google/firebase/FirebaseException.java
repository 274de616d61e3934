// Stand-in for Firebase (com.google.firebase:firebase-common), which no registry here serves: the exception type only.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
