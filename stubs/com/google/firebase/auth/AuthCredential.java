// Stand-in for Firebase Authentication's AuthCredential (not served here): a provider's token handed to FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider, token, phoneNumber;

    AuthCredential(String provider, String token, String phoneNumber) {
        this.provider = provider;
        this.token = token;
        this.phoneNumber = phoneNumber;
    }
}
