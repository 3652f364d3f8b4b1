/*
 * Robolectric tests drive the sign-in flows of the home screen, the login screen and a
 * card-sharing screen. Each test clicks a button, catches the activity that the click starts for a
 * result, and feeds back a hand-made answer for Google, Facebook or the phone-number dialog.
 * idToken and googleAnswer build a Google result intent, facebookAnswer answers the started
 * Facebook intent's own request, and answerPhoneDialog types into the latest alert dialog. The
 * tests then check the toast, the navigation-drawer header and FirebaseAuth's current user, and
 * setUp runs before every test so each one starts signed out.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.EditCardSharingActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * File URI of a local image, resolved against the working directory the tests run in, so the
     * image must be there for the header photo to load; it serves as the picture claim and as the
     * account photo URL.
     */
    private static final String PHOTO = new File("stubs/images/icon_kalash.png").getAbsoluteFile().toURI().toString();

    @Before
    public void setUp() {
        AppHost.prepare();
        // Signing out after AppHost.prepare keeps a session from an earlier test out of this one;
        // tests that need a signed-in start sign in themselves before building an activity.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Builds a JWT-shaped string: the base64url of a fixed header, a dot, the base64url of the
     * JSON claims, and a fixed third segment. Values are pasted in without escaping, so they must
     * not contain quotes. A null name leaves the name key out entirely, e.g. idToken("s", null,
     * "e") encodes {"sub":"s","email":"e","picture":"<PHOTO>"}.
     */
    private static String idToken(String sub, String name, String email) {
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\",\"picture\":\"" + PHOTO + "\""
                + (name == null ? "" : ",\"name\":\"" + name + "\"") + "}";
        // The URL-safe alphabet without '=' padding is the form that JWT segments use.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes()) + "." + b64.encodeToString(claims.getBytes()) + ".c2ln";
    }

    /** What Google's sign-in activity hands back: the account and the status, as GoogleSignIn reads them. */
    private static Intent googleAnswer(String sub, String name, String email) {
        // The ID token is built from the same sub, name and email, so its claims agree with the
        // account fields.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(sub, idToken(sub, name, email), email, name, null, null,
                Uri.parse(PHOTO), Long.MAX_VALUE / 2000, sub, new HashSet<>());
        // Only the two extras are set; each caller supplies the result code separately in
        // receiveResult.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /**
     * setup() takes MainActivity through its full startup, then AppHost.idle(1000) runs before
     * returning, so callers assert against the screen after that wait.
     */
    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(1000);
        return home;
    }

    private static View header(MainActivity home) {
        // The drawer header is child 0 of the NavigationView; the login button, name, email and
        // photo views are looked up inside it rather than on the activity.
        return ((NavigationView) home.findViewById(R.id.navigation)).getHeaderView(0);
    }

    private static void openLoginPopup(MainActivity home) {
        header(home).findViewById(R.id.login_navdrawer_button).performClick();
        // Fails early if the header button did not show myDialog, because the later clicks find
        // the provider buttons inside that dialog.
        assertTrue(home.myDialog.isShowing());
    }

    /**
     * Polls at most 100 times, each time sleeping 50 ms and then calling AppHost.idle(50), which
     * is about 5 seconds of sleep in all. It returns silently on timeout, so the caller's next
     * assertion is what fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle(50);
        }
    }

    private static void assertSignedInHeader(MainActivity home, String name, String email, boolean photoLoads) throws Exception {
        View header = header(home);
        assertEquals(name, ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        assertEquals(email, ((TextView) header.findViewById(R.id.user_email)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.login_navdrawer_button).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.linearlayout_login_main_navdrawer).getVisibility());
        ImageView photo = header.findViewById(R.id.user_image);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // When photoLoads is false the condition is true at once, so there is no wait and the next
        // line requires that no drawable was set.
        waitFor(() -> photo.getDrawable() != null || !photoLoads);
        assertEquals(photoLoads, photo.getDrawable() != null);
        // A successful sign-in must also close the login popup.
        assertFalse(home.myDialog.isShowing());
    }

    /**
     * Checks both the auth state and the header: the login button is shown and the signed-in block
     * is hidden.
     */
    private static void assertSignedOutHeader(MainActivity home) {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, header(home).findViewById(R.id.login_navdrawer_button).getVisibility());
        assertEquals(View.GONE, header(home).findViewById(R.id.linearlayout_login_main_navdrawer).getVisibility());
    }

    @Test
    public void googleSignInFromThePopupShowsTheUserInTheHeader() throws Exception {
        MainActivity home = home();
        openLoginPopup(home);
        home.myDialog.findViewById(R.id.google_login_popup_button).performClick();
        // The Google button must start an activity for result with request code 123, the same code
        // the login-screen test expects; resolveActivity proves that the intent resolves to a
        // registered activity.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(123, started.requestCode);
        assertNotNull(home.getPackageManager().resolveActivity(started.intent, 0));

        // Hands the Google answer back as if the started activity had finished with RESULT_OK.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, googleAnswer("g-101", "Asha Verma", "asha@example.com"));
        AppHost.idle(500);
        assertSignedInHeader(home, "Asha Verma", "asha@example.com", true);
        assertEquals("asha@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void aGoogleAccountWithoutANameIsARaldarixUserAndACancelledOneChangesNothing() throws Exception {
        MainActivity home = home();
        openLoginPopup(home);
        home.myDialog.findViewById(R.id.google_login_popup_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // A cancel carrying a status extra shows the failure toast, leaves the user signed out and
        // keeps the popup open for another try.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        AppHost.idle(500);
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());
        assertSignedOutHeader(home);
        assertTrue(home.myDialog.isShowing());
        // A cancel with no data intent at all must also leave the user signed out. No toast is
        // checked here, so the latest toast may still be the earlier one.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertSignedOutHeader(home);
        Intent noToken = googleAnswer("g-100", "No Token", "none@example.com");
        // This replaces the account with one whose ID token and photo are null; the app reports
        // this RESULT_OK answer with the Authentication failed toast.
        noToken.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("g-100", null, "none@example.com", "No Token", null, null,
                null, Long.MAX_VALUE / 2000, "g-100", new HashSet<>()));
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, noToken);
        AppHost.idle(300);
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
        assertSignedOutHeader(home);

        // The popup is still showing after the failures, so the same button can be clicked again
        // on it.
        home.myDialog.findViewById(R.id.google_login_popup_button).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        // A null name leaves both the name claim and the account's display name out, and the
        // header falls back to the default display name.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, googleAnswer("g-102", null, "ravi@example.com"));
        AppHost.idle(500);
        assertSignedInHeader(home, "Raldarix User", "ravi@example.com", true);
    }

    /**
     * Reads the LoginClient.Request that the started intent carries and answers that same request,
     * so the application id matches it. A null token gives a cancel result. Any other token gives
     * a token result whose AccessToken grants only the email permission and expires 3600000 ms,
     * one hour, after now.
     */
    private static Intent facebookAnswer(Intent started, String token) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable("request");
        LoginClient.Result result = token == null ? LoginClient.Result.createCancelResult(request, "User canceled log in.")
                : LoginClient.Result.createTokenResult(request, new AccessToken(token, request.getApplicationId(), "fb-user-7",
                Collections.singletonList("email"), null, null, AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000), null, null));
        return new Intent().putExtra(LoginFragment.RESULT_KEY, result);
    }

    @Test
    public void facebookSignInFromThePopupSignsInAndACancelledOneSaysSo() throws Exception {
        MainActivity home = home();
        openLoginPopup(home);
        home.myDialog.findViewById(R.id.fb_login_popup_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(home.getPackageManager().resolveActivity(started.intent, 0));
        // The cancel result is delivered with RESULT_CANCELED and must give the cancelled toast.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, facebookAnswer(started.intent, null));
        AppHost.idle(500);
        assertEquals("Facebook login cancelled", ShadowToast.getTextOfLatestToast());
        assertSignedOutHeader(home);
        home.myDialog.findViewById(R.id.fb_login_popup_button).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable("request");
        // An error result delivered with RESULT_OK must still be treated as a failure and shown
        // with its own toast.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createErrorResult(request, "Permissions error", "The user denied the app")));
        AppHost.idle(300);
        assertEquals("Facebook login failed", ShadowToast.getTextOfLatestToast());
        assertSignedOutHeader(home);

        home.myDialog.findViewById(R.id.fb_login_popup_button).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, facebookAnswer(started.intent, "EAAGfbToken7"));
        AppHost.idle(500);
        // This answer carries only a token, with no name, email or photo, so the header shows the
        // default name and an empty email; passing false skips the wait for a photo.
        assertSignedInHeader(home, "Raldarix User", "", false);
    }

    /**
     * Works on whichever AlertDialog was shown last. It checks the title, types into the dialog's
     * custom view, which must be an EditText, and presses the positive button.
     */
    private static void answerPhoneDialog(String number) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login with phone number", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
    }

    @Test
    public void phoneSignInChecksTheNumberAndSignsInARaldarixUser() {
        MainActivity home = home();
        openLoginPopup(home);
        home.myDialog.findViewById(R.id.verification_login_button).performClick();
        // A five-digit number is rejected with a toast and no sign-in.
        answerPhoneDialog("98765");
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertSignedOutHeader(home);

        home.myDialog.findViewById(R.id.verification_login_button).performClick();
        answerPhoneDialog("9876543210");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A ten-digit number typed without a leading + is stored with +91 in front, so 9876543210
        // becomes +919876543210. In the login-screen test, a number typed with a + is kept as
        // typed.
        assertEquals("+919876543210", user.getPhoneNumber());
        assertEquals("Raldarix User", ((TextView) header(home).findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, header(home).findViewById(R.id.login_navdrawer_button).getVisibility());
        assertFalse(home.myDialog.isShowing());
    }

    @Test
    public void logoutSignsOutOnceAndThenSaysNotLoggedIn() {
        // Signing in before home() means the activity starts with a user, so the header shows that
        // account's display name.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("partner@raldarix.test", "partner123");
        MainActivity home = home();
        assertEquals("Shubh Prints Partner", ((TextView) header(home).findViewById(R.id.user_name)).getText().toString());
        NavigationView drawer = home.findViewById(R.id.navigation);
        drawer.getMenu().performIdentifierAction(R.id.navigation_logout, 0);
        assertEquals("Logging out", ShadowToast.getTextOfLatestToast());
        assertSignedOutHeader(home);
        // A second logout only shows Not logged in; exactly two toasts in the whole test shows
        // that the signed-in start showed none.
        drawer.getMenu().performIdentifierAction(R.id.navigation_logout, 0);
        assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void loginActivityGoesOnWhenSignedInAndOtherwiseOffersTheThreeSignIns() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("partner@raldarix.test", "partner123");
        // With a user already signed in, the login screen is skipped: it starts MainActivity and
        // finishes itself at once.
        LoginActivity signedIn = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedIn.isFinishing());

        FirebaseAuth.getInstance().signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // While signed out, nothing is started until a sign-in succeeds.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.login_google_button).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(123, google.requestCode);
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, googleAnswer("g-103", "Kiran Rao", "kiran@example.com"));
        AppHost.idle(300);
        assertEquals("kiran@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // After a successful Google sign-in, the login screen forwards to MainActivity and
        // finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        FirebaseAuth.getInstance().signOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_fb_button).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, facebookAnswer(facebook.intent, "fb-token-9"));
        AppHost.idle(300);
        // For Facebook, the test checks only that some user is signed in and that the screen
        // finishes.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(login.isFinishing());

        FirebaseAuth.getInstance().signOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_phone_button).performClick();
        answerPhoneDialog("+447700900123");
        // A number typed with a leading + is stored unchanged.
        assertEquals("+447700900123", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());

        FirebaseAuth.getInstance().signOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The close button leads to MainActivity even when no one is signed in.
        login.findViewById(R.id.close_login_activity).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aSharingScreenGoesOnWithItsWorkOnceSignedInFromItsPopup() throws Exception {
        // Writes a 60 by 90 PNG into the app's private file saveImage (mode 0 is MODE_PRIVATE), so
        // that the file exists before the sharing screen starts.
        try (java.io.FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("saveImage", 0)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The orientation extra is the value that the final assertion expects in the saved
        // Firestore document.
        EditCardSharingActivity sharing = Robolectric.buildActivity(EditCardSharingActivity.class, new Intent()
                .putExtra("category", "birthday").putExtra("subCategory", "forher").putExtra("orientation", "portrait")).setup().get();
        // Sending the link while signed out opens the login popup, and the phone sign-in is done
        // from inside it.
        sharing.findViewById(R.id.sendLink).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.verification_login_button).performClick();
        answerPhoneDialog("9123456780");
        // Waits for the toast that ends the sharing work, polling for up to about 5 seconds.
        waitFor(() -> ShadowToast.showedToast("Done saving in database"));
        assertFalse(popup.isShowing());
        String uid = FirebaseAuth.getInstance().getUid();
        // Reads the card documents under usercards/<uid>/ecard for the phone user who was just
        // created.
        QuerySnapshot saved = FirebaseFirestore.getInstance().collection("usercards").document(uid).collection("ecard").get().getResult();
        assertTrue(saved.iterator().hasNext());
        assertEquals("portrait", saved.iterator().next().getString("orientation"));
    }
}
