/*
 * Lets the user pick an icon for a wedding card, either from a list fetched from Firestore or from
 * a photo on the device, and returns the choice to the calling activity as an "imageLink" extra
 * with RESULT_OK. Firestore icons arrive grouped by category and are shown through
 * WeddingEditingIconRecyclerAdapter, whose clicks come back to iconClicked. A device photo goes
 * through the gallery picker, then the crop screen, then a popup where changeShape can mask it
 * with a frame. The field finalImageUploadedByUser carries the popup's current bitmap to the Done
 * handler, which saves it to a private file and returns that file name.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.EditingScreen;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingCardEditingIconBackendClass;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.google.firebase.firestore.FirebaseFirestore;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeddingCardEditingIconLayout extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Request code for the gallery pick; onActivityResult compares against it to tell this result
     * apart from the crop screen's result.
     */
    final private static int GET_IMAGE_FROM_GALLERY = 327;
    Button uploadImageButton;
    /**
     * Bitmap the popup currently shows: set when the popup opens, replaced by the shape and
     * original buttons, and written out by Done.
     */
    Bitmap finalImageUploadedByUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_card_editing_icon_layout);
        // The fetch may start before recyclerView is looked up, because its success listener runs
        // later, after onCreate has returned and the field is set.
        getIconsFromFirebase();
        recyclerView = findViewById(R.id.wedding_editing_icon_layout_recycler_view);

        uploadImageButton = findViewById(R.id.wedding_editing_icon_layout_upload_image_from_device);
        uploadImageButton.setOnClickListener(v -> {
            // ACTION_PICK on the external images collection returns the chosen picture's content
            // URI in the result's data.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, GET_IMAGE_FROM_GALLERY);
        });

        findViewById(R.id.wedding_editing_icon_layout_back_button).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnFromThisActivity) {
        super.onActivityResult(requestCode, resultCode, returnFromThisActivity);
        // Both steps of the upload come back here: a gallery result starts the crop screen with
        // the picked URI, and the crop result is loaded and shown in the popup. Any other result
        // code, such as a cancelled pick or crop, does nothing.
        if (resultCode == RESULT_OK) {

            if (requestCode == GET_IMAGE_FROM_GALLERY)
                CropImage.activity(returnFromThisActivity.getData()).start(this);

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(returnFromThisActivity);
                Uri resultUri = result.getUri();
                try {
                    // Loads the cropped file as a full bitmap; if it cannot be read, a toast is
                    // shown and the popup does not open.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    openUserUploadImagePopup(bitmap);

                } catch (IOException e) {
                    Toast.makeText(this, "Image could not be loaded, please try again", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    private void openUserUploadImagePopup(Bitmap resource) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.wedding_editing_screen_icon_user_uploaded_image_popup, null);

        // cancel buton
        view.findViewById(R.id.wedding_editing_icon_user_upload_popup_cancel_button).setOnClickListener(v -> {

            dialog.cancel();
        });


        ImageView imageView = view.findViewById(R.id.wedding_editing_icon_user_upload_popup_image_view);
        imageView.setImageBitmap(resource);
        // Each popup starts from the uncropped bitmap, so pressing Done without choosing a shape
        // saves the crop as it came back.
        finalImageUploadedByUser = resource;

        // crop Orignal
        view.findViewById(R.id.wedding_editing_icon_user_upload_popup_crop_orignal).setOnClickListener(v -> {
            imageView.setImageBitmap(resource);
            finalImageUploadedByUser = resource;
        });

        // crop 1

        view.findViewById(R.id.wedding_editing_icon_user_upload_popup_crop_1).setOnClickListener(v -> {
            // Each shape button masks the original resource, not the current result, so choosing
            // shapes one after another never stacks masks.
            changeShape(resource, R.drawable.user_image_frame_1, imageView);
        });

        // crop 2

        view.findViewById(R.id.wedding_editing_icon_user_upload_popup_crop_2).setOnClickListener(v -> {
            changeShape(resource, R.drawable.user_image_frame_2, imageView);
        });

        // crop 3

        view.findViewById(R.id.wedding_editing_icon_user_upload_popup_crop_3).setOnClickListener(v -> {
            changeShape(resource, R.drawable.user_image_frame_3, imageView);
        });

        // crop 4

        view.findViewById(R.id.wedding_editing_icon_user_upload_popup_crop_4).setOnClickListener(v -> {
            changeShape(resource, R.drawable.user_image_frame_4, imageView);
        });

        view.findViewById(R.id.wedding_editing_icon_user_upload_popup_done_button).setOnClickListener(v -> {
            // The file name is a random ten-digit ID plus a suffix; the caller receives only this
            // name, under the same extra key that iconClicked uses for Firestore links.
            String imageLink = ImportantMethods.getRandomTenDigitID() + ".rand";
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG keeps the transparent corners left by a frame mask; the quality argument is
                // ignored for this lossless format.
                finalImageUploadedByUser.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // MODE_PRIVATE writes into the app's own files directory, replacing any file of
                // the same name.
                FileOutputStream fileOutputStream = openFileOutput(imageLink, MODE_PRIVATE);
                fileOutputStream.write(stream.toByteArray());
                fileOutputStream.close();

                Intent intent = new Intent();
                intent.putExtra("imageLink", imageLink);
                setResult(RESULT_OK, intent);
                finish();

            } catch (IOException e) {
                e.printStackTrace();
                // Removes any partly written file so a failed save leaves nothing behind; the
                // popup stays open for another try.
                deleteFile(imageLink);
                Toast.makeText(this, "Image could not be saved, please try again", Toast.LENGTH_SHORT).show();
            }
        });


        dialog.setView(view);
        dialog.show();
    }

    private void changeShape(Bitmap userImage, int imageFrame, ImageView imageView) {

        // The frame drawable is used only for its alpha channel, as the mask.
        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), imageFrame);

        // scaling both image

        Bitmap userImageScaled = Bitmap.createScaledBitmap(userImage, 400, 400, false);
        frameBitmap = Bitmap.createScaledBitmap(frameBitmap, 400, 400, false);
        // ARGB_8888 gives the result an alpha channel, so the pixels the mask removes stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn user image only where the frame is opaque, scaled by the
        // frame's alpha, so the photo takes the frame's shape and everything outside it becomes
        // transparent. The user image must be drawn first, with no xfermode, for this to work.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(userImageScaled, 0, 0, null);
        mCanvas.drawBitmap(frameBitmap, 0, 0, paint);
        paint.setXfermode(null);
        imageView.setImageBitmap(result);
        finalImageUploadedByUser = result;

    }

    /**
     * Called from the category adapter when a Firestore icon is tapped; returns its link under the
     * same extra key as the upload path.
     */
    public void iconClicked(String imageLink) {
        Intent intent = new Intent();
        intent.putExtra("imageLink", imageLink);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getIconsFromFirebase() {
        FirebaseFirestore.getInstance()
                .collection("weddinginvitations")
                .document("weddingicons")
                .get()
                .addOnSuccessListener(documentSnapshot -> {
                    // Maps the document onto the model whose map links each category name to its
                    // list of icon links, which the adapter reads.
                    WeddingCardEditingIconBackendClass iconBackendMapClass = documentSnapshot.toObject(WeddingCardEditingIconBackendClass.class);
                    WeddingEditingIconRecyclerAdapter adapter = new WeddingEditingIconRecyclerAdapter(this, iconBackendMapClass);
                    recyclerView.setAdapter(adapter);
                });
    }
}
