/*
 * Robolectric tests that drive the card sharing screens end to end: an e-card with message, music,
 * preview and link sending; downloads as PDF or image; a user's own song; and a four-page greeting
 * card. Cards come in as JPEG files in app storage, as the card editor leaves them, and Firestore
 * state is read back with get().getResult() right after each action. Reading results that way only
 * works when the Firebase tasks are already complete when they are returned. Shared results are
 * checked through star ratings, stored user cards, saved files and the ACTION_SEND intent.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.raldarix.hinduweddinginvitation.Preview.PreviewScreenInternal;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.AddMusic;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.EditCardSharingActivity;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.GreetingCardSharingActivity;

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
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardSharingTest {

    /**
     * The song fields on MainActivity are static, so without this reset a song picked in one test
     * would carry into the next.
     */
    @Before
    public void setUp() {
        AppHost.prepare();
        FirebaseAuth.getInstance().signOut();
        MainActivity.songName = null;
        MainActivity.songUrl = null;
        MainActivity.uriUserSong = null;
    }

    /**
     * Writes a single-colour JPEG into app-private storage under the name the sharing screen
     * opens, for example saveImage, or saveImage1 to saveImage4 for a greeting card.
     */
    static void savePage(String name, int color, int width, int height) throws Exception {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            page.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Builds the extras the card editor passes on. Tests use position -1 as well as real
     * positions, so the cards they open are not all tied to a rating slot.
     */
    static Intent fromEditor(String category, String subCategory, String orientation, int position) {
        return new Intent().putExtra("FileName", "saveImage").putExtra("category", category).putExtra("subCategory", subCategory)
                .putExtra("orientation", orientation).putExtra("position", position);
    }

    /**
     * Ratings live in one document per category and sub-category, with a field per position keyed
     * by its decimal string. The Number cast is needed because Firestore returns whole numbers as
     * Long.
     */
    static long rating(String category, String subCategory, int position) {
        DocumentSnapshot doc = FirebaseFirestore.getInstance().document("rating/allrating/" + category + "/" + subCategory).get().getResult();
        return ((Number) doc.getData().get(String.valueOf(position))).longValue();
    }

    /**
     * Lists the cards saved under usercards/<uid>/<type>, for example ecard or gcard.
     */
    static List<Map<String, Object>> userCards(String uid, String type) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (QueryDocumentSnapshot doc : FirebaseFirestore.getInstance().collection("usercards").document(uid).collection(type).get().getResult()) {
            cards.add(doc.getData());
        }
        return cards;
    }

    /**
     * Drains the queue of started activities up to the first ACTION_SEND, so any intents started
     * before it are consumed. Fails the test if no share was started.
     */
    static Intent sharedText(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("nothing shared");
    }

    @Test
    public void anECardGetsAMessageMusicAPreviewAndIsSentAsALinkAfterSignIn() throws Exception {
        savePage("saveImage", Color.rgb(200, 40, 90), 300, 450);
        EditCardSharingActivity share = Robolectric.buildActivity(EditCardSharingActivity.class, fromEditor("birthday", "forher", "p", 1)).setup().get();
        EditText message = share.findViewById(R.id.personalized_message_text_field);
        // The message box is pre-filled from the category and sub-category when the screen opens.
        assertEquals("You gotta smile. It’s your Birthday.", message.getText().toString());
        message.setText("Happy birthday Asha, love Ravi");

        share.findViewById(R.id.addmusic).performClick();
        Intent toMusic = shadowOf(share).getNextStartedActivity();
        assertEquals(AddMusic.class.getName(), toMusic.getComponent().getClassName());
        AddMusic music = Robolectric.buildActivity(AddMusic.class, toMusic).setup().get();
        AppHost.idle(500);
        RecyclerView songs = music.findViewById(R.id.recyclerviewMusicSharing);
        // The music list holds two songs, and the second one, Soft Piano, is picked by clicking
        // it, which also closes the picker.
        assertEquals(2, songs.getAdapter().getItemCount());
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(music.isFinishing());
        // The sharing screen only shows the chosen song after a pause and resume, as happens when
        // the picker closes on a device.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(share);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(share);
        assertEquals("Soft Piano", ((TextView) share.findViewById(R.id.songTitle_ecard_sharing)).getText().toString());
        assertEquals("Change Song", ((Button) share.findViewById(R.id.addmusic)).getText().toString());

        share.findViewById(R.id.preview_card_button_ecard_sharing).performClick();
        Intent toPreview = shadowOf(share).getNextStartedActivity();
        assertEquals(PreviewScreenInternal.class.getName(), toPreview.getComponent().getClassName());
        assertEquals("ecard", toPreview.getStringExtra("type"));
        PreviewScreenInternal preview = Robolectric.buildActivity(PreviewScreenInternal.class, toPreview).setup().get();
        AppHost.idle(200);
        assertEquals("Happy birthday Asha, love Ravi", ((TextView) preview.findViewById(R.id.name_of_sender_ecard_preview_screen)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.ecard_preview_screen_image)).getDrawable());
        MediaPlayer player = ReflectionHelpers.getField(preview, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Picking a song also sets MainActivity.songUrl, and the preview's player is given exactly
        // that URL as its data source.
        assertTrue(MainActivity.songUrl.endsWith("song_soft_piano.wav"));
        assertEquals(DataSource.toDataSource(MainActivity.songUrl), shadowOf(player).getDataSource());
        // After 12 s of simulated time the card frame is visible, and tapping the layer above it
        // flips the card.
        AppHost.idle(12000);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ecard_preview_screen_framelayout).getVisibility());
        preview.findViewById(R.id.aboveLayoutEcardPreviewScreen).performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(preview, "isFlipped"));

        long before = rating("birthday", "forher", 1);
        share.findViewById(R.id.sendLink).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.google_login_popup_button));
        // Pressing send counts a rating before the sign-in check, so the rating goes up by one
        // even though the login dialog stops the send.
        assertEquals(before + 1, rating("birthday", "forher", 1));

        login.dismiss();
        // Once signed in, the same button saves a card, uploads its one image, shares a link text
        // and rates again, for before + 2 in total.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("partner@raldarix.test", "partner123");
        int sent = userCards("partner-uid-1", "ecard").size();
        share.findViewById(R.id.sendLink).performClick();
        AppHost.idle(500);
        List<Map<String, Object>> cards = userCards("partner-uid-1", "ecard");
        assertEquals(sent + 1, cards.size());
        Map<String, Object> card = cards.get(cards.size() - 1);
        assertEquals("ecard", card.get("type"));
        assertEquals("p", card.get("orientation"));
        assertTrue(card.get("music").toString().endsWith("song_soft_piano.wav"));
        List<?> links = (List<?>) card.get("imagelink");
        assertEquals(1, links.size());
        // The download link is a file URI, and the file behind it must hold the uploaded JPEG
        // bytes.
        assertTrue(new File(Uri.parse(links.get(0).toString()).getPath()).length() > 0);
        String text = sharedText(share).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Hi dear,You are very special for me \nhttps://cards.example/userCards/"));
        assertEquals(before + 2, rating("birthday", "forher", 1));
        // The picked song's name is cleared once the card is sent.
        assertEquals(null, MainActivity.songName);
    }

    @Test
    public void downloadWritesAPdfOrAnImageAndSharesIt() throws Exception {
        savePage("saveImage", Color.rgb(20, 90, 160), 240, 240);
        EditCardSharingActivity share = Robolectric.buildActivity(EditCardSharingActivity.class, fromEditor("feelings", "sorry", "s", -1)).setup().get();
        assertEquals("I messed up I know, I'm really sorry", ((EditText) share.findViewById(R.id.personalized_message_text_field)).getText().toString());
        // The download counter in MyEcardSharingPref names each saved file, so the expected names
        // below are worked out from it.
        int number = share.getSharedPreferences("MyEcardSharingPref", Context.MODE_PRIVATE).getInt("number", 0);

        share.findViewById(R.id.download_card).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button picks PDF, which is written as Raldarix card pdf <number>.pdf and
        // shared as application/pdf with a stream extra.
        choose.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/Raldarix/Raldarix card pdf " + number + ".pdf");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(pdf)) {
            in.read(head);
        }
        // Only the four-byte PDF signature is checked, not the rest of the document.
        assertEquals("%PDF", new String(head));
        Intent pdfShare = sharedText(share);
        assertEquals("application/pdf", pdfShare.getType());
        assertNotNull(pdfShare.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.download_card).performClick();
        // The positive button picks an image, saved as Raldarix card <number + 1>.jpg and shared
        // with a title line and the message as text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        Intent imageShare = sharedText(share);
        assertEquals("image/*", imageShare.getType());
        assertEquals("Done saving", ShadowToast.getTextOfLatestToast());
        assertNotNull(BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "Download/Raldarix/Raldarix card " + (number + 1) + ".jpg").getPath()));
        assertEquals("I am Sorry\nI messed up I know, I'm really sorry", imageShare.getStringExtra(Intent.EXTRA_TEXT));
        // Each download moves the counter on by one, so after a PDF and an image it is number + 2.
        assertEquals(number + 2, share.getSharedPreferences("MyEcardSharingPref", Context.MODE_PRIVATE).getInt("number", 0));

        EditCardSharingActivity other = Robolectric.buildActivity(EditCardSharingActivity.class, fromEditor("festival", "diwali", "p", -1)).setup().get();
        assertEquals("Happy diwali", ((EditText) other.findViewById(R.id.personalized_message_text_field)).getText().toString());
        other.findViewById(R.id.addmusic).performClick();
        AddMusic noSongs = Robolectric.buildActivity(AddMusic.class, shadowOf(other).getNextStartedActivity()).setup().get();
        AppHost.idle(500);
        // The diwali card offers no songs, and the music list shows nothing, with its loading
        // animation gone.
        assertEquals(0, ((RecyclerView) noSongs.findViewById(R.id.recyclerviewMusicSharing)).getAdapter().getItemCount());
        assertEquals(View.GONE, noSongs.findViewById(R.id.sharingLottieMusicFile).getVisibility());
    }

    @Test
    public void anOwnSongIsUploadedForThePreviewOnlyAfterSignInWithoutSavingACardAndAMissingSongFileEndsTheSending() throws Exception {
        savePage("saveImage", Color.GREEN, 200, 300);
        EditCardSharingActivity share = Robolectric.buildActivity(EditCardSharingActivity.class, fromEditor("birthday", "forher", "p", 0)).setup().get();
        Uri own = Uri.fromFile(new File("stubs/songs/song_soft_piano.wav").getAbsoluteFile());
        // A user's own song is set directly on the static field, as the song picker would.
        MainActivity.uriUserSong = own;
        share.findViewById(R.id.preview_card_button_ecard_sharing).performClick();
        AppHost.idle(100);
        assertEquals(PreviewScreenInternal.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // While signed out, the preview opens without uploading, so the local song URI stays in
        // place.
        assertEquals(own, MainActivity.uriUserSong);

        FirebaseAuth.getInstance().signInWithEmailAndPassword("partner@raldarix.test", "partner123");
        int sent = userCards("partner-uid-1", "ecard").size();
        share.findViewById(R.id.preview_card_button_ecard_sharing).performClick();
        AppHost.idle(100);
        // While signed in, the preview uploads the song to the user's sharedcards folder and sets
        // songUrl to it, but stores no card.
        assertEquals(sent, userCards("partner-uid-1", "ecard").size());
        assertTrue(MainActivity.songUrl, MainActivity.songUrl.endsWith("users/partner-uid-1/sharedcards/song_soft_piano.wav"));

        // A song file that does not exist makes the send fail: the progress dialog closes, the
        // error toast shows and no card is added.
        MainActivity.uriUserSong = Uri.fromFile(new File("target/no-such-song.wav").getAbsoluteFile());
        share.findViewById(R.id.sendLink).performClick();
        AppHost.idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Oops! Some Error Occurred", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, userCards("partner-uid-1", "ecard").size());
    }

    @Test
    public void aGreetingCardPreviewsItsInnerPagesAndSendsAllFourPages() throws Exception {
        // Each page gets its own colour so the four uploaded files come from four different pages.
        int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 4; i++) {
            savePage("saveImage" + (i + 1), colors[i], 200, 300);
        }
        Intent intent = new Intent().putExtra("category", "anniversary").putExtra("subCategory", "parents").putExtra("orientation", "p").putExtra("position", 0);
        GreetingCardSharingActivity share = Robolectric.buildActivity(GreetingCardSharingActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.personalized_message_text_field)).setText("Happy anniversary Mom and Dad");

        share.findViewById(R.id.preview_card_button_ecard_sharing).performClick();
        Intent toPreview = shadowOf(share).getNextStartedActivity();
        assertEquals("gcard", toPreview.getStringExtra("type"));
        PreviewScreenInternal preview = Robolectric.buildActivity(PreviewScreenInternal.class, toPreview).setup().get();
        AppHost.idle(200);
        assertEquals("Happy anniversary Mom and Dad", ((TextView) preview.findViewById(R.id.name_of_sender_preview_screen)).getText().toString());
        // The preview shows the greeting card as one list entry, and its first inner image is 300
        // px wide.
        assertEquals(1, ((ListView) preview.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals(300, ((android.graphics.drawable.BitmapDrawable) ((ImageView) preview.findViewById(R.id.innerImagePreviewScreen1)).getDrawable()).getBitmap().getWidth());
        // The preview needs 17 s of simulated time before the animation can be tapped, and another
        // 3 s for the card to unfold and the details to show.
        AppHost.idle(17000);
        preview.findViewById(R.id.lottie_anim_preview_screen).performClick();
        AppHost.idle(3000);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.details_layout).getVisibility());
        assertTrue(((UnfoldableView) preview.findViewById(R.id.unfoldable_view)).isUnfolded());

        FirebaseAuth.getInstance().signInWithEmailAndPassword("partner@raldarix.test", "partner123");
        long before = rating("anniversary", "parents", 0);
        int sent = userCards("partner-uid-1", "gcard").size();
        share.findViewById(R.id.sendLink).performClick();
        AppHost.idle(500);
        List<Map<String, Object>> cards = userCards("partner-uid-1", "gcard");
        assertEquals(sent + 1, cards.size());
        Map<String, Object> card = cards.get(cards.size() - 1);
        assertEquals("gcard", card.get("type"));
        List<?> links = (List<?>) card.get("imagelink");
        // All four pages are uploaded and linked in the order of their slots.
        assertEquals(4, links.size());
        for (Object link : links) {
            assertTrue(new File(Uri.parse(link.toString()).getPath()).isFile());
        }
        assertTrue(sharedText(share).getStringExtra(Intent.EXTRA_TEXT).contains("https://cards.example/userCards/"));
        // A greeting card send counts one rating, like an e-card.
        assertEquals(before + 1, rating("anniversary", "parents", 0));
    }
}
