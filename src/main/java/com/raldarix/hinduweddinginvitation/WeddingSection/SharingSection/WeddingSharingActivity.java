/*
 * Turns the card pages saved by an earlier screen into shareable output: a multi-page PDF written
 * to Download/Invites, or an online link card whose page images, optional song and record are
 * uploaded to Firebase and wrapped in a short dynamic link. Each button stores its action in
 * methodName and then passes through a storage permission check (only up to Android 10) and
 * sign-in to sortMethod. sortMethod sends samples to watermarked output and purchases to the
 * credit check or the Razorpay checkout. A successful payment or a credit purchase sets cardBought
 * and rebuilds the output from the unmarked bitmaps, and the partner wallet path builds unmarked
 * output as well. State moves through fields such as methodName, purchaseType, pdfCardPrice and
 * uid, and through static fields of MainActivity, MainWeddingFragment and this class.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.SharingSection;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.AddMusic;
import com.raldarix.hinduweddinginvitation.WeddingSection.Mockup.WeddingMockupList;
import com.raldarix.hinduweddinginvitation.WeddingSection.Orders.WeddingCardPaymentSuccessActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingFinalPreview.WeddingFinalPreviewActivityInternal;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.MainWeddingFragment;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingCreditBackendClass;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingMockupModalClass;
import com.raldarix.hinduweddinginvitation.utils.AuthenticationClass;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.raldarix.hinduweddinginvitation.utils.SendNotificationsToTestPhone;
import com.facebook.CallbackManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultWithDataListener so the checkout opened in openRazorpayPaymentGateway
 * reports back to this activity through onPaymentSuccess and onPaymentError.
 */
public class WeddingSharingActivity extends AppCompatActivity implements Serializable, PaymentResultWithDataListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    private static final int STORAGE_PERMISSION_CODE = 101;

    /**
     * Request code that onActivityResult matches in order to hand a Google sign-in result to
     * AuthenticationClass.
     */
    static final int GOOGLE_SIGN_IN = 123;
    /**
     * Public static so other classes can set it; this class reads it in onResume to show the
     * mockup, requires it in linkCardCalled, and saves it as the image that goes with a link card.
     */
    public static Bitmap mockupBitmap;
    public static float mockupPrice;
    TextView discountPdfTV, pdfBottomText, songTextView;
    AlertDialog alertDialog;
    String category, docIdForAnalytics;
    /**
     * Page count from the intent extra "count", defaulting to 0; it sizes bitmaps and bounds the
     * page and watermark loops.
     */
    int countOfCards;
    /**
     * Whole percent saved against the struck price, set in setPdfPrices and reused in the extra
     * discount label.
     */
    int discountPercent;
    /**
     * bitmaps holds the unmarked pages decoded in getBitmaps; sampleBitmaps holds watermarked
     * copies made by addLogo for the sample actions.
     */
    Bitmap[] sampleBitmaps, bitmaps;
    Bitmap sampleMockupBitmap;
    TextView pdfPurchaseButton, linkPurchaseButton;
    /**
     * Pre-filled with four placeholders so the upload callbacks in linkCardCalled can call set at
     * indices 0 to 3 in whatever order uploads finish, since ArrayList.set throws on an index past
     * the size. Index 0 also becomes the preview image of the dynamic link.
     */
    ArrayList<String> imagelink = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
    /**
     * Firebase user id, filled by checkLogin, signInDone or the partner login; it names the
     * Firestore and Storage paths for credit, purchases and uploads.
     */
    public String uid;
    /**
     * Login popup filled by createAlertForLogin and dismissed in signInDone.
     */
    Dialog myDialog;
    /**
     * Save counter read from MyWeddingSharingPref before it is incremented; its value is appended
     * to saved file names.
     */
    public int sharedPrefCardCount;
    FirebaseAnalytics firebaseAnalytics;
    FirebaseAuth mAuth;
    /**
     * Created only when the Facebook login button is tapped; onActivityResult forwards results to
     * it only when it is not null.
     */
    CallbackManager mCallBackManager;
    /**
     * Set by sortMethod to "link" or "pdf" before checkout and read in onPaymentSuccess to choose
     * which output to build.
     */
    String purchaseType = null;
    Button addMusic;
    /**
     * Price in whole currency units parsed in setPdfPrices; it is 0 for a free card, can be cut by
     * 10% in callCountdown, and is charged for both PDF and link purchases.
     */
    float pdfCardPrice = 0;
    /* number of uploaded link card images; the Firestore upload starts once all four are done */
    int uploadedImageCount = 0;
    /* action chosen by the user; sortMethod uses it to pick sample or purchase, pdf or link */
    public String methodName = "";
    // whether the card has been paid for
    public boolean cardBought = false;
    /**
     * Drives the repeating shine animation on the PDF purchase button; onDestroy shuts it down.
     */
    ScheduledExecutorService scheduler;

    /**
     * Reads the category, page count and analytics id from the launching intent, then loads the
     * pages before initializeData, which needs bitmaps[0] and bitmaps.length for the preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_sharing);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Intent fromWeddingCard = getIntent();
        category = fromWeddingCard.getStringExtra("category");
        countOfCards = fromWeddingCard.getIntExtra("count", 0);
        docIdForAnalytics = fromWeddingCard.getStringExtra("docId");
        getBitmaps(countOfCards);
        initializeData();

        // A one-time flag in the splash_screen preferences shows the hint on the PDF sample button
        // only on the first opening of this screen; the flag is written at once, so later openings
        // skip the hint.
        SharedPreferences prefs = getSharedPreferences("splash_screen", MODE_PRIVATE);
        boolean isWeddingSharingOpened = prefs.getBoolean("isWeddingSharingOpened", false);
        if (!isWeddingSharingOpened) {
            findViewById(R.id.wedding_sharing_send_pdf_sample_click_me).setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("isWeddingSharingOpened", true).apply();
        }
    }

    /**
     * Decodes each page from the app's private files named "wedding card 1" to "wedding card N" in
     * order, so bitmaps[0] is page 1. A missing file leaves its slot null after printing the stack
     * trace, and N of 0 gives an empty array.
     */
    private void getBitmaps(int number) {
        bitmaps = new Bitmap[number];
        for (int i = 0; i < number; i++) {
            String fileName = "wedding card " + (i + 1);
            Log.i("devlog", fileName);
            try {
                bitmaps[i] = BitmapFactory.decodeStream(openFileInput(fileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the views, sets the prices and wires every action. Each action button only stores its
     * name in methodName; the shared path then goes straight to checkLogin on versions after
     * Android 10 (API 29), and on earlier ones first through the storage permission request,
     * because there the Download/Invites folder must be writable.
     */
    private void initializeData() {
        mAuth = FirebaseAuth.getInstance();
        myDialog = new Dialog(this);
        pdfBottomText = findViewById(R.id.pdf_box_text);
        pdfPurchaseButton = findViewById(R.id.wedding_sharing_send_pdf_purchase);
        View shiningBar = findViewById(R.id.wedding_sharing_screen_purchase_button_shine);
        linkPurchaseButton = findViewById(R.id.wedding_sharing_send_link_purchase);
        songTextView = findViewById(R.id.wedding_sharing_songTitle);
        addMusic = findViewById(R.id.wedding_sharing_send_link_add_music);
        // Must run before any button can be tapped, because sortMethod charges pdfCardPrice; it
        // also binds discountPdfTV, which callCountdown writes to.
        setPdfPrices();

        findViewById(R.id.wedding_sharing_send_link_preview).setOnClickListener(v -> startActivity(new Intent(this, WeddingFinalPreviewActivityInternal.class).putExtra("count", countOfCards)));

        // The music screen is opened with the category "anniversary"; onResume shows
        // MainActivity.songName whenever it is set.
        addMusic.setOnClickListener(v -> startActivity(new Intent(this, AddMusic.class).putExtra("category", "anniversary")));
        findViewById(R.id.wedding_sharing_mockup_image_view).setOnClickListener(v -> startActivity(new Intent(this, WeddingMockupList.class)));

        findViewById(R.id.wedding_sharing_send_link_sample).setOnClickListener(v -> {
            methodName = "link_sample";
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                checkLogin();
            } else {
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
            }
        });

        linkPurchaseButton.setOnClickListener(v -> {
            methodName = "link_purchase";
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                checkLogin();
            } else {
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
            }
        });

        findViewById(R.id.wedding_sharing_send_pdf_sample).setOnClickListener(v -> {

            methodName = "pdf_sample";
            Toast.makeText(this, "Sample card processing", Toast.LENGTH_SHORT).show();
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                checkLogin();
            } else {
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
            }
        });

        pdfPurchaseButton.setOnClickListener(v -> {

            methodName = "pdf_purchase";
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                checkLogin();
            } else {
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
            }
        });

        findViewById(R.id.wedding_sharing_toolbar_back).setOnClickListener(v -> onBackPressed());
        // A long press opens the partner wallet login; returning false reports the long press as
        // not consumed.
        findViewById(R.id.sharing_wedding_card_partner_button).setOnLongClickListener(v -> {
            partnerButtonPressed();

            return false;
        });

        ImageView previewCard = findViewById(R.id.wedding_sharing_pdf_sample_card_image_view);
        // Shows the first page as the PDF preview, which reads bitmaps[0] and so assumes at least
        // one page was passed in.
        previewCard.setImageBitmap(bitmaps[0]);
        TextView pageCount = findViewById(R.id.wedding_sharing_pdf_no_of_pages);
        // With 4 pages the label reads "4 Page PDF card is Ready".
        pageCount.setText(bitmaps.length + " Page PDF card is Ready");

        findViewById(R.id.wedding_sharing_screen_support_us_button).setOnClickListener(v -> ImportantMethods.sendMessage(this, "Hey! Need help"));

        // One background thread posts a shine animation to the UI thread every 3 seconds, starting
        // after 3 seconds. View widths are read at that moment, after layout, so the bar slides
        // from its start past the purchase button's full width plus its own width in 550 ms.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(() -> runOnUiThread(() -> {
            Animation shine = new TranslateAnimation(0f, pdfPurchaseButton.getWidth() + shiningBar.getWidth(), 0f, 0f);
            shine.setDuration(550);
            shine.setFillAfter(false);
            shine.setInterpolator(new AccelerateDecelerateInterpolator());
            shiningBar.startAnimation(shine);
        }), 3, 3, TimeUnit.SECONDS);

        // Logs the page view two seconds after the screen opens.
        int delay = 2000;
        Handler handler = new Handler();
        handler.postDelayed(() -> ImportantMethods.sendDataToAnalyticsSingleItem("view_cart", docIdForAnalytics, category, WeddingSharingActivity.this, "Sharing Page Opened"), delay);
    }

    /**
     * Runs a 6 hour countdown whose end time is kept in the "timer" preferences, so reopening the
     * screen resumes the same deadline instead of restarting it, and wires the extra 10% discount
     * button.
     */
    private void callCountdown() {
        TextView extra10Button = findViewById(R.id.countdown_timer_apply_button);
        extra10Button.setText("Apply");
        extra10Button.setOnClickListener(v -> {
            // The button text doubles as state: "apply" grants the discount once, after which the
            // text reads "applied" and further taps only show a toast.
            String apply = extra10Button.getText().toString().toLowerCase(Locale.ROOT);
            if (apply.equals("apply")) {
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(R.layout.extra_10_discount_ui, null);
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setView(view);
                alertDialog.show();
                view.findViewById(R.id.extra_10_discount_button).setOnClickListener(v1 -> alertDialog.dismiss());

                /*Timer automatic close of Discount Popup*/
                int delay = 10000;
                Handler handler = new Handler();
                // Closes the discount popup after 10 seconds if the user has not tapped its
                // button.
                handler.postDelayed(() -> alertDialog.dismiss(), delay);

                // Truncates the discounted price to whole units, e.g. 399 * 0.9 = 359.1 becomes
                // 359. Both purchase buttons then get new plain text, so the strikethrough set up
                // in setPdfPrices is gone from them.
                pdfCardPrice = (int) (pdfCardPrice * 0.9);
                pdfPurchaseButton.setText("Purchase now at \n" + pdfCardPrice);
                linkPurchaseButton.setText("Purchase now at \n" + pdfCardPrice);
                discountPdfTV.setText(discountPercent + "%" + " + 10% Off");
                extra10Button.setText("Applied");
            } else if (apply.equals("applied")) {
                Toast.makeText(this, "Already Applied", Toast.LENGTH_SHORT).show();
            }
        });

        TextView timerTV = findViewById(R.id.countdown_timer_textview);
        SharedPreferences timerPrefs = getSharedPreferences("timer", MODE_PRIVATE);
        // Get the end time of the timer from SharedPreferences
        long endTime = timerPrefs.getLong("endTime", System.currentTimeMillis() + 6 * 60 * 60 * 1000); // Default end time is 6 hours from now
        // Writing the value back pins the default deadline on the first run, so later calls read
        // the stored time instead of a fresh six hours.
        timerPrefs.edit().putLong("endTime", endTime).apply();

        // Calculate the time remaining on the timer
        long timeRemaining = endTime - System.currentTimeMillis();

        // If the timer has not yet expired, start it again
        if (timeRemaining > 0) {
            // Ticks each second; with 3,725,000 ms left, seconds = 3725, hours = 1, minutes = 2
            // and seconds = 5, shown as "1h 2m 5 s".
            CountDownTimer timer = new CountDownTimer(timeRemaining, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Update the TextView with the time remaining on the timer
                    long seconds = millisUntilFinished / 1000;
                    int hours = (int) (seconds / 3600);
                    int minutes = (int) ((seconds % 3600) / 60);
                    seconds = seconds % 60;
                    String timeString = hours + "h " + minutes + "m " + seconds + " s";
                    timerTV.setText(timeString);
                }

                // Clearing endTime before calling itself again makes the next call store a new
                // deadline six hours ahead, so the countdown repeats indefinitely.
                public void onFinish() {
                    // When the timer finishes, clear the end time from SharedPreferences
                    timerPrefs.edit().remove("endTime").apply();

                    // Call the callCountdown method recursively
                    callCountdown();
                }
            };
            timer.start();
        } else {
            // If the timer has already expired, clear the end time so a new 6 hour timer starts
            timerPrefs.edit().remove("endTime").apply();
            // Same restart path as onFinish, for a deadline that passed while the screen was
            // closed.
            callCountdown();
        }
    }

    /**
     * Called only on versions up to Android 10. If the permission is already held, it goes
     * straight to creating Download/Invites and then to sign-in; otherwise the system dialog is
     * shown and onRequestPermissionsResult continues the same path.
     */
    public void checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(
                this, permission) == PackageManager.PERMISSION_DENIED) {

            // Requesting the permission
            ActivityCompat.requestPermissions(
                    this, new String[]{permission}, requestCode);
        } else {
            if (checkOrCreateDirectory()) {
                checkLogin();
            } else {
                Toast.makeText(WeddingSharingActivity.this, "Some error.\nDirectory not present Try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /*If request is cancelled, the result arrays are empty*/
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // A cancelled request returns empty arrays, so the length is checked before
            // grantResults[0] is read; only one permission is requested, so index 0 is its result.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (checkOrCreateDirectory()) {
                    checkLogin();
                } else {
                    Toast.makeText(WeddingSharingActivity.this, "Some error.\nDirectory not present Try again", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Storage Permission Denied.\nCan't download card.\nTry again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true when Download/Invites under external storage already exists or mkdirs creates
     * it along with any missing parents; false means it could not be made, and the callers stop
     * with a toast instead of saving.
     */
    private boolean checkOrCreateDirectory() {
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path, "Download/Invites");
        // Make sure the path directory exists.
        if (!dir.exists()) {

            // Make it, if it doesn't exist
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * Picks the price and struck price strings for the category from the WeddingCardPrices
     * preferences, with built-in defaults, and derives the discount, pdfCardPrice and both button
     * labels. A null category is treated as premium.
     */
    private void setPdfPrices() {
        if (category == null) {
            category = "premium";
        }
        Log.i("sharing page category", category);
        String pdfPrice, pdfStrikePrice;

        SharedPreferences prefs = getSharedPreferences("WeddingCardPrices", MODE_PRIVATE);
        switch (category) {
            case "normal":
                pdfPrice = prefs.getString("normalPrice", "₹299");
                pdfStrikePrice = prefs.getString("normalStrikePrice", "₹600");
                break;
            case "premium":
                pdfPrice = prefs.getString("premiumPrice", "₹399");
                pdfStrikePrice = prefs.getString("premiumStrikePrice", "₹1000");
                break;
            case "royal":
                pdfPrice = prefs.getString("royalPrice", "₹499");
                pdfStrikePrice = prefs.getString("royalStrikePrice", "₹2000");
                break;
            default:
                pdfPrice = "";
                pdfStrikePrice = "";
        }
        // The strings returned here are the ones parsed as numbers below; a price of "free", in
        // any letter case, takes the free branch.
        String priceValue = ImportantMethods.removeCurrencySymbol(pdfPrice);
        String strikePriceValue = ImportantMethods.removeCurrencySymbol(pdfStrikePrice);

        String pdfPurchase;
        discountPdfTV = findViewById(R.id.wedding_sharing_send_pdf_discount);
        if (!priceValue.equalsIgnoreCase("free")) {
            Log.i("devlog", priceValue + " " + strikePriceValue);
            /*discount percentage*/
            discountPercent = (int) (((Float.parseFloat(strikePriceValue) - Float.parseFloat(priceValue)) / Float.parseFloat(strikePriceValue))
                    * 100);
            discountPdfTV.setText(discountPercent + "%" + " off");

            /*Formatting*/
            while (pdfPrice.length() <= 4) {
                pdfPrice += " ";
            }

            /*String formatting*/
            pdfPurchase = "Purchase now at \n" + pdfPrice + " " + pdfStrikePrice;
            pdfCardPrice = Float.parseFloat(priceValue);
        } else {
            // Here index 21 is the space after "Download now for Free", so the span covers only
            // that space and the struck price.
            pdfPurchase = "Download now for Free " + pdfStrikePrice;
            pdfCardPrice = 0;
        }
        // BufferType.SPANNABLE makes getText return a Spannable, which is what lets the cast below
        // work and the span apply to the shown text; the same label and span are then put on the
        // link purchase button.
        pdfPurchaseButton.setText(pdfPurchase, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) pdfPurchaseButton.getText();
        spannable.setSpan(new StrikethroughSpan(), 21, pdfPurchase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkPurchaseButton.setText(pdfPurchase, TextView.BufferType.SPANNABLE);
        spannable = (Spannable) linkPurchaseButton.getText();
        spannable.setSpan(new StrikethroughSpan(), 21, pdfPurchase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * Every action funnels through here: a signed-in user's id goes into uid and the action runs
     * at once, otherwise the login popup is shown and signInDone resumes the action later.
     */
    private void checkLogin() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            uid = currentUser.getUid();
            sortMethod();
        } else {
            createAlertForLogin();
        }

    }

    /**
     * Each login button hands this activity to AuthenticationClass; Facebook login also gets a new
     * CallbackManager, kept in mCallBackManager so onActivityResult can forward results to it.
     */
    private void createAlertForLogin() {
        myDialog.setContentView(R.layout.login_popup);
        myDialog.findViewById(R.id.google_login_popup_button).setOnClickListener(v -> {
            AuthenticationClass auth = new AuthenticationClass();
            auth.authenticateGoogle(WeddingSharingActivity.this);
        });
        myDialog.findViewById(R.id.fb_login_popup_button).setOnClickListener(v -> {
            mCallBackManager = CallbackManager.Factory.create();
            AuthenticationClass auth = new AuthenticationClass();
            auth.authenticateFacebook(WeddingSharingActivity.this, mCallBackManager);
        });
        //Phone number authentication
        myDialog.findViewById(R.id.verification_login_button).setOnClickListener(v -> new AuthenticationClass().authenticatePhoneNumber(WeddingSharingActivity.this));
        myDialog.show();
    }

    /**
     * Public callback for the sign-in path; it closes the popup and runs the action in methodName,
     * so that field must still hold the action the user tapped.
     */
    public void signInDone(FirebaseUser user) {
        myDialog.dismiss();
        uid = user.getUid();
        sortMethod();
    }

    /**
     * Forwards every result to the Facebook callback manager when one exists, and GOOGLE_SIGN_IN
     * results to a new AuthenticationClass as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallBackManager != null) {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == GOOGLE_SIGN_IN) {
            AuthenticationClass auth = new AuthenticationClass();
            auth.mActivityResult(requestCode, data, WeddingSharingActivity.this);
        }
    }

    /*
     * This method is used to sort the action method performed by user.
     * Pdf or Link card & sample or purchased.
     * */
    private void sortMethod() {
        // An empty or unknown methodName matches no case and nothing happens. Link purchases go
        // straight to checkout at pdfCardPrice, while PDF purchases first show the tax popup and
        // credit check; a PDF priced at 0 does nothing here.
        switch (methodName) {
            case "link_sample":
                linkSampleCalled();
                break;
            case "pdf_sample":
                pdfSampleCalled();
                break;
            case "link_purchase":
                purchaseType = "link";
                cardPurchase(pdfCardPrice);
                break;
            case "pdf_purchase":
                purchaseType = "pdf";
                if (pdfCardPrice > 0) {
                    ImportantMethods.sendDataToAnalyticsSingleItem("begin_checkout", docIdForAnalytics, category,
                            WeddingSharingActivity.this, "fb_mobile_initiated_checkout");
                    callPurchaseTaxPopup(pdfCardPrice);
                }
                break;
        }
    }

    /**
     * The final price is the price minus 10% plus 16.2%, that is 1.062 times the price, with each
     * part rounded on its own: for 399, the discount is 40, the tax 65 and the final price 424.
     * Only the rounded final amount goes on to the credit check and checkout.
     */
    private void callPurchaseTaxPopup(float price) {
        AlertDialog purchaseDialog = new AlertDialog.Builder(this).create();
        View purchaseView = LayoutInflater.from(this).inflate(R.layout.wedding_card_sharing_tax_purchase_popup, null);
        TextView priceTV = purchaseView.findViewById(R.id.wedding_card_sharing_tax_popup_card_price);
        TextView discountTV = purchaseView.findViewById(R.id.wedding_card_sharing_tax_popup_discount);
        TextView taxTV = purchaseView.findViewById(R.id.wedding_card_sharing_tax_popup_tax);
        TextView finalPriceTV = purchaseView.findViewById(R.id.wedding_card_sharing_tax_popup_final_price);
        float discount = (float) Math.round(0.1 * price);
        float finalPrice = (float) Math.round(1.062 * price);
        float tax = (float) Math.round(0.162 * price);
        priceTV.setText("+  " + price);
        discountTV.setText("-  " + discount);
        taxTV.setText("+  " + tax);
        finalPriceTV.setText("" + finalPrice);
        purchaseView.findViewById(R.id.wedding_card_sharing_tax_popup_button).setOnClickListener(view -> {
            // uid is already set here, because sortMethod is reached only through checkLogin or
            // signInDone.
            checkCreditOfUser(uid, finalPrice);
        });
        purchaseDialog.setView(purchaseView);
        purchaseDialog.show();
    }

    /**
     * Reads the user's credit document. With no document, too little credit, a failed read or an
     * exception, it goes to the paid checkout with finalPrice; with enough credit, the user can
     * choose to pay with credit instead.
     */
    private void checkCreditOfUser(String uid1, float finalPrice) {
        DocumentReference creditRef;
        try {
            creditRef = FirebaseFirestore.getInstance().collection("rating").document("credit").collection("b2c").document(uid1);
            creditRef.get().addOnSuccessListener(snapshot -> {
                WeddingCreditBackendClass backendClass = snapshot.toObject(WeddingCreditBackendClass.class);
                if (backendClass != null) {
                    if (backendClass.getCredit() < finalPrice) {
                        cardPurchase(finalPrice);
                    } else {
                        AlertDialog creditPurchaseDialog = new AlertDialog.Builder(this)
                                .setTitle("Want to use credit to purchase cards?")
                                .setMessage("Credit = " + backendClass.getCredit())
                                .setPositiveButton("Yes", (dialogInterface, i) -> {
                                    // Credit purchase: cardBought makes pdfCardCalled record the
                                    // order, the unmarked pages are used, and the stored credit
                                    // drops by the price, truncated to int, e.g. 500 - 424 = 76.
                                    cardBought = true;
                                    pdfCardCalled(bitmaps);
                                    creditRef.set(new WeddingCreditBackendClass((int) (backendClass.getCredit() - finalPrice)));
                                })
                                .setNegativeButton("No", (dialogInterface, i) -> cardPurchase(finalPrice))
                                .show();
                    }
                } else {
                    cardPurchase(finalPrice);
                }
            }).addOnFailureListener(e -> cardPurchase(finalPrice));
        } catch (Exception e) {
            e.printStackTrace();
            cardPurchase(finalPrice);
        }
    }

    /**
     * Builds watermarked copies of every page with addLogo and saves and shares them as a PDF; the
     * unmarked bitmaps stay as they are for a later purchase.
     */
    private void pdfSampleCalled() {

        sampleBitmaps = new Bitmap[countOfCards];
        for (int i = 0; i < countOfCards; i++) {

            sampleBitmaps[i] = addLogo(bitmaps[i]);
        }

        pdfCardCalled(sampleBitmaps);

        Bundle params = new Bundle();
        params.putString("ratingPosition", String.valueOf(docIdForAnalytics));
        params.putString("category", category);
        ImportantMethods.sendDataToAnalyticsSingleItem("add_to_cart", docIdForAnalytics, category, WeddingSharingActivity.this, "fb_mobile_add_to_cart");
    }

    /**
     * Writes one PDF page per bitmap, each sized to its bitmap, and saves the document to
     * Download/Invites. After that it opens the payment success screen for a purchase, or shares
     * the file for any other action.
     */
    private void pdfCardCalled(Bitmap[] cardBitmaps) {
        // merge the bitmaps into a pdf document
        PdfDocument document = new PdfDocument();

        // The counter advances inside the page builder: ++i makes page numbers start at 1 while
        // cardBitmaps is still indexed from 0, and the loop expects cardBitmaps to hold
        // countOfCards entries.
        for (int i = 0; i < countOfCards; ) {
            // Create page description
            Bitmap bitmap = cardBitmaps[i];
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(bitmap.getWidth(),
                    bitmap.getHeight(), ++i).create());

            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            // Fills the page white first, so any transparent parts of the card come out white in
            // the PDF.
            paint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawPaint(paint);

            Bitmap scaledbitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                    bitmap.getHeight(), true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(scaledbitmap, 0, 0, null);

            // finish the page
            document.finishPage(page);
        }


        // Bumps the save counter; the file name uses the value read before the bump, so the first
        // save ends in 0 and the next in 1. Both branches store the old value plus one.
        SharedPreferences preferences = getSharedPreferences("MyWeddingSharingPref", MODE_PRIVATE);
        sharedPrefCardCount = preferences.getInt("number", 0);
        SharedPreferences.Editor editor = preferences.edit();
        if (sharedPrefCardCount == 0) {
            editor.putInt("number", 1);
        } else {
            editor.putInt("number", sharedPrefCardCount + 1);
        }
        editor.apply();

        String title;
        // The title uses entries 1 and 3 of the front page content, e.g. "A weds B ", or a generic
        // title when that content is null.
        if (MainWeddingFragment.weddingFrontPageContent != null) {
            title = MainWeddingFragment.weddingFrontPageContent[1] + " weds " + MainWeddingFragment.weddingFrontPageContent[3] + " ";
        } else {
            title = "wedding invitation ";
        }

        // A null Uri means the save failed; it retries up to 10 times with a digit appended after
        // the counter, e.g. "A weds B 0", then "A weds B 01", "A weds B 02", and after the tenth
        // failure it shows a toast and stops.
        Uri uri = ImportantMethods.saveFileInStoragePDF(this, title + sharedPrefCardCount, document, "Download/Invites");
        int i = 0;
        while (uri == null && i < 10) {
            i++;
            uri = ImportantMethods.saveFileInStoragePDF(this, title + sharedPrefCardCount + i, document, "Download/Invites");
        }
        if (uri == null) {
            Toast.makeText(this, "Error occurred please call on\n helpline number 5550123456", Toast.LENGTH_LONG).show();
            return;
        }
        // A purchase opens the success screen with the file Uri, and the order is stored in
        // Firestore first only when cardBought is set. Draft and remarketing data and a rating
        // bump of 50 follow, and any failure there is only logged.
        if (methodName.equals("pdf_purchase")) {
            if (cardBought) {
                uploadCard();
            }
            Intent intent = new Intent(this, WeddingCardPaymentSuccessActivity.class);
            intent.putExtra("uri", uri.toString());
            intent.putExtra("type", "pdf");
            startActivity(intent);

            try {
                sampleCardFeedback(methodName);
                ImportantMethods.updateRating(docIdForAnalytics, 50);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("Sharing purchase draft problem----" + e.toString());
            }

        } else {
            // Samples, and any other action name, share the PDF and add 10 to the rating.
            ImportantMethods.shareFile(this, uri, "application/pdf", "");

            sampleCardFeedback(methodName);
            ImportantMethods.updateRating(docIdForAnalytics, 10);
            //FeedBack show when user has clicked Sample

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                SharedPreferences pref = getSharedPreferences("askForFeedBack", MODE_PRIVATE);
                if (pref.getBoolean("show", true)) {
                    try {
                        ImportantMethods.callFeedBack(WeddingSharingActivity.this);
                        pref.edit().putBoolean("show", false).apply();
                    } catch (Exception e) {
                    }
                } else {
                    pref.edit().putBoolean("show", true).apply();
                }
            }, 10000);
        }

        pdfBottomText.setText("Saved to Files://Download/Invites");

    }

    /**
     * Saves the card data to drafts with the category as its file name, and, when the signed-in
     * user has a phone number longer than five characters, sends that number and the action name
     * in a remarketing request. Any exception, such as a missing extra or no signed-in user, is
     * swallowed.
     */
    private void sampleCardFeedback(String name) {
        try {
            Intent intent = getIntent();
            WeddingDataClassForBackend weddingDataClassForBackend = (WeddingDataClassForBackend) intent.getSerializableExtra("weddingDataClassForBackend");
            weddingDataClassForBackend.setFileName(category);
            ImportantMethods.storeDataInMyDrafts(weddingDataClassForBackend, this);
            String phoneNumber = Objects.requireNonNull(mAuth.getCurrentUser()).getPhoneNumber();
            if (phoneNumber != null) {
                if (phoneNumber.length() > 5) {
                    sendDataForWhatsappRemarketing(phoneNumber, name);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fire-and-forget GET: both listeners are null, so the response and any error are ignored, and
     * each call makes a new request queue.
     */
    private void sendDataForWhatsappRemarketing(String phoneNumber, String name) {
        String url = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?action=whatsapp&phoneNumber=" + phoneNumber + "&methodName=" + name;
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, null, null);
        requestQueue.add(stringRequest);
    }

    /**
     * Stores the card data under users/purchasedCard/{uid}, using a random ten-digit id as both
     * document id and file name. On success it starts mockup generation and sends a test
     * notification labelled PDF or link by methodName; errors are only logged to Crashlytics.
     */
    private void uploadCard() {
        String fileName = String.valueOf(ImportantMethods.getRandomTenDigitID());
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        Intent intent = getIntent();
        try {
            WeddingDataClassForBackend weddingDataClassForBackend = (WeddingDataClassForBackend) intent.getSerializableExtra("weddingDataClassForBackend");
            weddingDataClassForBackend.setFileName(fileName);
            firebaseFirestore.collection("users").document("purchasedCard").collection(uid)
                    .document(fileName).set(weddingDataClassForBackend).addOnSuccessListener(unused -> {
                        try {
                            callMockupPopup();
                            if (methodName.equals("pdf_purchase")) {
                                SendNotificationsToTestPhone.sendNotificationTest("Card PDF purchase done", pdfCardPrice + "--" + uid, this);
                            } else {
                                SendNotificationsToTestPhone.sendNotificationTest("Card Link purchase done", pdfCardPrice + "--" + uid, this);
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.toString());
                        }
                    });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Returns a new bitmap with the page's size and config: the page is drawn first and the
     * watermark drawable, stretched to the full width and height, on top. The input bitmap is left
     * unchanged.
     */
    public Bitmap addLogo(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.sample_wedding_card_watermark);
        watermark = Bitmap.createScaledBitmap(watermark, w, h, true);

        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(watermark, 0, 0, null);
        return result;
    }

    /**
     * Picks the checkout key and order endpoint by the stored country code (default "in"), and the
     * currency from the CurrencyMap preferences keyed by that code (default INR). It then
     * truncates the price to whole units before requesting an order id.
     */
    private void cardPurchase(float totalPrice) {
        final Checkout co = new Checkout();
        SharedPreferences sharedPrefs = getSharedPreferences("splash_screen",
                MODE_PRIVATE);
        String countryCode = sharedPrefs.getString("countryCode", "in");

        String genOIDLink = "";
        if (countryCode.equals("in")) {
            co.setKeyID("YOUR_RAZORPAY_KEY_ID_IN");
            genOIDLink = "https://invites.example/payments/genOID2";
        } else {
            co.setKeyID("YOUR_RAZORPAY_KEY_ID_INTL");
            genOIDLink = "https://invites.example/payments/genOID";

        }
        SharedPreferences prefs = getSharedPreferences("CurrencyMap", MODE_PRIVATE);
        String currency = prefs.getString(countryCode, "INR");

        co.setImage(R.drawable.main_raldarix_new_logo);

        getOrderIdFromFlask(co, genOIDLink, (int) (totalPrice), currency);
    }

    /**
     * POSTs the amount and currency to the endpoint, and a response with "id" yields the order id.
     * A "redirect_url" response opens that address in a viewer, and the gateway still opens with
     * an empty order id, as it also does after a request error or an exception while building the
     * request.
     */
    private void getOrderIdFromFlask(Checkout co, String genOIDLink, int totalPrice, String currency) {
        try {
            JSONObject data = new JSONObject();
            data.put("amount", totalPrice);
            data.put("currency", currency);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, genOIDLink, data, response -> {
                Log.i("devlog", response.toString());
                String orderId = "";
                try {
                    if (response.has("redirect_url")) {
                        String redirect_url = response.getString("redirect_url");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(redirect_url));
                        startActivity(i);
                    } else {
                        orderId = response.getString("id");

                    }
                } catch (Exception e) {

                }

                openRazorpayPaymentGateway(co, orderId, totalPrice, currency);
            }, error -> {
                openRazorpayPaymentGateway(co, "", totalPrice, currency);
                error.printStackTrace();
                Log.i("devlog", "Error1");

            });
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            openRazorpayPaymentGateway(co, "", totalPrice, currency);
            e.printStackTrace();
            Log.i("devlog", "Error2");

        }
    }

    /**
     * The gateway takes amounts in the currency's smallest unit, so the whole-unit price is
     * multiplied by 100, e.g. 424 becomes 42400. A JSON error only prints the stack trace, and no
     * checkout opens.
     */
    private void openRazorpayPaymentGateway(Checkout co, String orderId, int totalPrice, String currency) {

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Invites");
            options.put("description", "Wedding Cards");
            options.put("currency", currency);
            options.put("amount", totalPrice * 100);
            options.put("order_id", orderId);

            co.open(WeddingSharingActivity.this, options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the card bought and builds the unmarked output: link purchases go to linkCardCalled,
     * and PDF purchases go to pdfCardCalled plus a purchase analytics event. purchaseType holds
     * the value sortMethod set before checkout.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        switch (purchaseType) {
            case "link":
                cardBought = true;
                linkCardCalled(bitmaps);
                break;
            case "pdf":
                cardBought = true;
                pdfCardCalled(bitmaps);
                ImportantMethods.sendDataToAnalyticsSingleItem("purchase", docIdForAnalytics, category, WeddingSharingActivity.this, "fb_mobile_purchase");
                break;
        }
        Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();

    }

    /**
     * Every error code gives the same toast; no output is built and nothing is retried.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        Toast.makeText(this, "Something went wrong, Try again", Toast.LENGTH_LONG).show();


    }

    /**
     * Watermarks every page and, when a mockup exists, a copy of the mockup for the shared sample,
     * then runs the link flow with the marked pages.
     */
    private void linkSampleCalled() {

        sampleBitmaps = new Bitmap[countOfCards];
        for (int i = 0; i < countOfCards; i++) {

            sampleBitmaps[i] = addLogo(bitmaps[i]);
        }

        if (mockupBitmap != null)
            sampleMockupBitmap = addLogo(mockupBitmap);

        linkCardCalled(sampleBitmaps);
    }

    /**
     * Needs a chosen song and a mockup, and works with 3 or 4 pages. Each page is compressed to
     * JPEG at quality 80 and uploaded under usersWeddingCards/{methodName}/, while a dialog that
     * cannot be dismissed stays up until the flow ends.
     */
    private void linkCardCalled(final Bitmap[] cardBitmaps) {


        if (MainActivity.songName == null || mockupBitmap == null) {
            Toast.makeText(this, "Please add Music & Mockup", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
        for (int i = 0; i < cardBitmaps.length; i++) {
            bitmapArrayList.add(i, cardBitmaps[i]);
        }

        // With 3 pages, a fixed back image is added as page 4 so the completion count of 4 below
        // is reached; any other size but 4 stops here.
        if (bitmapArrayList.size() == 3) {
            bitmapArrayList.add(3, BitmapFactory.decodeResource(getResources(), R.drawable.greeting_card_back));
        } else if (bitmapArrayList.size() < 3 || bitmapArrayList.size() > 4) {
            Toast.makeText(this, "Only works with 3 or 4 pages", Toast.LENGTH_LONG).show();
            return;
        }

        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.sharing_activity_dialog_box, null);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();

        //Upload Image from bitmapArrayList
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        // Object names join uid, the Unix time in seconds and the page index, so all pages of one
        // run share a prefix.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);

        // Reset for each run; every finished upload adds one, and the fourth triggers the next
        // step no matter which page finishes last. Firebase task listeners run on the main thread
        // by default, so the counter is updated from one thread.
        uploadedImageCount = 0;
        for (int i = 0; i < bitmapArrayList.size(); i++) {
            StorageReference imagesRef = storageRef.child("usersWeddingCards/" + methodName + "/" + uid
                    + timestamp + i + ".jpg");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapArrayList.get(i).compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] data = baos.toByteArray();

            int finalI = i;
            UploadTask uploadTask = imagesRef.putBytes(data);
            uploadTask.addOnSuccessListener(taskSnapshot -> {
                        imagesRef.getDownloadUrl().addOnSuccessListener(uri -> {
                            // finalI keeps each page's URL at its own index, even when the uploads
                            // finish out of order.
                            imagelink.set(finalI, uri.toString());
                            uploadedImageCount += 1;
                            if (uploadedImageCount == 4) {
                                // A song file picked by the user is uploaded first; otherwise
                                // MainActivity.songUrl goes into the record as it stands.
                                if (MainActivity.uriUserSong != null) {
                                    uploadMusic();
                                } else {
                                    uploadFirestore();
                                }
                            }
                        }).addOnFailureListener(this::linkUploadFailed);
                    }
            ).addOnFailureListener(this::linkUploadFailed);

        }

    }

    /**
     * Uploads the song file under users/{uid}/sharedcards, named by its last path segment, stores
     * its download URL in MainActivity.songUrl, and then writes the Firestore record.
     */
    private void uploadMusic() {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        StorageReference ref = storageReference.child("users/" + uid + "/sharedcards"
                + "/" + MainActivity.uriUserSong.getLastPathSegment());
        ref.putFile(MainActivity.uriUserSong)
                .addOnSuccessListener(taskSnapshot -> {
                    Task<Uri> urlTask = taskSnapshot.getStorage().getDownloadUrl();
                    while (!urlTask.isComplete()) ;
                    MainActivity.songUrl = urlTask.getResult().toString();

                    uploadFirestore();

                }).addOnFailureListener(this::linkUploadFailed);
    }

    /**
     * Shared failure handler for every step of the link flow; it closes the blocking dialog so the
     * screen can be used again.
     */
    private void linkUploadFailed(Exception e) {
        alertDialog.dismiss();
        Toast.makeText(this, "Oops! Some Error Occurred", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the link card record: the four image URLs, type gcard, the creation time in
     * milliseconds, the song URL and portrait orientation. Purchases go under
     * usercards/{uid}/gcard and samples under usercards/sample/gcard, and the new document id is
     * passed on to build the link.
     */
    private void uploadFirestore() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        Map<String, Object> user = new HashMap<>();

        user.put("imagelink", imagelink);
        user.put("type", "gcard");
        user.put("date", System.currentTimeMillis());
        user.put("music", MainActivity.songUrl);
        user.put("orientation", "p");
        // Clears the song state in MainActivity once its URL is in the record, so the next card
        // starts without a song.
        MainActivity.songName = null;
        MainActivity.songUrl = null;
        MainActivity.uriUserSong = null;

        // Add a new document with a generated ID
        CollectionReference collectionReference;
        if (methodName.equals("link_purchase")) {
            collectionReference = firestore.collection("usercards").document(uid).collection("gcard");
        } else {
            collectionReference = firestore.collection("usercards").document("sample").collection("gcard");
        }

        collectionReference
                .add(user)
                .addOnSuccessListener(documentReference -> {
                    String documentId = documentReference.getId();
                    Toast.makeText(WeddingSharingActivity.this, "Done saving in database", Toast.LENGTH_SHORT).show();
                    generateShortDynamicLink(documentId);
                }).addOnFailureListener(this::linkUploadFailed);
    }

    /**
     * Builds the card viewer address with docId, uid (or "sample") and cardType, then asks
     * Firebase Dynamic Links for a short link whose preview shows the title, a fixed description
     * and the first page image. On success the dialog closes, the link is saved and shared, and
     * the feedback prompt opens 20 seconds later.
     */
    public void generateShortDynamicLink(String documentid) {
        String docIdQuery = "?docId=" + documentid;
        String docIdUid;
        if (methodName.equals("link_purchase")) {
            docIdUid = "&uid=" + uid;
        } else {
            docIdUid = "&uid=sample";
        }

        String category = "&cardType=gcard";
        Uri uri = Uri.parse("https://invites.example/finalPreviewPage/finalPreviewPage.html" + docIdQuery + docIdUid + category);

        String title;
        if (MainWeddingFragment.weddingFrontPageContent != null) {
            title = MainWeddingFragment.weddingFrontPageContent[1] + " weds " + MainWeddingFragment.weddingFrontPageContent[3] + " ";
        } else {
            title = "Wedding Invitation ";
        }
        // Copied to a variable that is never reassigned, so the completion lambda can capture it.
        String finalTitle = title;
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://invites.example/userCards/")
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(title)
                                .setDescription("Your Presence is Awaited")
                                .setImageUrl(Uri.parse(imagelink.get(0)))
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Short link created
                            try {
                                String shortLink = Objects.requireNonNull(task.getResult().getShortLink()).toString();
                                alertDialog.dismiss();
                                uploadLinkSharingCard(finalTitle, shortLink, "Your Presence is Awaited");
                                // open feedback popup
                                Handler handler2 = new Handler();
                                handler2.postDelayed(() -> {
                                    ImportantMethods.callFeedBack(WeddingSharingActivity.this);
                                }, 20000);
                            } catch (Exception e) {
                                alertDialog.dismiss();
                                Toast.makeText(this, "Oops! Some Error Occurred", Toast.LENGTH_SHORT).show();
                            }
                    } else {
                        alertDialog.dismiss();
                        Toast.makeText(this, "Oops! Some Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Saves the mockup image, watermarked for samples, to Download/Invites using the same counter
     * as the PDF names. Samples share that image with the title, description and link, or plain
     * text when there is no mockup; purchases open the success screen with the link and record the
     * order through uploadCard.
     */
    private void uploadLinkSharingCard(String title, String shortLink, String discrtiption) {
        SharedPreferences preferences = getSharedPreferences("MyWeddingSharingPref", MODE_PRIVATE);
        sharedPrefCardCount = preferences.getInt("number", 0);
        SharedPreferences.Editor editor = preferences.edit();
        if (sharedPrefCardCount == 0) {
            editor.putInt("number", 1);
        } else {
            editor.putInt("number", sharedPrefCardCount + 1);
        }
        editor.apply();

        Uri mockupUri = null;
        if (mockupBitmap != null) {
            mockupUri = ImportantMethods.saveFileInStorageImage(this, "Mockup " + title + sharedPrefCardCount, methodName.equals("link_sample") ? sampleMockupBitmap : mockupBitmap, "Download/Invites");
        }

        if (methodName.equals("link_sample")) {
            if (mockupBitmap != null) {
                ImportantMethods.shareFile(this, mockupUri, "image/*", title + "\n" + discrtiption + "\nInvite Link:- " + shortLink);
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, discrtiption + "\n" + shortLink);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }

        } else if (methodName.equals("link_purchase")) {
            Intent intent = new Intent(this, WeddingCardPaymentSuccessActivity.class);
            if (mockupUri != null) {
                intent.putExtra("uri", mockupUri.toString());
            }
            intent.putExtra("type", "link");
            intent.putExtra("link", shortLink);
            intent.putExtra("fileName", title);
            startActivity(intent);
            uploadCard();
        }
    }

    /**
     * Reads the trial mockup template from Firestore and passes it, with pages 1 and 2, to
     * WeddingMockupList.makeBitmap; this reads bitmaps[1], so it needs at least two pages.
     */
    private void callMockupPopup() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        DocumentReference documentReference = firestore.collection("weddingcards").document("extras").collection("mockups").document("trial");
        documentReference.get().addOnSuccessListener(documentSnapshot -> {
            WeddingMockupModalClass weddingMockupModalClass = documentSnapshot.toObject(WeddingMockupModalClass.class);
            WeddingMockupList.makeBitmap(weddingMockupModalClass, bitmaps[0], bitmaps[1], WeddingSharingActivity.this);
        });
    }

    /**
     * Stops the shine schedule so it no longer posts work to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
    }

    /**
     * Refreshes the song label and mockup image each time the screen comes back, since both live
     * in static fields that other classes can set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.songName != null) {
            songTextView.setText(MainActivity.songName);
            songTextView.setVisibility(View.VISIBLE);
            addMusic.setText("Change Song");
        }
        if (mockupBitmap != null) {
            ((ImageView) findViewById(R.id.wedding_sharing_mockup_image_view)).setImageBitmap(mockupBitmap);
        }
    }

    /*Partner Login For Selling Cards*/
    private void partnerButtonPressed() {
        // Signs out any current user first, so the wallet login below replaces the current session
        // and uid.
        FirebaseAuth.getInstance().signOut();
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.wedding_card_sharing_partner_login_layout, null);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);

        EditText phoneNumber = view.findViewById(R.id.partner_login_username);
        EditText password = view.findViewById(R.id.partner_login_password);
        Button doneButton = view.findViewById(R.id.partner_login_done_button);

        doneButton.setOnClickListener(loginView -> {
            String phone = phoneNumber.getText().toString();
            String pass = password.getText().toString();

            // Both fields need more than two characters after trimming; the first field is passed
            // as the email for Firebase sign-in.
            if (phone.trim().length() > 2 && pass.trim().length() > 2) {
                mAuth.signInWithEmailAndPassword(phone, pass)
                        .addOnCompleteListener(this, task -> {
                            if (task.isSuccessful()) {
                                // Sign in success, load the partner's wallet
                                FirebaseUser b2bUser = mAuth.getCurrentUser();

                                FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
                                uid = b2bUser.getUid();
                                DocumentReference forBackendAnalytics = firebaseFirestore.collection("B2B").document(uid);
                                forBackendAnalytics.get()
                                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                // The B2B document holds "Name" and "Wallet
                                                // Balance", with the balance stored as a string and
                                                // parsed to int; both values are then shown in the
                                                // login fields, which are disabled.
                                                Map<String, Object> b2bUserData = documentSnapshot.getData();
                                                String userName = (String) b2bUserData.get("Name");
                                                String balanceStr = (String) b2bUserData.get("Wallet Balance");
                                                int walletwalletBalance = Integer.parseInt(balanceStr);

                                                phoneNumber.setText(userName);
                                                password.setText(balanceStr);
                                                phoneNumber.setEnabled(false);
                                                password.setEnabled(false);
                                                doneButton.setText("Purchase at " + pdfCardPrice);

                                                EditText link_PdfEditText = view.findViewById(R.id.partner_login_type);
                                                link_PdfEditText.setVisibility(View.VISIBLE);

                                                // Balance after paying pdfCardPrice, truncated to
                                                // int: 1000 - 399 = 601. If the result is below
                                                // zero, the button does nothing.
                                                int finalWalletBalance = (int) (walletwalletBalance - pdfCardPrice);
                                                doneButton.setOnClickListener(view1 -> {
                                                    if (finalWalletBalance < 0) return;
                                                    String linkPdfText = link_PdfEditText.getText().toString();
                                                    // The typed word must be exactly "link" or "pdf";
                                                    // each builds the unmarked output, logs an event,
                                                    // and writes the whole document back with the new
                                                    // balance.
                                                    if (linkPdfText.equals("link")) {
                                                        methodName = "link_purchase";
                                                        linkCardCalled(bitmaps);
                                                        Bundle params = new Bundle();
                                                        firebaseAnalytics.logEvent("b2b_wedding_link_purchase_done", params);
                                                        b2bUserData.put("Wallet Balance", finalWalletBalance + "");
                                                        firebaseFirestore.collection("B2B").document(b2bUser.getUid()).set(b2bUserData);
                                                    } else if (linkPdfText.equals("pdf")) {
                                                        methodName = "pdf_purchase";
                                                        pdfCardCalled(bitmaps);
                                                        Bundle params = new Bundle();
                                                        firebaseAnalytics.logEvent("b2b_wedding_link_purchase_done", params);
                                                        b2bUserData.put("Wallet Balance", finalWalletBalance + "");
                                                        firebaseFirestore.collection("B2B").document(b2bUser.getUid()).set(b2bUserData);
                                                    } else {
                                                        Toast.makeText(WeddingSharingActivity.this, "Spelling mistake in link or pdf", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                // If sign in fails, display a message to the user.
                                Toast.makeText(this, "" + "Wrong Credentials",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(this, "" + "Please fill details",
                        Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.show();
    }
}
