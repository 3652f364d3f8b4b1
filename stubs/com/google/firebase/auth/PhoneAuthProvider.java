// Stand-in for Firebase Authentication's PhoneAuthProvider (not served here): no SMS here, a well-formed number is verified at once,
// so no code is ever sent and a credential made from a code is empty.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        if (options.phoneNumber != null && options.phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
            // The callbacks run before this returns, unlike Firebase, which calls them later.
            options.callbacks.onVerificationCompleted(new PhoneAuthCredential(options.phoneNumber));
        } else {
            options.callbacks.onVerificationFailed(new FirebaseException("The format of the phone number provided is incorrect."));
        }
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(null);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
