/*
 * Robolectric tests drive the wedding card sharing screen through its sample, purchase and partner
 * flows. They check the intents it starts, the dialogs and toasts it shows, and the Firestore
 * documents and files it leaves behind. Each test builds the screen from an intent made by
 * shareIntent, which first writes page images into app storage, then signs in through the phone
 * dialog or the partner dialog where a flow needs a user. Static helpers read results back: docs
 * and doc query Firestore, pdfText and assertPdf inspect a written PDF, and nextStarted pulls a
 * matching intent out of the started-activity queue.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.AddMusic;
import com.raldarix.hinduweddinginvitation.WeddingSection.Orders.WeddingCardPaymentSuccessActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.SharingSection.WeddingSharingActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingFinalPreview.WeddingFinalPreviewActivityInternal;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingCreditBackendClass;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.raldarix.hinduweddinginvitation.utils.AuthenticationClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharingAndPurchaseTest {

    @Before
    public void setUp() {
        AppHost.prepare();
        // Sign-out follows prepare so every test starts with no Firebase user; flows that need one
        // sign in themselves.
        FirebaseAuth.getInstance().signOut();
        // Static fields on MainActivity and WeddingSharingActivity survive from one test to the
        // next in the same JVM, so the chosen song and mockup are cleared here and tests that need
        // them set them explicitly.
        MainActivity.songName = null;
        MainActivity.songUrl = null;
        MainActivity.uriUserSong = null;
        WeddingSharingActivity.mockupBitmap = null;
    }

    /** Writes the pages as the preview's savePageToFile does and builds the intent its Share sends. */
    static Intent shareIntent(int count, String category, String docId) throws Exception {
        // Each page i is written as a JPEG named "wedding card i" in private app storage with a
        // red channel of 40*i, so pages differ: page 1 is rgb 40,120,200 and page 2 is 80,120,200.
        // The four lists get one entry per page, so all have size count; every image entry points
        // at the same stub file and every icon entry is empty.
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<String> images = new ArrayList<>(), props = new ArrayList<>(), texts = new ArrayList<>(), icons = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Bitmap page = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.rgb(40 * i, 120, 200));
            // try-with-resources closes the stream, so the file is complete before the screen
            // reads it.
            try (FileOutputStream out = app.openFileOutput("wedding card " + i, Context.MODE_PRIVATE)) {
                page.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            images.add(new File("stubs/images/wedding_royal_maroon_front.png").toURI().toString());
            props.add("lora,54,#6C5B7B,520,0");
            texts.add("Page " + i);
            icons.add("");
        }
        // The intent carries the page count, the backend data object, the document id and the
        // category; the category goes both into the data object and in as its own extra.
        return new Intent(app, WeddingSharingActivity.class).putExtra("count", count)
                .putExtra("weddingDataClassForBackend", new WeddingDataClassForBackend(images, props, texts, icons, false, category))
                .putExtra("docId", docId).putExtra("category", category);
    }

    static WeddingSharingActivity open(int count, String category, String docId) throws Exception {
        // setup() takes the activity through create, start and resume before the idle call lets
        // its posted work settle.
        WeddingSharingActivity sharing = Robolectric.buildActivity(WeddingSharingActivity.class, shareIntent(count, category, docId)).setup().get();
        AppHost.idle(100);
        return sharing;
    }

    /** The app's phone sign-in dialog (AuthenticationClass), as the login popup's button opens it. */
    static void signInByPhone(android.app.Activity activity, String number) {
        // Relies on the dialog that authenticatePhoneNumber shows being the latest one and on its
        // custom view being the EditText itself; the positive button submits the number.
        new AuthenticationClass().authenticatePhoneNumber(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
    }

    /**
     * ISO-8859-1 maps every byte to exactly one char, so binary PDF content survives intact and
     * startsWith, contains and endsWith can test the raw bytes.
     */
    static String pdfText(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * getResult() is called straight away, so this relies on the Task being complete when get()
     * returns; on a pending task it throws instead of waiting. Returns one data map per document
     * in the collection, or an empty list for an empty collection.
     */
    static java.util.List<Map<String, Object>> docs(String path) {
        java.util.List<Map<String, Object>> list = new ArrayList<>();
        FirebaseFirestore.getInstance().collection(path).get().getResult().forEach(d -> list.add(d.getData()));
        return list;
    }

    /**
     * Uses the same immediate getResult() as docs; getData() gives null for a missing document, so
     * callers that chain get(...) need the document to exist.
     */
    static Map<String, Object> doc(String path) {
        return FirebaseFirestore.getInstance().document(path).get().getResult().getData();
    }

    @Test
    public void sharingScreenShowsFirstPagePricesHintLinkPreviewAndMusic() throws Exception {
        // Clearing splash_screen and seeding the royal prices gives the screen known input; the
        // expected "70% off" matches 1 - 450/1500 = 0.70.
        RuntimeEnvironment.getApplication().getSharedPreferences("splash_screen", Context.MODE_PRIVATE).edit().clear().commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("WeddingCardPrices", Context.MODE_PRIVATE).edit()
                .putString("royalPrice", "₹450").putString("royalStrikePrice", "₹1500").commit();
        // Kept as a controller rather than just the activity so the test can later pause, resume
        // and destroy this same screen.
        org.robolectric.android.controller.ActivityController<WeddingSharingActivity> controller =
                Robolectric.buildActivity(WeddingSharingActivity.class, shareIntent(3, "royal", "w1003")).setup();
        WeddingSharingActivity sharing = controller.get();
        assertEquals("3 Page PDF card is Ready", ((TextView) sharing.findViewById(R.id.wedding_sharing_pdf_no_of_pages)).getText().toString());
        assertNotNull(((android.widget.ImageView) sharing.findViewById(R.id.wedding_sharing_pdf_sample_card_image_view)).getDrawable());
        assertEquals("70% off", ((TextView) sharing.findViewById(R.id.wedding_sharing_send_pdf_discount)).getText().toString());
        assertEquals("Purchase now at \n₹450  ₹1500", ((TextView) sharing.findViewById(R.id.wedding_sharing_send_pdf_purchase)).getText().toString());
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.wedding_sharing_send_pdf_sample_click_me).getVisibility());
        // A second screen for the normal category is expected not to show the sample hint that the
        // royal one shows.
        assertNotEquals(View.VISIBLE, open(3, "normal", "w1005").findViewById(R.id.wedding_sharing_send_pdf_sample_click_me).getVisibility());

        // The link preview is expected to start the internal final preview with the same page
        // count of 3.
        sharing.findViewById(R.id.wedding_sharing_send_link_preview).performClick();
        Intent preview = shadowOf(sharing).getNextStartedActivity();
        assertEquals(WeddingFinalPreviewActivityInternal.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("count", 0));

        sharing.findViewById(R.id.wedding_sharing_send_link_add_music).performClick();
        Intent music = shadowOf(sharing).getNextStartedActivity();
        AddMusic addMusic = Robolectric.buildActivity(AddMusic.class, music).setup().get();
        AppHost.idle(200);
        RecyclerView songs = addMusic.findViewById(R.id.recyclerviewMusicSharing);
        // Without an explicit measure and layout the RecyclerView creates no child views, so
        // getChildAt below would return null.
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 1920);
        assertEquals(2, songs.getAdapter().getItemCount());
        assertTrue(AppHost.texts(songs).toString(), AppHost.texts(songs).contains("Soft Piano"));
        // Clicking child 1 is expected to make "Soft Piano" the chosen song, after which AddMusic
        // finishes itself.
        songs.getChildAt(1).performClick();
        AppHost.idle(200);
        assertEquals("Soft Piano", MainActivity.songName);
        assertTrue(addMusic.isFinishing());
        // The title and button text are checked only after pause and resume, so the sharing screen
        // is expected to pick up the chosen song when it resumes.
        controller.pause().resume();
        assertEquals("Soft Piano", ((TextView) sharing.findViewById(R.id.wedding_sharing_songTitle)).getText().toString());
        assertEquals("Change Song", ((TextView) sharing.findViewById(R.id.wedding_sharing_send_link_add_music)).getText().toString());
        // The preview intent captured earlier is reused to build a real preview screen and run the
        // music lifecycle checks on it.
        musicPausesWhenLeftAndStopsWhenClosed(Robolectric.buildActivity(WeddingFinalPreviewActivityInternal.class, preview).setup());
        sharing.findViewById(R.id.wedding_sharing_screen_support_us_button).performClick();
        Intent support = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        assertEquals("Hey! Need help", support.getStringExtra("sms_body"));

        // The count is taken before the screen is destroyed; waiting until it falls shows that
        // destroying the screen ends at least one scheduled executor thread.
        long running = scheduledThreads();
        controller.pause().stop().destroy();
        waitFor(() -> scheduledThreads() < running);
    }

    /** Live threads of scheduled executors, such as a screen's timer for its button shine. */
    static long scheduledThreads() {
        // A thread counts when it is alive and any frame of its stack belongs to an inner class of
        // ScheduledThreadPoolExecutor, such as the DelayedWorkQueue its workers wait on. All JVM
        // threads are scanned, so executors of other screens count too.
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().isAlive() && Arrays.stream(t.getValue())
                .anyMatch(f -> f.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor$"))).count();
    }

    /**
     * Decodes the content behind a uri into a Bitmap; decodeStream returns null for data it cannot
     * decode.
     */
    static Bitmap image(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    /** A final preview's music: paused while the screen is left, playing again on return, released when closed. */
    static void musicPausesWhenLeftAndStopsWhenClosed(org.robolectric.android.controller.ActivityController<? extends android.app.Activity> screen) {
        AppHost.idle(100);
        // Reads the private field named mediaPlayer by reflection, so renaming that field in the
        // screen breaks this helper.
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Leaving the screen must pause rather than stop playback so that returning can bring it
        // back to STARTED; only destroy should release the player to END.
        screen.pause().stop();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        screen.start().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Lets the main looper run while background work (Volley, Picasso, executors) completes. */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // The condition is checked once before any waiting, so an already true condition returns
        // at once. Up to 300 rounds follow, each idling 50 ms and sleeping 20 ms of real time, so
        // about 6 seconds of real sleep at most before the final assertion fails.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 300 && !ok; i++) {
            AppHost.idle(50);
            // The real sleep lets threads outside the main looper make progress between checks.
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    static Intent nextStarted(android.app.Activity activity, String className) {
        // Each getNextStartedActivity call removes one intent, so non-matching intents passed over
        // here are consumed and a later call will not see them. An intent with a component matches
        // when its class name contains the text, so "razorpay" matches part of a package name; one
        // without a component matches only when its action equals the text exactly. Returns null
        // once the queue is empty.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null ? next.getComponent().getClassName().contains(className) : className.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Checks the header, a page tree whose Count equals pages, and the end-of-file marker; for
     * pages = 2 the text must contain "/Count 2 >>".
     */
    static void assertPdf(Uri uri, int pages) throws Exception {
        String pdf = pdfText(uri);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("/Type /Pages /Kids [") && pdf.contains("/Count " + pages + " >>"));
        assertTrue(pdf.trim().endsWith("%%EOF"));
    }

    @Test
    public void samplePdfAsksToSignInThenWritesAWatermarkedPdfSharesItKeepsTheDraftAndRaisesTheRating() throws Exception {
        // The rating is read before the flow so the later check compares against it: a start value
        // of n must end at n + 10.
        long before = ((Number) doc("rating/allcard").get("w1002")).longValue();
        // Clearing askForFeedBack means the show flag checked at the end can only be false if the
        // flow writes it.
        RuntimeEnvironment.getApplication().getSharedPreferences("askForFeedBack", Context.MODE_PRIVATE).edit().clear().commit();
        WeddingSharingActivity sharing = open(2, "premium", "w1002");
        sharing.findViewById(R.id.wedding_sharing_send_pdf_sample).performClick();
        assertEquals("Sample card processing", ShadowToast.getTextOfLatestToast());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // A null result for ACTION_SEND shows that nothing was shared before sign-in.
        assertNull(nextStarted(sharing, Intent.ACTION_SEND));

        login.findViewById(R.id.verification_login_button).performClick();
        AlertDialog phone = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(phone).getView()).setText("98765");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        // A valid sign-in closes the login dialog and carries on with the pending sample, so a
        // two-page PDF is shared without clicking the sample button again.
        signInByPhone(sharing, "9876500011");
        assertFalse(login.isShowing());
        Intent share = nextStarted(sharing, Intent.ACTION_SEND);
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertPdf(pdf, 2);
        assertEquals("Saved to Files://Download/Invites", ((TextView) sharing.findViewById(R.id.pdf_box_text)).getText().toString());
        // The draft list, stored as JSON, is expected to hold an entry whose fileName is the
        // category.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("DraftWeddingInvites", Context.MODE_PRIVATE)
                .getString("WeddingDataArrayList", "").contains("\"fileName\":\"premium\""));
        assertEquals(before + 10, ((Number) doc("rating/allcard").get("w1002")).longValue());
        // The flag is checked only after ten seconds of idle time; since getBoolean defaults to
        // true here, false proves the flow wrote it.
        AppHost.idle(10000);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("askForFeedBack", Context.MODE_PRIVATE).getBoolean("show", true));
    }

    @Test
    public void watermarkCoversEveryPageWithTheSampleLogo() throws Exception {
        WeddingSharingActivity sharing = open(1, "normal", "w1005");
        Bitmap plain = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        // addLogo is expected to keep the 200 by 300 size and change at least one pixel of a plain
        // white page.
        Bitmap marked = sharing.addLogo(plain);
        assertEquals(200, marked.getWidth());
        assertEquals(300, marked.getHeight());
        assertFalse(marked.sameAs(plain));
    }

    private WeddingSharingActivity openTaxPopup(String phone, String docId) throws Exception {
        // Price preferences are cleared so the popup's figures do not come from seeded prices. The
        // four figures are card price, discount, tax and final price; the final 318.0 is what the
        // credit test later subtracts. The popup button is pressed before returning, so callers
        // see whatever dialog or checkout it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("WeddingCardPrices", Context.MODE_PRIVATE).edit().clear().commit();
        WeddingSharingActivity sharing = open(2, "normal", docId);
        signInByPhone(sharing, phone);
        sharing.findViewById(R.id.wedding_sharing_send_pdf_purchase).performClick();
        AlertDialog tax = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("+  299.0", "-  30.0", "+  48.0", "318.0"), Arrays.asList(
                ((TextView) tax.findViewById(R.id.wedding_card_sharing_tax_popup_card_price)).getText().toString(),
                ((TextView) tax.findViewById(R.id.wedding_card_sharing_tax_popup_discount)).getText().toString(),
                ((TextView) tax.findViewById(R.id.wedding_card_sharing_tax_popup_tax)).getText().toString(),
                ((TextView) tax.findViewById(R.id.wedding_card_sharing_tax_popup_final_price)).getText().toString()));
        tax.findViewById(R.id.wedding_card_sharing_tax_popup_button).performClick();
        AppHost.idle(100);
        return sharing;
    }

    @Test
    public void purchaseWithEnoughCreditWritesThePdfUploadsTheOrderAndLowersTheCredit() throws Exception {
        // This first screen only signs in to get the uid under which the credit document is
        // seeded; openTaxPopup then builds a new screen and signs in with the same number.
        WeddingSharingActivity sharing = open(1, "normal", "w1005");
        signInByPhone(sharing, "9876500021");
        String uid = FirebaseAuth.getInstance().getUid();
        FirebaseFirestore.getInstance().document("rating/credit/b2c/" + uid).set(new WeddingCreditBackendClass(500));
        sharing = openTaxPopup("9876500021", "w1005");
        AlertDialog credit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to use credit to purchase cards?", shadowOf(credit).getTitle().toString());
        assertEquals("Credit = 500", shadowOf(credit).getMessage().toString());
        credit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        // 500 credit minus the final price of 318 leaves 182.
        assertEquals(182L, ((Number) doc("rating/credit/b2c/" + uid).get("credit")).longValue());
        Intent success = nextStarted(sharing, "WeddingCardPaymentSuccessActivity");
        assertEquals("pdf", success.getStringExtra("type"));
        assertPdf(Uri.parse(success.getStringExtra("uri")), 2);
        // One order document with two images matches the two pages of the screen that openTaxPopup
        // built.
        var orders = docs("users/purchasedCard/" + uid);
        assertEquals(1, orders.size());
        assertEquals(2, ((java.util.List<?>) orders.get(0).get("imageList")).size());
        // The date format contains slashes, so the upload path nests month, day and year folders
        // before the uid; the file is named after the screen's sharedPrefCardCount.
        String date = new java.text.SimpleDateFormat("MM/dd/yyyy").format(java.util.Calendar.getInstance().getTime());
        File mockup = new File("target/firebase-storage/usermockup/purchase/" + date + "/" + uid + "/" + sharing.sharedPrefCardCount + ".jpg");
        // The upload finishes on other threads, so the file is waited for instead of checked at
        // once.
        waitFor(mockup::isFile);
    }

    @Test
    public void pdfAndLinkPurchasesWithoutCreditOpenRazorpayAndStayUnpaidUntilThePaymentAnswer() throws Exception {
        WeddingSharingActivity sharing = openTaxPopup("9876500031", "w1005");
        String uid = FirebaseAuth.getInstance().getUid();
        // A one-element array lets the lambda store the intent while the variable stays
        // effectively final.
        Intent[] checkout = new Intent[1];
        // Without credit the tax popup leads to checkout: no success screen opens and no order is
        // written until a payment answer arrives.
        waitFor(() -> (checkout[0] = nextStarted(sharing, "razorpay")) != null);
        assertNull(nextStarted(sharing, "WeddingCardPaymentSuccessActivity"));
        assertEquals(0, docs("users/purchasedCard/" + uid).size());

        // A payment error shows a toast and still opens no success screen; the later success then
        // completes the same purchase.
        sharing.onPaymentError(2, "Payment cancelled", null);
        assertEquals("Something went wrong, Try again", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(sharing, "WeddingCardPaymentSuccessActivity"));

        sharing.onPaymentSuccess("pay_test_1", null);
        AppHost.idle(100);
        assertEquals("Payment Successful", ShadowToast.getTextOfLatestToast());
        Intent success = nextStarted(sharing, "WeddingCardPaymentSuccessActivity");
        assertPdf(Uri.parse(success.getStringExtra("uri")), 2);
        assertEquals(1, docs("users/purchasedCard/" + uid).size());

        // A four-page screen with a picked mockup and a chosen song goes through the link
        // purchase, which writes one card under usercards and reports type link.
        WeddingSharingActivity link = open(4, "normal", "w1005");
        OrdersAndMockupsTest.pick(OrdersAndMockupsTest.openMockupList(link), 0);
        MainActivity.songName = "Soft Piano";
        MainActivity.songUrl = "https://songs.example/soft_piano.wav";
        link.findViewById(R.id.wedding_sharing_send_link_purchase).performClick();
        waitFor(() -> nextStarted(link, "razorpay") != null);
        assertNull(nextStarted(link, "WeddingCardPaymentSuccessActivity"));
        link.onPaymentSuccess("pay_test_2", null);
        AppHost.idle(200);
        Intent linkSuccess = nextStarted(link, "WeddingCardPaymentSuccessActivity");
        assertEquals("link", linkSuccess.getStringExtra("type"));
        assertEquals(1, docs("usercards/" + uid + "/gcard").size());
        ImageView mockupView = link.findViewById(R.id.wedding_sharing_mockup_image_view);
        // The mockup view is filled asynchronously, so the test waits until it holds a
        // BitmapDrawable before opening the success screen.
        waitFor(() -> mockupView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        WeddingCardPaymentSuccessActivity done = Robolectric.buildActivity(WeddingCardPaymentSuccessActivity.class, linkSuccess).setup().get();
        done.findViewById(R.id.payment_complete_screen_share_card).performClick();
        // Sharing from the success screen is expected to send an image 1000 pixels wide.
        Uri image = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image)) {
            assertEquals(1000, android.graphics.BitmapFactory.decodeStream(in).getWidth());
        }
    }

    private AlertDialog partnerDialog(WeddingSharingActivity sharing, String email, String password) {
        // Opened by a long click, not a plain one. The same dialog first takes the credentials and
        // afterwards shows the partner name and wallet balance in those two fields; each call
        // presses done once and returns the dialog.
        sharing.findViewById(R.id.sharing_wedding_card_partner_button).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.partner_login_username)).setText(email);
        ((EditText) dialog.findViewById(R.id.partner_login_password)).setText(password);
        dialog.findViewById(R.id.partner_login_done_button).performClick();
        AppHost.idle(100);
        return dialog;
    }

    @Test
    public void partnerSignsInWithEmailSeesTheWalletAndBuysThePdfFromIt() throws Exception {
        // The wallet balance is stored as a string, so it is seeded and compared as text.
        FirebaseFirestore.getInstance().document("B2B/partner-uid-1").update("Wallet Balance", "2000");
        RuntimeEnvironment.getApplication().getSharedPreferences("WeddingCardPrices", Context.MODE_PRIVATE).edit().clear().commit();
        WeddingSharingActivity sharing = open(2, "normal", "w1005");
        // The entries "pa" and "pa" get "Please fill details", and a wrong password gets "Wrong
        // Credentials".
        partnerDialog(sharing, "pa", "pa");
        assertEquals("Please fill details", ShadowToast.getTextOfLatestToast());
        partnerDialog(sharing, "partner@raldarix.test", "wrong-pass");
        assertEquals("Wrong Credentials", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = partnerDialog(sharing, "partner@raldarix.test", "partner123");
        assertEquals("Shubh Prints Partner", ((EditText) dialog.findViewById(R.id.partner_login_username)).getText().toString());
        assertEquals("2000", ((EditText) dialog.findViewById(R.id.partner_login_password)).getText().toString());
        TextView done = dialog.findViewById(R.id.partner_login_done_button);
        // With the price preferences cleared the button offers the card at 299.0.
        assertEquals("Purchase at 299.0", done.getText().toString());
        EditText type = dialog.findViewById(R.id.partner_login_type);
        // The type field takes exact words only; "pfd" shows a toast and leaves the wallet at
        // 2000.
        type.setText("pfd");
        done.performClick();
        assertEquals("Spelling mistake in link or pdf", ShadowToast.getTextOfLatestToast());
        assertEquals("2000", doc("B2B/partner-uid-1").get("Wallet Balance"));
        type.setText("pdf");
        done.performClick();
        AppHost.idle(100);
        // 2000 minus the 299 shown on the button leaves 1701, so no tax is taken from the wallet.
        assertEquals("1701", doc("B2B/partner-uid-1").get("Wallet Balance"));
        Intent success = nextStarted(sharing, "WeddingCardPaymentSuccessActivity");
        assertPdf(Uri.parse(success.getStringExtra("uri")), 2);
    }

    @Test
    public void partnerLinkCardNeedsMusicAndMockupThenUploadsPagesAndMusicAndOpensTheSuccessScreenWithTheLink() throws Exception {
        FirebaseFirestore.getInstance().document("B2B/partner-uid-1").update("Wallet Balance", "2000");
        WeddingSharingActivity sharing = open(3, "normal", "w1005");
        AlertDialog dialog = partnerDialog(sharing, "partner@raldarix.test", "partner123");
        EditText type = dialog.findViewById(R.id.partner_login_type);
        type.setText("link");
        dialog.findViewById(R.id.partner_login_done_button).performClick();
        // Without a song and a mockup the link type is refused and no success screen opens.
        assertEquals("Please add Music & Mockup", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(sharing, "WeddingCardPaymentSuccessActivity"));

        MainActivity.songName = "My Song";
        // The song is a local file uri rather than a songUrl; the stored music link is expected to
        // end with that file's name under the partner's sharedcards folder.
        MainActivity.uriUserSong = Uri.fromFile(new File("stubs/songs/song_soft_piano.wav").getAbsoluteFile());
        OrdersAndMockupsTest.pick(OrdersAndMockupsTest.openMockupList(sharing), 0);
        dialog.findViewById(R.id.partner_login_done_button).performClick();
        AppHost.idle(200);
        Intent success = nextStarted(sharing, "WeddingCardPaymentSuccessActivity");
        assertEquals("link", success.getStringExtra("type"));
        String link = success.getStringExtra("link");
        assertTrue(link, link.startsWith("https://invites.example/userCards/"));
        // The expected file name ends in a space.
        assertEquals("Wedding Invitation ", success.getStringExtra("fileName"));
        Map<String, Object> card = docs("usercards/partner-uid-1/gcard").stream()
                .filter(c -> String.valueOf(c.get("music")).endsWith("/users/partner-uid-1/sharedcards/song_soft_piano.wav"))
                .findFirst().get();
        // A three-page card is expected to store four image links, each pointing at a file that
        // exists.
        java.util.List<?> pages = (java.util.List<?>) card.get("imagelink");
        assertEquals(4, pages.size());
        for (Object page : pages) assertTrue(new File(Uri.parse((String) page).getPath()).isFile());
        // songName is expected to be cleared once the partner link flow completes.
        assertNull(MainActivity.songName);
    }

    @Test
    public void linkSampleNeedsTheChosenMockupThenWatermarksThePagesAndSharesTheLink() throws Exception {
        WeddingSharingActivity sharing = open(4, "normal", "w1005");
        MainActivity.songName = "Soft Piano";
        MainActivity.songUrl = "https://songs.example/soft_piano.wav";
        // The count is taken first so the later check needs exactly one new card, whatever the
        // collection held before.
        int before = docs("usercards/sample/gcard").size();
        // A click before sign-in only shows the login dialog; after sign-in the sample still stops
        // because no mockup is picked yet.
        sharing.findViewById(R.id.wedding_sharing_send_link_sample).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        signInByPhone(sharing, "9876500061");
        assertEquals("Please add Music & Mockup", ShadowToast.getTextOfLatestToast());

        OrdersAndMockupsTest.pick(OrdersAndMockupsTest.openMockupList(sharing), 0);
        // The picked mockup is kept to check later that the sample flow leaves the shared static
        // bitmap unchanged.
        Bitmap mockup = WeddingSharingActivity.mockupBitmap;
        // A song uri pointing at a missing file makes the sample fail with an error toast and
        // closes its dialog.
        MainActivity.uriUserSong = Uri.fromFile(new File("target/removed-song.wav").getAbsoluteFile());
        sharing.findViewById(R.id.wedding_sharing_send_link_sample).performClick();
        AppHost.idle(200);
        assertEquals("Oops! Some Error Occurred", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the local song cleared, the flow uses songUrl, and that url is expected as the new
        // card's music.
        MainActivity.uriUserSong = null;
        sharing.findViewById(R.id.wedding_sharing_send_link_sample).performClick();
        AppHost.idle(200);
        // sameAs compares pixels, so the watermark must not have been drawn onto the static mockup
        // itself.
        assertTrue(WeddingSharingActivity.mockupBitmap.sameAs(mockup));
        Intent share = nextStarted(sharing, Intent.ACTION_SEND);
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Wedding Invitation \nYour Presence is Awaited\nInvite Link:- https://invites.example/userCards/"));
        var cards = docs("usercards/sample/gcard");
        assertEquals(before + 1, cards.size());
        assertTrue(cards.stream().anyMatch(c -> "https://songs.example/soft_piano.wav".equals(c.get("music"))));
        assertNull(nextStarted(sharing, "WeddingCardPaymentSuccessActivity"));

        MainActivity.songName = "Soft Piano";
        MainActivity.songUrl = "https://songs.example/soft_piano.wav";
        sharing.findViewById(R.id.wedding_sharing_send_link_purchase).performClick();
        // The paid link flow goes through checkout as in the purchase test, and the success answer
        // is given directly.
        waitFor(() -> nextStarted(sharing, "razorpay") != null);
        sharing.onPaymentSuccess("pay_test_3", null);
        AppHost.idle(200);
        Intent bought = nextStarted(sharing, "WeddingCardPaymentSuccessActivity");
        // The purchased image must differ from the shared sample image, which carries the
        // watermark.
        assertFalse(image(Uri.parse(bought.getStringExtra("uri"))).sameAs(image(share.getParcelableExtra(Intent.EXTRA_STREAM))));
    }

    /**
     * Compares two ints and reports only true or false, so a failure message shows neither value.
     */
    private static void assertNotEquals(int a, int b) {
        assertFalse(a == b);
    }
}
