/*
 * Signs the user into Firebase with a Google, Facebook or phone-number credential, started from
 * whichever activity asks. Each provider flow ends in the shared signIn, which exchanges the
 * provider credential with FirebaseAuth. On success, signInDone hands the user to the calling
 * screen according to its class. Google needs two calls in order: authenticateGoogle starts the
 * picker, and the caller must pass the result to mActivityResult.
 */
package com.raldarix.hinduweddinginvitation.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.EditCardSharingActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.SharingSection.WeddingSharingActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AuthenticationClass {
    /**
     * The request code for the Google sign-in activity; the host's onActivityResult needs it to
     * tell which results belong in mActivityResult.
     */
    static final int GOOGLE_SIGN_IN = 123;

    public void authenticateGoogle(Activity activity) {
        // requestIdToken asks Google for an ID token for the web client id, and getCredential
        // later needs that token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, gso).getSignInIntent(), GOOGLE_SIGN_IN);
    }

    /**
     * requestCode is not read here, so the caller must send only Google sign-in results. getResult
     * throws ApiException when the picker failed or was cancelled, which ends in a toast and no
     * sign-in.
     */
    public void mActivityResult(int requestCode, Intent data, Activity activity) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            signIn(GoogleAuthProvider.getCredential(account.getIdToken(), null), activity);
        } catch (ApiException e) {
            Toast.makeText(activity, "Google sign in failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The callback only fires if the host activity forwards its onActivityResult to the same
     * callbackManager. The callback is registered before logInWithReadPermissions, so it is in
     * place when the login result comes back.
     */
    public void authenticateFacebook(Activity activity, CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token string is turned into a Firebase credential and signed
                // in like the other providers.
                signIn(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()), activity);
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "Facebook login cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@NonNull FacebookException e) {
                Toast.makeText(activity, "Facebook login failed", Toast.LENGTH_SHORT).show();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
    }

    /**
     * Shows a dialog for a phone number, then starts Firebase phone verification. This leads
     * either to an instant sign-in or to a second dialog for the SMS code.
     */
    public void authenticatePhoneNumber(Activity activity) {
        EditText phoneNumber = new EditText(activity);
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumber.setHint("Phone number");
        new AlertDialog.Builder(activity)
                .setTitle("Login with phone number")
                .setView(phoneNumber)
                .setPositiveButton("Verify", (dialog, which) -> {
                    String number = phoneNumber.getText().toString().trim();
                    // Only the length of the trimmed text is checked, so any entry of 10 or more
                    // characters goes on to Firebase.
                    if (number.length() < 10) {
                        Toast.makeText(activity, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A number without a leading plus gets +91 put in front, so 1234567890 is sent
                    // as +911234567890. A number that already starts with plus is sent as typed.
                    PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                            .setPhoneNumber(number.startsWith("+") ? number : "+91" + number)
                            .setTimeout(60L, TimeUnit.SECONDS)
                            .setActivity(activity)
                            .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                                @Override
                                public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                                    signIn(credential, activity);
                                }

                                @Override
                                public void onVerificationFailed(@NonNull FirebaseException e) {
                                    Toast.makeText(activity, "Phone verification failed", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                                    EditText code = new EditText(activity);
                                    code.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    code.setHint("Verification code");
                                    new AlertDialog.Builder(activity)
                                            .setTitle("Enter the code sent to your phone")
                                            .setView(code)
                                            .setPositiveButton("Verify", (codeDialog, button) -> signIn(PhoneAuthProvider.getCredential(verificationId, code.getText().toString().trim()), activity))
                                            .setNegativeButton("Cancel", null)
                                            .show();
                                }
                            })
                            .build());
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The activity-bound listener is dropped when the activity stops, so a result that arrives
     * later is not delivered to a stopped screen.
     */
    private void signIn(AuthCredential credential, Activity activity) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) {
                signInDone(task.getResult().getUser(), activity);
            } else {
                Toast.makeText(activity, "Authentication failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first matching class wins. The main screen stores the user and dismisses its login
     * dialog, while both sharing screens get the user to go on with what they were doing.
     */
    private void signInDone(FirebaseUser user, Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setUserDetails(user);
            ((MainActivity) activity).myDialog.dismiss();
        } else if (activity instanceof WeddingSharingActivity) {
            ((WeddingSharingActivity) activity).signInDone(user);
        } else if (activity instanceof EditCardSharingActivity) {
            ((EditCardSharingActivity) activity).signInDone(user);
        } else {
            // Any other caller is replaced by the main screen rather than told about the user.
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
