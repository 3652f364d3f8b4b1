/*
 * Shows the signed-in user's purchased wedding cards from Firestore in a two-column grid and turns
 * a chosen card into a shared PDF. downloadOrEditPressed selects the order and sets
 * myCurrentOrder, cardImageBitmap, currentFileName and currentItemPosition, which the later steps
 * read. Download renders page 0 into the frame layout through ImportantMethods.makeBitmaps.
 * savePageToFile then stores each rendered page, asks for the next one and, after the last page,
 * builds the PDF. Edit opens the preview screen for a result; onActivityResult loads the edited
 * pages from private files, builds the PDF, and only that path writes the order back to Firestore.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.Orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingCardSinglePageData;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingPreviewScreen;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class MyWeddingCardOrders extends AppCompatActivity implements WeddingCardOrdersRecyclerAdapter.OnClickListener {
    ArrayList<WeddingDataClassForBackend> myOrderList = new ArrayList<>();
    RecyclerView recyclerView;
    WeddingCardOrdersRecyclerAdapter recyclerAdapter;
    Context context;
    FrameLayout frameLayout;
    /**
     * Holds one rendered page per image of the current order, sized in downloadOrEditPressed.
     */
    Bitmap[] cardImageBitmap;
    /**
     * Shown while download pages render and dismissed in savePageToFile once the last page is
     * stored.
     */
    public ProgressDialog progressDialog;
    FirebaseAuth auth;
    WeddingDataClassForBackend myCurrentOrder;
    /**
     * Set to true when the user confirms an edit and to false when a download starts.
     * pdfCardCalled uses it to decide whether the order is saved back to Firestore.
     */
    boolean isDownloadAfterEdit = false;
    /**
     * Request code that links the edit screen's result back in onActivityResult.
     */
    private static final int STATIC_INTEGER_VALUE = 1234;
    String currentFileName = "";
    int currentItemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wedding_card_orders);
        context = this;
        recyclerView = findViewById(R.id.activity_my_wedding_card_order_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        frameLayout = findViewById(R.id.wedding_card_my_orders_frame_layout);
        auth = FirebaseAuth.getInstance();
        fetchDataFirebase();

        // Set up separately from the orders grid: a video plus a contact button that sends a fixed
        // message.
        printedCardSectionInitialize();

    }

    private void printedCardSectionInitialize() {
        YouTubePlayerView youTubePlayerView = findViewById(R.id.wedding_section_my_orders_printed_card_video);
        // Registering the player as a lifecycle observer lets it follow the activity's lifecycle.
        getLifecycle().addObserver(youTubePlayerView);
        String text = "Hey! I want printed wedding invitation";
        //contact us button
        findViewById(R.id.wedding_section_my_orders_printed_card_contact_us).setOnClickListener(v ->
                ImportantMethods.sendMessage(this, text));
    }

    //fetching all the ordered papers downloaded
    private void fetchDataFirebase() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        try {
            // Reads every document under users/purchasedCard/<uid>. requireNonNull throws when no
            // user is signed in; the catch below then shows a toast and the no-order text. The try
            // only covers starting the query, because the results arrive later in the listener.
            db.collection("users").document("purchasedCard").collection(Objects.requireNonNull(auth.getUid())).get().addOnSuccessListener(queryDocumentSnapshots -> {
                for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                    Log.i("TAG", document.getId() + " => " + document.getData());
                    WeddingDataClassForBackend weddingDataClassForBackend = document.toObject(WeddingDataClassForBackend.class);
                    myOrderList.add(weddingDataClassForBackend);
                }
                // The adapter is set even when there are no orders, alongside the no-order text.
                if (myOrderList.size() == 0)
                    findViewById(R.id.wedding_card_my_orders_no_order_yet).setVisibility(View.VISIBLE);
                recyclerAdapter = new WeddingCardOrdersRecyclerAdapter(myOrderList, this, this, "order");
                recyclerView.setAdapter(recyclerAdapter);
            });
        } catch (Exception e) {
            Toast.makeText(context, "Please call support :- 5550100100", Toast.LENGTH_SHORT).show();
            findViewById(R.id.wedding_card_my_orders_no_order_yet).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Copies each document under users/weddingcards into users/purchasedCard as a
     * WeddingDataClassForBackend, using the document's fileName as the new document id. The icon
     * list is filled with one empty string per image, so its length matches the image list.
     */
    private void updatePreviousDataFirebase() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        try {
            db.collection("users").document("weddingcards").collection("").get().addOnSuccessListener(queryDocumentSnapshots -> {
                for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                    Log.i("TAG", document.getId() + " => " + document.getData());
                    Map<String, Object> mp = document.getData();
                    ArrayList<String> emptyList = new ArrayList<>();
                    ArrayList<String> imageList = (ArrayList<String>) mp.get("imageList");
                    ArrayList<String> textList = (ArrayList<String>) mp.get("textList");
                    ArrayList<String> arrayTextList = (ArrayList<String>) mp.get("arrayTextList");
                    // For example, three images give an icon list of three empty strings.
                    for (int i=0;i<imageList.size();i++)
                        emptyList.add("");
                    String id= (String) mp.get("fileName");
                    Log.i("DEVLOG",imageList+" => "+textList+" => "+arrayTextList+" => "+id);
                    WeddingDataClassForBackend weddingDataClassForBackend =new WeddingDataClassForBackend(imageList,textList,arrayTextList,emptyList,false,id);
                    //current user id please initialize here
                    FirebaseFirestore.getInstance().collection("users").document("purchasedCard").collection("").document(id).set(weddingDataClassForBackend);
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "Please call support :- 5550100100", Toast.LENGTH_SHORT).show();
            findViewById(R.id.wedding_card_my_orders_no_order_yet).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void allCardClick(int position) {
        //nothing to do in this class
    }

    /**
     * Records which order is being acted on before either branch runs. The edit dialog and the
     * later result or render callbacks read these fields. An order with three images gets a
     * three-slot bitmap array.
     */
    public void downloadOrEditPressed(int position, String text) {
        myCurrentOrder = myOrderList.get(position);
        cardImageBitmap = new Bitmap[myCurrentOrder.getImageList().size()];
        currentFileName = myCurrentOrder.getFileName();
        currentItemPosition = position;
        switch (text) {
            case "edit":

                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Alert!").setMessage("You can only edit a card once, Do you want to continue?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            isDownloadAfterEdit = true;
                            Intent intent = new Intent(context, WeddingPreviewScreen.class);
                            intent.putExtra("data", myCurrentOrder);
                            intent.putExtra("isOrder", true);
                            // Started for a result, so the edited card comes back through
                            // onActivityResult under STATIC_INTEGER_VALUE.
                            startActivityForResult(intent, STATIC_INTEGER_VALUE);
                        }).setNegativeButton("No", null).show();

                break;
            case "download":
                isDownloadAfterEdit = false;
                // Page 0 is built from element 0 of the image, text property, array text and icon
                // lists. These four lists must each have an entry per page and line up by index.
                WeddingCardSinglePageData weddingCardSinglePageData = new WeddingCardSinglePageData(myCurrentOrder.getImageList().get(0), myCurrentOrder.getTextPropList().get(0), myCurrentOrder.getArrayTextList().get(0), myCurrentOrder.getIconList().get(0));
                ImportantMethods.makeBitmaps(0, this, frameLayout, weddingCardSinglePageData);
                progressDialog = ProgressDialog.show(context, "Please wait", "Crafting your card");

                break;
        }
    }


    /**
     * currentPage is the 1-based number of the page just rendered; it is stored at index
     * currentPage - 1 and also used as the index of the next page to request. With three pages:
     * page 1 goes to [0] and index 1 is requested; page 2 goes to [1] and index 2 is requested;
     * page 3 goes to [2], 3 > 3 is false, so the dialog closes and the PDF is built.
     */
    public void savePageToFile(Bitmap bitmap, int currentPage) {
        cardImageBitmap[currentPage - 1] = bitmap;
        if (cardImageBitmap.length > currentPage) {
            WeddingCardSinglePageData weddingCardSinglePageData = new WeddingCardSinglePageData(myCurrentOrder.getImageList().get(currentPage), myCurrentOrder.getTextPropList().get(currentPage), myCurrentOrder.getArrayTextList().get(currentPage), myCurrentOrder.getIconList().get(currentPage));
            ImportantMethods.makeBitmaps(currentPage, this, frameLayout, weddingCardSinglePageData);
        } else {
            //all pages rendered, build the pdf
            progressDialog.dismiss();
            pdfCardCalled(cardImageBitmap);
        }
    }

    /**
     * Each bitmap becomes one PDF page the same pixel size as the bitmap, numbered from 1, filled
     * white and then drawn at the origin. The finished document is saved under Download/Raldarix
     * and shared.
     */
    private void pdfCardCalled(Bitmap[] tempCardImageBitmap) {

        String value = "wedding invite";
        PdfDocument document = new PdfDocument();
        int pageNumber = 1;

        for (Bitmap sourceBitmap : tempCardImageBitmap) {
            PdfDocument.PageInfo pageInfo =
                    new PdfDocument.PageInfo.Builder(sourceBitmap.getWidth(), sourceBitmap.getHeight(), pageNumber++).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawPaint(paint);

            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);

            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            document.finishPage(page);
        }


        // The base name gets a random suffix from 1 to 10, for example "wedding invite7".
        int randomNum = 0;
        try {
            Random rand = new Random();
            randomNum = rand.nextInt(10) + 1;
            value = "wedding invite" + randomNum;
        } catch (Exception ignored) {

        }
        Uri uri = ImportantMethods.saveFileInStoragePDF(this, value, document, "Download/Raldarix");
        //if file not saved then run code below if fail to save again then the file is duplicate
        for (int i = 0; i < 10 && uri == null; i++) {
            // Up to ten retries append 1 to 10 to the name, for example "wedding invite71" up to
            // "wedding invite710", stopping at the first save that returns a uri.
            uri = ImportantMethods.saveFileInStoragePDF(this, value + (i + 1), document, "Download/Raldarix");
        }


        // If all eleven attempts return null, the document is closed and an error is shown;
        // nothing is shared and the database is not updated.
        if (uri == null) {
            document.close();
            Toast.makeText(this, "Error occurred please call on\n helpline number 5550100100", Toast.LENGTH_LONG).show();
            return;
        }

        ImportantMethods.shareFile(this, uri, "application/pdf", "");

        if (isDownloadAfterEdit) {
            // Runs only when the PDF came from an edit, so the edited order is stored once the
            // file exists.
            updateDatabase();
        }

    }

    /**
     * Puts myCurrentOrder, which holds the edited order from onActivityResult, back at its grid
     * position, refreshes that one row, and overwrites the user's Firestore document named
     * currentFileName with set().
     */
    private void updateDatabase() {
        myOrderList.set(currentItemPosition, myCurrentOrder);
        recyclerAdapter.notifyItemChanged(currentItemPosition);

        //adding update database
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("users").document("purchasedCard").collection(Objects.requireNonNull(auth.getUid())).document(currentFileName).set(myCurrentOrder);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the edit request, and only when the preview screen returned RESULT_OK.
        if (requestCode == STATIC_INTEGER_VALUE) {
            if (resultCode == Activity.RESULT_OK) {
                myCurrentOrder = (WeddingDataClassForBackend) data.getSerializableExtra("weddingDataClassForBackend");
                // count says how many page files to read, named "wedding card 1" to "wedding card
                // n" in app-private storage; a missing count gives 0 pages.
                int numberOfImage = data.getIntExtra("count", 0);
                Bitmap[] tempCardImageBitmap = new Bitmap[numberOfImage];
                for (int i = 0; i < tempCardImageBitmap.length; i++) {
                    String path = "wedding card " + (i + 1);
                    // try-with-resources closes each stream. A page whose file cannot be opened or
                    // read keeps a null slot in the array.
                    try (InputStream in = this.openFileInput(path)) {
                        tempCardImageBitmap[i] = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                pdfCardCalled(tempCardImageBitmap);
            }
        }
    }
}
