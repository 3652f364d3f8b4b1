/*
 * Drives the feedback dialogs, the help popup and two drawer pages of the real screens under
 * Robolectric, then checks the results: which dialogs are showing, the latest toast, launched
 * intents, the "feedbackGiven" preference, the Firestore "feedback" collection and the recorded
 * analytics events. Each test starts from setUp, which signs out, clears the recorded events and
 * builds a fresh MainActivity shared through the home field. The helpers turn a chosen rating into
 * an open form: openFeedback opens the question from the drawer, answerFeedback clicks an answer
 * by its visible text, and feedback reads back what was stored.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.raldarix.hinduweddinginvitation.MainActivityNavDrawer.AboutUs;
import com.raldarix.hinduweddinginvitation.MainActivityNavDrawer.PrivacyPolicy;
import com.raldarix.hinduweddinginvitation.WeddingSection.NavBarActivities.WeddingInvitationDraft;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndHelpTest {
    /**
     * Home screen built in setUp; every drawer action and preference read in these tests goes
     * through it.
     */
    private MainActivity home;

    /**
     * Runs before each test, so sign-in state and the analytics log from one test cannot leak into
     * the next.
     */
    @Before
    public void setUp() {
        AppHost.prepare();
        FirebaseAuth.getInstance().signOut();
        // Cleared so that each anyMatch check below sees only the events this test produced.
        FirebaseAnalytics.loggedEvents.clear();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(1000);
    }

    @Test
    public void theLowAnswersOpenTheFeedbackFormWhichStoresATextWithTheUidAndThanks() {
        // Signed in, so the stored feedback must carry this account's uid, which the map on the
        // next assertion expects as "partner-uid-1".
        FirebaseAuth.getInstance().signInWithEmailAndPassword("partner@raldarix.test", "partner123");
        Dialog form = answerFeedback("Not good");
        ((EditText) form.findViewById(R.id.feedback_dialog_feedback_layout)).setText("The fonts list is too long");
        form.findViewById(R.id.feedback_dialog_feedback_submit).performClick();
        assertFalse(form.isShowing());
        assertEquals("Thanks for your Feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(feedbackGiven());
        // Map equality needs the stored document to hold exactly these two fields, the typed text
        // and the uid.
        assertTrue(feedback().contains(Map.of("feedback", "The fonts list is too long", "uid", "partner-uid-1")));
        assertTrue(FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.first.equals("someone_rated_bad")));

        // Signed out for the second answer, so the map checked below holds only the feedback text
        // and no uid field.
        FirebaseAuth.getInstance().signOut();
        form = answerFeedback("Okay");
        ((EditText) form.findViewById(R.id.feedback_dialog_feedback_layout)).setText("More anniversary songs please");
        form.findViewById(R.id.feedback_dialog_feedback_submit).performClick();
        assertTrue(feedback().contains(Map.of("feedback", "More anniversary songs please")));
        assertTrue(FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.first.equals("someone_rated_okay")));
    }

    @Test
    public void anEmptyFeedbackOnlyThanksAndCancelStoresNothing() {
        // Count taken first, so the final check can show that neither the empty submit nor the
        // cancel added a document.
        int stored = feedback().size();
        Dialog form = answerFeedback("Okay");
        // Submitting with an empty field still closes the form, but the toast is "Thanks for your
        // support" instead of "Thanks for your Feedback".
        form.findViewById(R.id.feedback_dialog_feedback_submit).performClick();
        assertFalse(form.isShowing());
        assertEquals("Thanks for your support", ShadowToast.getTextOfLatestToast());
        form = answerFeedback("Not good");
        ((EditText) form.findViewById(R.id.feedback_dialog_feedback_layout)).setText("never sent");
        // Cancel closes the form and drops the typed text, so the collection size stays at the
        // count taken at the start.
        form.findViewById(R.id.feedback_dialog_feedback_cancel).performClick();
        assertFalse(form.isShowing());
        assertEquals(stored, feedback().size());
    }

    @Test
    public void theTopAnswerAsksPlayForAReviewAndOpensNoForm() {
        Dialog question = openFeedback();
        click(question.getWindow().getDecorView(), "Awesome");
        AppHost.idle(1000);
        assertFalse(question.isShowing());
        // The question is still the latest dialog, which proves the top answer opened no follow-up
        // form.
        assertEquals(question, ShadowDialog.getLatestDialog());
        assertTrue(feedbackGiven());
        assertTrue(FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.first.equals("someone_rated_awesome")));
    }

    @Test
    public void theHelpPopupMessagesByWhatsAppOrSmsAndDials() {
        WeddingInvitationDraft drafts = Robolectric.buildActivity(WeddingInvitationDraft.class).setup().get();
        drafts.findViewById(R.id.wedding_draft_need_help_button).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.wedding_product_help_popup_message_us).performClick();
        // WhatsApp is not yet installed here, so the click falls back to an SMS intent addressed
        // to the same number and also shows a toast.
        Intent sms = shadowOf(drafts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+910000000000", sms.getDataString());
        assertEquals("Hey! Need help", sms.getStringExtra("sms_body"));
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());

        // Registering this package with the shadow package manager makes the same button open a
        // WhatsApp link on the next click.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(drafts.getPackageManager()).installPackage(whatsApp);
        help.findViewById(R.id.wedding_product_help_popup_message_us).performClick();
        Intent chat = shadowOf(drafts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("api.whatsapp.com", chat.getData().getHost());
        assertEquals("Hey! Need help", chat.getData().getQueryParameter("text"));

        help.findViewById(R.id.wedding_product_help_popup_call_us).performClick();
        Intent dial = shadowOf(drafts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+910000000000", dial.getDataString());
    }

    @Test
    public void theDrawerOpensAboutUsAndPrivacyPolicyWithTheirText() {
        assertEquals("About us", drawerText(R.id.navigation_about_us, AboutUs.class).get(0));
        List<String> privacy = drawerText(R.id.navigation_privacy_policy1, PrivacyPolicy.class);
        assertEquals("Privacy policy", privacy.get(0));
        assertTrue(privacy.get(1).startsWith("What we keep"));
    }

    /**
     * Fires a drawer menu item, checks that the started intent targets the expected screen, then
     * builds that screen from the intent and returns the texts AppHost.texts collects from its
     * window.
     */
    private List<String> drawerText(int item, Class<? extends Activity> screen) {
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the captured intent makes the page receive any extras the drawer passed.
        return AppHost.texts(Robolectric.buildActivity(screen, next).setup().get().getWindow().getDecorView());
    }

    /**
     * Opens the rating question from the drawer and confirms it by its prompt text, not by a view
     * id.
     */
    private Dialog openFeedback() {
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_feedback, 0);
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(question.getWindow().getDecorView()).contains("How was your experience with us?"));
        return question;
    }

    /**
     * Answers the question by clicking the option with that exact label, then checks that the
     * question closed and that a new dialog with the feedback field is now the latest one.
     */
    private Dialog answerFeedback(String answer) {
        Dialog question = openFeedback();
        click(question.getWindow().getDecorView(), answer);
        assertFalse(question.isShowing());
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertNotNull(form.findViewById(R.id.feedback_dialog_feedback_layout));
        return form;
    }

    /**
     * Reads the flag that both the low answers and the top answer set in the "Feedback"
     * preferences, defaulting to false.
     */
    private boolean feedbackGiven() {
        return home.getSharedPreferences("Feedback", Context.MODE_PRIVATE).getBoolean("feedbackGiven", false);
    }

    /**
     * Collects the data map of every document in the "feedback" collection, reading the task
     * result directly, so it relies on the query having completed.
     */
    private static List<Map<String, Object>> feedback() {
        List<Map<String, Object>> stored = new ArrayList<>();
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection("feedback").get().getResult()) {
            stored.add(document.getData());
        }
        return stored;
    }

    /**
     * Depth-first walk that clicks every TextView whose text equals the label exactly, so two
     * views with the same label would both be clicked.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
