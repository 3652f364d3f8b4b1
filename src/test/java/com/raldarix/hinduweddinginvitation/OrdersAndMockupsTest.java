/*
 * Robolectric tests for the wedding payment-success screen, the orders list and the mockup picker,
 * run against the Firebase set up by AppHost.prepare and driven through taps, dialogs and started
 * intents. Sign-in, intent lookup, polling, document reads and PDF page checks come from
 * SharingAndPurchaseTest. Tests share the static WeddingSharingActivity.mockupBitmap and the
 * Firestore documents they write. A user must be signed in before order documents are written,
 * because their path holds the uid. The missing-mockup test changes shared mockup documents and
 * puts them back in a finally block.
 */
package com.raldarix.hinduweddinginvitation;

import static com.raldarix.hinduweddinginvitation.SharingAndPurchaseTest.assertPdf;
import static com.raldarix.hinduweddinginvitation.SharingAndPurchaseTest.doc;
import static com.raldarix.hinduweddinginvitation.SharingAndPurchaseTest.nextStarted;
import static com.raldarix.hinduweddinginvitation.SharingAndPurchaseTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.raldarix.hinduweddinginvitation.WeddingSection.Mockup.WeddingMockupList;
import com.raldarix.hinduweddinginvitation.WeddingSection.Orders.MyWeddingCardOrders;
import com.raldarix.hinduweddinginvitation.WeddingSection.Orders.WeddingCardPaymentSuccessActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.SharingSection.WeddingSharingActivity;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersAndMockupsTest {

    /**
     * Starts each test signed out with no chosen mockup. The bitmap is static, and pick() waits
     * until it is non-null, so one left by an earlier test would end that wait at once and break
     * the final null check of the missing-images test.
     */
    @Before
    public void setUp() {
        AppHost.prepare();
        FirebaseAuth.getInstance().signOut();
        WeddingSharingActivity.mockupBitmap = null;
    }

    /**
     * Signs in through a sharing screen opened for card 1 of "normal"/"w1005" and returns the
     * resulting uid, which keys every order document path below.
     */
    private static String signIn(String phone) throws Exception {
        SharingAndPurchaseTest.signInByPhone(SharingAndPurchaseTest.open(1, "normal", "w1005"), phone);
        return FirebaseAuth.getInstance().getUid();
    }

    /**
     * Builds an order with one page per text. Each page gets the same stub image URI, the same
     * property string and an empty icon. For example, order("5550001", "Asha", "Ravi") gives two
     * pages, which is why downloading it is checked for a two-page PDF. The id is the last
     * argument; the edit test reads it back through getFileName().
     */
    private static WeddingDataClassForBackend order(String id, String... texts) {
        ArrayList<String> images = new ArrayList<>(), props = new ArrayList<>(), icons = new ArrayList<>();
        for (String ignored : texts) {
            images.add(new File("stubs/images/wedding_royal_maroon_front.png").getAbsoluteFile().toURI().toString());
            props.add("lora,54,#6C5B7B,300,0");
            icons.add("");
        }
        return new WeddingDataClassForBackend(images, props, new ArrayList<>(Arrays.asList(texts)), icons, false, id);
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out. A fixed 1080x4000 frame is
     * tall enough that getChildAt(2) exists for the three-order list.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView grid = activity.findViewById(id);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    @Test
    public void paymentSuccessSharesThePdfAtOnceAndOnItsButtonAndLeadsToTheOrders() {
        Uri pdf = Uri.parse("content://com.raldarix.hinduweddinginvitation.provider/invites/card.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeddingCardPaymentSuccessActivity.class)
                .putExtra("uri", pdf.toString()).putExtra("type", "pdf");
        WeddingCardPaymentSuccessActivity success = Robolectric.buildActivity(WeddingCardPaymentSuccessActivity.class, intent).setup().get();
        // Setup alone already shares the PDF: the first started activity is an application/pdf
        // send carrying the given URI as its stream.
        Intent first = shadowOf(success).getNextStartedActivity();
        assertEquals("application/pdf", first.getType());
        assertEquals(pdf, first.getParcelableExtra(Intent.EXTRA_STREAM));
        success.findViewById(R.id.payment_complete_screen_share_card).performClick();
        assertEquals(pdf, shadowOf(success).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        success.findViewById(R.id.payment_complete_screen_my_order).performClick();
        assertEquals(MyWeddingCardOrders.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        // Back press also leads to the orders screen, not only the My Orders button.
        success.onBackPressed();
        assertEquals(MyWeddingCardOrders.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentSuccessSharesTheLinkAsTextWithoutAMockup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeddingCardPaymentSuccessActivity.class).putExtra("type", "link")
                .putExtra("link", "https://invites.example/userCards/abc").putExtra("fileName", "Asha weds Ravi ")
                .putExtra("uri", "content://media/external/downloads/7");
        WeddingCardPaymentSuccessActivity success = Robolectric.buildActivity(WeddingCardPaymentSuccessActivity.class, intent).setup().get();
        // For a link, nothing is shared until the share button is tapped.
        assertNull(shadowOf(success).getNextStartedActivity());
        success.findViewById(R.id.payment_complete_screen_share_card).performClick();
        Intent text = shadowOf(success).getNextStartedActivity();
        assertEquals("text/plain", text.getType());
        // The text is the file name, then "Your Presence is Awaited", then the link, each on its
        // own line. The trailing space of the file name stays in the text, and the "uri" extra
        // does not turn this into a stream share.
        assertEquals("Asha weds Ravi \nYour Presence is Awaited\nhttps://invites.example/userCards/abc", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void myOrdersListsTheUsersCardsDownloadsThemAsPdfAndEditsOnce() throws Exception {
        String uid = signIn("9876500041");
        FirebaseFirestore.getInstance().document("users/purchasedCard/" + uid + "/5550001").set(order("5550001", "Asha", "Ravi"));
        FirebaseFirestore.getInstance().document("users/purchasedCard/" + uid + "/5550002").set(order("5550002", "Meera"));
        WeddingDataClassForBackend broken = order("5550003", "Leela");
        // The third order's first page points at a file that does not exist; the last step of the
        // test uses it for the error toast.
        broken.getImageList().set(0, new File("stubs/images/missing.png").getAbsoluteFile().toURI().toString());
        FirebaseFirestore.getInstance().document("users/purchasedCard/" + uid + "/5550003").set(broken);
        MyWeddingCardOrders orders = Robolectric.buildActivity(MyWeddingCardOrders.class).setup().get();
        // Lets the Firestore query deliver the three orders before the list is checked.
        AppHost.idle(100);
        RecyclerView grid = laidOut(orders, R.id.activity_my_wedding_card_order_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, orders.findViewById(R.id.wedding_card_my_orders_no_order_yet).getVisibility());
        // The first thumbnail must have loaded before its download button is tapped.
        waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.wedding_card_my_orders_image_view)).getDrawable() != null);

        grid.getChildAt(0).findViewById(R.id.wedding_card_my_orders_download_button).performClick();
        Intent[] share = new Intent[1];
        // A one-element array lets the lambda hand the found intent back out. The first card has
        // two texts, so its PDF must have two pages.
        waitFor(() -> (share[0] = nextStarted(orders, Intent.ACTION_SEND)) != null);
        assertEquals("application/pdf", share[0].getType());
        assertPdf(share[0].getParcelableExtra(Intent.EXTRA_STREAM), 2);

        // Editing asks for confirmation first. Only after the positive button does the preview
        // open, flagged with isOrder and carrying order 5550002.
        grid.getChildAt(1).findViewById(R.id.wedding_card_my_orders_edit_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        Intent edit = nextStarted(orders, "WeddingPreviewScreen");
        assertTrue(edit.getBooleanExtra("isOrder", false));
        assertEquals("5550002", ((WeddingDataClassForBackend) edit.getSerializableExtra("data")).getFileName());
        // Called only for what it does; the returned intent is not used.
        SharingAndPurchaseTest.shareIntent(1, "normal", "w1005");
        // Acts as the preview returning one page of new text. The returned data carries the id
        // "normal", yet the update must land on document 5550002, and the re-shared PDF must have
        // one page.
        shadowOf(orders).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("count", 1)
                .putExtra("weddingDataClassForBackend", order("normal", "Meera & Arjun")));
        assertPdf(nextStarted(orders, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM), 1);
        assertEquals(Arrays.asList("Meera & Arjun"), doc("users/purchasedCard/" + uid + "/5550002").get("arrayTextList"));

        orders.findViewById(R.id.wedding_section_my_orders_printed_card_contact_us).performClick();
        assertEquals("Hey! I want printed wedding invitation", shadowOf(orders).getNextStartedActivity().getStringExtra("sms_body"));

        // a page image that can't be loaded is told to the user
        laidOut(orders, R.id.activity_my_wedding_card_order_recycler_view).getChildAt(2).findViewById(R.id.wedding_card_my_orders_download_button).performClick();
        // String.valueOf turns a missing toast into "null", so the check can fail and keep polling
        // instead of throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("something went wrong"));
    }

    @Test
    public void myOrdersSaysNoOrderYetWhenEmptyAndAsksToCallSupportWhenSignedOut() throws Exception {
        signIn("9876500051");
        MyWeddingCardOrders empty = Robolectric.buildActivity(MyWeddingCardOrders.class).setup().get();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.wedding_card_my_orders_no_order_yet).getVisibility());
        FirebaseAuth.getInstance().signOut();
        MyWeddingCardOrders signedOut = Robolectric.buildActivity(MyWeddingCardOrders.class).setup().get();
        // Opening the orders screen while signed out shows a support toast, and the no-order view
        // stays visible.
        assertEquals("Please call support :- 5550100100", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.wedding_card_my_orders_no_order_yet).getVisibility());
    }

    /** The sharing screen's mockup view opens the mockup list, as a user taps it. */
    static WeddingMockupList openMockupList(WeddingSharingActivity sharing) throws Exception {
        // Taps the mockup view, then starts the list activity from the intent the sharing screen
        // produced.
        sharing.findViewById(R.id.wedding_sharing_mockup_image_view).performClick();
        Intent open = nextStarted(sharing, "WeddingMockupList");
        WeddingMockupList list = Robolectric.buildActivity(WeddingMockupList.class, open).setup().get();
        // Mockups arrive asynchronously, so each poll lays the list out again until both of the
        // two mockups are bound.
        waitFor(() -> laidOut(list, R.id.wedding_mockup_recycler_view).getAdapter().getItemCount() == 2);
        return list;
    }

    /** Selects a mockup of the list, which then closes. */
    static void pick(WeddingMockupList list, int position) throws Exception {
        // Tapping a row opens a popup dialog. Its done button sets the static mockupBitmap and
        // closes the list.
        laidOut(list, R.id.wedding_mockup_recycler_view).getChildAt(position).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.wedding_mockup_popup_done_button).performClick();
        waitFor(() -> WeddingSharingActivity.mockupBitmap != null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void mockupListComposesEveryMockupWithItsPriceAndTheChosenOneBecomesTheSharingMockup() throws Exception {
        // The controller is kept so that pause/resume can be driven on the sharing screen later.
        org.robolectric.android.controller.ActivityController<WeddingSharingActivity> sharing = Robolectric.buildActivity(
                WeddingSharingActivity.class, SharingAndPurchaseTest.shareIntent(2, "normal", "w1005")).setup();
        WeddingMockupList list = openMockupList(sharing.get());
        List<String> texts = AppHost.texts(laidOut(list, R.id.wedding_mockup_recycler_view));
        assertTrue(texts.toString(), texts.contains("₹49") && texts.contains("₹199"));
        assertEquals(View.GONE, list.findViewById(R.id.wedding_mockup_lottie).getVisibility());

        // Row 1 is the ₹49 mockup, so the chosen price must be 49 and the composed bitmap 1000
        // pixels wide.
        pick(list, 1);
        assertEquals(1000, WeddingSharingActivity.mockupBitmap.getWidth());
        assertEquals(49f, WeddingSharingActivity.mockupPrice, 0f);
        // After a pause/resume cycle the sharing screen must show exactly the chosen bitmap
        // instance; assertSame rejects an equal copy.
        sharing.pause().resume();
        ImageView shown = sharing.get().findViewById(R.id.wedding_sharing_mockup_image_view);
        assertSame(WeddingSharingActivity.mockupBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void mockupsWhoseImagesAreMissingStopTheLoaderAndTheDesigningDialogWithAMessage() throws Exception {
        // Swaps the first image URL of list entry "2" and the topLink of mockup 1 for a file that
        // does not exist, so each mockup has one missing image.
        String list = "weddingcards/extras/mockups/mockupList", first = "weddingcards/extras/mockups/1";
        Map<String, Object> listDoc = doc(list), firstDoc = doc(first);
        String missing = new File("stubs/images/no_such_mockup.png").getAbsoluteFile().toURI().toString();
        Map<String, Object> brokenList = new HashMap<>(listDoc), brokenFirst = new HashMap<>(firstDoc);
        // Copies the entry so that listDoc keeps its original value for restoring.
        List<String> second = new ArrayList<>((List<String>) listDoc.get("2"));
        second.set(0, missing);
        brokenList.put("2", second);
        brokenFirst.put("topLink", missing);
        FirebaseFirestore.getInstance().document(list).set(brokenList);
        FirebaseFirestore.getInstance().document(first).set(brokenFirst);
        try {
            WeddingSharingActivity sharing = Robolectric.buildActivity(WeddingSharingActivity.class, SharingAndPurchaseTest.shareIntent(2, "normal", "w1005")).setup().get();
            sharing.findViewById(R.id.wedding_sharing_mockup_image_view).performClick();
            WeddingMockupList mockups = Robolectric.buildActivity(WeddingMockupList.class, nextStarted(sharing, "WeddingMockupList")).setup().get();
            // The loader hides even on failure, a toast explains why, and only one of the two
            // mockups is listed.
            waitFor(() -> mockups.findViewById(R.id.wedding_mockup_lottie).getVisibility() == View.GONE);
            assertEquals("Mockup could not be loaded, please try again", ShadowToast.getTextOfLatestToast());
            RecyclerView shown = laidOut(mockups, R.id.wedding_mockup_recycler_view);
            assertEquals(1, shown.getAdapter().getItemCount());

            // Clears the earlier toast so the next wait sees only a toast caused by picking.
            ShadowToast.reset();
            // The remaining row is mockup 1, whose topLink is missing. Picking it repeats the
            // toast, dismisses the popup, keeps the list open and leaves mockupBitmap null.
            shown.getChildAt(0).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.wedding_mockup_popup_done_button).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Mockup could not be loaded, please try again", ShadowToast.getTextOfLatestToast());
            assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !mockups.isFinishing());
            assertNull(WeddingSharingActivity.mockupBitmap);
        } finally {
            // Writes the original documents back even when an assertion above failed, so later
            // tests read unbroken mockups.
            FirebaseFirestore.getInstance().document(list).set(listDoc);
            FirebaseFirestore.getInstance().document(first).set(firstDoc);
        }
    }
}
