// Stand-in for Firebase Storage (not served here): a bucket kept in a local folder (target/firebase-storage by default).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "target/firebase-storage")).getAbsoluteFile());
    }
}
