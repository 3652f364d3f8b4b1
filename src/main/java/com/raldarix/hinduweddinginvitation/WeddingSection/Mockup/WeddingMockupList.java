/*
 * Builds mockup photos that place the user's two saved card pages onto photos fetched from
 * Firebase, and lets the user pick one. The chain starts with the price document, which sets up
 * the list and then loads the mockup entries. Previews are then rendered strictly one at a time:
 * makeBitmap downloads the bottom photo off the main thread, makeCanvas draws the card pages and
 * downloads the top layer, and canvasCompleted or canvasFailed decides whether to start the next
 * one. Picking a row re-renders that mockup, then stores the result and its price in
 * WeddingSharingActivity's static fields before closing.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.Mockup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.SharingSection.WeddingSharingActivity;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingMockupModalClass;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeddingMockupList extends AppCompatActivity implements WeddingMockupRecyclerClass.OnClickListener {

    /**
     * Rendered previews are appended to bitmapList in the same order as mockupList, so index i in
     * one matches index i in the other.
     */
    RecyclerView recyclerView;
    ArrayList<WeddingMockupModalClass> mockupList = new ArrayList<>();
    ArrayList<Bitmap> bitmapList = new ArrayList<>();
    WeddingMockupRecyclerClass recyclerAdapter;
    FirebaseFirestore db;
    Bitmap middleImage1, middleImage2;
    /**
     * The top-layer link of the mockup the user chose. canvasCompleted and canvasFailed compare
     * against it to tell a chosen render from a preview render.
     */
    String mockupSelectedTopLink = "";
    LottieAnimationView bottomLoader;
    Map<String, String> mockupPriceMap;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wedding_activity_mockup_list);

        bottomLoader = findViewById(R.id.wedding_mockup_lottie);
        try {
            // The two card pages are read from app-private files; if either is missing, the
            // exception is only logged and the bitmap stays null.
            middleImage1 = BitmapFactory.decodeStream(openFileInput("wedding card 1"));
            middleImage2 = BitmapFactory.decodeStream(openFileInput("wedding card 2"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The list needs the price strings for its adapter, so everything else waits for this
        // fetch to succeed.
        getMockupPriceFirebase();

        findViewById(R.id.wedding_mockup_screen_toolbar_back_button).setOnClickListener(view -> onBackPressed());

    }

    private void getMockupPriceFirebase() {

        db = FirebaseFirestore.getInstance();

        db.collection("weddingcards")
                .document("extras")
                .collection("mockups")
                .document("price")
                .get()
                .addOnSuccessListener(documentSnapshot -> {

                    // Expected to hold the string fields "price" and "strikePrice", which are read
                    // here, in canvasCompleted and in mockupClicked.
                    mockupPriceMap = (Map) documentSnapshot.getData();
                    initializeRecyclerView();
                    callMockupFromFirebase();

                });

    }

    private void initializeRecyclerView() {

        recyclerView = findViewById(R.id.wedding_mockup_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(WeddingMockupList.this));
        // The adapter keeps a reference to bitmapList, so appending to it and notifying the
        // adapter is enough to show a new row.
        recyclerAdapter = new WeddingMockupRecyclerClass(WeddingMockupList.this,
                mockupPriceMap.get("price"), mockupPriceMap.get("strikePrice"), bitmapList);
        recyclerView.setAdapter(recyclerAdapter);

    }

    private void callMockupFromFirebase() {

        db = FirebaseFirestore.getInstance();

        db.collection("weddingcards")
                .document("extras")
                .collection("mockups")
                .document("mockupList")
                .get()
                .addOnSuccessListener(documentSnapshot -> {

                    Map<String, Object> map = documentSnapshot.getData();
                    // Entries must be keyed "1", "2", … up to the map size, and each must be a
                    // list of at least four strings. Iterating by number keeps the mockups in key
                    // order rather than map order.
                    for (int i = 1; i <= Objects.requireNonNull(map).size(); i++) {

                        List<String> imagesUrl = (List<String>) map.get(String.valueOf(i));
                        WeddingMockupModalClass wmmc = new WeddingMockupModalClass(imagesUrl.get(0),
                                imagesUrl.get(1), imagesUrl.get(2), imagesUrl.get(3));
                        mockupList.add(wmmc);

                    }

                    // Starts the chain with index 0, since bitmapList is still empty. Each later
                    // render is started from canvasCompleted.
                    makeBitmap(mockupList.get(bitmapList.size()), middleImage1, middleImage2, WeddingMockupList.this);

                });

    }

    /**
     * Downloads the bottom photo on a new single-thread executor, then hands it to makeCanvas on
     * the main thread. If the download fails, image stays null; makeCanvas then throws when it
     * reads its config, and the catch reports the failure through canvasFailed.
     */
    public static void makeBitmap(WeddingMockupModalClass wmmc, Bitmap middleImage1, Bitmap middleImage2,
                                  final Activity activity) {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            Bitmap image = null;
            try {

                URL url = new URL(wmmc.getBottomLink());
                image = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
            }

            Bitmap finalImage = image;
            handler.post(() -> {

                try {
                    makeCanvas(wmmc, finalImage, middleImage1, middleImage2, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (activity instanceof WeddingMockupList) ((WeddingMockupList) activity).canvasFailed(wmmc.getTopLink());
                }

            });
        });

    }

    /**
     * Composes a 1000×1000 mockup in three layers: the scaled bottom photo, the two card pages
     * with glow, and a top overlay downloaded on another background thread. The bitmap is only
     * finished when the inner posted task runs, so results are delivered from there rather than
     * returned.
     */
    public static void makeCanvas(WeddingMockupModalClass wmmc, Bitmap bottomImage, final Bitmap middleImage1,
                                  final Bitmap middleImage2, Activity activity) throws Exception {

        Bitmap mockupImage = Bitmap.createBitmap(1000, 1000, bottomImage.getConfig());

        final Canvas canvas = new Canvas(mockupImage);

        Bitmap bImage = Bitmap.createScaledBitmap(bottomImage, 1000, 1000, true);
        canvas.drawBitmap(bImage, 0, 0, null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Bitmap highlightMiddle1 = doHighlightImage(middleImage1);
        Bitmap hightlightMiddle2 = doHighlightImage(middleImage2);

        // Each prop string is "="-separated integers: height, y offset, x offset and rotation in
        // degrees, as used below. For example, "500=120=300=-10" gives a 330×500 page at x 300, y
        // 120, rotated -10 degrees about its centre.
        String[] prop1SubStr = wmmc.getProp1().split("=");

        String[] prop2SubStr = wmmc.getProp2().split("=");

        int[] prop1 = new int[prop1SubStr.length];
        int[] prop2 = new int[prop2SubStr.length];

        for (int i = 0; i < prop1SubStr.length; i++) {
            int num = Integer.parseInt(prop1SubStr[i]);
            if (i < 3) {
                // Multiplying by 0.5f * 2 leaves the value the same, so the first three fields
                // pass through like the rest.
                prop1[i] = (int) (0.5f * 2 * num);
            } else {
                prop1[i] = num;
            }
        }

        for (int i = 0; i < prop2SubStr.length; i++) {
            int num = Integer.parseInt(prop2SubStr[i]);
            if (i < 3) {
                prop2[i] = (int) (0.5f * 2 * num);
            } else {
                prop2[i] = num;
            }
        }

        int height = prop2[0];
        // Keeps the page at a 0.66 width-to-height ratio; for a height of 500 this gives a width
        // of 330.
        int width = (int) (height * .66);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(hightlightMiddle2, width, height, true);

        Matrix matrix = new Matrix();
        // Rotating about the centre of the scaled page and then translating means the offsets
        // place the page's unrotated top-left corner.
        matrix.setRotate(prop2[3], (int) (width / 2.0), (int) (height / 2.0));
        matrix.postTranslate(prop2[2], prop2[1]);
        canvas.drawBitmap(scaledBitmap, matrix, paint);

        // The second page is drawn before the first, so page one sits on top where they overlap.
        height = prop1[0];
        width = (int) (height * .66);

        scaledBitmap = Bitmap.createScaledBitmap(highlightMiddle1, width, height, true);

        matrix = new Matrix();
        matrix.setRotate(prop1[3], (int) (width / 2.0), (int) (height / 2.0));
        matrix.postTranslate(prop1[2], prop1[1]);
        canvas.drawBitmap(scaledBitmap, matrix, paint);

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {

            final Bitmap[] image = {null};
            try {
                URL url = new URL(wmmc.getTopLink());
                image[0] = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.post(() -> {

                // A failed top download is reported as a failure, and the half-drawn bitmap is
                // dropped.
                if (image[0] == null) {
                    if (activity instanceof WeddingMockupList) ((WeddingMockupList) activity).canvasFailed(wmmc.getTopLink());
                    return;
                }
                image[0] = Bitmap.createScaledBitmap(image[0], 1000, 1000, true);
                canvas.drawBitmap(image[0], 0, 0, null);

                // Results are routed by the caller's class name. Activities with any other simple
                // name get nothing.
                switch (activity.getClass().getSimpleName()) {
                    case "WeddingMockupList":
                        ((WeddingMockupList) activity).canvasCompleted(mockupImage, wmmc.getTopLink());
                        break;
                    case "WeddingSharingActivity":

                        final WeddingSharingActivity weddingSharingActivity = (WeddingSharingActivity) activity;

                        switch (weddingSharingActivity.methodName) {
                            case "pdf_purchase":
                            case "pdf_sample":
                                StorageReference mainStorageReference = FirebaseStorage.getInstance().getReference();
                                // The slashes in this date pattern split the date into separate
                                // month, day and year folders in the storage path.
                                String dateString = new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime());
                                StorageReference storageReference;

                                // Purchased and sample renders go under separate folders, keyed by
                                // user id and card count.
                                if (weddingSharingActivity.cardBought) {
                                    storageReference = mainStorageReference.child("usermockup/purchase/"
                                            + dateString + "/" + weddingSharingActivity.uid + "/" +
                                            weddingSharingActivity.sharedPrefCardCount + ".jpg");
                                } else {
                                    storageReference = mainStorageReference.child("usermockup/sample/"
                                            + dateString + "/" + weddingSharingActivity.uid + "/" +
                                            weddingSharingActivity.sharedPrefCardCount + ".jpg");
                                }

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The upload runs without listeners, so its outcome is not
                                // observed here.
                                mockupImage.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                                storageReference.putBytes(baos.toByteArray());
                                break;
                            default:
                                ImageView imageView = weddingSharingActivity.findViewById(R.id.wedding_sharing_mockup_image_view);
                                imageView.setImageBitmap(mockupImage);
                                break;
                        }

                        break;
                }


            });
        });
    }

    /**
     * When the top link matches the chosen mockup, this saves the image and price for
     * WeddingSharingActivity and closes the screen. Otherwise it appends the preview and starts
     * the next one until mockupList is exhausted.
     */
    public void canvasCompleted(Bitmap mockupImage, String topLink) {

        if (mockupSelectedTopLink.equals(topLink)) {
            WeddingSharingActivity.mockupBitmap = mockupImage;
            // The rupee sign is stripped before parsing; for example, "₹149" becomes 149f and
            // "free" becomes 0f. Any other non-numeric text would make parseFloat throw.
            String priceWithoutSign = Objects.requireNonNull(mockupPriceMap.get("price")).replace("₹", "");
            if (!priceWithoutSign.equals("free")) {
                WeddingSharingActivity.mockupPrice = Float.parseFloat(priceWithoutSign);
            } else {
                WeddingSharingActivity.mockupPrice = 0f;
            }
            // progressDialog is only created in mockupClicked, so this branch assumes a selection
            // was made.
            progressDialog.dismiss();
            onBackPressed();
        } else {
            bitmapList.add(mockupImage);
            recyclerAdapter.notifyDataSetChanged();
            // Because bitmapList.size() is both the count of finished previews and the index of
            // the next one, this advances one mockup per completion.
            if (mockupList.size() > bitmapList.size()) {
                makeBitmap(mockupList.get(bitmapList.size()), middleImage1, middleImage2, WeddingMockupList.this);
            } else {
                bottomLoader.cancelAnimation();
                bottomLoader.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Stops the preview chain, since no next render is started, or closes the selection dialog if
     * the chosen mockup failed.
     */
    public void canvasFailed(String topLink) {
        Toast.makeText(this, "Mockup could not be loaded, please try again", Toast.LENGTH_SHORT).show();
        if (mockupSelectedTopLink.equals(topLink)) {
            progressDialog.dismiss();
        } else {
            bottomLoader.cancelAnimation();
            bottomLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a copy of bm with a black blurred shadow from its alpha mask, on a canvas padded 40
     * px wider and 60 px taller. For example, a 300×450 page becomes 340×510, with the source
     * drawn at the top-left corner.
     */
    public static Bitmap doHighlightImage(Bitmap bm) {

        int glowDistance = 20;
        // The output bitmap (with the image + glow)
        Bitmap mOutput = Bitmap.createBitmap(bm.getWidth() + (glowDistance * 2), bm.getHeight() + (glowDistance * 3), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mOutput);
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Extract a blurred alpha mask from the source bitmap
        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        int[] offsetXY = new int[2];
        // extractAlpha fills offsetXY with where the blurred mask must be drawn so it lines up
        // with the source.
        Bitmap mAlpha = bm.extractAlpha(ptBlur, offsetXY);
        Paint ptAlphaColor = new Paint();
        ptAlphaColor.setColor(0xFF000000);
        // Draw the alpha bitmap using a black paint
        mCanvas.drawBitmap(mAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
        // The mask is only needed for this one draw, so it is recycled right away.
        mAlpha.recycle();

        // Draw the source bitmap on the output bitmap
        mCanvas.drawBitmap(bm, 0, 0, null);

        return mOutput;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the chosen preview in a dialog. Confirming fetches that mockup's own document, named
     * by its one-based position, and renders it again as the selected mockup.
     */
    @Override
    public void mockupClicked(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.wedding_mockup_popup_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        Button doneButton = view.findViewById(R.id.wedding_mockup_popup_done_button);
        Button cancelButton = view.findViewById(R.id.wedding_mockup_popup_cancel_button);
        ImageView mockupImageView = view.findViewById(R.id.wedding_mockup_popup_image_view);
        // position comes from the adapter, which sizes itself from bitmapList, so it indexes a
        // finished preview.
        mockupImageView.setImageBitmap(bitmapList.get(position));

        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(view1 -> dialog.dismiss());

        String doneButtonText = "Add for just " + mockupPriceMap.get("price") + "  " +
                mockupPriceMap.get("strikePrice");
        doneButton.setText(doneButtonText, TextView.BufferType.SPANNABLE);

        Spannable spannable = (Spannable) doneButton.getText();
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spannable.setSpan(strikethroughSpan, 17, doneButtonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        doneButton.setText("Select");

        doneButton.setOnClickListener(view1 -> {

            FirebaseFirestore.getInstance()
                    .collection("weddingcards")
                    .document("extras")
                    .collection("mockups")
                    .document(String.valueOf(position + 1))
                    .get()
                    .addOnSuccessListener(documentSnapshot -> {

                        WeddingMockupModalClass wmmc = documentSnapshot.toObject(WeddingMockupModalClass.class);
                        Log.i("jordan", wmmc.getBottomLink() + " " + wmmc.getTopLink());
                        // This must be set before makeBitmap runs, so that canvasCompleted and
                        // canvasFailed treat this render as the selection.
                        mockupSelectedTopLink = wmmc.getTopLink();
                        dialog.dismiss();
                        progressDialog = ProgressDialog.show(WeddingMockupList.this, "Loading", "We are designing your mockup.");
                        makeBitmap(wmmc, middleImage1, middleImage2, WeddingMockupList.this);

                    });
        });

        dialog.setView(view);
        dialog.show();

    }
}
