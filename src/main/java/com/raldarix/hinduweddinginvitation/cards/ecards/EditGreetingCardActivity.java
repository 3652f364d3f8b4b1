/*
 * Runs an editor for a greeting card stored in Firestore. The card has a front page, two inner
 * pages shown together in a horizontal scroller, and a back page, and the user places, styles,
 * moves and resizes EditTexts and ImageViews on them. At start-up, `init` reads the intent extras
 * and wires the listeners. `getAvailableScreenSize` then waits for a layout pass to measure the
 * free space, and only after that is the document downloaded, so `setLayout` can fit the shared
 * static box (`rootMaxWidth` × `rootMaxHeight`) to the card's aspect ratio before any page is
 * filled. While editing, `rootLayout` names the page that receives new views, and
 * `selectedText`/`selectedImage` name the current selection. The option panel in
 * `dynamicViewHolderLayout` is opened and closed through a set of flags, and `resetLayout` is the
 * common teardown run before most selection changes. `saveImage` renders each page into a JPEG in
 * private storage and opens the sharing screen.
 */
package com.raldarix.hinduweddinginvitation.cards.ecards;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.Recommended;
import com.raldarix.hinduweddinginvitation.RecommendedRecycleAdapter;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.GreetingCardSharingActivity;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Three kinds of callback land here: view clicks are routed by id in `onClick`, taps on a
 * recommended-message row arrive in `onItemClick`, and colour-picker results arrive in
 * `onColorSelected`.
 */
public class EditGreetingCardActivity extends AppCompatActivity implements View.OnClickListener, RecommendedRecycleAdapter.recommendedClickListener, ColorPickerDialogListener {

    /**
     * Request code passed to `startActivityForResult` when picking a gallery image;
     * `onActivityResult` branches on it.
     */
    final static int IMAGE_PICK_REQUEST_CODE = 1;
    /**
     * Request code whose result must carry a "FileName" extra naming a private file;
     * `onActivityResult` decodes that file into the selected image.
     */
    final static int PICKED_IMAGE_EDIT_REQUEST_CODE = 2;
    /**
     * Shared handler used only by `closeDynamicLayout` for its delayed view removal; the other
     * delayed actions create their own Handler.
     */
    private final Handler handler = new Handler();
    String category, subCategory;
    private String orientation;
    /**
     * Built in `init` from the category, subcategory and DocId extras, and read once by
     * `downloadDocumentSnapshot`.
     */
    private String documentPath;
    /**
     * Card position from the intent, -1 when the extra is absent; it is passed to the sharing
     * screen unchanged.
     */
    int position;
    /**
     * `rootLayout` is the page that new text and images are added to. It changes when the user
     * switches pages and also when a view is selected, since the selection methods set it to that
     * view's parent page.
     */
    private RelativeLayout rootLayout, page1, page2, page3, page4;
    private HorizontalScrollView pageMiddleRoot;
    private LinearLayout changeLayoutB;
    private LinearLayout addTextB;
    /**
     * Reassigned each time an option panel is inflated; its measured height decides how far the
     * holder slides up.
     */
    private View dynamicView; //One common view for the option layout that is currently inflated
    private LinearLayout dynamicViewHolderLayout;     //the holder layout name is convoluted but holds the options view
    private ProgressDialog progressDialog;
    private ImageView delTextIcon;
    /**
     * Null means no text is selected. Most text actions check this first and show a toast instead
     * of acting.
     */
    private EditText selectedText;
    private ImageView cardImage;
    private InputMethodManager inputMethodManager;    // it's here just so it doesn't need to be initialised every time we need to call it
    private ImageView selectedImage;
    private int deviceHeight, deviceWidth;                                         //use to check the device available screen size to make view
    /**
     * Static so that the static `RootLayoutDimensionsListener` can read them. They first hold the
     * measuring divider's size, and `setLayout` then shrinks one of them to the card's aspect
     * ratio. Every percentage-based size, `addPhoto` and `savePageToFile` depend on them.
     */
    private static int rootMaxHeight, rootMaxWidth;                              //variable to save max usable space for our cardImage, how much space it can take.
    LinearLayout resizeImageView;
    private TextView fontValue;                                   //use it to set the text of fontValue while changing fontsize using seek bar

    /**
     * Static so that the static `KeyboardStateListener` can reach it; it is assigned in `init`.
     */
    private static ConstraintLayout baseLayout;

    //Boolean variable to help us set view in particular state
    Boolean isDefaultLayoutSetup = false;
    /**
     * Set once `setBackPage` has added the back page's default image and text, so revisiting the
     * page does not add them again. `isDefaultLayoutSetup` plays the same role for the inner pages
     * in `setInnerPage`.
     */
    Boolean defaultBackSetup = false;
    /**
     * These flags record which option panel is open. Each option button toggles its own flag so a
     * second tap closes the panel, and `updateDynamicLayoutValues` clears all of them before a
     * different panel opens.
     */
    private boolean isChangeViewSize;
    private boolean isChangeFont;
    private boolean isChangeColor;
    private boolean isChangeAlign;
    boolean suggestionTextOpened = false;
    /**
     * Unlike the flags above, this one is not cleared by `updateDynamicLayoutValues`; only
     * `viewLayoutOptions` sets and clears it.
     */
    private boolean isLayoutSelector;

    /**
     * Filled by `saveImage` with every "permanentLayout" view on the inner and back pages.
     * `onResume` uses it to restore the hints and backgrounds that saving stripped; it stays null
     * until the first save.
     */
    List<View> listPermanentLayout = null;   //saving permeant layout for later

    //ArrayList use to save the font and text color in ecard, it's a feature to quickly access these who are used by user
    ArrayList<String> allTextFontList = new ArrayList<>(Arrays.asList("lora", "satisfy"));
    /**
     * Both lists put the most recently used value first: new entries are inserted at index 0 and
     * existing ones are not repeated. `changeFont` shows the first two fonts and `changeColor` the
     * first five colours.
     */
    ArrayList<String> allTextColorList = new ArrayList<>(Arrays.asList("#ffffff", "#000000"));
    /**
     * While true, `moveTextBoxCalled` keeps rescheduling itself; the arrow button's ACTION_UP sets
     * it false to stop the motion.
     */
    boolean moveButtonPressed = false;
    /**
     * Tracks taps on the selected text. `makeTextSelected` resets it to false and
     * `TextTouchHandler` sets it true after each tap, so only a second tap without a drag opens
     * editing.
     */
    private Boolean textOncePressed = false;

    /**
     * Messages for the current subcategory; `onItemClick` indexes into this list with the adapter
     * position.
     */
    private ArrayList<String> recommendedMessages;
    private TextView recommendedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `FLAG_SECURE` is set before the window is created, so the editing screen cannot be
        // captured in screenshots or shown on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greeting_card_edit);
        // `init` must run first: it sets `documentPath`, the progress dialog and the view fields
        // that the deferred download and `setLayout` use.
        init();
        getAvailableScreenSize();  // will also set cardImage and retrieve cardImage and make dynamic layout
    }

    /**
     * Reads the extras, shows the loading dialog, looks up the views, attaches click listeners and
     * records the display size in pixels.
     */
    private void init() {
        Intent intent = getIntent();
        String cardDocId = intent.getStringExtra("DocId");
        category = intent.getStringExtra("category");
        subCategory = intent.getStringExtra("subCategory");
        recommendedMessages= Recommended.recommendedText(subCategory);
        // -1 is stored when the launching intent has no "position" extra.
        position = intent.getIntExtra("position", -1);
        // Firestore document path made from the extras; `downloadDocumentSnapshot` reads it.
        documentPath = "raldarix/sectioncards/" + category + "/allcards/" + subCategory + "/" + cardDocId;
        // The dialog stays up until the background image loads (Picasso's `onSuccess`) or a
        // failure calls `cardNotLoaded`.
        progressDialog = ProgressDialog.show(this, "Loading", "We are loading your card");

        //Finding our view from view
        findViewById(R.id.edit_g_card_toolbar_back_button).setOnClickListener(this);

        page1 = findViewById(R.id.edit_g_card_page1);
        page2 = findViewById(R.id.edit_g_card_page2);
        page3 = findViewById(R.id.edit_g_card_page3);
        page4 = findViewById(R.id.edit_g_card_page4);
        pageMiddleRoot = findViewById(R.id.edit_g_card_page_middle_root);
        // Editing starts on the front page.
        rootLayout = page1;//This is the initial root Layout
        LinearLayout page1Button = findViewById(R.id.edit_g_card_front_page_button);
        LinearLayout page2Button = findViewById(R.id.edit_g_card_inner_page_button);
        LinearLayout page4Button = findViewById(R.id.edit_g_card_back_page_button);
        changeLayoutB = findViewById(R.id.edit_card_change_layout);
        addTextB = findViewById(R.id.edit_card_add_text);
        LinearLayout addImageB = findViewById(R.id.edit_card_add_image);
        TextView nextB = findViewById(R.id.edit_g_card_toolbar_next);
        dynamicViewHolderLayout = findViewById(R.id.edit_g_card_dynamic_layout_holder);
        baseLayout = findViewById(R.id.edit_g_card_constrain_layout);
        recommendedText = findViewById(R.id.edit_g_card_recommended_text);
        cardImage = findViewById(R.id.edit_g_card_card_image);
        resizeImageView = findViewById(R.id.edit_card_resize_image);


        //Adding clickListener
        page1Button.setOnClickListener(this);
        page2Button.setOnClickListener(this);
        page4Button.setOnClickListener(this);

        changeLayoutB.setOnClickListener(this);
        addTextB.setOnClickListener(this);
        addImageB.setOnClickListener(this);
        recommendedText.setOnClickListener(this);
        findViewById(R.id.edit_g_card_constrain_layout).setOnClickListener(this);
        addTextB.setOnClickListener(this);
        addImageB.setOnClickListener(this);

        nextB.setOnClickListener(this);
        // A tap on the current page's empty area reaches `onClick`, which clears the selection
        // through `resetLayout`.
        rootLayout.setOnClickListener(this);
        // Watches the base layout on every layout pass; see `KeyboardStateListener`.
        baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardStateListener());
        selectedText = null;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Getting device screen size
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // `getMetrics` overwrites the fetched object with the default display's metrics.
        // `deviceWidth` and `deviceHeight` then serve as AT_MOST bounds when views are measured.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        deviceHeight = displayMetrics.heightPixels;
        deviceWidth = displayMetrics.widthPixels;
        // Starts with every option-panel flag cleared, so the first tap on any option opens its
        // panel.
        updateDynamicLayoutValues();
    }

    @Override
    public void onClick(View v) {
        // Routes every click registered with this activity by view id.
        int id = v.getId();
        if (id == R.id.edit_g_card_front_page_button) {
            setFrontPage();
        } else if (id == R.id.edit_g_card_inner_page_button) {
            setInnerPage();
        } else if (id == R.id.edit_g_card_back_page_button) {
            setBackPage();
        } else if (id == R.id.edit_card_change_layout) {
            viewLayoutOptions();
        } else if (id == R.id.edit_card_add_text) {
            addNewTextView();
        } else if (id == R.id.edit_card_add_image) {
            addPhoto();
        } else if (id == rootLayout.getId() || id == R.id.edit_g_card_constrain_layout) {
            resetLayout();
        } else if (id == R.id.edit_g_card_recommended_text) {
            displayRecommendedText();
        } else if (id == R.id.edit_g_card_toolbar_next) {
            saveImage();
        } else if (id == R.id.edit_g_card_toolbar_back_button) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // "Yes" runs the default back behaviour and leaves the editor; "No" has a null listener
        // and only dismisses the dialog, keeping all edits.
        new AlertDialog.Builder(this)
                .setTitle("Changes will be Lost")
                .setMessage("All your changes will be lost,Do you want to continue")
                .setPositiveButton("Yes", (dialog, which) -> super.onBackPressed())
                .setNegativeButton("No", null).show();
    }

    /**
     * Defers the download until the measuring divider has been laid out, because fitting the card
     * needs its real size and a view has zero size before its first layout.
     */
    private void getAvailableScreenSize()  //this will also call downloadDocumentSnapshot
    {
        // get divider middleDivider from view
        final View divider = findViewById(R.id.edit_card_measuring_divider);
        //crete observer
        ViewTreeObserver vto = divider.getViewTreeObserver();
        // on Global layout callback
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {     //runs when UI layout is loaded completely similar to onLoad JavaScript
            @Override
            public void onGlobalLayout() {    //automatically called until there this method is removed(the listener is removed)
                //get from divider
                Log.i("EditGreetingCard", "divider height : divider width: " + divider.getHeight() + " : " + divider.getWidth());
                // The divider's size becomes the largest box available to a page; `setLayout` then
                // narrows it to the card's ratio.
                EditGreetingCardActivity.rootMaxHeight = divider.getHeight();
                EditGreetingCardActivity.rootMaxWidth = divider.getWidth();

                //Observer should be removed so this runs only once
                divider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //Download card from firebase
                downloadDocumentSnapshot();
            }
        });
    }

    /**
     * Asynchronous fetch: a non-null snapshot goes to `setLayout`, and a failed task goes to
     * `cardNotLoaded`.
     */
    private void downloadDocumentSnapshot() {
        //gets link
        FirebaseFirestore.getInstance().document(documentPath).get().addOnSuccessListener(documentSnapshot -> {
            if (documentSnapshot != null) {  //if the download was successful with no error
                setLayout(documentSnapshot);
            }
        }).addOnFailureListener(e -> cardNotLoaded());
    }

    /**
     * Reads the card's title, orientation and image link, fits the page box to the orientation,
     * sizes all four pages and loads the background image.
     */
    private void setLayout(DocumentSnapshot documentSnapshot) {
        //Setting title of the toolbar as the ecard alt name, this field should be properly filled in firebase
        ((TextView)findViewById(R.id.edit_g_card_toolbar_title)).setText(documentSnapshot.getString("alt"));

        //making all page and cardImage have ratio of orientation first we will check for orientation
        // Scaling rootLayout to fit inside cardImage

        orientation = documentSnapshot.getString("orientation");
        // A card without an orientation field is treated as portrait ("p").
        if (orientation == null) {
            orientation = "p";
        }
        //setting ratio- float ratio to be completely accurate. 1.0 means same so square.
        float ratio = 1.0f;
        // The ratio is height divided by width: "p" gives 1.5, "l" gives about 0.667, and any
        // other value gives 1.0 (square). The branch below then shrinks whichever side is too
        // long. For example, with a 1000×1600 box and ratio 1.5, 1000×1.5 = 1500 fits within 1600,
        // so the height becomes 1500. With a 1000×1200 box, 1500 exceeds 1200, so the width
        // becomes 1200/1.5 = 800.
        if (orientation.compareTo("p") == 0)
            ratio = 1.5f;
        else if (orientation.compareTo("l") == 0)
            ratio = 0.6666667f;
        //TODO solve case for other orientation

        //calculation MaxWidth, MaxHeight for rootLayout
        if (rootMaxWidth * ratio <= rootMaxHeight) {
            //height greater or equal, width will have least size, set width and then height
            rootMaxHeight = (int) (rootMaxWidth * ratio);
        } else {
            //width greater than height
            rootMaxWidth = (int) (rootMaxHeight / ratio);
        }
        /* now exactMaxWidth and orientation:exactMaxHeight multiples of similar ratio always true
            so we can show our whole cardImage within rootMax layout and whole cardImage can be visible inside it.
        */
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST));

        //setting root layout Height and width equal to same ratio as parent
        //Attempt to avoid shrinking of layout in last step.....
        rootLayout.setMinimumHeight(rootMaxHeight);
        // The minimum size holds the front page at the fitted box from below; the listener added
        // next holds it from above.
        rootLayout.setMinimumWidth(rootMaxWidth);
        // Pages 2 to 4 get the same minimum size and clamping listener, so every page renders at
        // the same box size.
        setAllPageDimensions();
        //now issue ther exactMaxWidth means rootMaxWidth will not be accurate as the constrain layout placement will not be accurate.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutDimensionsListener(rootLayout));
        // The background image gets the same minimum size so it covers the whole page box.
        cardImage.setMinimumHeight(rootMaxHeight);
        cardImage.setMinimumWidth(rootMaxWidth);

        //Setting base background of all page layout
        Picasso.get().load(documentSnapshot.getString("link")).into(cardImage, new Callback() {
            @Override
            public void onSuccess() {
                //On success of setting Basic Background
                SharedPreferences preferences = getSharedPreferences("showGreetingCardTutorial", MODE_PRIVATE);
                // The preference defaults to true, so the tutorial shows on every successful load
                // until a finished tutorial sequence stores false.
                if (preferences.getBoolean("show", true)) {
                    callTutorial();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                // A failed image load also ends in the toast, and the activity stays open with an
                // empty card.
                cardNotLoaded();
            }
        });
    }

    /**
     * Dismisses the loading dialog and shows a long toast; nothing retries the load.
     */
    private void cardNotLoaded() {
        progressDialog.dismiss();
        Toast.makeText(this, "Card could not be loaded.\nTry again", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the three-step tutorial one second after the card image appears.
     */
    private void callTutorial() {
        //A handler will load this method
        //to make this method run 1 sec after other method has been created
        //use postDelayed
        Handler handler = new Handler();
        // The targets run in order (add text, add image, inner page button). Each is
        // non-cancelable, so the user has to tap every target to advance.
        handler.postDelayed(() -> {
            //button for who we are using target view sequence
            TapTargetSequence sequence = new TapTargetSequence(EditGreetingCardActivity.this).targets(
                    TapTarget.forView(findViewById(R.id.edit_card_add_text), "Add New Text", "You can add New Text Easily").outerCircleColor(R.color.mainColor).outerCircleAlpha(0.96f).targetCircleColor(R.color.white).textColor(R.color.white).dimColor(R.color.mainColor).cancelable(false).tintTarget(true).targetRadius(50),
                    TapTarget.forView(findViewById(R.id.edit_card_add_image), "Add New Image", "You can add New Image Easily").outerCircleColor(R.color.mainColor).outerCircleAlpha(0.96f).targetCircleColor(R.color.white).textColor(R.color.white).dimColor(R.color.mainColor).cancelable(false).tintTarget(true).targetRadius(50),
                    TapTarget.forView(findViewById(R.id.edit_g_card_inner_page_button), "Middle Page", "You can express your feelings here").outerCircleColor(R.color.mainColor).outerCircleAlpha(0.96f).targetCircleColor(R.color.white).textColor(R.color.white).dimColor(R.color.mainColor).cancelable(false).tintTarget(false).targetRadius(60)
            );
            // Only finishing the whole sequence stores "show" = false; the step and cancel
            // callbacks do nothing.
            sequence.listener(new TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {
                    //this method get called once all tutorial shown
                    SharedPreferences preferences = getSharedPreferences("showGreetingCardTutorial", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("show", false);
                    editor.apply();
                }

                @Override
                public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    //do something (optional)
                }

                @Override
                public void onSequenceCanceled(TapTarget lastTarget) {
                    //do something (optional)
                }
            });
            sequence.start();
        }, 1000);                                            //after 1 second

    }

    //TODO *****************************************SET ALL PAGE*******************************************************************************
    //This method set the height and width of ALL PAGE Relative layout "Except Page1" as it is constraint with boss i.e. parent
    private void setAllPageDimensions() {
        //setting page 2 dimensions
        RelativeLayout pageLayout2 = findViewById(R.id.edit_g_card_page2);
        // Each inner and back page gets the same minimum size as the front page plus its own
        // clamping listener. Page 3 sits beside page 2 inside the scroller, so it needs the same
        // box.
        pageLayout2.setMinimumHeight(rootMaxHeight);
        pageLayout2.setMinimumWidth(rootMaxWidth);
        pageLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutDimensionsListener(pageLayout2));

        //setting page 3 dimensions
        RelativeLayout pageLayout3 = findViewById(R.id.edit_g_card_page3);
        pageLayout3.setMinimumHeight(rootMaxHeight);
        pageLayout3.setMinimumWidth(rootMaxWidth);
        pageLayout3.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutDimensionsListener(pageLayout3));

        //Setting page 4 dimension
        RelativeLayout pageLayout4 = findViewById(R.id.edit_g_card_page4);
        pageLayout4.setMinimumHeight(rootMaxHeight);
        pageLayout4.setMinimumWidth(rootMaxWidth);
        pageLayout4.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutDimensionsListener(pageLayout4));
    }

    /**
     * Shows only the front page and clears the selection before `rootLayout` moves to it. On the
     * front page, layout changing is hidden and adding text is allowed.
     */
    private void setFrontPage() {
        hideAllPage();
        page1.setVisibility(View.VISIBLE);                                    //make this layout visible
        resetLayout();
        rootLayout = page1;
        changeLayoutB.setVisibility(View.GONE);
        addTextB.setVisibility(View.VISIBLE);
        resetPageButtonIconColor();
        // `resetPageButtonIconColor` has just greyed all three page buttons, so only the front
        // button is highlighted in red.
        findViewById(R.id.edit_g_card_front_page_button).setBackgroundResource(R.drawable.edit_screen_oval_rectangle_red);
        ((TextView) findViewById(R.id.edit_g_card_front_page_button_text)).setTextColor(Color.parseColor("#e53935"));
        findViewById(R.id.edit_g_card_front_page_button_image).setBackgroundResource(R.drawable.greeting_card_ic_front_page_red);
    }

    //TODO Might have to create another one for internal like if user want to go to back page of inner page.
    private void setInnerPage() {
        // Pages 2 and 3 live together in `pageMiddleRoot`. `rootLayout` starts at page 2, and
        // selecting a view on page 3 moves `rootLayout` there through the selection methods.
        hideAllPage();
        pageMiddleRoot.setVisibility(View.VISIBLE);
        resetLayout();
        rootLayout = page2;
        changeLayoutB.setVisibility(View.VISIBLE);
        // Free text is hidden on the inner pages. `setLayoutPortrait` and `setLayoutLandscape`
        // turn it back on only for their blank layout choice.
        addTextB.setVisibility(LinearLayout.GONE);
        //filling defaultLayout
        if (!isDefaultLayoutSetup) {
            // Portrait ("p") and square ("s") cards get one image over one text on page 2 and a
            // large text on page 3. Every other orientation gets two images side by side over two
            // texts, plus a large text on page 3.
            if (orientation.equals("p") || orientation.equals("s")) {

                // The arguments are percentages of the page box. For a 1000×1500 box: width 10×75
                // = 750, height 15×65 = 975, top margin 15×5 = 75, and because it is centred,
                // start margin (1000-750)/2 = 125.
                addImage(page2, 65, 75, 5.0f, 10.0f, true);   //(float) TopMargin, (float) leftMargin
                addText(page2, 20, 80, 75, 10, true); // ( int) height,(int) Width,(int) topMargin, (int) leftMargin

                addText(page3, 90, 90, 5, 5, true);

            } else {
                addImage(page2, 45, 30, 10.0f, 12.0f, false);
                addImage(page2, 45, 30, 10.0f, 58.0f, false);

                addText(page2, 40, 40, 60, 8, false);
                addText(page2, 40, 40, 60, 55, false);

                addText(page3, 90, 90, 10, 5, true);
            }

            // Marks the defaults as added, so returning to the inner pages keeps the user's
            // content instead of stacking another set of views.
            isDefaultLayoutSetup = true;
            // The change-layout hint is scheduled only inside this once-per-activity block.
            // Tapping its target stores "show" = false and opens the layout options. Dismissing it
            // any other way leaves the preference true, so the hint appears again in the next
            // editing session.
            final SharedPreferences preferences = getSharedPreferences("showChangeLayoutTutorial", MODE_PRIVATE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (preferences.getBoolean("show", true)) {
                        //There whet target view Call
                        TapTargetView.showFor(EditGreetingCardActivity.this, TapTarget.forView(findViewById(R.id.edit_card_change_layout), "Change Layout", "You can Choose Different layout").outerCircleColor(R.color.mainColor).outerCircleAlpha(0.96f).targetCircleColor(R.color.white).textColor(R.color.white).dimColor(R.color.mainColor).cancelable(true).tintTarget(true).targetRadius(40), new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                //method get called once tutorial is shown
                                SharedPreferences preferences = getSharedPreferences("showChangeLayoutTutorial", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("show", false);
                                editor.apply();
                                viewLayoutOptions();
                            }
                        });
                    }
                }
            }, 1000);
        }
        resetPageButtonIconColor();
        findViewById(R.id.edit_g_card_inner_page_button).setBackgroundResource(R.drawable.edit_screen_oval_rectangle_red);
        ((TextView) findViewById(R.id.edit_g_card_inner_page_button_text)).setTextColor(Color.parseColor("#e53935"));
        findViewById(R.id.edit_g_card_inner_page_button_image).setBackgroundResource(R.drawable.greeting_card_ic_inner_page_red);
    }

    /**
     * Public and takes a View. If that view's id is the current page, it only deselects. Otherwise
     * it deselects and makes the page with that id the current `rootLayout`.
     */
    public void setInnerPage(View view) {
        if (rootLayout.getId() == view.getId()) {
            resetLayout();
        } else {
            resetLayout();
            rootLayout = findViewById(view.getId());
        }
    }

    /**
     * Shows the back page and makes it current. On the first visit it adds a default image (30%
     * high, 50% wide) and a text (20% × 60%, 45% from the top), both centred. `resetLayout` is not
     * called here.
     */
    private void setBackPage() {
        hideAllPage();
        page4.setVisibility(View.VISIBLE);
        rootLayout = page4;
        if (!defaultBackSetup) {
            addImage(rootLayout, 30, 50, 10.0f, 10.0f, true);
            addText(rootLayout, 20, 60, 45, 10, true);
            defaultBackSetup = true;
        }
        changeLayoutB.setVisibility(View.GONE);
        resetPageButtonIconColor();
        findViewById(R.id.edit_g_card_back_page_button).setBackgroundResource(R.drawable.edit_screen_oval_rectangle_red);
        ((TextView) findViewById(R.id.edit_g_card_back_page_button_text)).setTextColor(Color.parseColor("#e53935"));
        findViewById(R.id.edit_g_card_back_page_button_image).setBackgroundResource(R.drawable.greeting_card_ic_back_page_red);

        //setting back visible again
        Handler handler = new Handler();
        // Ten milliseconds later the page visibility is applied again, leaving only the back page
        // shown.
        handler.postDelayed(() -> {
            hideAllPage();
            page4.setVisibility(View.VISIBLE);
        }, 10);
    }

    //This is called by any layout button iff their background, textColor, or image is changed else there no use to call this
    private void resetPageButtonIconColor() {
        // Resets all three page buttons to their unselected oval, black text and black icon; each
        // page setter then highlights its own button.
        findViewById(R.id.edit_g_card_front_page_button).setBackgroundResource(R.drawable.edit_screen_oval_rectangle);
        ((TextView) findViewById(R.id.edit_g_card_front_page_button_text)).setTextColor(Color.parseColor("#000000"));
        findViewById(R.id.edit_g_card_front_page_button_image).setBackgroundResource(R.drawable.greeting_card_ic_front_page);
        findViewById(R.id.edit_g_card_inner_page_button).setBackgroundResource(R.drawable.edit_screen_oval_rectangle);
        ((TextView) findViewById(R.id.edit_g_card_inner_page_button_text)).setTextColor(Color.parseColor("#000000"));
        findViewById(R.id.edit_g_card_inner_page_button_image).setBackgroundResource(R.drawable.greeting_card_ic_inner_page);
        findViewById(R.id.edit_g_card_back_page_button).setBackgroundResource(R.drawable.edit_screen_oval_rectangle);
        ((TextView) findViewById(R.id.edit_g_card_back_page_button_text)).setTextColor(Color.parseColor("#000000"));
        findViewById(R.id.edit_g_card_back_page_button_image).setBackgroundResource(R.drawable.greeting_card_ic_back_page);
    }

    private void hideAllPage() {
        // Hiding `pageMiddleRoot` hides pages 2 and 3 together, so three calls cover all four
        // pages.
        page1.setVisibility(View.GONE);
        pageMiddleRoot.setVisibility(View.GONE);
        page4.setVisibility(View.GONE);
    }

    //TODO *****************************************END SET ALL PAGE*******************************************************************************

    //TODO *****************************************RESET LAYOUT*******************************************************************************

    private void resetLayout() {
        //Closing current edit option Layout and TEXTview and image
        closeDynamicLayout();
        // Common teardown used throughout: the option panel slides away and its flags clear, so
        // the next option tap opens rather than closes. The keyboard is hidden, text and image
        // selection are cleared, and the bottom menu replaces the text and image menus.
        updateDynamicLayoutValues();
        closeKeyboard();
        resetSelectedText();
        // An image slot with no drawable yet is not cleared here. It stays in `selectedImage` so
        // `onActivityResult` can still put the picked photo into it.
        resetSelectedImage();
        setBottomMenuVisibility(View.VISIBLE);
        setImageMenuVisibility(View.GONE);
        setTextMenuVisibility(View.GONE);
        // The delete icon, if one is showing, is detached from whichever page holds it and
        // forgotten.
        if (delTextIcon != null) {
            ((RelativeLayout) delTextIcon.getParent()).removeView(delTextIcon);
            delTextIcon = null;
        }
    }

    //resetLayout WORK
    private void setBottomMenuVisibility(int visibility) {
        LinearLayout bottomMenu = findViewById(R.id.edit_card_bottom_menu);
        bottomMenu.setVisibility(visibility);
    }

    private void setImageMenuVisibility(int visibility) {
        LinearLayout imageOption = findViewById(R.id.edit_card_image_options);
        imageOption.setVisibility(visibility);
    }

    private void displayRecommendedText() {
        // Same toggle pattern as the other option panels. With no text selected it shows a toast,
        // a second tap closes the open panel, and otherwise it clears all flags and opens this
        // panel.
        if (selectedText == null) {
            Toast.makeText(this, "No text selected.\nPlease make a selection using long tap.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (suggestionTextOpened) {
            closeDynamicLayout();
            suggestionTextOpened = false;
            return;
        }
        updateDynamicLayoutValues();
        suggestionTextOpened = true;
        // The holder snaps back to its resting position at once, so the slide up below always
        // starts from zero.
        dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
        dynamicViewHolderLayout.removeAllViews();
        Handler handler = new Handler();
        // Fifty milliseconds later the panel is inflated into the holder, measured without limits,
        // and slid up by its own measured height over 500 ms.
        handler.postDelayed(() -> {
            dynamicView = getLayoutInflater().inflate(R.layout.recommended_layout, dynamicViewHolderLayout);
            dynamicView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            RecyclerView recyclerView=dynamicView.findViewById(R.id.textlistrec);
            // The adapter reports row taps back to this activity's `onItemClick`, which adds the
            // message to the selected text.
            RecommendedRecycleAdapter recommendedRecycleAdapter =new RecommendedRecycleAdapter(recommendedMessages,this);
            recyclerView.setAdapter(recommendedRecycleAdapter);
            dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500);
        }, 50);
    }
    //TODO **************************************END RESET LAYOUT****************************************************************************

    //TODO ****************************************Text EDIT******************************************************************************
    //optionTextMenu
    public void onTextOptionSelected(View view) {
        // Public handler for the text option menu; it dispatches on the tapped button's id.
        int id = view.getId();

        if (id == R.id.edit_card_edit_text) {
            editText();
        } else if (id == R.id.edit_card_resize_text) {
            changeViewSize();
        } else if (id == R.id.edit_card_change_font) {
            changeFont();
        } else if (id == R.id.edit_card_change_text_color) {
            changeColor();
        } else if (id == R.id.edit_card_text_delete) {
            deleteText();
        }
    }

    private void deleteText() {
        // `rootLayout` is the selected text's parent, set by the selection methods, so removal
        // happens from the right page.
        rootLayout.removeView(selectedText);
        selectedText = null;
        resetLayout();
    }

    /**
     * Tapping the already-selected text deselects it. Tapping another text first clears the old
     * selection, then makes this one current and moves `rootLayout` to its page. It also shows the
     * text menu and the recommended-text button.
     */
    private void makeTextSelected(EditText editText) {
        if (selectedImage != null) {
            resetLayout();  //To remove selected Image event if it's not actual image
        }
        if (editText == selectedText) {
            resetLayout();//To deselect the selected Text upon click (basic deselect)
            return;
        }

        if (selectedText != null)      //if previous selected text exist
            resetLayout();     //remove previously selected text

        // Text views here are only ever added to the RelativeLayout pages, which is what this cast
        // relies on.
        rootLayout = (RelativeLayout) editText.getParent();
        selectedText = editText;
        editText.setBackgroundResource(R.drawable.edit_card_selected_text_background);

        // The cursor stays hidden while the text is merely selected; `editText` turns it on.
        editText.setCursorVisible(false);
        recommendedText.setVisibility(View.VISIBLE);
        inflateTextOptions();
        textOncePressed = false;

    }

    private void setTextMenuVisibility(int visibility) {
        LinearLayout textOption = findViewById(R.id.edit_card_text_options);
        textOption.setVisibility(visibility);
    }

    private void closeKeyboard() {
        // Hiding the keyboard needs the focused view's window token; with nothing focused there is
        // nothing to hide.
        View view = getCurrentFocus();             //if view is currently focused, hide keyboard
        if (view != null)                       //such focus is view's window token (address to work with)
            Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    //convert the EditText to plain TextView
    //TODO _______________________REMOVE THE CURSOR FROM SELECTED_TEXT_____________________
    private void resetSelectedText() {
        // Template texts keep their dashed template background, while other texts lose the
        // selection highlight. Every text loses focus, cursor and keyboard-on-focus, and the field
        // is cleared.
        if (selectedText != null) {
            if (selectedText.getTag() != "permanentLayout") {   //this will prevent the user from deleting main text
                selectedText.setBackgroundColor(Color.TRANSPARENT);
                selectedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // this will remove the deleteTextIcon if it may be
            }
            // Turned off so that later focus changes do not pop up the keyboard; `editText` turns
            // it back on.
            selectedText.setShowSoftInputOnFocus(false);
            selectedText.setCursorVisible(false);
            selectedText.clearFocus();
            selectedText = null;
        }
        // The recommended-text button is hidden even when no text was selected.
        recommendedText.setVisibility(View.GONE);
    }

    private void editText() {
        // Requires a selected text, since `selectedText` is dereferenced below.
        closeDynamicLayout();
        //if user want to allow
        selectedText.setShowSoftInputOnFocus(true);
        selectedText.setCursorVisible(true);
        //Forcefully enabling the cursor
        MotionEvent motionEvent = MotionEvent.obtain(40, 200, MotionEvent.ACTION_UP, 0, 0, 0);
        selectedText.onTouchEvent(motionEvent);
        selectedText.setSelection(selectedText.getText().length());
    }

    private void inflateTextOptions() {
        // Swaps the bottom menus so only the text options are visible.
        setBottomMenuVisibility(View.GONE);
        setImageMenuVisibility(View.GONE);
        setTextMenuVisibility(View.VISIBLE);
    }

    //TODO *****************************************FONT CHANGE*****************************************************************
    //onClick when user wants to change any Text font
    public void fontChangeTextClicked(View view) {
        // The tapped TextView's tag is a font key, which `changeFont` sets from the recent-fonts
        // list.
        TextView tv = (TextView) view;
        String tag = tv.getTag().toString();
        SharedPreferences fontMap = getSharedPreferences("FontMap", MODE_PRIVATE);
        // The "FontMap" preferences map a key to a font resource id. Keys not stored there fall
        // back to `R.font.lora`.
        int fontRealName = fontMap.getInt(tag, R.font.lora);                                                                                //change tag into actual Font real name i.e tag=times_new_roman && realName=R.font.times_new_roman
        Typeface typeface = ResourcesCompat.getFont(this, fontRealName);  // Loading font differently for compatibility of all devices
        selectedText.setTypeface(typeface);
        // A font used for the first time moves to the front of the recent list; a font already in
        // the list keeps its place.
        if (!allTextFontList.contains(tag)) {
            allTextFontList.add(0, tag);
        } //placing all the fontFamilyToBeShown to later TextView
    }

    private void addNewTextView() {
        EditText addText = new EditText(this);
        addText.setHint("Edit your text here");
        // New text is black on the inner pages and white on the front and back pages.
        if (rootLayout == page2 || rootLayout == page3) {
            addText.setTextColor(Color.BLACK);
        } else {
            addText.setTextColor(Color.WHITE);
        }
        addText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The "tempLayout" tag lets `saveImage` find these views and strip their hints before
        // rendering.
        addText.setTag("tempLayout");//marking tha tag to identified as deletable
        addText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        addText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addText.setLayoutParams(lp);
        //adding the new text as the last child of the rootLayout
        int count = rootLayout.getChildCount();
        rootLayout.addView(addText, count);
        addText.setOnTouchListener(new TextTouchHandler());
        // The new text is selected and put straight into editing, so typing can start at once.
        makeTextSelected(addText);
        editText();
    }

    private void changeFont() {
        // With no text selected it shows a toast. A second tap closes the open font panel;
        // otherwise it clears the other flags and opens this one.
        if (selectedText == null) {
            Toast.makeText(this, "No text selected.\nPlease make a selection using long tap.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isChangeFont) {
            closeDynamicLayout();
            isChangeFont = false;
            return;
        }
        updateDynamicLayoutValues();
        isChangeFont = true;
        dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
        //removing addded View , it's necessary as we reuse the View
        dynamicViewHolderLayout.removeAllViews();
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            dynamicView = getLayoutInflater().inflate(R.layout.edit_card_font_selector, dynamicViewHolderLayout);
            dynamicView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500);
            LinearLayout fontSelector = dynamicView.findViewById(R.id.edit_card_font_selector_font_layout);
            // The panel has exactly two font slots, which is why the loop below fills at most two.
            List<TextView> fontFamilyList = new ArrayList<>(Arrays.asList(fontSelector.findViewById(R.id.edit_card_font_selector_font1), fontSelector.findViewById(R.id.edit_card_font_selector_font2)));
            SharedPreferences fontMap = getSharedPreferences("FontMap", MODE_PRIVATE);
            // With the starting list ["lora", "satisfy"], slot 1 shows lora and slot 2 satisfy.
            // After a new font is chosen it takes slot 1 and satisfy drops out of view.
            for (int i = 0; i < allTextFontList.size(); i++) {
                if (i < 2) {         // displaying only 2 tags now TODO increase this number accordingly
                    String tag = allTextFontList.get(i);
                    TextView tv = fontFamilyList.get(i);
                    // The tag is what `fontChangeTextClicked` reads when this sample is tapped.
                    tv.setTag(tag);
                    tv.setText(tag);
                    tv.setVisibility(View.VISIBLE);
                    int fontRealName = fontMap.getInt(tag, R.font.lora);                                                                                //change tag into actual Font real name i.e tag=times_new_roman && realName=R.font.times_new_roman
                    Typeface typeface = ResourcesCompat.getFont(EditGreetingCardActivity.this, fontRealName);  // Loading font differently for compatibility of all devices
                    tv.setTypeface(typeface);
                }
            }
        }, 50);
    }
    //TODO ***********************************End FONT CHANGE********************************************************************

    //TODO **************************************TEXT COLOR CHANGE*****************************************************************
    private void changeColor() {
        // Same toggle pattern as the font panel, using the `isChangeColor` flag.
        if (selectedText == null) {
            Toast.makeText(this, "No text selected.\nPlease make a selection using long tap.", Toast.LENGTH_SHORT).show();
            return;
        }
        //if the color plate is already open then close it
        if (isChangeColor) {
            closeDynamicLayout();
            isChangeColor = false;
            return;
        }
        updateDynamicLayoutValues();
        isChangeColor = true;
        dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
        //removing previous added view , it's necessary as we reuse the View
        dynamicViewHolderLayout.removeAllViews();
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            dynamicView = getLayoutInflater().inflate(R.layout.edit_card_color_plate, dynamicViewHolderLayout);
            dynamicView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500);
            //THE LayoutHolding the colorPickerDisc and choose color Button
            LinearLayout presetColorHolder = dynamicView.findViewById(R.id.editing_screen_preset_color_option_linear_layout);
            // Five preset boxes. Boxes with no recent colour to show keep their layout state and
            // have no tag, so `presetColorPressed` ignores them.
            List<View> presetColorBoxes = new ArrayList<>(Arrays.asList(presetColorHolder.findViewById(R.id.editing_screen_preset_color_option_1), presetColorHolder.findViewById(R.id.editing_screen_preset_color_option_2), presetColorHolder.findViewById(R.id.editing_screen_preset_color_option_3), presetColorHolder.findViewById(R.id.editing_screen_preset_color_option_4), presetColorHolder.findViewById(R.id.editing_screen_preset_color_option_5)));
            for (int i = 0; i < allTextColorList.size(); i++) {
                if (i < 5) {         // displaying only 5 tags now TODO increase this number accordingly
                    View sampleColor = presetColorBoxes.get(i);
                    sampleColor.setTag(allTextColorList.get(i));
                    // The recent colours are stored as "#RRGGBB" strings; `Color.parseColor` turns
                    // them into ints for the box backgrounds.
                    sampleColor.setBackgroundColor(Color.parseColor(allTextColorList.get(i)));
                    sampleColor.setVisibility(View.VISIBLE);
                }
            }
            // The custom-colour dialog opens at black, and its result arrives in
            // `onColorSelected`.
            presetColorHolder.findViewById(R.id.editing_screen_preset_color_option_color_picker).setOnClickListener(v -> ColorPickerDialog.newBuilder().setColor(Color.BLACK).show(EditGreetingCardActivity.this));
        }, 50);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Precondition: a text is selected. Both the text and the hint take the chosen colour.
        selectedText.setTextColor(color);
        selectedText.setHintTextColor(color);
        // The mask drops the alpha byte, so an opaque red 0xFFFF0000 becomes "#FF0000". The format
        // gives uppercase, and `contains` is case-sensitive, so "#FFFFFF" is stored separately
        // from the starting "#ffffff".
        @SuppressLint("DefaultLocale") String hex = String.format("#%06X", (0xFFFFFF & color));
        if (!allTextColorList.contains(hex)) {
            allTextColorList.add(0, hex);
        } //placing all the textColorTobeShown to later TextView
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        //handling what will happen when user escape from color selecting option
    }

    public void presetColorPressed(View view) {
        // Only boxes that `changeColor` filled carry a tag; that tag is the hex string applied
        // here and promoted in the recent list.
        if (view.getTag() != null) {
            String hex = view.getTag().toString();
            selectedText.setTextColor(Color.parseColor(hex));
            if (!allTextColorList.contains(hex)) {
                allTextColorList.add(0, hex);
            } //placing all the textColorTobeShown to later TextView
        }
    }

    private void changeViewSize() {
        // Works on a selected text or image; with neither selected it shows a toast. The toggle
        // uses the `isChangeViewSize` flag.
        if (selectedText == null && selectedImage == null) {
            Toast.makeText(this, "No item is selected.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isChangeViewSize) {
            closeDynamicLayout();
            isChangeViewSize = false;
            return;
        }
        updateDynamicLayoutValues();
        isChangeViewSize = true;
        dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
        dynamicViewHolderLayout.removeAllViews();
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            dynamicView = getLayoutInflater().inflate(R.layout.edit_card_resize_seekbar, dynamicViewHolderLayout); // inflating SeekBar layout
            SeekBar resizeSeekBar = dynamicView.findViewById(R.id.edit_ecard_seek_baar);
            if (selectedText != null) {//If text is selected
                fontValue = dynamicView.findViewById(R.id.edit_ecard_seek_bar_value);// inflating textview to show fontvalue
                dynamicView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500);
                // Text branch: each seek bar change goes to `TextTouchHandler.onProgressChanged`,
                // which adds 10 to the progress to get the size in sp.
                resizeSeekBar.setOnSeekBarChangeListener(new TextTouchHandler());
                // *************************To Show the Current Font Value**************************************
                //Getting value from text
                float fontSize = selectedText.getTextSize();
                //converting the value
                int value = (int) (fontSize / getResources().getDisplayMetrics().scaledDensity);
                //setting the value
                String text = "" + value;
                fontValue.setText(text);                                        //setting the current fontSize value
                int difference = 10;
                // Progress is the size minus 10, floored at 0, so 20 sp gives progress 10; a
                // maximum of 50 covers 10 to 60 sp.
                resizeSeekBar.setProgress(Math.max(value - difference, 0));                 //saving the value of the seekbar to the current fontSize
                resizeSeekBar.setMax(50);
            } else if (selectedImage != null) {
                resizeSeekBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                dynamicViewHolderLayout.animate().translationYBy(-resizeSeekBar.getMeasuredHeight()).setDuration(500);
                // Image branch: the seek bar sets the image's height and width to the progress
                // value in pixels, ignoring values under 100.
                resizeSeekBar.setOnSeekBarChangeListener(new OnTouchListenerImg());
                //setting the limit
                rootLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                selectedImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Both values are taken from the last layout pass: the page height is the limit
                // and the image's current height is the starting point.
                int max = rootLayout.getHeight();
                int current = selectedImage.getHeight();
                resizeSeekBar.setMax(max);
                resizeSeekBar.setProgress(current);
            }
        }, 50);
    }

    public void directionChangeTextClicked(View view) {
        // The arrow's tag ("U", "L", "R" or "D") is the direction. The first click installs the
        // touch listener; after that, pressing starts repeated moves and releasing stops them.
        String direction = view.getTag().toString();
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    moveButtonPressed = true;
                    moveTextBoxCalled(direction);
                    break;
                case MotionEvent.ACTION_UP:
                    //to make the moveTextBox statement off
                    moveButtonPressed = false;
                    return true;
            }
            return false;
        });
    }

    private void moveTextBoxCalled(String direction) {
        // Each round waits 300 ms, shifts the selected text's margin by 10 px, then calls itself
        // again. It stops at the first check after the button is released, and a press shorter
        // than 300 ms still moves the text once.
        if (moveButtonPressed) {
            final int shift = 10;
            final int speed = 300;
            // The same LayoutParams object is changed and reapplied each round. Example: topMargin
            // 100 pressed "U" for about a second becomes 70.
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectedText.getLayoutParams();
            new Handler().postDelayed(() -> {                                                         //startTimeToDelayInMillis
                switch (direction) {
                    case "U" -> lp.topMargin -= shift;
                    case "L" -> lp.leftMargin -= shift;
                    case "R" -> lp.leftMargin += shift;
                    case "D" -> lp.topMargin += shift;
                }
                selectedText.setLayoutParams(lp);
                moveTextBoxCalled(direction);
            }, speed);
        }
    }

    //TODO ************************************************End***********************************************************************

    //TODO *************************************************ADD NEW IMAGE************************************************************
    private void addPhoto() {
        // Clears any text selection and closes the panel before adding an empty image to the
        // current page.
        if (selectedText != null) {
            resetLayout();
        }
        updateDynamicLayoutValues();
        closeDynamicLayout();
        //Creating new image
        ImageView newImage = new ImageView(this);
        // The new image starts at half the page box (500×750 for a 1000×1500 box), 20 px from the
        // top-left.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(rootMaxWidth / 2, rootMaxHeight / 2);
        param.topMargin = 20;
        param.leftMargin = 20;
        newImage.setLayoutParams(param);
        //pushing image to rootLayout
        rootLayout.addView(newImage);
        newImage.setAdjustViewBounds(true);
        // The empty image becomes `selectedImage` so the picked photo has a target. It has no
        // drawable yet, so `resetLayout` keeps it selected until the result arrives.
        selectedImage = newImage;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE);
    }

    private void makeImageSelected(ImageView imageView) {
        // The resize option is shown for free images; `makeLayoutImageSelected` hides it for
        // template slots.
        resizeImageView.setVisibility(View.VISIBLE);
        if (selectedText != null) {
            resetLayout();
        }
        // Tapping the selected image again deselects it.
        if (imageView == selectedImage) {
            resetLayout();//to deselect the selectd Image
            return;
        }
        // Selecting an image also makes its page the current `rootLayout`.
        rootLayout = (RelativeLayout) imageView.getParent();
        selectedImage = imageView;
        imageView.setBackgroundResource(R.drawable.edit_card_selected_image_background);
        inflateImageOptions();
    }

    private void resetSelectedImage() {
        // Cleared only when the image already has a picture; see `resetLayout`.
        if (selectedImage != null && selectedImage.getDrawable() != null) {
            selectedImage.setBackgroundColor(Color.TRANSPARENT);
            selectedImage = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_PICK_REQUEST_CODE) {
            // in case user bails
            if (resultCode != RESULT_OK || data == null || selectedImage == null) {
                Toast.makeText(this, "Image not added.", Toast.LENGTH_SHORT).show();
            } else {
                Uri image = data.getData();
                selectedImage.setImageURI(image);
                // Free images get drag, zoom and rotate handling. Template slots instead crop to
                // fill their fixed box and keep their tap-to-select listener.
                if (selectedImage.getTag() != "permanentLayout") {  //if not permanentLayout  then only add onTouchListener  we can add which means we can remove
                    selectedImage.setOnTouchListener(new OnTouchListenerImg());
                } else {  //if permanentLayout
                    selectedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // The image now has a drawable, so this reset also clears `selectedImage`.
                resetLayout();
            }
        } else if (requestCode == PICKED_IMAGE_EDIT_REQUEST_CODE && resultCode == RESULT_OK) {//edit_image
            // The edit result names a private file, which is decoded into a bitmap for the
            // selected image.
            String imageFileName = Objects.requireNonNull(data).getStringExtra("FileName");
            FileInputStream is = null;
            try {
                is = openFileInput(imageFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap croppedImage = BitmapFactory.decodeStream(is);
            selectedImage.setImageBitmap(croppedImage);
            if (selectedImage.getTag() != "permanentLayout") {  //if it's not permanentLayout then only add onTouchListener  we can add which means we can remove
                selectedImage.setOnTouchListener(new OnTouchListenerImg());
            } else {  //if it's permanentLayout
                selectedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            resetLayout();
        }
    }

    private void inflateImageOptions() {
        setTextMenuVisibility(View.GONE);
        setBottomMenuVisibility(View.GONE);
        setImageMenuVisibility(View.VISIBLE);
    }


    //onMenuOptionSelected
    public void onImageOptionSelected(View view) {
        // Public handler for the image option menu; it dispatches on the tapped button's id.
        int id = view.getId();

        if (id == R.id.edit_card_resize_image) {
            changeViewSize();
        } else if (id == R.id.edit_card_delete_image) {
            if (selectedImage != null) {
                // A template slot is emptied and its add-image placeholder restored, so the layout
                // keeps its shape. A free image is removed from its page.
                if (selectedImage.getTag() == "permanentLayout") {//if the imageView is permanentView then instead of removing setting it's visibilty to default
                    selectedImage.setImageDrawable(null);
                    selectedImage.setBackgroundResource(R.drawable.ic_add_image_icon);
                } else {
                    rootLayout.removeView(selectedImage);
                }
                selectedImage = null;
            }
            resetLayout();
        } else if (id == R.id.edit_card_edit_image) {
            // Requires a selected image; one with no picture shows a toast instead.
            if (selectedImage.getDrawable() == null) {
                Toast.makeText(this, "No image to edit.", Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap bitmap = ((BitmapDrawable) selectedImage.getDrawable()).getBitmap();
            //convert image into byte array
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is written at JPEG quality 100 into the private file "tempImage",
                // replacing any earlier contents.
                Objects.requireNonNull(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArrimage = stream.toByteArray();
                FileOutputStream fileOutputStream = openFileOutput("tempImage", Context.MODE_PRIVATE);
                fileOutputStream.write(byteArrimage);
                fileOutputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //TODO *****************************************END IMAGE ADD************************************************************

    //TODO*********************************************************SAVING CARD*****************************************************
    private void updateDynamicLayoutValues() {
        // Clears the open-panel flags so that the next tap on any option button opens its panel
        // instead of closing it; `isLayoutSelector` is not cleared here.
        isChangeViewSize = false;
        isChangeFont = false;
        isChangeColor = false;
        isChangeAlign = false;
        suggestionTextOpened = false;
    }

    private void closeDynamicLayout() {
        //slides the open option layout back and removes its views once the 500ms animation is done
        dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(500);
        handler.postDelayed(() -> dynamicViewHolderLayout.removeAllViews(), 500);
    }


    private void saveImage() {
        // Deselecting first removes selection highlights, cursors and the open panel before the
        // pages are drawn.
        resetLayout();  //deselecting everything before the pages are drawn

        //Removing the background, hint and cursor of the permanent views so they don't show up in the saved pages
        listPermanentLayout = findViewWithTagRecursively(pageMiddleRoot, "permanentLayout");
        listPermanentLayout.addAll(findViewWithTagRecursively(page4, "permanentLayout"));
        for (int i = 0; i < listPermanentLayout.size(); i++) {
            View permanentView = listPermanentLayout.get(i);
            // A transparent background removes the template frame and the add-image placeholder
            // from the rendered pages.
            permanentView.setBackgroundColor(Color.TRANSPARENT);
            if (permanentView instanceof TextView) {
                TextView textView = (TextView) permanentView;
                //removing the hint, background
                textView.setHint("");
                textView.setCursorVisible(false);
            }
        }

        //Removing the hint and cursor of the temporary texts before saving
        List<View> listTempLayout = findViewWithTagRecursively(pageMiddleRoot, "tempLayout");
        listTempLayout.addAll(findViewWithTagRecursively(page1, "tempLayout"));
        listTempLayout.addAll(findViewWithTagRecursively(page4, "tempLayout"));
        for (int i = 0; i < listTempLayout.size(); i++) {
            TextView editText = (TextView) listTempLayout.get(i);
            editText.setHint("");
            editText.setCursorVisible(false);
        }

        // All four pages are rendered, including inner pages that were never opened, into files
        // "saveImage1" to "saveImage4".
        savePageToFile("saveImage1",page1);
        savePageToFile("saveImage2",page2);
        savePageToFile("saveImage3",page3);
        savePageToFile("saveImage4",page4);

        // The sharing screen receives the card's category, subcategory, orientation and position.
        Intent intent = new Intent(EditGreetingCardActivity.this, GreetingCardSharingActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("subCategory", subCategory);
        intent.putExtra("orientation", orientation);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until the first save. After that, each return to this screen restores the template
        // look on the views collected by `saveImage`.
        if (listPermanentLayout!=null) {
            for (int i = 0; i < listPermanentLayout.size(); i++) {
                View permanentView = listPermanentLayout.get(i);
                //add hint to certain field like entertext here and the field should look different

                if (permanentView instanceof TextView) {
                    TextView textView = (TextView) permanentView;
                    //adding the hint, background
                    textView.setHint("add text here");
                    textView.setBackgroundResource(R.drawable.initial_text_background);
                } else {
                    // Non-text template views, which are the image slots, get the add-image
                    // background back.
                    permanentView.setBackgroundResource(R.drawable.ic_add_image_icon);
                }
            }
        }

    }

    private void savePageToFile(String fileName,RelativeLayout pageRoot){
        // The bitmap is exactly the page box, so anything a page draws outside `rootMaxWidth` ×
        // `rootMaxHeight` is cut off.
        Bitmap bitmap = Bitmap.createBitmap(rootMaxWidth, rootMaxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        pageRoot.draw(canvas);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Objects.requireNonNull(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArrimage = stream.toByteArray();
            // Opening in MODE_PRIVATE replaces the file's earlier contents. Any exception is
            // printed and the other pages are still saved.
            FileOutputStream fileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
            fileOutputStream.write(byteArrimage);
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //TODO*********************************************************END SAVING CARD*****************************************************

    //TODO *****************************************CHANGE LAYOUT*************************************************************
    private void viewLayoutOptions() {
        // While a text is selected, this button only deselects. Otherwise it toggles the layout
        // panel through `isLayoutSelector`.
        if (selectedText != null) {
            resetLayout();
            return;
        }
        if (isLayoutSelector) {
            closeDynamicLayout();
            isLayoutSelector = false;
            return;
        }
        updateDynamicLayoutValues();
        isLayoutSelector = true;
        dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
        //removing previous added view , it's necessary as we reuse the View
        dynamicViewHolderLayout.removeAllViews();
        //pushing a view
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            dynamicView = getLayoutInflater().inflate(R.layout.greeting_card_layout_selector, dynamicViewHolderLayout);
            // A box at least as tall as it is wide gets the portrait templates, so a 1000×1000
            // square card counts as portrait.
            if (rootMaxHeight >= rootMaxWidth) {
                findViewById(R.id.greeting_card_layout_portrait).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.greeting_card_layout_landscape).setVisibility(View.VISIBLE);
            }
            dynamicView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500);
        }, 50);
    }

    /**
     * Public and takes a View whose tag ("1" to "6") picks a template. Pages 2 and 3 are emptied
     * first, so the user's texts and images there are lost. Tag "6" leaves both pages blank and
     * re-enables free text.
     */
    public void setLayoutPortrait(View view) {
        //For easier and less complicated programming we removed all Views in the layout.
        //and place it here.
        RelativeLayout pageMiddle = findViewById(R.id.edit_g_card_page2);
        pageMiddle.removeAllViews();
        RelativeLayout pageBack = findViewById(R.id.edit_g_card_page3);
        pageBack.removeAllViews();
        addTextB.setVisibility(View.GONE);
        //addImage (RelativeLayout parentLayout, int hPer, int wPer, float topMarginPer, float leftMarginPer, boolean isCenter);
        //addText(RelativeLayout parentLayout,int hPer, int wPer, int topMarginPer, int leftMarginPer, boolean isCenter);
        if (view.getTag().equals("1")) {
            //image on top
            addImage(pageMiddle, 50, 70, 10, 1, true);   //(float) TopMargin, (float) leftMargin
            addText(pageMiddle, 30, 80, 65, 1, true); // ( int) height,(int) Width,(int) topMargin, (int) leftMargin

            addImage(pageBack, 50, 70, 10, 1, true);   //(float) TopMargin, (float) leftMargin
            addText(pageBack, 30, 80, 65, 1, true); // ( int) height,(int) Width,(int) topMargin, (int) leftMargin
        } else if (view.getTag().equals("2")) {
            addImage(pageMiddle, 25, 50, 5, 10, true);   //(float) TopMargin, (float) leftMargin
            addText(pageMiddle, 15, 80, 33, 10, true); // ( int) height,(int) Width,(int) topMargin, (int) leftMargin
            addImage(pageMiddle, 25, 50, 55, 10, true);   //(float) TopMargin, (float) leftMargin
            addText(pageMiddle, 15, 80, 83, 10, true); // ( int) height,(int) Width,(int) topMargin, (int) leftMargin
            addImage(pageBack, 25, 50, 5, 10, true);   //(float) TopMargin, (float) leftMargin
            addText(pageBack, 15, 80, 33, 10, true); // ( int) height,(int) Width,(int) topMargin, (int) leftMargin
            addImage(pageBack, 25, 50, 55, 10, true);   //(float) TopMargin, (float) leftMargin
            addText(pageBack, 15, 80, 83, 10, true); // ( int) height,(int) Width,(int) topMargin, (int) leftMargin
        } else if (view.getTag().equals("3")) {
            addImage(pageMiddle, 60, 80, 5.0f, 5.0f, true);
            addText(pageMiddle, 20, 90, 70, 5, true);
            addText(pageBack, 90, 90, 5, 5, true);
        } else if (view.getTag().equals("4")) {
            addImage(pageMiddle, 30, 40, 15, 5, false);
            addText(pageMiddle, 30, 45, 16, 52, false);
            addImage(pageMiddle, 30, 40, 55, 5, false);
            addText(pageMiddle, 30, 45, 56, 52, false);
            addText(pageBack, 90, 90, 5, 5, true);
        } else if (view.getTag().equals("5")) {
            addImage(pageMiddle, 95, 95, 3.0f, 2.0f, true);
            addText(pageBack, 95, 95, 3, 2, true);
        } else if (view.getTag().equals("6")) {
            addTextB.setVisibility(View.VISIBLE);
        }
        // Resetting afterwards closes the layout panel and clears any selection that pointed at
        // the removed views.
        resetLayout();
    }

    /**
     * Same scheme as the portrait templates, for landscape boxes, with tags "1" to "4"; tag "4"
     * leaves both pages blank and re-enables free text.
     */
    public void setLayoutLandscape(View view) {
        //For easier and less complicated programming we removed all Views in the layout.
        //and place it here.
        RelativeLayout pageMiddle = findViewById(R.id.edit_g_card_page2);
        pageMiddle.removeAllViews();
        RelativeLayout pageBack = findViewById(R.id.edit_g_card_page3);
        pageBack.removeAllViews();
        addTextB.setVisibility(View.GONE);
        //addImage (RelativeLayout parentLayout, int hPer, int wPer, float topMarginPer, float leftMarginPer, boolean isCenter);
        //addText(RelativeLayout parentLayout,int hPer, int wPer, int topMarginPer, int leftMarginPer, boolean isCenter);
        if (view.getTag().equals("1")) {
            addImage(pageMiddle, 45, 30, 10, 12.0f, false);
            addImage(pageMiddle, 45, 30, 10, 58.0f, false);
            addText(pageMiddle, 40, 40, 60, 8, false);
            addText(pageMiddle, 40, 40, 60, 55, false);
            addText(pageBack, 90, 90, 10, 5, true);
        } else if (view.getTag().equals("2")) {
            addImage(pageMiddle, 60, 40, 20, 5, false);
            addText(pageMiddle, 70, 50, 18, 50, false);
            addImage(pageBack, 60, 40, 20, 5, false);
            addText(pageBack, 70, 50, 18, 50, false);
        } else if (view.getTag().equals("3")) {
            addImage(pageMiddle, 60, 40, 20.0f, 0, true);
            addText(pageBack, 90, 90, 10, 5, true);
        } else if (view.getTag().equals("4")) {
            addTextB.setVisibility(View.VISIBLE);
        }
        resetLayout();
    }

    private void addImage(RelativeLayout parentLayout, int hPer, int wPer, float topMarginPer, float leftMarginPer, boolean isCenter) {
        ImageView imageView = new ImageView(this);
        // Sizes divide by 100 in integer maths first. For a 1080-wide box, 1080/100 = 10, so 75%
        // gives 750. Margins below use float division, so 10% of 1080 gives 108.
        int w = rootMaxWidth / 100 * wPer;
        int h = rootMaxHeight / 100 * hPer;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        float topMargin = ((float) rootMaxHeight / 100) * topMarginPer;
        float leftMargin = ((float) rootMaxWidth / 100) * leftMarginPer;
        params.topMargin = (int) topMargin;
        if (isCenter) {
            // Centring uses the computed width w. For a 1000-wide box and a 750-wide image the
            // start margin is 125.
            imageView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST));
            //moving to center
            int marginStart = (rootMaxWidth - w) / 2;
            params.setMarginStart(marginStart);
        } else {
            params.setMarginStart((int) leftMargin);
        }
        // The "permanentLayout" tag lets `saveImage` and `onResume` find this slot, and makes
        // deleting it empty the slot instead of removing it.
        imageView.setTag("permanentLayout");
        imageView.setBackgroundResource(R.drawable.ic_add_image_icon);
        // A tap selects the slot without the resize option. The gallery picker opens only if the
        // slot has no picture yet; a filled slot is just selected.
        imageView.setOnClickListener(view -> {
            ImageView iv = (ImageView) view;
            makeLayoutImageSelected(iv);
            if (iv.getDrawable() == null) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE);
            }
        });
        imageView.setLayoutParams(params);
        parentLayout.addView(imageView);
    }

    private void addText(RelativeLayout parentLayout, int hPer, int wPer, int topMarginPer, int leftMarginPer, boolean isCenter) {
        EditText editText = new EditText(this);
        editText.setHint("Edit your text here.");
        editText.setTextColor(Color.BLACK);
        // Template texts start in the satisfy font at 20 sp, black and centred.
        Typeface typeface = ResourcesCompat.getFont(this, R.font.satisfy);  // Loading font differently for compatibility of all devices
        editText.setTypeface(typeface);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int w = rootMaxWidth / 100 * wPer;
        int h = rootMaxHeight / 100 * hPer;
        //min height, min width
        editText.setHeight(h);
        // `setHeight` and `setWidth` fix the TextView's size in pixels. Under the AT_MOST measure
        // below, the measured width is therefore w whenever w fits on the screen.
        editText.setWidth(w);
        editText.setGravity(Gravity.CENTER);
        editText.setBackgroundResource(R.drawable.initial_text_background);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);//to make multiline and begins with Caps
        editText.setTag("permanentLayout");
        // Focus alone does not bring up the keyboard; `editText` enables it on tap.
        editText.setShowSoftInputOnFocus(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        int topMargin = (rootMaxHeight / 100) * topMarginPer;
        params.topMargin = topMargin;
        if (isCenter) {
            editText.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST));
            int width = editText.getMeasuredWidth();
            //moving to center
            int marginStart = (rootMaxWidth - width) / 2;
            // For a 1000-wide box and 80% width, w = 800 and the start margin is (1000 - 800)/2 =
            // 100.
            params.setMarginStart(marginStart);
        } else {
            int marginStart = (rootMaxWidth / 100) * leftMarginPer;
            params.setMarginStart(marginStart);
        }
        // Gaining focus selects the text, and the click listener then starts editing, so one tap
        // both selects and opens the keyboard.
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                makeLayoutTextSelected((EditText) view);
            }
        });
        editText.setOnClickListener(view -> editText());
        editText.setLayoutParams(params);
        parentLayout.addView(editText);
    }

    /**
     * Clears everything first and hides the resize option, because a template slot keeps the size
     * its layout gave it.
     */
    private void makeLayoutImageSelected(ImageView imageView) {
        resetLayout();
        resizeImageView.setVisibility(View.GONE);
        rootLayout = (RelativeLayout) imageView.getParent();
        selectedImage = imageView;
        inflateImageOptions();
    }

    /**
     * Replaces the selection without `resetLayout`, leaving the cursor visible; it closes the
     * panel and shows the text menu and the recommended-text button.
     */
    private void makeLayoutTextSelected(EditText editText) {
        closeDynamicLayout();
        updateDynamicLayoutValues();
        rootLayout = (RelativeLayout) editText.getParent();
        selectedText = editText;
        inflateTextOptions();
        editText.setCursorVisible(true);
        recommendedText.setVisibility(View.VISIBLE);
    }
//TODO *****************************************END CHANGE LAYOUT*******************************************************************

    private List<View> findViewWithTagRecursively(ViewGroup root, Object tag) {
        // Depth-first search: ViewGroups are searched inside but never matched themselves, and
        // leaf tags are compared with `equals`. A fresh ArrayList is returned, so callers can
        // `addAll` into it, and an empty root gives an empty list.
        List<View> allViews = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = root.getChildAt(i);
            if (childView instanceof ViewGroup) {
                allViews.addAll(findViewWithTagRecursively((ViewGroup) childView, tag));
            } else {
                final Object rootTag = childView.getTag();
                if (rootTag != null && rootTag.equals(tag)) {
                    allViews.add(childView);
                }
            }
        }
        return allViews;
    }


    @Override
    public void onItemClick(int position) {
        // Ignored when no text is selected. An empty field takes the message as is; otherwise it
        // is appended after a space, so "Happy" becomes "Happy " plus the message.
        if (selectedText!=null){
            String message =recommendedMessages.get(position);
            String  edText= selectedText.getText().toString();
            if (selectedText.getText().toString().length()>0){
                edText=edText + " " +message;
                selectedText.setText(edText);
            }
            else {
                selectedText.setText(message);
            }
        }

    }



    /** ********************************* Listener Class with inner private static class **********************************************************/
    //TODO CLASS**KeyboardStateListener//To check wheter keyboard is opened or not
    private static class KeyboardStateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // Fills r with the window area not covered by system UI or the soft keyboard.
            baseLayout.getWindowVisibleDisplayFrame(r);

            int screenHeight = baseLayout.getRootView().getHeight();

            // The root view's height minus the visible frame's bottom edge; with the keyboard open
            // this grows by about the keyboard's height.
            int keypadHeight = screenHeight - r.bottom;
        }
    }

    //TODO CLASS**RootLayoutDimensionsListener
    private static class RootLayoutDimensionsListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View view;

        public RootLayoutDimensionsListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            if (view.getHeight() >= EditGreetingCardActivity.rootMaxHeight) {
                view.getLayoutParams().height = Math.round(EditGreetingCardActivity.rootMaxHeight);
            }
            if (view.getWidth() >= EditGreetingCardActivity.rootMaxWidth) {
                view.getLayoutParams().width = Math.round(EditGreetingCardActivity.rootMaxWidth);
            }
        }
    }

    //TODO CLASS**RecommendedTextSelector
    private class RecommendedTextSelector implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Replaces the selected text's content with the text of the tapped view; a text must
            // be selected.
            TextView tv = (TextView) v;
            //replace the selectText by this

            selectedText.setText(tv.getText());
        }
    }

    /*********************************Listener for Text Editing******************************/
    //TODO CLASS**TextTouchHandler
    private final class TextTouchHandler implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

        /**
         * Captured on ACTION_DOWN and reapplied during two-finger rotation.
         */
        RelativeLayout.LayoutParams parms;
        /**
         * The offsets between the finger's screen position and the margins at touch-down keep the
         * grab point under the finger. Down at raw X 500 with leftMargin 120 gives 380, so moving
         * to 560 sets leftMargin to 180.
         */
        private int xDelta;
        private int yDelta;

        float angle = 0;
        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        /**
         * DRAG after one finger goes down, ZOOM (here used for rotation) when a second finger
         * joins, and NONE when a finger lifts.
         */
        private int mode = NONE;
        private float lastRotation = 0f;
        /**
         * Set by any move event. A tap shorter than 150 ms still counts as not moved, so small
         * jitter does not block editing.
         */
        private boolean moveConsumed;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Attached only to EditTexts, by `addNewTextView`.
            final EditText v = (EditText) view;   //the object that have been touched and is to be made change
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN -> {
                    // Stops parents such as the horizontal scroller from taking over the gesture,
                    // so the text can be dragged.
                    rootLayout.requestDisallowInterceptTouchEvent(true);  //disabled it as using ScrollView it prevent the selection of View dynamically
                    parms = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    xDelta = X - parms.leftMargin;
                    yDelta = Y - parms.topMargin;
                    moveConsumed = false;
                    mode = DRAG;
                    // Returning false lets the EditText handle the down itself. Later events
                    // return true, which is why the click is performed by hand on ACTION_UP.
                    return false;
                }
                case MotionEvent.ACTION_UP -> {
                    v.performClick();
                    if (event.getEventTime() - event.getDownTime() < 150) {
                        moveConsumed = false;
                    }
                    // Touching an unselected text first clears the old selection, then selects
                    // this one.
                    if (selectedText != v) {
                        resetLayout();
                        makeTextSelected(v);
                    }
                    if (!moveConsumed) {//means touch not consumed to move the editText
                        // Only a second tap without dragging opens the keyboard; the first tap
                        // just selects.
                        if (textOncePressed) {
                            editText();
                        } //there will be extra onClick done in makeTextSelected
                    }
                    textOncePressed = true; //as when clicked second time on text view, it should launch keyboard
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP -> {
                    mode = NONE;
                    return true;
                }
                case MotionEvent.ACTION_POINTER_DOWN -> {
                    // Records the starting angle between the two fingers; later moves rotate by
                    // the change from it.
                    lastRotation = rotation(event);
                    mode = ZOOM;
                    return true;
                }
                case MotionEvent.ACTION_MOVE -> {
                    moveConsumed = true;
                    if (mode == DRAG) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.leftMargin = X - xDelta;
                        layoutParams.topMargin = Y - yDelta;
                        // Negative right and bottom margins equal to the view's size give the
                        // RelativeLayout room past the page edge, so the text keeps its size when
                        // dragged near that edge.
                        layoutParams.rightMargin = -v.getWidth();
                        layoutParams.bottomMargin = -v.getHeight();
                        v.setLayoutParams(layoutParams);
                    } else if (mode == ZOOM) {
                        if (event.getPointerCount() == 2) {
                            // Rotates by the change since the last move and then advances the
                            // reference. Going from 30° to 45° rotates by 15°, and the reference
                            // becomes 45°.
                            angle = rotation(event) - lastRotation;
                            lastRotation += angle;
                            //smoothing the rotation with animation
                            v.animate().rotationBy(angle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                            v.setLayoutParams(parms);
                        }
                    }
                    return true;
                }
                default -> {
                }
            }
            // Only reached for actions that the cases above do not return from.
            rootLayout.invalidate();
            return false;
        }

        //calculating angle between two finger
        private float rotation(MotionEvent event) {
            // The angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180, via
            // atan2.
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        //for font Size
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 to 50 maps to 10 to 60 sp. `fontValue` belongs to the panel inflated by
            // `changeViewSize`.
            int value = progress + 10;          // lowest font value of 10sp is consider as 0
            String text = "" + value;
            fontValue.setText(text);     // and the current value will be shown in the TextView fontValue
            selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);  // setting the text size
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    //TODO *************************************END TEXT EDITING 0*********************************************************************************************************************************************
    //TODO ******************************************************************************************************************
    //TODO CLASS**OnTouchListenerImg
    public class OnTouchListenerImg implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

        /**
         * Same mode scheme as the text handler, except that ZOOM here both scales and rotates.
         */
        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        /**
         * dx and dy hold the finger-to-margin offset from touch-down; x and y hold the latest raw
         * finger position.
         */
        float dx = 0, dy = 0, x = 0, y = 0;
        float angle = 0;
        private int mode = NONE;
        /**
         * Finger spacing when scaling last took effect; each scale step is measured against it.
         */
        private float oldDist = 1f;
        private float lastRotation = 0f;
        int startwidth;
        int startheight;
        /**
         * The last scale factor applied; it is also added in pixels to the margins while zooming.
         */
        float scalediff;
        RelativeLayout.LayoutParams parms;

        //calculating distance between finger
        private float spacing(MotionEvent event) {
            // Euclidean distance between the first two pointers; offsets of 3 and 4 px give 5.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        //calculating angle between two finger
        private float rotation(MotionEvent event) {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final ImageView imageView = (ImageView) view;

            //smoothing image
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            // Assumes the view holds a BitmapDrawable; the listener is only attached after a
            // picture has been set.
            drawable.setAntiAlias(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    parms = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    startwidth = parms.width;
                    startheight = parms.height;
                    dx = event.getRawX() - parms.leftMargin;
                    dy = event.getRawY() - parms.topMargin;
                    mode = DRAG;
                    // The card background is dimmed to 30% while an image is touched, so the image
                    // stands out; ACTION_UP restores it.
                    cardImage.setAlpha(0.3f);
                    rootLayout.requestDisallowInterceptTouchEvent(true);  //disabled it as using ScrollView it prevent the selection of View dynamically
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // Scaling starts only when the fingers are more than 10 px apart, which keeps
                    // the ratio newDist/oldDist away from a near-zero divisor.
                    if (oldDist > 10f) {
                        mode = ZOOM;
                    }
                    lastRotation = rotation(event);
                    break;
                case MotionEvent.ACTION_UP:
                    view.performClick();
                    // Every lift, even after a drag, goes through `makeImageSelected`, so lifting
                    // off the already-selected image deselects it.
                    makeImageSelected(imageView);
                    cardImage.setAlpha(1f);
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == DRAG) {
                        x = event.getRawX();
                        y = event.getRawY();
                        parms.leftMargin = (int) (x - dx);
                        parms.topMargin = (int) (y - dy);
                        parms.rightMargin = 0;
                        parms.bottomMargin = 0;
                        // The right and bottom margins are set to leftMargin + 5 × width and
                        // topMargin + 10 × height; leftMargin 100 with width 300 gives a right
                        // margin of 1600.
                        parms.rightMargin = parms.leftMargin + (5 * parms.width);
                        parms.bottomMargin = parms.topMargin + (10 * parms.height);
                        imageView.setLayoutParams(parms);
                    } else if (mode == ZOOM) {
                        if (event.getPointerCount() == 2) {
                            angle = rotation(event) - lastRotation;
                            lastRotation += angle;
                            x = event.getRawX();
                            y = event.getRawY();
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                // The new scale is relative to the current one. With oldDist 200,
                                // newDist 220 and scaleX 1.0 the scale becomes 1.1. It is applied
                                // only above 0.6, and oldDist advances only when it is applied.
                                float scale = (newDist / oldDist * imageView.getScaleX());
                                if (scale > 0.6) {
                                    oldDist = newDist;
                                    scalediff = scale;
                                    imageView.setScaleX(scale);
                                    imageView.setScaleY(scale);
                                }
                            }
                            imageView.animate()
                                    .rotationBy(angle)
                                    .setDuration(0)
                                    .setInterpolator(new LinearInterpolator())
                                    .start();
                            //reposition
                            x = event.getRawX();
                            y = event.getRawY();
                            // The drag offset from touch-down still holds, shifted by the current
                            // scale value in pixels.
                            parms.leftMargin = (int) ((x - dx) + scalediff);
                            parms.topMargin = (int) ((y - dy) + scalediff);
                            parms.rightMargin = 0;
                            parms.bottomMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);
                            parms.bottomMargin = parms.topMargin + (10 * parms.height);

                            imageView.setLayoutParams(parms);
                        }
                    }
                    break;
            }
            // Every event is consumed, so the ImageView gets no default touch handling and the
            // click is performed by hand on ACTION_UP.
            return true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //Setting Minimum to 100 due to issue in screenSize
            if (progress >= 100) {
                ViewGroup.LayoutParams resize = selectedImage.getLayoutParams();
                resize.height = progress;
                resize.width = progress;
                selectedImage.setLayoutParams(resize);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
