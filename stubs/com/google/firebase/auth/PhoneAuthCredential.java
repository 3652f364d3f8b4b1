// Stand-in for Firebase Authentication's PhoneAuthCredential (not served here): a verified phone number.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    PhoneAuthCredential(String phoneNumber) {
        super("phone", phoneNumber, phoneNumber);
    }
}
