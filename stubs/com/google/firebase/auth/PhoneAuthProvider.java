// Stand-in for Firebase Authentication's PhoneAuthProvider (not served here): no SMS here, a well-formed number is verified at once.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        if (options.phoneNumber != null && options.phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
            options.callbacks.onVerificationCompleted(new PhoneAuthCredential(options.phoneNumber));
        } else {
            options.callbacks.onVerificationFailed(new FirebaseException("The format of the phone number provided is incorrect."));
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
