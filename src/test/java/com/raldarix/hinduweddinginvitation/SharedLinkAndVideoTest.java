/*
 * Robolectric tests that share birthday cards from the app and open the produced link in
 * PreviewScreen. The same file covers the wedding final preview animations and the video tab of
 * MainActivity. Sharing screens pick up images written by saveBitmap; documentOf resolves the
 * opened link, through dynamic links, to its usercards document; and assertColor shows the saved
 * colour reached the card. Timed animation steps are reached by idling the main looper for set
 * durations, and asynchronous loads are reached by polling with waitFor. Every test starts signed
 * in with the partner account.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.raldarix.hinduweddinginvitation.Preview.PreviewScreen;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.AddMusic;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.EditCardSharingActivity;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.GreetingCardSharingActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingFinalPreview.WeddingFinalPreviewActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingVideo.ProductPage.WeddingVideoProductPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.VideoFormBackend;

@RunWith(RobolectricTestRunner.class)
public class SharedLinkAndVideoTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Signs in with the partner account. documentOf then expects each shared card under
     * usercards/partner-uid-1.
     */
    @Before
    public void setUp() {
        AppHost.prepare();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("partner@raldarix.test", "partner123");
    }

    @Test
    public void anECardLinkSharedByTheAppOpensTheCardWithTheMessageAndTheChosenSong() throws Exception {
        // The sharing screen reads this red image, and the opened card must show red.
        saveBitmap("saveImage", Color.RED);
        EditCardSharingActivity sharing = Robolectric.buildActivity(EditCardSharingActivity.class, sharingIntent(EditCardSharingActivity.class, "p")).setup().get();
        sharing.findViewById(R.id.addmusic).performClick();
        AddMusic addMusic = Robolectric.buildActivity(AddMusic.class, shadowOf(sharing).getNextStartedActivity()).setup().get();
        RecyclerView songs = addMusic.findViewById(R.id.recyclerviewMusicSharing);
        layout(songs);
        // Picks the first song; its file name later appears in the card document's music field.
        songs.getChildAt(0).performClick();
        ((EditText) sharing.findViewById(R.id.personalized_message_text_field)).setText("Happy birthday, Meera! Love, Asha");

        PreviewScreen preview = openSharedLink(sharing);
        Map<String, Object> card = documentOf(preview);
        assertEquals("ecard", card.get("type"));
        assertTrue(card.get("music").toString().endsWith("song_happy_birthday_tune.wav"));
        // The card frame is checked only after 12.1 seconds of idle time.
        AppHost.idle(12100);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ecard_preview_screen_framelayout).getVisibility());
        assertEquals("Happy birthday, Meera! Love, Asha", ((TextView) preview.findViewById(R.id.name_of_sender_ecard_preview_screen)).getText().toString());
        ImageView image = preview.findViewById(R.id.ecard_preview_screen_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertColor(Color.RED, image);
        // The player is private, so it is read by reflection. It must already be started on the
        // card's music.
        MediaPlayer player = field(preview, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(card.get("music").toString()), shadowOf(player).getDataSource());

        View card1 = preview.findViewById(R.id.aboveLayoutEcardPreviewScreen);
        card1.performClick();
        AppHost.idle(1500);
        // Tapping the card pushes it back to a translationZ of -50 within 1.5 seconds.
        assertEquals(-50f, card1.getTranslationZ(), 0.01);
        // The first tap releases the player and leaves the field null; the second creates a new
        // player that starts.
        preview.findViewById(R.id.play_pause_button_preview_screen).performClick();
        assertNull(field(preview, "mediaPlayer"));
        preview.findViewById(R.id.play_pause_button_preview_screen).performClick();
        AppHost.idle(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field(preview, "mediaPlayer")).getState());

        AppHost.idle(10000);
        // After a further ten seconds a dialog asks for feedback.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("How was your experience with us?"));
    }

    @Test
    public void aLandscapeECardLinkWithoutASongShowsTheCardTurned() throws Exception {
        saveBitmap("saveImage", Color.GREEN);
        PreviewScreen preview = openSharedLink(Robolectric.buildActivity(EditCardSharingActivity.class, sharingIntent(EditCardSharingActivity.class, "l")).setup().get());
        assertNull(documentOf(preview).get("music"));
        // The "l" orientation turns the prompt and later the message by 90 degrees.
        assertEquals(90f, preview.findViewById(R.id.lottie_anim_preview_screen).getRotation(), 0.01);
        AppHost.idle(12100);
        assertEquals(90f, preview.findViewById(R.id.name_of_sender_ecard_preview_screen).getRotation(), 0.01);
        ImageView image = preview.findViewById(R.id.ecard_preview_screen_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The saved bitmap is 60x90, so a width of 90 shows the image turned by a quarter.
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertColor(Color.GREEN, image);
        preview.findViewById(R.id.play_pause_button_preview_screen).performClick();
        preview.findViewById(R.id.play_pause_button_preview_screen).performClick();
        // With no song chosen, playing creates a player with no data source.
        assertNull(shadowOf((MediaPlayer) field(preview, "mediaPlayer")).getDataSource());
    }

    @Test
    public void aGreetingCardLinkUnfoldsTheCardWhenTheClickMePromptIsTapped() throws Exception {
        // Writes saveImage1 to saveImage4. Only the second is blue, and that colour must appear in
        // innerImagePreviewScreen1.
        for (int i = 1; i <= 4; i++) {
            saveBitmap("saveImage" + i, i == 2 ? Color.BLUE : Color.YELLOW);
        }
        GreetingCardSharingActivity sharing = Robolectric.buildActivity(GreetingCardSharingActivity.class, sharingIntent(GreetingCardSharingActivity.class, "p")).setup().get();
        PreviewScreen preview = openSharedLink(sharing);
        assertEquals("gcard", documentOf(preview).get("type"));
        AppHost.idle(12100);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.frameLayoutPreviewScreen).getVisibility());
        assertEquals("You gotta smile. It’s your Birthday.", ((TextView) preview.findViewById(R.id.name_of_sender_preview_screen)).getText().toString());
        ImageView inner = preview.findViewById(R.id.innerImagePreviewScreen1);
        waitFor(() -> inner.getDrawable() instanceof BitmapDrawable);
        assertColor(Color.BLUE, inner);
        layout(preview.findViewById(R.id.list_view));
        // The click-me prompt becomes visible after five more seconds. Tapping it reveals the
        // details layout.
        AppHost.idle(5000);
        View clickMe = preview.findViewById(R.id.lottie_anim_preview_screen);
        assertEquals(View.VISIBLE, clickMe.getVisibility());
        clickMe.performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.details_layout).getVisibility());
    }

    @Test
    public void aLinkWithoutDocIdOrUidOrUnknownToTheLinkServiceShowsNothing() {
        // The links are, in order: one without a uid, one without a docId, and one the link
        // service does not know.
        String[] links = {"https://cards.example/userCards/?link=" + Uri.encode("https://cards.example/finalPreviewPage/finalPreviewPage.html?docId=abc&cardType=ecard"),
                "https://cards.example/userCards/?link=" + Uri.encode("https://cards.example/finalPreviewPage/finalPreviewPage.html?uid=partner-uid-1"),
                "https://cards.example/userCards/never-made"};
        for (String link : links) {
            PreviewScreen preview = Robolectric.buildActivity(PreviewScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            // Idles well past the 12.1 second reveal, so neither card frame ever shows and the
            // loader stays visible.
            AppHost.idle(20000);
            assertEquals(View.GONE, preview.findViewById(R.id.ecard_preview_screen_framelayout).getVisibility());
            assertEquals(View.GONE, preview.findViewById(R.id.frameLayoutPreviewScreen).getVisibility());
            assertEquals(View.VISIBLE, preview.findViewById(R.id.lottie_anim_preview_screen).getVisibility());
        }
    }

    @Test
    public void playBeforeACardLoadsADeletedCardAndAnImageThatIsNoPictureLeaveThePageStanding() throws Exception {
        String open = "https://cards.example/userCards/?link=", page = "https://cards.example/finalPreviewPage/finalPreviewPage.html?uid=partner-uid-1";
        PreviewScreen noCard = Robolectric.buildActivity(PreviewScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(open + Uri.encode(page)))).setup().get();
        // Pressing play before any card has loaded creates no player.
        noCard.findViewById(R.id.play_pause_button_preview_screen).performClick();
        assertNull(field(noCard, "mediaPlayer"));

        Robolectric.buildActivity(PreviewScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(open + Uri.encode(page + "&docId=deleted&cardType=ecard")))).setup();
        assertEquals("This card is no longer available", ShadowToast.getTextOfLatestToast());

        // The image link serves an HTML error page. The view gets a BitmapDrawable with a null
        // bitmap, and the page stays up.
        File errorPage = new File("target/error-page.html").getAbsoluteFile();
        Files.write(errorPage.toPath(), "<html>502 Bad Gateway</html>".getBytes());
        Map<String, Object> card = new HashMap<>();
        card.put("type", "ecard");
        card.put("orientation", "l");
        card.put("content", "Happy birthday");
        card.put("imagelink", List.of(errorPage.toURI().toString()));
        FirebaseFirestore.getInstance().document("usercards/partner-uid-1/ecard/broken").set(card);
        PreviewScreen preview = Robolectric.buildActivity(PreviewScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(open + Uri.encode(page + "&docId=broken&cardType=ecard")))).setup().get();
        ImageView image = preview.findViewById(R.id.ecard_preview_screen_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void weddingFinalPreviewOpensTheEnvelopeAndUnfoldsTheSampleWithoutItsServerImages() throws Exception {
        org.robolectric.android.controller.ActivityController<WeddingFinalPreviewActivity> controller = Robolectric.buildActivity(WeddingFinalPreviewActivity.class).setup();
        WeddingFinalPreviewActivity preview = controller.get();
        View face = preview.findViewById(R.id.wedding_final_preview_envelope_face_relative_layout);
        // Waits for the envelope face to appear, once the loader is gone. The inner image has no
        // bitmap, since no server images are loaded.
        waitFor(() -> face.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, preview.findViewById(R.id.wedding_final_preview_lottie).getVisibility());
        assertNull(((BitmapDrawable) ((ImageView) preview.findViewById(R.id.wedding_final_preview_greeting_card_inner_image_1)).getDrawable()).getBitmap());
        face.performClick();
        View card = preview.findViewById(R.id.wedding_final_preview_envelope_card);
        // After the face is tapped, the card shows by 1.6 seconds and is gone 4 seconds later,
        // leaving the greeting card frame.
        AppHost.idle(1600);
        assertEquals(View.VISIBLE, card.getVisibility());
        AppHost.idle(4000);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.wedding_final_preview_greeting_card_frame_layout).getVisibility());
        ListView list = preview.findViewById(R.id.wedding_final_preview_greeting_card_list_view);
        layout(list);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.wedding_final_preview_greeting_card_details_layout).getVisibility());
        preview.onBackPressed();
        AppHost.idle(3000);
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.wedding_final_preview_greeting_card_details_layout).getVisibility());
        // Hands the controller to the shared helper to check how the music reacts to pausing and
        // closing.
        SharingAndPurchaseTest.musicPausesWhenLeftAndStopsWhenClosed(controller);
    }

    /**
     * Opens MainActivity, selects the second tab and idles for 2 seconds so the video list can
     * fill.
     */
    private static MainActivity videoTab() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayoutMainActivity)).getTabAt(1).select();
        AppHost.idle(2000);
        return home;
    }

    @Test
    public void theVideoTabListsTheVideosWithPricesAndMessagesOrCallsUs() {
        MainActivity home = videoTab();
        RecyclerView videos = home.findViewById(R.id.video_home_fragment_recycler_view);
        assertEquals(2, videos.getAdapter().getItemCount());
        layout(videos);
        List<String> texts = AppHost.texts(videos);
        // Expects the prices and the discount of both videos among the texts.
        assertTrue(texts.toString(), texts.containsAll(List.of("999", "2000", "499", "1000", "50%")));
        home.findViewById(R.id.video_home_fragment_message_us).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Hey! Liked your wedding video invitation.", sms.getStringExtra("sms_body"));
        // The message button both starts an SMS intent and toasts that WhatsApp is missing.
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.video_home_fragment_call_us).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());
    }

    @Test
    public void aTappedVideoOpensItsPageWhichLogsTheHintFromTheFormBackendAndOnlyLogsItsErrors() throws Exception {
        MainActivity home = videoTab();
        VideoFormBackend.start();
        try {
            // With the form backend running, opening the first video logs its hint under the
            // "video length" tag.
            openVideoPage(home, 0, "dozfuMrgTnU");
            waitFor(() -> !ShadowLog.getLogsForTag("video length").isEmpty());
            assertEquals("Names of the bride and groom, wedding date, venue and a line for the families", ShadowLog.getLogsForTag("video length").get(0).msg);
        } finally {
            VideoFormBackend.stop();
        }
        // The backend is stopped here. Opening the second video must log one error, and the hint
        // count must stay at 1.
        openVideoPage(home, 1, "KqZFEOfxCMA");
        waitFor(() -> ShadowLog.getLogsForTag("error video").size() == 1);
        assertEquals(1, ShadowLog.getLogsForTag("video length").size());
    }

    /**
     * Lays out the video list so that findViewHolderForAdapterPosition finds the row, taps it, and
     * checks the page intent before starting that page.
     */
    private void openVideoPage(MainActivity home, int position, String videoName) {
        RecyclerView videos = home.findViewById(R.id.video_home_fragment_recycler_view);
        layout(videos);
        videos.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WeddingVideoProductPage.class.getName(), page.getComponent().getClassName());
        assertEquals(videoName, page.getStringExtra("videoName"));
        Robolectric.buildActivity(WeddingVideoProductPage.class, page).setup();
    }

    /**
     * Builds the intent for card 0 of the birthday "forher" sub-category. "p" and "l" are the
     * orientations passed in.
     */
    private Intent sharingIntent(Class<? extends Activity> screen, String orientation) {
        return new Intent(app, screen).putExtra("category", "birthday").putExtra("subCategory", "forher")
                .putExtra("orientation", orientation).putExtra("position", 0);
    }

    private PreviewScreen openSharedLink(EditCardSharingActivity sharing) {
        sharing.findViewById(R.id.sendLink).performClick();
        AppHost.idle(100);
        String text = shadowOf(sharing).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The link is the last line of the shared text. If the text has no newline, lastIndexOf
        // gives -1 and substring starts at 0, taking the whole text.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf('\n') + 1))).addCategory(Intent.CATEGORY_BROWSABLE);
        // The BROWSABLE view intent must resolve through the manifest to PreviewScreen, as a
        // tapped link would.
        assertEquals(PreviewScreen.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        return Robolectric.buildActivity(PreviewScreen.class, open).setup().get();
    }

    private Map<String, Object> documentOf(PreviewScreen preview) throws Exception {
        // Reads the dynamic link behind the opened intent. Its uid, cardType and docId query
        // parameters give the Firestore path usercards/uid/cardType/docId.
        Uri link = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(preview.getIntent()).getResult().getLink();
        assertEquals("partner-uid-1", link.getQueryParameter("uid"));
        Map<String, Object> data = FirebaseFirestore.getInstance().collection("usercards").document("partner-uid-1")
                .collection(link.getQueryParameter("cardType")).document(link.getQueryParameter("docId")).get().getResult().getData();
        assertNotNull(data);
        return data;
    }

    private void saveBitmap(String name, int color) throws Exception {
        // Stores a solid 60x90 PNG under the given private file name, replacing any earlier file
        // of that name.
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void assertColor(int expected, ImageView view) {
        // Samples pixel (5,5) and passes when the red, green and blue differences add up to less
        // than 30; alpha is ignored. For example, red (255,0,0) against a pixel of (250,10,5)
        // gives 5+10+5=20 and passes.
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
                + Math.abs(Color.blue(pixel) - Color.blue(expected)) < 30);
    }

    private static void layout(View view) {
        // Gives the view a fixed 1080x1920 frame so that lists create their child rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, sleeping 50 ms and idling 10 ms each round. That is about ten
        // seconds of sleep before the final check fails without a message.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
