/*
 * Lets the user decorate a card image loaded from Firestore with movable text boxes and picked
 * photos, then flattens everything into a JPEG for the sharing screen. Startup runs as a chain:
 * initViews reads the intent and views, a one-shot layout listener measures the free space, the
 * Firestore document is fetched, the canvas is sized to the card's aspect ratio, and Picasso loads
 * the image before the progress dialog closes. At most one text box or one image is selected at a
 * time, tracked in selectedText and selectedImage, and resetLayout clears both. The font, color
 * and resize panels share one holder layout that slides up when opened and back down when closed,
 * with boolean flags recording which panel is open.
 */
package com.raldarix.hinduweddinginvitation.cards.ecards;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.EditCardSharingActivity;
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

public class EditECardActivity extends AppCompatActivity implements View.OnClickListener, ColorPickerDialogListener {

    /**
     * Request codes that onActivityResult uses to tell results apart: 1 is the gallery pick
     * started by addPhoto, and 2 is an edited image whose file name comes back in the "FileName"
     * extra.
     */
    static final int IMAGE_PICK_REQUEST_CODE = 1;
    static final int PICKED_IMAGE_EDIT_REQUEST_CODE = 2;
    /**
     * Static so that the static nested KeyboardStateListener can reach it; it holds the layout of
     * the most recently created instance of this activity.
     */
    private static ConstraintLayout baseLayout;
    /**
     * Static so that RootLayoutDimensionsListener can read them. They first hold the measured
     * divider size, then setLayout overwrites them with the card size fitted to its orientation,
     * and addPhoto and the listener rely on that fitted size.
     */
    private static float rootMaxHeight, rootMaxWidth;
    /**
     * Written by KeyboardStateListener on every global layout pass and set to true by editText.
     */
    private static boolean isKeyboardOpen;
    /**
     * Used by closeDynamicLayout to clear the panel holder once its slide-down animation has
     * finished.
     */
    final Handler handler = new Handler();
    /**
     * Font names in most-recently-used order. fontChangeTextClicked inserts a new name at the
     * front, and changeFont shows only the first two entries.
     */
    ArrayList<String> allTextFontList = new ArrayList<>(Arrays.asList("lora", "satisfy"));
    /**
     * Preset colors as "#RRGGBB" strings, newest first. changeColor fills at most five swatches
     * from the front of this list.
     */
    ArrayList<String> allTextColorList = new ArrayList<>(Arrays.asList("#ffffff", "#000000"));
    /**
     * True while a direction button is held down. moveTextBoxCalled keeps rescheduling itself only
     * while this stays true.
     */
    boolean moveButtonPressed = false;
    /**
     * Both are set to Integer.MAX_VALUE in initViews.
     */
    int id, tag;
    private ViewGroup rootLayout;
    private ImageView cardImage, selectedImage;
    private EditText selectedText;
    private LinearLayout dynamicViewHolderLayout;
    private View dynamicView;
    private ProgressDialog progressDialog;
    private InputMethodManager inputMethodManager;
    private TextView fontValue;
    /**
     * Record which slide-up panel is open. Each toggle method checks its own flag, so a second tap
     * on the same option closes the panel. updateDynamicLayoutValues clears all four flags.
     */
    private boolean isChangeViewSize, isChangeFont, isChangeColor, isChangeAlign;
    /**
     * cardOrientation is "s", "l" or anything else, which is treated as portrait and defaults to
     * "p". It chooses the aspect ratio and is passed on to the sharing screen. documentPath is the
     * Firestore document read at startup.
     */
    private String category, subCategory, cardOrientation, documentPath;
    /**
     * Taken from the "position" extra, -1 when the extra is absent, and forwarded unchanged to the
     * sharing screen.
     */
    int position;
    /**
     * Full display size in pixels, used as AT_MOST bounds when setLayout measures the root layout.
     */
    private float deviceHeight, deviceWidth;
    /**
     * Reset to false whenever a text box becomes selected. TextTouchHandler sets it to true after
     * the first tap-up, so only a later tap on the same box opens editing.
     */
    private Boolean textOncePressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The secure flag is set before super.onCreate and setContentView, so the window blocks
        // screenshots and shows blank in the recents list from its first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_e_card);

        // initViews must run first, because the layout listener registered by
        // getAvailableScreenSize leads to setLayout, which uses rootLayout, cardImage and
        // progressDialog.
        initViews();
        getAvailableScreenSize();

    }

    private void initViews() {
        Intent intent = getIntent();
        String docId = intent.getStringExtra("DocId");
        category = intent.getStringExtra("category");
        subCategory = intent.getStringExtra("subCategory");
        position = intent.getIntExtra("position", -1);

        // A missing extra becomes the text "null" inside this path, because string concatenation
        // turns null into that word.
        documentPath = "raldarix/sectioncards/" + category + "/allcards/" + subCategory + "/" + docId;

        // The dialog stays up until either setDataOnScreen or cardNotLoaded dismisses it.
        progressDialog = ProgressDialog.show(EditECardActivity.this, "Loading", "We are loading your card");

        LinearLayout addText = findViewById(R.id.edit_card_add_text);
        LinearLayout addImage = findViewById(R.id.edit_card_add_image);
        cardImage = findViewById(R.id.edit_ecard);
        TextView nextPage = findViewById(R.id.edit_ecard_toolbar_next);
        dynamicViewHolderLayout = findViewById(R.id.edit_ecard_dynamic_layout_holder);
        rootLayout = findViewById(R.id.edit_ecard_relative_layout);
        baseLayout = findViewById(R.id.edit_ecard_constrain_layout);
        findViewById(R.id.edit_ecard_toolbar_back_button).setOnClickListener(this);

        addText.setOnClickListener(this);
        addImage.setOnClickListener(this);
        nextPage.setOnClickListener(this);
        // A tap on empty canvas area reaches onClick and deselects everything through resetLayout.
        rootLayout.setOnClickListener(this);

        // Keeps isKeyboardOpen current on every layout change of the base layout, including the
        // resize caused by the soft keyboard.
        baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardStateListener());

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Fills the same metrics object with the default display's size, overwriting the resource
        // values read on the line above.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        deviceHeight = metrics.heightPixels;
        deviceWidth = metrics.widthPixels;

        // Both fields start at the largest int value.
        tag = Integer.MAX_VALUE;
        id = Integer.MAX_VALUE;
        selectedText = null;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onBackPressed() {
        // Only the "Yes" button calls super.onBackPressed, which finishes the activity. "No" just
        // closes the dialog, so nothing is lost unless the user confirms.
        new AlertDialog.Builder(this)
                .setTitle("Changes will be Lost")
                .setMessage("All your changes will be lost,Do you want to continue")
                .setPositiveButton("Yes", (dialog, which) -> {
                    super.onBackPressed();
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onClick(View view) {
        // One handler serves the toolbar buttons and the canvas registered in initViews. It
        // dispatches on the view id.
        if (view.getId() == R.id.edit_card_add_text) {
            addNewTextView();
        } else if (view.getId() == R.id.edit_card_add_image) {
            addPhoto();
        } else if (view.getId() == R.id.edit_ecard_relative_layout ||
                view.getId() == R.id.edit_ecard_constrain_layout) {
            // Tapping the canvas background deselects the current item and restores the bottom
            // menu.
            resetLayout();
        } else if (view.getId() == R.id.edit_ecard_toolbar_next) {
            // Flattens the card and opens the sharing screen.
            saveImage();
        } else if (view.getId() == R.id.edit_ecard_toolbar_back_button) {
            onBackPressed();
        }
    }

    /**
     * The divider has no size until the first layout pass. Its dimensions are read inside a global
     * layout listener, and they become the area the card must fit into.
     */
    private void getAvailableScreenSize() {
        View divider = findViewById(R.id.edit_card_measuring_divider);
        divider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i("editcard", "divider height : divider width: " + divider.getHeight() + " : " + divider.getWidth());
                rootMaxHeight = divider.getHeight();
                rootMaxWidth = divider.getWidth();
                // The listener removes itself so that the Firestore fetch runs once, not again on
                // later layout passes such as those caused by the keyboard opening.
                divider.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                downloadDocumentSnapshot();
            }
        });
    }

    private void downloadDocumentSnapshot() {

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // On success with a non-null snapshot the card is laid out. Any failure goes to
        // cardNotLoaded, which dismisses the dialog and shows a toast.
        firestore.document(documentPath).get().addOnSuccessListener(documentSnapshot -> {
            if (documentSnapshot != null) {
                setLayout(documentSnapshot);
            }
        }).addOnFailureListener(e -> cardNotLoaded());
    }

    private void setLayout(DocumentSnapshot documentSnapshot) {
        TextView toolbarTitle = findViewById(R.id.edit_ecard_toolbar_title);
        // The toolbar shows the document's "alt" field.
        toolbarTitle.setText(documentSnapshot.getString("alt"));
        cardOrientation = documentSnapshot.getString("orientation");

        // A document with no "orientation" field is treated as portrait.
        if (cardOrientation == null) {
            cardOrientation = "p";
        }

        float orientationValue;

        // orientationValue is the height-to-width ratio: 1 for square, 2:3 for landscape, and 3:2
        // for portrait, which covers every other value.
        if (cardOrientation.equals("s")) {
            orientationValue = 1;
        } else if (cardOrientation.equals("l")) {
            orientationValue = 0.66666667f;
        } else {
            orientationValue = 1.5f;
        }

        // Fits the largest box of that ratio inside the measured area. For a 1080×1400 area in
        // portrait, 1080×1.5=1620 exceeds 1400, so the height becomes 1400 and the width
        // 1400/1.5≈933.3. In landscape, 1080×0.667=720 fits, giving 1080×720.
        float newHeight = rootMaxWidth * orientationValue;
        float newWidth;
        if (newHeight <= rootMaxHeight) {
            newWidth = rootMaxWidth;
            newHeight = newWidth * orientationValue;
        } else {
            newHeight = rootMaxHeight;
            newWidth = newHeight / orientationValue;
        }
        // The fitted size replaces the measured area in the static fields. The casts truncate, so
        // 933.3 is stored as 933.
        rootMaxHeight = (int) newHeight;
        rootMaxWidth = (int) newWidth;

        //root layout dimension initialized in onCreate
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec((int) deviceWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec((int) deviceHeight, View.MeasureSpec.AT_MOST));
        // Minimum sizes let the root layout grow to the card size. RootLayoutDimensionsListener
        // then caps its layout params at that same size.
        rootLayout.setMinimumHeight((int) newHeight);
        rootLayout.setMinimumWidth((int) newWidth);
        // This listener is never removed, so it re-applies the cap on every layout pass of the
        // root layout.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutDimensionsListener(rootLayout));
        cardImage.setMinimumHeight((int) newHeight);
        cardImage.setMinimumWidth((int) newWidth);

        String url = documentSnapshot.getString("link");

        // Loads the URL from the document's "link" field into the card image. After a successful
        // load, setDataOnScreen runs 500 ms later; a load error goes to cardNotLoaded.
        Picasso.get().load(url).into(cardImage, new Callback() {
            @Override
            public void onSuccess() {
                new Handler().postDelayed(() -> setDataOnScreen(documentSnapshot), 500);
            }

            @Override
            public void onError(Exception e) {
                cardNotLoaded();
            }
        });
    }

    /**
     * Dismisses the progress dialog and shows a toast. The activity stays open.
     */
    private void cardNotLoaded() {
        progressDialog.dismiss();
        Toast.makeText(this, "Card could not be loaded.\nTry again", Toast.LENGTH_LONG).show();
    }

    /**
     * Only dismisses the loading dialog; the snapshot argument is not read here.
     */
    private void setDataOnScreen(DocumentSnapshot documentSnapshot) {

        progressDialog.dismiss();
    }

    /**
     * Order matters. The open panel slides away and its flags are cleared, then the keyboard is
     * hidden while the text box still has focus, which closeKeyboard needs for the window token.
     * Only after that are both selections dropped, and finally the bottom menu is shown and the
     * item menus are hidden.
     */
    private void resetLayout() {
        closeDynamicLayout();
        updateDynamicLayoutValues();
        closeKeyboard();
        resetSelectedText();
        resetSelectedImage();
        setBottomMenuVisibility(View.VISIBLE);
        setImageMenuVisibility(View.GONE);
        setTextMenuVisibility(View.GONE);
    }

    private void setBottomMenuVisibility(int visible) {
        LinearLayout toolBar = findViewById(R.id.edit_card_bottom_menu);
        toolBar.setVisibility(visible);
    }

    private void setImageMenuVisibility(int visible) {
        LinearLayout toolBar = findViewById(R.id.edit_card_image_options);
        toolBar.setVisibility(visible);
    }

    /**
     * Public and takes a View, so it can serve as a click handler for the text options menu. It
     * dispatches on the tapped item's id.
     */
    public void onTextOptionSelected(View view) {
        if (view.getId() == R.id.edit_card_edit_text) {
            editText();
        } else if (view.getId() == R.id.edit_card_resize_text) {
            changeViewSize();
        } else if (view.getId() == R.id.edit_card_change_font) {
            changeFont();
        } else if (view.getId() == R.id.edit_card_change_text_color) {
            changeColor();
        } else if (view.getId() == R.id.edit_card_text_delete) {
            deleteText();
        }
    }

    /**
     * The view is removed and the field nulled before resetLayout runs, so resetSelectedText then
     * has nothing left to restyle.
     */
    private void deleteText() {
        rootLayout.removeView(selectedText);
        selectedText = null;
        resetLayout();
    }

    /**
     * Works as a toggle. Tapping the text box that is already selected deselects it and returns.
     * Any other selected text or image is cleared first, then this box is highlighted and the text
     * menu is shown.
     */
    private void makeTextSelected(EditText textView) {
        if (selectedImage != null) {
            resetLayout();
        }
        if (textView == selectedText) {
            resetLayout();
            return;
        } else if (selectedText != null) {
            resetLayout();
        }
        selectedText = textView;
        // The highlight background marks the selection. resetSelectedText sets it back to
        // transparent.
        textView.setBackgroundResource(R.drawable.edit_card_selected_text_background);
        textView.setCursorVisible(false);
        inflateTextOptions();
        // Requires one more tap on this box before TextTouchHandler opens editing.
        textOncePressed = false;
    }

    private void setTextMenuVisibility(int visible) {
        LinearLayout textMenu = findViewById(R.id.edit_card_text_options);
        textMenu.setVisibility(visible);
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus. It
     * does nothing when no view has focus.
     */
    private void closeKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void resetSelectedText() {
        if (selectedText != null) {
            //reset the selected text view
            selectedText.setBackgroundColor(Color.TRANSPARENT);
            // Also removes any compound drawables from the text box before it is deselected.
            selectedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            selectedText.setCursorVisible(false);
            selectedText.clearFocus();
            selectedText = null;
        }
    }

    /**
     * Requires a selected text box. It closes any open panel and then sends the box a synthetic
     * tap, so the EditText handles it as a real touch and normally takes focus and requests the
     * keyboard. Finally the cursor is placed after the last character.
     */
    private void editText() {
        closeDynamicLayout();
        selectedText.setCursorVisible(true);
        isKeyboardOpen = true;
        // The arguments are down time 40, event time 200, action ACTION_UP, x 0, y 0 and meta
        // state 0. Only the up action matters for the tap handling.
        MotionEvent event = MotionEvent.obtain(40, 200, MotionEvent.ACTION_UP, 0, 0, 0);
        selectedText.onTouchEvent(event);
        selectedText.setSelection(selectedText.getText().length());
    }

    /**
     * Shows the text options menu and hides the other two.
     */
    private void inflateTextOptions() {
        setBottomMenuVisibility(View.GONE);
        setImageMenuVisibility(View.GONE);
        setTextMenuVisibility(View.VISIBLE);
    }

    /**
     * The tapped font button carries its font name as its tag. SharedPreferences "FontMap" maps
     * that name to a font resource id, falling back to lora when the name is missing. A name
     * already in the list keeps its place; a new name is inserted at the front.
     */
    public void fontChangeTextClicked(View view) {
        TextView textView = (TextView) view;
        String fontName = textView.getTag().toString();

        SharedPreferences preferences = getSharedPreferences("FontMap", Context.MODE_PRIVATE);
        Typeface font = ResourcesCompat.getFont(this, preferences.getInt(fontName, R.font.lora));
        selectedText.setTypeface(font);

        if (!allTextFontList.contains(fontName)) {
            allTextFontList.add(0, fontName);
        }
    }

    /**
     * Creates a white, 25 sp, centered, lora text box with no background. It is tagged
     * "tempLayout" so that saveImage can later find it and clear its hint.
     */
    private void addNewTextView() {
        final EditText textView = new EditText(this);
        textView.setHint("Edit your text here");
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        textView.setBackground(null);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.lora));
        textView.setLongClickable(false);
        textView.setTag("tempLayout");
        // Plain text input with no suggestions, sentence capitalization and multiple lines.
        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParamsText);
        // No margins are set, so the new box starts at the top-left corner of the canvas.
        rootLayout.addView(textView);
        // This one TextTouchHandler handles dragging, rotating and the tap-to-edit sequence for
        // this box.
        textView.setOnTouchListener(new TextTouchHandler());
        textView.performClick();
        // The new box is selected and opened for editing at once, so the keyboard comes up without
        // a second tap.
        makeTextSelected(textView);
        editText();
    }

    /**
     * Toggles the font panel for the selected text. A second tap closes it; otherwise every panel
     * flag is cleared and this panel opens.
     */
    private void changeFont() {
        if (selectedText == null) {
            Toast.makeText(this, "No text selected.\nPlease make a selection using long tap.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isChangeFont) {
            closeDynamicLayout();
            isChangeFont = false;
        } else {
            updateDynamicLayoutValues();
            isChangeFont = true;

            // The holder snaps back to its resting position and is emptied at once. After 50 ms
            // the new panel is inflated and slides up by its own measured height over 500 ms.
            dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
            dynamicViewHolderLayout.removeAllViews();
            new Handler().postDelayed(() -> {
                // Inflating with a parent attaches the layout and returns that parent, so
                // dynamicView is the holder itself.
                dynamicView = getLayoutInflater().inflate(R.layout.edit_card_font_selector, dynamicViewHolderLayout);

                dynamicView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500);

                int i = 0;
                LinearLayout holderLayout = dynamicView.findViewById(R.id.edit_card_font_selector_font_layout);
                ArrayList<TextView> fontOptions = new ArrayList<>(Arrays.asList(holderLayout.findViewById(R.id.edit_card_font_selector_font1)
                        , holderLayout.findViewById(R.id.edit_card_font_selector_font2)));
                SharedPreferences preferences = getSharedPreferences("FontMap", Context.MODE_PRIVATE);
                // Fills at most two font slots from the front of the list. After "pacifico" is
                // picked, for example, the slots show "pacifico" and "lora", and "satisfy" drops
                // out of view.
                for (String s : allTextFontList) {
                    if (i < 2) {
                        TextView textView = fontOptions.get(i);
                        textView.setTag(s);
                        textView.setText(s);
                        textView.setVisibility(View.VISIBLE);
                        // Each slot previews its own font, looked up through the same "FontMap"
                        // preferences.
                        textView.setTypeface(ResourcesCompat.getFont(this, preferences.getInt(s, R.font.lora)));
                    } else {
                        break;
                    }
                    i++;
                }

            }, 50);
        }
    }

    /**
     * Toggles the color panel for the selected text using the same open and close pattern as
     * changeFont. It fills up to five preset swatches.
     */
    private void changeColor() {
        if (selectedText == null) {
            Toast.makeText(this, "No text selected.\nPlease make a selection using long tap.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isChangeColor) {
            closeDynamicLayout();
            isChangeColor = false;
        } else {
            updateDynamicLayoutValues();
            isChangeColor = true;

            dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
            dynamicViewHolderLayout.removeAllViews();
            new Handler().postDelayed(() -> {
                dynamicView = getLayoutInflater().inflate(R.layout.edit_card_color_plate, dynamicViewHolderLayout);
                dynamicView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500);

                int i = 0;
                LinearLayout holderLayout = dynamicView.findViewById(R.id.editing_screen_preset_color_option_linear_layout);
                ArrayList<View> colorOptions = new ArrayList<>(Arrays.asList(holderLayout.findViewById(R.id.editing_screen_preset_color_option_1)
                        , holderLayout.findViewById(R.id.editing_screen_preset_color_option_2)
                        , holderLayout.findViewById(R.id.editing_screen_preset_color_option_3)
                        , holderLayout.findViewById(R.id.editing_screen_preset_color_option_4)
                        , holderLayout.findViewById(R.id.editing_screen_preset_color_option_5)));
                // Swatches beyond the list's length keep their layout defaults. With the starting
                // list only the first two become visible, as white and black.
                for (String s : allTextColorList) {
                    if (i < 5) {
                        View view = colorOptions.get(i);
                        view.setTag(s);
                        view.setBackgroundColor(Color.parseColor(s));
                        view.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                    i++;
                }
                View customColor = holderLayout.findViewById(R.id.editing_screen_preset_color_option_color_picker);
                // Opens the color picker dialog starting at black. The chosen color arrives in
                // onColorSelected.
                customColor.setOnClickListener(v -> ColorPickerDialog.newBuilder().setColor(Color.BLACK).show(EditECardActivity.this));
            }, 50);
        }
    }

    /**
     * Applies the picked color to both the text and the hint of the selected text, then records it
     * as a preset.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        selectedText.setTextColor(color);
        selectedText.setHintTextColor(color);

        // The mask drops the alpha byte and formats six uppercase hex digits, so 0xFF336699
        // becomes "#336699". contains is case sensitive, so a picked white "#FFFFFF" is added even
        // though "#ffffff" is already present.
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        if (!allTextColorList.contains(hexColor)) {
            allTextColorList.add(0, hexColor);
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Each swatch's tag holds the color string set by changeColor; swatches without a tag are
     * ignored. Only the text color changes here, not the hint color.
     */
    public void presetColorPressed(View view) {
        if (view.getTag() != null) {
            String color = view.getTag().toString();
            selectedText.setTextColor(Color.parseColor(color));
            if (!allTextColorList.contains(color)) {
                allTextColorList.add(0, color);
            }
        }
    }

    /**
     * Opens a seek bar panel for whichever item is selected. For text the bar spans 0 to 50,
     * mapped to 10 to 60 sp. For an image it spans up to the canvas height in pixels.
     */
    private void changeViewSize() {
        if (selectedText == null && selectedImage == null) {
            Toast.makeText(this, "No item is selected.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isChangeViewSize) {
            closeDynamicLayout();
            isChangeViewSize = false;
        } else {
            updateDynamicLayoutValues();
            isChangeViewSize = true;

            dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
            dynamicViewHolderLayout.removeAllViews();
            new Handler().postDelayed(() -> {
                dynamicView = getLayoutInflater().inflate(R.layout.edit_card_resize_seekbar, dynamicViewHolderLayout);
                SeekBar seekBar = dynamicView.findViewById(R.id.edit_ecard_seek_baar);
                if (selectedText != null) {
                    fontValue = dynamicView.findViewById(R.id.edit_ecard_seek_bar_value);
                    dynamicView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500);

                    // The text branch uses TextTouchHandler as the seek bar listener, so each
                    // progress change resizes the text.
                    seekBar.setOnSeekBarChangeListener(new TextTouchHandler());
                    // getTextSize returns pixels, and dividing by scaledDensity converts back to
                    // sp. For example, 68.75 px at a scaledDensity of 2.75 gives 25.
                    int textSize = (int) (selectedText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                    String value = "" + textSize;
                    fontValue.setText(value);

                    // Converts sp to bar position by subtracting the 10 sp offset, with a floor of
                    // 0, so 25 sp becomes 15. The progress is set before setMax(50), and setMax
                    // clamps any higher value.
                    int progress = textSize - 10;
                    if (progress < 0) {
                        progress = 0;
                    }
                    seekBar.setProgress(progress);
                    seekBar.setMax(50);
                } else if (selectedImage != null) {
                    seekBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // Only the seek bar is measured here, so the panel slides up by the bar's own
                    // height.
                    dynamicViewHolderLayout.animate().translationYBy(-seekBar.getMeasuredHeight()).setDuration(500);

                    seekBar.setOnSeekBarChangeListener(new ImageTouchHandler());

                    // Measuring does not change getHeight, which still reports the size from the
                    // last layout pass, so the bar's range follows the on-screen canvas height.
                    rootLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    selectedImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    seekBar.setMax(rootLayout.getHeight());
                    seekBar.setProgress(selectedImage.getHeight());
                }
            }, 50);
        }
    }

    /**
     * The direction is taken from the button's tag ("L", "R", "U" or "D"). This click only
     * installs the touch listener, so press-and-hold moving starts from the next touch.
     */
    public void directionChangeTextClicked(View view) {
        String direction = view.getTag().toString();
        view.setOnTouchListener((v, event) -> {
            // Pressing sets the flag and starts the repeating move. Lifting clears the flag, which
            // stops the chain at its next step.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    moveButtonPressed = true;
                    moveTextBoxCalled(direction);
                    break;
                case MotionEvent.ACTION_UP:
                    moveButtonPressed = false;
                    return true;
            }
            return false;
        });
    }

    /**
     * While the button stays pressed, each step runs 300 ms after the previous one, shifts the
     * margin by 10 px and schedules the next step. Holding for one second therefore gives about
     * three steps, or 30 px. The layout params are read once per step from the selected text.
     */
    private void moveTextBoxCalled(String direction) {
        if (moveButtonPressed) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectedText.getLayoutParams();

            new Handler().postDelayed(() -> {
                switch (direction) {
                    case "L":
                        layoutParams.leftMargin -= 10;
                        break;
                    case "R":
                        layoutParams.leftMargin += 10;
                        break;
                    case "U":
                        layoutParams.topMargin -= 10;
                        break;
                    case "D":
                        layoutParams.topMargin += 10;
                        break;
                }
                selectedText.setLayoutParams(layoutParams);
                moveTextBoxCalled(direction);
            }, 300);
        }
    }

    /**
     * Adds an empty ImageView, half the card's width and height, at 20,20 and selects it before
     * opening the gallery, so that onActivityResult has a view to fill.
     */
    private void addPhoto() {
        if (selectedText != null) {
            resetLayout();
        }
        updateDynamicLayoutValues();
        closeDynamicLayout();

        //Create a new ImageView
        ImageView imageView = new ImageView(this);
        // For a 933×1400 card the placeholder is 466×700 pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) rootMaxWidth / 2, (int) rootMaxHeight / 2);
        layoutParams.topMargin = 20;
        layoutParams.leftMargin = 20;
        imageView.setLayoutParams(layoutParams);
        rootLayout.addView(imageView);
        imageView.setAdjustViewBounds(true);
        selectedImage = imageView;

        Intent imagePickIntent = new Intent(Intent.ACTION_PICK);
        imagePickIntent.setType("image/*");
        startActivityForResult(imagePickIntent, IMAGE_PICK_REQUEST_CODE);
    }

    /**
     * Selecting the image that is already selected returns without changes. Otherwise it is
     * highlighted and the image menu is shown.
     */
    private void makeImageSelected(ImageView imageView) {
        if (selectedText != null) {
            resetLayout();
        }
        if (imageView == selectedImage) {
            return;
        }
        selectedImage = imageView;
        imageView.setBackgroundResource(R.drawable.edit_card_selected_text_background);
        inflateImageOptions();
    }

    private void resetSelectedImage() {
        if (selectedImage != null) {
            selectedImage.setBackgroundColor(Color.TRANSPARENT);
            selectedImage = null;
        }
    }

    /**
     * Both branches need selectedImage, which addPhoto sets before launching the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IMAGE_PICK_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri resultUri = data.getData();
                // Shows the picked image, attaches the pinch, rotate and drag handler, then
                // deselects.
                selectedImage.setImageURI(resultUri);
                selectedImage.setOnTouchListener(new OnTouchListenerImg());
                resetLayout();
            } else {
                Toast.makeText(this, "Image not added.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PICKED_IMAGE_EDIT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                // Reads the bitmap from the app-private file named in the result. If the file is
                // missing, bitmap stays null and setImageBitmap clears the image.
                String fileName = Objects.requireNonNull(data).getStringExtra("FileName");
                try {
                    FileInputStream fileInputStream = openFileInput(fileName);
                    bitmap = BitmapFactory.decodeStream(fileInputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                selectedImage.setImageBitmap(bitmap);
                selectedImage.setOnTouchListener(new OnTouchListenerImg());
                resetLayout();
            }
        }
    }

    /**
     * Shows the image options menu and hides the other two.
     */
    private void inflateImageOptions() {
        setTextMenuVisibility(View.GONE);
        setBottomMenuVisibility(View.GONE);
        setImageMenuVisibility(View.VISIBLE);
    }

    /**
     * Dispatches image menu items by id. Resize reuses changeViewSize, and delete removes the view
     * before deselecting.
     */
    public void onImageOptionSelected(View view) {
        if (view.getId() == R.id.edit_card_resize_image) {
            changeViewSize();
        } else if (view.getId() == R.id.edit_card_delete_image) {
            if (selectedImage != null) {
                rootLayout.removeView(selectedImage);
                selectedImage = null;
            }
            resetLayout();
        } else if (view.getId() == R.id.edit_card_edit_image) {

            // Assumes the image holds a BitmapDrawable. Its bitmap is written to the app-private
            // file "tempImage" as a JPEG at quality 100; any exception is only logged.
            Bitmap bitmap = ((BitmapDrawable) selectedImage.getDrawable()).getBitmap();
            try {
                //Write file
                String filename = "tempImage";
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                Objects.requireNonNull(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                FileOutputStream stream = openFileOutput(filename, Context.MODE_PRIVATE);
                stream.write(outputStream.toByteArray());
                stream.close();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Clears only the flags. Sliding the panel away is done by closeDynamicLayout.
     */
    private void updateDynamicLayoutValues() {
        isChangeViewSize = false;
        isChangeFont = false;
        isChangeColor = false;
        isChangeAlign = false;
    }

    /**
     * Slides the holder back to its resting position over 500 ms, then empties it on the shared
     * handler once the animation has had time to finish.
     */
    private void closeDynamicLayout() {
        dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(500);
        handler.postDelayed(() -> dynamicViewHolderLayout.removeAllViews(), 500);
    }

    /**
     * Deselects first so that highlight backgrounds and cursors stay out of the snapshot, and
     * blanks the hint of every "tempLayout" text box. It then draws the canvas into a bitmap,
     * writes it to the private file "saveImage", and opens the sharing screen with that file name
     * and the card details. A write failure shows a toast instead.
     */
    private void saveImage() {
        resetLayout();
        List<View> tempLayouts = findViewWithTagRecursively(rootLayout, "tempLayout");
        for (int i = 0; i < tempLayouts.size(); i++) {
            TextView item = (TextView) tempLayouts.get(i);
            item.setHint("");
            item.setCursorVisible(false);
        }

        // Uses the root layout's size from its last layout pass. ARGB_8888 takes 4 bytes per
        // pixel, so a 933×1400 canvas needs about 5.2 MB.
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootLayout.draw(canvas);

        // The flattened result is also shown in the card image behind the still-present editable
        // views.
        cardImage.setImageBitmap(bitmap);

        try {
            //Write file
            String filename = "saveImage";
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Objects.requireNonNull(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            FileOutputStream stream = openFileOutput(filename, Context.MODE_PRIVATE);
            stream.write(outputStream.toByteArray());
            stream.close();

            Intent intent = new Intent(this, EditCardSharingActivity.class);
            intent.putExtra("FileName", filename);
            intent.putExtra("category", category);
            intent.putExtra("subCategory", subCategory);
            intent.putExtra("orientation", cardOrientation);
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Card could not be saved.\nTry again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the tree depth first and collects matching views in child order. A ViewGroup is only
     * searched, never matched itself, so only leaf views with an equal tag are returned.
     */
    private List<View> findViewWithTagRecursively(ViewGroup root, Object tag) {
        List<View> allViewsWithTag = new ArrayList<>();

        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);

            if (child instanceof ViewGroup) {
                allViewsWithTag.addAll(findViewWithTagRecursively(((ViewGroup) child), tag));
            } else {
                final Object rootTag = child.getTag();
                if (rootTag != null && rootTag.equals(tag)) {
                    allViewsWithTag.add(child);
                }
            }
        }
        return allViewsWithTag;
    }

    /**
     * Detects the keyboard from how much of the window is covered at the bottom. It is static, so
     * it reaches the layout through the static baseLayout field.
     */
    private static class KeyboardStateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            baseLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = baseLayout.getRootView().getHeight();

            //r.bottom is the position above soft keypad or device button.
            //if keypad is shown, the r.bottom is smaller than that before.
            int keyboardHeight = screenHeight - r.bottom;

            if (keyboardHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is open
                isKeyboardOpen = true;
            } else {
                // keyboard is closed
                isKeyboardOpen = false;
            }
        }
    }

    /**
     * Holds the view to cap. On every layout pass it lowers the layout params' height and width to
     * the fitted card size whenever the measured size reaches or exceeds it.
     */
    private static class RootLayoutDimensionsListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View view;

        public RootLayoutDimensionsListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            if (view.getHeight() >= rootMaxHeight) {
                // Math.round converts the float size to whole pixels.
                view.getLayoutParams().height = Math.round(rootMaxHeight);
            }
            if (view.getWidth() >= rootMaxWidth) {
                view.getLayoutParams().width = Math.round(rootMaxWidth);
            }
        }
    }

    /**
     * Touch handler for picked images. One finger drags the image by its margins. Two fingers more
     * than 10 px apart switch to ZOOM, which scales and rotates the image. Lifting the last finger
     * selects the image.
     */
    public class OnTouchListenerImg implements View.OnTouchListener {

        float scalediff;
        float dx = 0, dy = 0, x = 0, y = 0, angle = 0;
        int startwidth;
        int startheight;
        RelativeLayout.LayoutParams parms;
        private int mode = NONE;
        private float oldDist = 1f;
        private float lastRotation = 0f;
        private static final int NONE = 0;
        // We can be in one of these 3 states
        private static final int DRAG = 1;
        private static final int ZOOM = 2;

        /**
         * Angle in degrees, from -180 to 180, of the line from the second pointer to the first.
         */
        private float rotation(MotionEvent event) {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        /**
         * Straight-line distance in pixels between the first two pointers.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            ImageView imageView = (ImageView) view;
            ((BitmapDrawable) imageView.getDrawable()).setAntiAlias(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    parms = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    startwidth = parms.width;
                    startheight = parms.height;
                    // dx and dy are the offset between the finger's screen position and the
                    // image's margins, so while dragging the image keeps the same grab point under
                    // the finger.
                    dx = event.getRawX() - parms.leftMargin;
                    dy = event.getRawY() - parms.topMargin;
                    mode = DRAG;
                    // The card underneath is dimmed to 30% while an image is touched, and restored
                    // on ACTION_UP.
                    cardImage.setAlpha(0.3F);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // A second finger closer than 10 px does not start ZOOM, which keeps oldDist
                    // from being tiny in the scale ratio below.
                    if (oldDist > 10f) {
                        mode = ZOOM;
                    }
                    lastRotation = rotation(event);
                    break;
                case MotionEvent.ACTION_UP:
                    makeImageSelected((ImageView) view);
                    cardImage.setAlpha(1.0F);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either of two fingers ends ZOOM, and later moves with the remaining
                    // finger are ignored until a new ACTION_DOWN.
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == DRAG) {

                        x = event.getRawX();
                        y = event.getRawY();

                        parms.leftMargin = (int) (x - dx);
                        parms.topMargin = (int) (y - dy);

                        parms.rightMargin = 0;
                        parms.bottomMargin = 0;
                        parms.rightMargin = parms.leftMargin + (5 * parms.width);
                        parms.bottomMargin = parms.topMargin + (10 * parms.height);
                        view.setLayoutParams(parms);

                    } else if (mode == ZOOM) {
                        if (event.getPointerCount() == 2) {
                            angle = rotation(event) - lastRotation;
                            lastRotation += angle;
                            x = event.getRawX();
                            y = event.getRawY();

                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                // Scale is the change in finger distance times the current scale.
                                // Fingers moving from 200 to 220 px at scale 1 give 1.1. It is
                                // applied, and oldDist updated, only while the result stays above
                                // 0.6.
                                float scale = (newDist / oldDist) * view.getScaleX();
                                if (scale > 0.6) {
                                    oldDist = newDist;
                                    scalediff = scale;
                                    imageView.setScaleX(scale);
                                    imageView.setScaleY(scale);
                                }
                            }

                            // Rotates by the angle change since the previous move event, so the
                            // image follows the finger rotation incrementally.
                            imageView.animate().rotationBy(angle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                            x = event.getRawX();
                            y = event.getRawY();

                            parms.leftMargin = (int) ((x - dx) + scalediff);
                            parms.topMargin = (int) ((y - dy) + scalediff);

                            parms.rightMargin = 0;
                            parms.bottomMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);
                            parms.bottomMargin = parms.topMargin + (10 * parms.height);
                            view.setLayoutParams(parms);
                        }
                    }

                    break;
            }
            return true;
        }

    }

    /**
     * Used as the seek bar listener when an image is resized. Its touch handling drags a view by
     * its margins and treats a short press or an unmoved touch as a tap that selects the image.
     */
    private final class ImageTouchHandler implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
        int imageXDelta;
        int imageYDelta;
        boolean moveConsumed;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    imageXDelta = x - lParams.leftMargin;
                    imageYDelta = y - lParams.topMargin;
                    cardImage.setAlpha(0.3F);
                    moveConsumed = false;
                    return true;
                case MotionEvent.ACTION_UP:
                    view.performClick();
                    // A touch lasting under 150 ms counts as a tap even if move events arrived
                    // during it.
                    if (event.getEventTime() - event.getDownTime() < 150L) {
                        moveConsumed = false;
                    }
                    // After a real drag, the image is selected only when no image is selected yet.
                    // A tap always goes to makeImageSelected.
                    if (moveConsumed) {
                        if (selectedImage == null) {
                            makeImageSelected((ImageView) view);
                        }
                    } else {
                        makeImageSelected((ImageView) view);
                    }
                    cardImage.setAlpha(1.0F);
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    return false;
                case MotionEvent.ACTION_POINTER_UP:
                    return false;
                case MotionEvent.ACTION_MOVE:

                    moveConsumed = true;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                    layoutParams.leftMargin = x - imageXDelta;
                    layoutParams.topMargin = y - imageYDelta;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    view.setLayoutParams(layoutParams);

                    return true;
                default:
                    break;
            }
            rootLayout.invalidate();
            return true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress below 100 is ignored. Otherwise the image becomes a square of that many
            // pixels, so progress 400 gives 400×400.
            if (progress >= 100) {
                ViewGroup.LayoutParams imageParams = selectedImage.getLayoutParams();
                imageParams.height = progress;
                imageParams.width = progress;
                selectedImage.setLayoutParams(imageParams);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dims the card while the bar is dragged and restores it on release.
            cardImage.setAlpha(0.3F);

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            cardImage.setAlpha(1.0F);

        }
    }

    /**
     * Handles a text box's drag, its two-finger rotation and the tap sequence that first selects
     * and then edits it. It also serves as the seek bar listener that sets the text size in sp.
     */
    private final class TextTouchHandler implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

        RelativeLayout.LayoutParams parms;
        private int xDelta;
        private int yDelta;
        private boolean moveConsumed;
        float angle = 0;
        private static final int NONE = 0;
        // We can be in one of these 3 states
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        private int mode = NONE;
        private float lastRotation = 0f;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final EditText textView = (EditText) view;
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    xDelta = x - parms.leftMargin;
                    yDelta = y - parms.topMargin;
                    moveConsumed = false;
                    mode = DRAG;
                    // Returning false lets the EditText handle the down event itself, so its
                    // normal touch behavior is kept.
                    return false;

                case MotionEvent.ACTION_UP:
                    view.performClick();
                    if (event.getEventTime() - event.getDownTime() < 150L) {
                        moveConsumed = false;
                    }

                    // A tap on an unselected box clears the other selection and selects this one.
                    // The following check only opens editing when textOncePressed is already true,
                    // which needs an earlier tap-up on this same box since it was selected, and
                    // when the touch did not move.
                    if (selectedText != view) {

                        resetLayout();
                        makeTextSelected(textView);
                    }
                    if (!moveConsumed && textOncePressed) {
                        editText();
                    }
                    textOncePressed = true;

                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:

                    // A second finger switches to rotation and stores the starting angle between
                    // the two fingers.
                    mode = ZOOM;
                    lastRotation = rotation(event);
                    return true;
                case MotionEvent.ACTION_POINTER_UP:

                    mode = NONE;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveConsumed = true;

                    if (mode == DRAG) {

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                        // The new margins keep the finger's offset from the box's corner captured
                        // on ACTION_DOWN.
                        layoutParams.leftMargin = x - xDelta;
                        layoutParams.topMargin = y - yDelta;
                        layoutParams.rightMargin = -view.getWidth();
                        layoutParams.bottomMargin = -view.getHeight();
                        view.setLayoutParams(layoutParams);

                    } else if (mode == ZOOM) {

                        if (event.getPointerCount() == 2) {
                            // Rotates by the angle change since the previous move event; the text
                            // is not scaled in this mode.
                            angle = rotation(event) - lastRotation;
                            lastRotation += angle;
                            view.animate().rotationBy(angle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                            view.setLayoutParams(parms);
                        }

                    }
                    return true;
            }
            rootLayout.invalidate();
            return false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Maps the bar's 0 to 50 range onto 10 to 60 sp, so progress 15 gives 25 sp, and shows
            // the number in the panel label.
            int fontSize = progress + 10;
            String value = "" + fontSize;
            fontValue.setText(value);
            selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        //to rotate the view
        private float rotation(MotionEvent event) {
            // Same angle formula as OnTouchListenerImg: degrees from -180 to 180 of the line from
            // the second pointer to the first.
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

    }
}
