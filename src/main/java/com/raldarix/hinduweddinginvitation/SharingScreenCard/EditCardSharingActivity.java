/*
 * Lets the user finish and share a greeting card whose rendered image was written to the private
 * file saveImage before this screen opens. onCreate fills a title/message table, then
 * initShareActivity decodes the image, picks the default title and message for the category and
 * wires the buttons. Sharing as a link runs savingCard, then uploadMusic when a song was picked,
 * then uploadFirestore, then generateShortDynamicLink, each started from the previous step's
 * success callback. Downloading stamps a logo on the image and saves it as an image or a PDF. The
 * song choice is passed through static fields on MainActivity, which uploadFirestore clears after
 * use.
 */
package com.raldarix.hinduweddinginvitation.SharingScreenCard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.Preview.PreviewScreenInternal;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.utils.AuthenticationClass;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.facebook.CallbackManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EditCardSharingActivity extends AppCompatActivity {

    /**
     * Index of the chosen card from the intent, or -1 when absent; updateRating uses it as the
     * counter's field name.
     */
    int position;
    /**
     * Card image decoded from saveImage; it stays null if the file cannot be opened.
     */
    Bitmap bitmap;
    TextView songTextView;
    ImageView shareBack;
    Button sendLink;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 101;

    Button downloadCard;
    /**
     * Default title (index 0) and message (index 1) per category or subcategory, filled by
     * makeContent.
     */
    Map<String, ArrayList<String>> map = new HashMap<>();
    FirebaseAuth mAuth;
    CallbackManager mCallBackManager;
    static final int GOOGLE_SIGN_IN = 123;
    FirebaseAnalytics mFirebaseAnalytics;
    String uid;
    Context ctx;
    AlertDialog alertDialog;
    Dialog myDialog;
    Button addMusic;
    /**
     * Download URLs of the uploaded card images, newest first. The whole list is saved with the
     * card, and its first entry becomes the link preview image.
     */
    ArrayList<String> imagelink = new ArrayList<>();
    String category, subCategory;
    String titleDL;
    String descriptionDL;
    EditText personalizedMessage;
    Button previewCard;
    String orientation;
    /**
     * Collection name under the user's cards document, and also a query parameter of the shared
     * link.
     */
    String cardType = "ecard";
    final int REQUEST_CODE_STORAGE = 456;

    /**
     * Returns a copy of the card with the logo, scaled to 160x60, drawn in its bottom-right
     * corner. For a 1080x1920 card, the logo's top-left lands at (920, 1860). The original bitmap
     * is only read, never drawn on.
     */
    public static Bitmap addLogo(Bitmap orignal, Bitmap logo) {
        // Scale Logo accordingly
        Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, 160, 60, true);
        // Create Bitmap, which we can draw to
        Bitmap mutableBitmap = Bitmap.createBitmap(orignal.getWidth(), orignal.getHeight(), orignal.getConfig());
        // Create canvas to draw on the created Bitmap (mutableBitmap)
        Canvas canvas = new Canvas(mutableBitmap);
        // Draw the original on canvas
        canvas.drawBitmap(orignal, 0, 0, null);
        // Calculate positions of Bitmaps to place
        int widthPos = canvas.getWidth() - scaledLogo.getWidth();
        int heightPos = canvas.getHeight() - scaledLogo.getHeight();
        // Draw second bitmap on correct position
        canvas.drawBitmap(scaledLogo, widthPos, heightPos, null);
        return mutableBitmap;
    }

    @Override
    protected void onDestroy() {
        File savedImage = new File("saveImage");
        if(savedImage.exists())
            savedImage.delete();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // songName is set elsewhere when the user picks a song, so returning from AddMusic shows
        // the choice here. Until then it stays null and the views are left unchanged.
        if (MainActivity.songName != null) {
            songTextView.setText(MainActivity.songName);
            songTextView.setVisibility(View.VISIBLE);
            addMusic.setText("Change Song");

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card_sharing);
        myDialog = new Dialog(this);
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        subCategory = intent.getStringExtra("subCategory");
        orientation = intent.getStringExtra("orientation");
        // Defaults to -1 when the caller passed no position, which makes updateRating skip the
        // counter.
        position = intent.getIntExtra("position", -1);

        // Must run before initShareActivity, which reads the table this fills.
        makeContent();

        initShareActivity();

    }


    private void initShareActivity() {
        ctx = this;
        mAuth = FirebaseAuth.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        songTextView = findViewById(R.id.songTitle_ecard_sharing);

        shareBack = findViewById(R.id.share_toolbar_back);
        sendLink = findViewById(R.id.sendLink);
        downloadCard = findViewById(R.id.download_card);
        addMusic = findViewById(R.id.addmusic);
        previewCard = findViewById(R.id.preview_card_button_ecard_sharing);
        // try-with-resources closes the stream. If opening or reading fails, the trace is printed
        // and bitmap keeps its previous value.
        try (InputStream in = openFileInput("saveImage")) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Birthday and anniversary look up the table by category, and feelings looks it up by
        // subcategory; requireNonNull throws if that key is missing. Any other category builds
        // both texts from the subcategory, e.g. subcategory Holi gives Happy Holi.
        if (category.equals("birthday") || category.equals("anniversary")) {
            titleDL = Objects.requireNonNull(map.get(category)).get(0);
            descriptionDL = Objects.requireNonNull(map.get(category)).get(1);
        }else {
            if(category.equals("feelings")){
                titleDL = Objects.requireNonNull(map.get(subCategory)).get(0);
                descriptionDL = Objects.requireNonNull(map.get(subCategory)).get(1);
            }else {
                titleDL = "Happy "+subCategory;
                descriptionDL = "Happy "+subCategory;
            }
        }
        personalizedMessage = findViewById(R.id.personalized_message_text_field);
        // The message starts as the default description and the user may edit it; both preview and
        // saving read the edited text.
        personalizedMessage.setText(descriptionDL);
        previewCard.setOnClickListener(v -> {
            // A picked local song is uploaded without saving a card. putFile has already read the
            // URI by the time it is cleared on the next line, and songName and songUrl are left in
            // place.
            if (MainActivity.uriUserSong != null && mAuth.getCurrentUser() != null) {
                uid = mAuth.getCurrentUser().getUid();
                uploadMusic(false);
                MainActivity.uriUserSong = null;
            }

            Intent intent = new Intent(EditCardSharingActivity.this, PreviewScreenInternal.class);
            intent.putExtra("orientation", orientation);
            intent.putExtra("type", cardType);
            intent.putExtra("content", personalizedMessage.getText().toString());
            startActivity(intent);
        });
        // Saving needs a uid for the storage and Firestore paths. Signed-out users get the login
        // dialog, and signInDone resumes saving after sign-in. The rating counter is bumped on
        // every tap either way.
        sendLink.setOnClickListener(v -> {
            FirebaseUser firebaseUser = mAuth.getCurrentUser();
            if (firebaseUser != null) {
                uid = firebaseUser.getUid();
                savingCard();
            } else {
                createAlertForLogin();
            }
            updateRating();
        });

        downloadCard.setOnClickListener(v -> {
            // From Android 10 (API Q) on, no runtime write permission is requested; older versions
            // ask for it first.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                downloadCardPopup();
            } else {
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
            }
            updateRating();
        });
        addMusic.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddMusic.class);
            intent.putExtra("category", category);
            startActivity(intent);
        });
        shareBack.setOnClickListener(v -> onBackPressed());


    }



// Function to check and request permission for storage.
    public void checkPermission(String permission, int requestCode) {
        // Shows the download dialog at once when the permission is already granted; otherwise the
        // user's answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            // Requesting the permission
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            downloadCardPopup();
        }
    }
    // This function is called when the user accepts or decline the permission.
    // Request Code is used to check which permission called this function.
    // This request code is provided when the user is prompt for permission.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty result array means the request was interrupted, and it is handled like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadCardPopup();
            } else {
                Toast.makeText(EditCardSharingActivity.this, "Storage Permission Denied.\n" +
                        "Can't download card.\n" +
                        "Try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Logo-stamped copy of the card, rebuilt each time the download dialog opens; both download
     * paths read it.
     */
    private Bitmap downloadBitmap;
    private void downloadCardPopup() {
        Bitmap logobitmap = BitmapFactory.decodeResource(getResources(), R.drawable.raldarix_tool_bar_logo);
        // Depends on bitmap having been decoded in initShareActivity.
        downloadBitmap = addLogo(bitmap, logobitmap);
        AlertDialog.Builder popup = new AlertDialog.Builder(this);
        popup.setTitle("Download card")
                .setMessage("Select file type you want to share")
                .setPositiveButton("Image", (dialog, which) -> {
                    // Before Q, the Download/Raldarix folder under external storage is created
                    // first; the PDF button does this on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        downloadCardAsImage();
                    }else {
                        if(checkOrCreateDirectory()){
                            downloadCardAsImage();
                        }else {
                            Toast.makeText(EditCardSharingActivity.this, "Some error.\nTry again", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("PDF", (dialog, which) -> {
                    if(checkOrCreateDirectory()) {
                        downloadCardAsPdf();
                    }else {
                        Toast.makeText(EditCardSharingActivity.this, "Some error.\nTry again", Toast.LENGTH_LONG).show();
                    }
                });
        popup.create().show();
    }

    private void downloadCardAsPdf() {
// create a new document
        PdfDocument document = new PdfDocument();
        // create a page description with the card width and height
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(downloadBitmap.getWidth(), downloadBitmap.getHeight(), 1).create();
        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);
        // draw the card on the page
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        // Fills the page white beneath the card.
        paint.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawPaint(paint);

        downloadBitmap = Bitmap.createScaledBitmap(downloadBitmap, downloadBitmap.getWidth(), downloadBitmap.getHeight(), true);
        paint.setColor(Color.BLUE);
        canvas.drawBitmap(downloadBitmap, 0, 0, null);
        // finish the page
        document.finishPage(page);
        SharedPreferences sharedPreferences = getSharedPreferences("MyEcardSharingPref", MODE_PRIVATE);
        // Card counter shared with downloadCardAsImage. Both branches store cardNumber + 1, but
        // the file is named with the value read before the increment, so the first download is
        // number 0 and stores 1.
        int cardNumber = sharedPreferences.getInt("number", 0);
        Log.i("cardshare", String.valueOf(cardNumber));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (cardNumber == 0) {
            editor.putInt("number", 1);
        } else {
            editor.putInt("number", cardNumber + 1);
        }
        editor.apply();
        // A null Uri means saving failed, so nothing is shared and no feedback is asked for.
        Uri loc = ImportantMethods.saveFileInStoragePDF(EditCardSharingActivity.this, "Raldarix card pdf " + cardNumber, document, "Download/Raldarix");
        if(loc == null){
            Toast.makeText(EditCardSharingActivity.this, "Error occurred please call on helpline number", Toast.LENGTH_LONG).show();
        }else {
            ImportantMethods.shareFile(EditCardSharingActivity.this, loc, "application/pdf", "");

            callingFeedback();
        }
    }

    private void downloadCardAsImage() {
        SharedPreferences sharedPreferences = getSharedPreferences("MyEcardSharingPref", MODE_PRIVATE);
        // Same counter and naming as the PDF path, e.g. a stored 4 names the file Raldarix card 4
        // and stores 5.
        int cardNumber = sharedPreferences.getInt("number", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Log.i("cardshare", String.valueOf(cardNumber));
        if (cardNumber == 0) {
            editor.putInt("number", 1);
        } else {
            editor.putInt("number", cardNumber + 1);
        }
        editor.apply();
        // The title and message go along as the share text with the saved image.
        ImportantMethods.shareFile(EditCardSharingActivity.this, ImportantMethods.saveFileInStorageImage(EditCardSharingActivity.this, "Raldarix card " + cardNumber, downloadBitmap, "Download/Raldarix"), "image/*", titleDL + "\n" + descriptionDL);

        callingFeedback();
    }
    /**
     * Returns true when Download/Raldarix already exists or when mkdirs creates it along with any
     * missing parents; it returns false only when creation fails.
     */
    private boolean checkOrCreateDirectory() {
        File root = Environment.getExternalStorageDirectory();
        File destinationPath = new File(root, "Download/Raldarix");
        if (!destinationPath.exists()) {
            return destinationPath.mkdirs();
        }
        return true;
    }


    private void createAlertForLogin() {
        // Each button starts a different sign-in flow in AuthenticationClass; signInDone later
        // closes this dialog and continues saving.
        myDialog.setContentView(R.layout.login_popup);

        myDialog.findViewById(R.id.google_login_popup_button).setOnClickListener(v -> {
            AuthenticationClass authenticationClass = new AuthenticationClass();
            authenticationClass.authenticateGoogle(EditCardSharingActivity.this);
        });
        myDialog.findViewById(R.id.fb_login_popup_button).setOnClickListener(v -> {
            // Kept in a field so onActivityResult can forward the Facebook sign-in result to it.
            mCallBackManager = CallbackManager.Factory.create();
            AuthenticationClass authenticationClass = new AuthenticationClass();
            authenticationClass.authenticateFacebook(EditCardSharingActivity.this, mCallBackManager);
        });
        myDialog.findViewById(R.id.verification_login_button).setOnClickListener(v -> {
            AuthenticationClass authenticationClass = new AuthenticationClass();
            authenticationClass.authenticatePhoneNumber(EditCardSharingActivity.this);
        });
        myDialog.show();
    }
    /**
     * Completion point after login: closes the login dialog, records the uid and starts the same
     * save path as the link button.
     */
    public void signInDone(FirebaseUser user) {
        myDialog.dismiss();
        uid = user.getUid();
        savingCard();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook result is forwarded whenever that flow was started; the Google result is
        // routed by its own request code.
        if (mCallBackManager != null) {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == GOOGLE_SIGN_IN) {
            new AuthenticationClass().mActivityResult(requestCode, data, EditCardSharingActivity.this);
        }
    }

    /**
     * Builds a short link carrying the Firestore document id, the user's uid and the card type as
     * query parameters, with the saved title, message and first image URL as the social preview.
     * It needs imagelink to have an entry and alertDialog to exist, and savingCard sets up both.
     */
    public void generateShortDynamicLink(String document) {

        String docString = "?docId=" + document;
        String uidString = "&uid=" + uid;
        Uri dynamicLinkUri = Uri.parse("https://cards.example/finalPreviewPage/finalPreviewPage.html" + docString + uidString + "&cardType=" + cardType);
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(dynamicLinkUri)
                .setDomainUriPrefix("https://cards.example/userCards/")
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(titleDL)
                                .setDescription(descriptionDL)
                                .setImageUrl(Uri.parse(imagelink.get(0)))
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        try {
                            Intent myIntent = new Intent();
                            myIntent.setAction(Intent.ACTION_SEND);
                            // If getShortLink returns null, requireNonNull throws, and the catch
                            // below shows the error toast.
                            myIntent.putExtra(Intent.EXTRA_TEXT, "Hi dear,You are very special for me \n" + Objects.requireNonNull(task.getResult().getShortLink()).toString());
                            myIntent.setType("text/plain");
                            alertDialog.dismiss();
                            startActivity(myIntent);
                            callingFeedback();
                        } catch (Exception e) {
                            Toast.makeText(EditCardSharingActivity.this, "Oops! Some Error Occurred", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        alertDialog.dismiss();
                        Toast.makeText(EditCardSharingActivity.this, "Oops! Some Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Alternates a stored flag, so feedback is asked for on every other share or download. The
     * first call (flag defaults to true) schedules it and stores false; the next call stores true
     * again.
     */
    private void callingFeedback() {
        SharedPreferences sharedPreferences = getSharedPreferences("askForFeedBack", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("show", true)) {
            sharedPreferences.edit().putBoolean("show", false).apply();
            // Asks ten seconds later; any exception from the feedback call is caught and printed.
            new Handler().postDelayed(() -> {
                try {
                    ImportantMethods.callFeedBack(EditCardSharingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 10000);
        } else {
            sharedPreferences.edit().putBoolean("show", true).apply();
        }

    }

    /**
     * Keys are the subcategory names of feelings cards plus birthday and anniversary; each value
     * is [title, message].
     */
    private void makeContent() {
        map.put("love", new ArrayList<>(Arrays.asList("Love You", "I am happiest when I’m right next to you.")));
        map.put("sorry", new ArrayList<>(Arrays.asList("I am Sorry", "I messed up I know, I'm really sorry")));
        map.put("weddingwishes",new ArrayList<>(Arrays.asList("Congratulations!", "Best wishes on this wonderful journey")));
        map.put("getwellsoon", new ArrayList<>(Arrays.asList("Get Well Soon", "I pray you return to full health soon")));
        map.put("congrats", new ArrayList<>(Arrays.asList("Congratulations!", "You have made us all Proud")));
        map.put("missyou",  new ArrayList<>(Arrays.asList("Miss You", "I miss you more than anything")));
        map.put("thankyou", new ArrayList<>(Arrays.asList("Thanks a lot", "Thank you for being the reason I smile.")));
        map.put("birthday", new ArrayList<>(Arrays.asList("Happy Birthday", "You gotta smile. It’s your Birthday.")));
        map.put("anniversary", new ArrayList<>(Arrays.asList("Anniversary cheers!", "Always knew you two had something special.")));

    }


    /**
     * Shows a progress dialog the user cannot cancel, which stays until generateShortDynamicLink
     * or savingFailed dismisses it. It then uploads the card as a quality-100 JPEG.
     */
    void savingCard() {
        View view = LayoutInflater.from(EditCardSharingActivity.this).inflate(R.layout.sharing_activity_dialog_box, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(EditCardSharingActivity.this);

        alertDialog = alert.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();

        // Seconds since the epoch name the image file within the dated user folder.
        String time = Long.toString(System.currentTimeMillis() / 1000);

        // The date pattern's slashes act as path separators, giving usercards/MM/dd/ followed by
        // one segment that joins the year to the uid.
        StorageReference mImagesReferenceStorage = FirebaseStorage.getInstance().getReference().child("usercards/" + new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime()) + uid + "/" + time + ".jpg");


        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] data = baos.toByteArray();

        mImagesReferenceStorage.putBytes(data).addOnSuccessListener(taskSnapshot -> mImagesReferenceStorage.getDownloadUrl().addOnSuccessListener(uri -> {

            // Inserted at the front so the newest image is the one the link preview uses.
            imagelink.add(0,uri.toString());

            // With a picked song, the music upload continues on to uploadFirestore; otherwise the
            // card document is written directly.
            if (MainActivity.uriUserSong != null) {
                uploadMusic(true);
            } else {
                uploadFirestore();
            }

        }).addOnFailureListener(e -> savingFailed())).addOnFailureListener(e -> savingFailed());
    }

    /**
     * Uploads the picked song under the user's sharedcards folder, named by the URI's last path
     * segment, and stores its download URL in MainActivity.songUrl. With saveCard true the save
     * chain continues to uploadFirestore; with false (from preview) it only fills songUrl.
     */
    void uploadMusic(boolean saveCard) {
        FirebaseStorage.getInstance().getReference().child("users/" + uid + "/sharedcards/" +
                MainActivity.uriUserSong.getLastPathSegment()).putFile(MainActivity.uriUserSong)
                .addOnSuccessListener(taskSnapshot -> {

                    Task<Uri> downloadUri = taskSnapshot.getStorage().getDownloadUrl();
                    downloadUri.addOnSuccessListener(uri -> {
                        // This listener runs only after the task succeeded, so getResult returns
                        // the same URL as uri.
                        MainActivity.songUrl = downloadUri.getResult().toString();

                        if (saveCard) {
                            uploadFirestore();
                        }
                    }).addOnFailureListener(e -> savingFailed());
                }).addOnFailureListener(e -> savingFailed());

    }

    /**
     * Shared failure handler for every upload step; alertDialog is still null if no save dialog
     * was ever shown.
     */
    void savingFailed() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        Toast.makeText(EditCardSharingActivity.this, "Oops! Some Error Occurred", Toast.LENGTH_SHORT).show();
    }

    void uploadFirestore() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Map<String, Object> data = new HashMap<>();
        data.put("imagelink", imagelink);
        data.put("type", cardType);
        data.put("date", System.currentTimeMillis());
        // songUrl is null when no song was chosen, and the music field is then stored as null.
        data.put("music", MainActivity.songUrl);
        data.put("orientation", orientation);
        data.put("content", personalizedMessage.getText().toString());

        // Clears the song selection so the next card starts without one; the values were already
        // copied into data.
        MainActivity.songName = null;
        MainActivity.songUrl = null;
        MainActivity.uriUserSong = null;
        // Adds a document with a generated id under usercards/{uid}/{cardType}; that id goes into
        // the shared link.
        firestore.collection("usercards").document(uid).collection(cardType).add(data).addOnSuccessListener(documentReference -> {
            String docId = documentReference.getId();
            Toast.makeText(EditCardSharingActivity.this, "Done saving in database", Toast.LENGTH_SHORT).show();
            generateShortDynamicLink(docId);
        }).addOnFailureListener(e -> savingFailed());
    }


    /**
     * Increments the counter field named after the card position in
     * rating/allrating/{category}/{subCategory}; for example, position 3 adds 1 to field 3. It is
     * skipped when no position was passed.
     */
    private void updateRating() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        if (position == -1) {
            return;
        }
        firestore.collection("rating").document("allrating").collection(category).document(subCategory).update(String.valueOf(position), FieldValue.increment(1));
    }
}
