// Stand-in for Firebase Authentication's FirebaseUser (not served here): a signed-in account of the FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid, displayName, email, photoUrl, phoneNumber;

    FirebaseUser(String uid, String displayName, String email, String photoUrl, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
