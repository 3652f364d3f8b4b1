// Stand-in for Firebase Authentication (not served here): in-process sign-in service holding its own accounts.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
        // Accounts come from this constructor rather than a Firebase project, so only this seeded
        // email and password can sign in that way.
        passwords.put("partner@raldarix.test", "partner123");
        users.put("password:partner@raldarix.test", new FirebaseUser("partner-uid-1", "Shubh Prints Partner", "partner@raldarix.test", null, null));
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email))) {
            return Tasks.forException(new FirebaseException("The e-mail address or the password is wrong."));
        }
        return signedIn(users.get("password:" + email));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is empty."));
        }
        JSONObject claims = new JSONObject();
        String[] parts = credential.token.split("\\.");
        try {
            if (parts.length == 3) {
                // Claims are read from the token's payload locally, with no server check, unlike
                // the real service, which verifies the credential.
                claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1])));
            }
        } catch (Exception e) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed."));
        }
        String key = credential.provider + ":" + claims.optString("sub", credential.token);
        FirebaseUser user = users.get(key);
        if (user == null) {
            String uid = UUID.nameUUIDFromBytes(key.getBytes()).toString().replace("-", "").substring(0, 28);
            user = new FirebaseUser(uid, claims.optString("name", null), claims.optString("email", null), claims.optString("picture", null), credential.phoneNumber);
            users.put(key, user);
        }
        return signedIn(user);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
