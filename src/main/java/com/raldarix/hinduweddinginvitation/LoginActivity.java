/*
 * Shows the login screen, and sends a user already signed in to Firebase straight on to
 * MainActivity. Each of three buttons hands phone, Google or Facebook sign-in to a new
 * AuthenticationClass. The close control opens MainActivity without signing in. Results returning
 * to the activity go to the Facebook callback manager once it exists, and to AuthenticationClass
 * for the Google request code.
 */
package com.raldarix.hinduweddinginvitation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldarix.hinduweddinginvitation.utils.AuthenticationClass;
import com.facebook.CallbackManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class LoginActivity extends AppCompatActivity {
    public FirebaseUser currentUser;
    TextView closeLoginActivity;
    /**
     * Compared in onActivityResult to pick out the Google sign-in result.
     */
    static final int GOOGLE_SIGN_IN = 123;
    FirebaseAuth mAuth;
    /**
     * Stays null until the Facebook button is pressed, so Facebook forwarding is skipped before
     * then.
     */
    CallbackManager mCallBackManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // A signed-in user skips the login screen, though init still runs on the finishing
        // activity.
        if (mAuth.getCurrentUser() != null) {
            currentUser = mAuth.getCurrentUser();
            updateUI(currentUser);
        }
        init();
    }

    private void init() {
        findViewById(R.id.login_phone_button).setOnClickListener(v -> {
            new AuthenticationClass().authenticatePhoneNumber(this);
        });
        findViewById(R.id.login_google_button).setOnClickListener(v -> {
            new AuthenticationClass().authenticateGoogle(this);
        });
        findViewById(R.id.login_fb_button).setOnClickListener(v -> {
            // Each press replaces the manager that onActivityResult forwards to.
            mCallBackManager = CallbackManager.Factory.create();
            new AuthenticationClass().authenticateFacebook(this, mCallBackManager);
        });

        closeLoginActivity = findViewById(R.id.close_login_activity);
        // Finishing after the start keeps back navigation from returning here.
        closeLoginActivity.setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            this.finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallBackManager != null) {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Only this request code goes on to AuthenticationClass, and other codes reach only the
        // Facebook manager.
        if (requestCode == GOOGLE_SIGN_IN) {
            new AuthenticationClass().mActivityResult(requestCode, data, this);
        }
    }

    private void updateUI(FirebaseUser currentUser) {
        // A null user leaves the login screen showing.
        if (currentUser != null) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
    }
}
