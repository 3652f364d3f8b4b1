/*
 * Turns a greeting card's four saved pages into one wide image for the inherited sharing screen,
 * and uploads each page to Firebase Storage on its own when the card is saved. onCreate reads the
 * app-private files saveImage1 to saveImage4 and joins them side by side into the parent's bitmap
 * field. savingCard starts all four uploads together and stores each download URL in imagelink at
 * its page index. Only after the last URL arrives does it hand over to the music upload or go
 * straight to the Firestore write.
 */
package com.raldarix.hinduweddinginvitation.SharingScreenCard;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class GreetingCardSharingActivity extends EditCardSharingActivity {
    /**
     * Indexes 0 to 3 hold pages 1 to 4, and its length sets the file names, the strip width and
     * the number of uploads to wait for.
     */
    Bitmap[] pages = new Bitmap[4];
    /**
     * Counts download URLs received in the current save; savingCard resets it to zero before
     * starting any upload.
     */
    int uploadedPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the parent sets up; the
        // preview launched later carries it as its type extra.
        cardType = "gcard";
        super.onCreate(savedInstanceState);
        for (int i = 0; i < pages.length; i++) {
            // The file names must match what the card editor wrote, with a 1-based suffix, so the
            // i = 0 slot reads saveImage1.
            try (InputStream in = openFileInput("saveImage" + (i + 1))) {
                pages[i] = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Replaces whatever the parent put in bitmap, so the rest of the sharing screen works on
        // the joined strip.
        bitmap = joinPages();
    }

    /**
     * Sizes the strip from page 1 alone, so every page must have decoded and have page 1's size.
     * For example, four 200x300 pages give an 800x300 strip, with page i drawn at x = 200 * i.
     */
    private Bitmap joinPages() {
        int width = pages[0].getWidth();
        Bitmap joined = Bitmap.createBitmap(width * pages.length, pages[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(joined);
        // The white fill shows through wherever a page is transparent or narrower than page 1.
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < pages.length; i++) {
            canvas.drawBitmap(pages[i], width * i, 0, null);
        }
        return joined;
    }

    @Override
    void savingCard() {
        View view = LayoutInflater.from(this).inflate(R.layout.sharing_activity_dialog_box, null);
        alertDialog = new AlertDialog.Builder(this).create();
        // The dialog cannot be cancelled or dismissed by touch, so the user waits until the
        // uploads either finish or fail.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();

        // The date's slashes become nested path segments, followed directly by uid, a slash and
        // the epoch seconds. Each page then adds -1.jpg to -4.jpg to this prefix, so all pages of
        // one save share a folder prefix.
        String folder = "usercards/" + new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime()) + uid + "/" + System.currentTimeMillis() / 1000;
        // Pre-sized with four nulls so each callback can set its own slot, which keeps links in
        // page order however the uploads finish.
        imagelink = new ArrayList<>(Arrays.asList(new String[pages.length]));
        uploadedPages = 0;
        for (int i = 0; i < pages.length; i++) {
            StorageReference pageReference = FirebaseStorage.getInstance().getReference().child(folder + "-" + (i + 1) + ".jpg");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Every page is re-encoded as JPEG at quality 100 before upload, whatever format it
            // was read from.
            pages[i].compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // An effectively final copy of i, needed for the lambdas below.
            int page = i;
            // Each page is two steps, upload then fetch the download URL, and a failure at either
            // step goes to savingFailed.
            pageReference.putBytes(baos.toByteArray()).addOnSuccessListener(taskSnapshot -> pageReference.getDownloadUrl().addOnSuccessListener(uri -> {
                imagelink.set(page, uri.toString());
                uploadedPages++;
                // True only when the fourth URL arrives, so the next step runs once per save.
                if (uploadedPages == pages.length) {
                    // A song picked by the user must be uploaded first; the true argument is
                    // passed on to uploadMusic, which is not shown here.
                    if (MainActivity.uriUserSong != null) {
                        uploadMusic(true);
                    } else {
                        uploadFirestore();
                    }
                }
            }).addOnFailureListener(e -> savingFailed())).addOnFailureListener(e -> savingFailed());
        }
    }
}
