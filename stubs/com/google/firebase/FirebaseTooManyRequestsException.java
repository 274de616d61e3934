// Stand-in for Firebase (com.google.firebase:firebase-common): thrown when the SMS quota is used up.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
