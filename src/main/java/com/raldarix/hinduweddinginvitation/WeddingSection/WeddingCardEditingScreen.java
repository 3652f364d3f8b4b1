/*
 * Lets the user edit a wedding card. It loads the card image from the "imageLink" extra, rebuilds
 * texts and icons from the "text", "textProperties" and "iconString" extras, and lets them be
 * dragged, snapped, rotated, resized, recoloured, refonted, layered and deleted. Stored sizes and
 * positions are in a reference space 1500 units tall, turned into screen pixels by ratio. That
 * ratio is only set when the image load ends, so building the card waits for the first layout pass
 * and then the Picasso callback. The selectedText and selectedImage fields decide which option
 * menu and slide-up panel act, and Done writes every child of the card layout back into the same
 * string formats as the activity result.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.EditingScreen.WeddingCardEditingIconLayout;
import com.raldarix.hinduweddinginvitation.WeddingSection.EditingScreen.WeddingCardEditingTextBox;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYouListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class WeddingCardEditingScreen extends AppCompatActivity implements View.OnClickListener, ColorPickerDialogListener {
    /**
     * Request code for the text editor activity; onActivityResult matches it to apply the edited
     * string to the selected text.
     */
    private static final int STATIC_INTEGER_VALUE_TEXT = 12345;
    /**
     * Request code for the icon chooser; onActivityResult matches it to add the returned icon.
     */
    private static final int STATIC_INTEGER_VALUE_ICON = 54321;
    /**
     * Card background; Picasso loads imageLink into it and its minimum size is set to the 2:3 card
     * box.
     */
    ImageView rootImageView;
    /**
     * Card box size in pixels: first the free area measured from the dimension view, then trimmed
     * by setDimensions to a 2:3 width-to-height shape.
     */
    int rootMaxHeight, rootMaxWidth;
    /**
     * Display size in pixels, used as AT_MOST bounds when measuring texts; both are set in
     * putTextOnImageView.
     */
    int deviceHeight;
    int deviceWidth;
    boolean myOrder;
    ConstraintLayout baseLayout;
    /**
     * Text currently being edited, or null; the text menu, panels, colour callbacks and touch
     * handlers all act on it.
     */
    private EditText selectedText;
    /**
     * Icon currently selected, or null; resize, colour and delete act on it when no text is
     * selected.
     */
    ImageView selectedImage;
    private InputMethodManager inputMethodManager;
    private boolean isKeyboardOpen;
    private TextView fontValue;
    private TextView zIndexValue;
    /**
     * Flags telling which slide-up panel is open, so tapping the same option again closes it;
     * updateDynamicLayoutValues clears them all.
     */
    private boolean isChangeViewSize, isChangeAlign;
    private boolean isChangeFont;
    private boolean isChangeColor;
    /**
     * Panel inflated into dynamicViewHolderLayout; replaced each time a panel opens.
     */
    private View dynamicView;
    LinearLayout dynamicViewHolderLayout;
    RelativeLayout rootLayout;
    View editingCenterLine;
    View verticalDottedLine;
    View horizontalDottedLine;
    /**
     * Fonts known for this card: the saved set plus those found in the card, with new picks put at
     * the front. Index 0 is the default for new text and the first two fill the font panel.
     */
    ArrayList<String> allTextFontList = new ArrayList<>();
    /**
     * Colours as "#RRGGBB" strings, built the same way; index 0 colours new texts and icons, and
     * the first five fill the preset swatches.
     */
    ArrayList<String> allTextColorList = new ArrayList<>();
    String imageLink;
    /**
     * True while the user drags the size seekbar, which makes text sizes drop to whole sp values.
     */
    boolean trackingSeekbar = false;
    /**
     * True while a direction button is held; the repeating move loop checks it before each step.
     */
    boolean moveButtonPressed = false;
    /**
     * Together with textPressedTime, the tap memory for the double-tap test in TextTouchHandler:
     * whether the selected text was tapped once, and when.
     */
    private Boolean textOncePressed = false;
    private long textPressedTime = System.currentTimeMillis();
    /**
     * X centres, in card pixels, of texts not placed at the horizontal centre; dragged texts snap
     * to these and the list is updated on release. Duplicates are kept so two texts sharing a
     * centre both stay counted.
     */
    ArrayList<Integer> verticalMidPointOfTexts = new ArrayList<>();
    /**
     * Y centres of all texts, used the same way for snapping up and down.
     */
    ArrayList<Integer> horizontalMidPointOfTexts = new ArrayList<>();
    /**
     * Highest layer handed out so far; each new text or icon and each "top" request takes one
     * more.
     */
    float maxZIndex = 0f;
    /**
     * Pixels per reference unit, rootMaxHeight / 1500. For a card 1200 px tall it is 0.8, so a
     * stored top of 500 lands at 400 px.
     */
    float ratio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE keeps the window out of screenshots and recent-app previews while live mode
        // is on; it is set before the content view is attached.
        if (MainActivity.liveMode) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_card_editing_screen);
        initializing();
        // Views must be bound first, because this waits for layout and then builds the whole card.
        getAvailableScreenSize();
    }

    private void initializing() {
        LinearLayout addTextButton, addImageButton;
        TextView doneButton;
        addTextButton = findViewById(R.id.edit_card_add_text);
        addImageButton = findViewById(R.id.edit_card_add_image);
        rootImageView = findViewById(R.id.weddingEditingScreenImageView);
        editingCenterLine = findViewById(R.id.wedding_card_editing_center_line);
        doneButton = findViewById(R.id.wedding_card_editing_toolbar_done_button);
        dynamicViewHolderLayout = findViewById(R.id.wedding_card_editing_dynamic_layout_holder);
        rootLayout = findViewById(R.id.weddingEditingScreenRelativeLayout);
        baseLayout = findViewById(R.id.wedding_card_editing_parent_layout);
        findViewById(R.id.wedding_card_editing_toolbar_back_button).setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // A tap on empty card space reaches onClick and clears the selection through resetLayout.
        rootLayout.setOnClickListener(this);
        // Recomputes isKeyboardOpen after every layout pass of the outer layout.
        baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardStateListener());
        selectedText = null;

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Routes the toolbar and bottom-menu buttons registered in initializing; the toolbar back
        // button goes through the same confirmation as the system back key.
        if (v.getId() == R.id.edit_card_add_text) {
            addNewTextView();
        } else if (v.getId() == R.id.weddingEditingScreenRelativeLayout || v.getId() == R.id.wedding_card_editing_parent_layout) {
            resetLayout();
        } else if (v.getId() == R.id.wedding_card_editing_toolbar_done_button) {
            doneEditingCard();
        } else if (v.getId() == R.id.wedding_card_editing_toolbar_back_button) {
            onBackPressed();
        } else if (v.getId() == R.id.edit_card_add_image) {
            createActivityForIconLayout();
        }
    }

    //on back button clicked
    @Override
    public void onBackPressed() {
        // Asks before leaving; only Yes falls through to the default back handling, which closes
        // the screen without setting a result, so the edits are dropped.
        new AlertDialog.Builder(this)
                .setTitle("Changes will be Lost")
                .setMessage("All your changes will be lost,Do you want to continue")
                .setPositiveButton("Yes", (dialog, which) -> super.onBackPressed())
                .setNegativeButton("No", null)
                .show();
    }

    private void getAvailableScreenSize() {
        View divider = findViewById(R.id.wedding_card_editing_dimension_view);
        // The dimension view has no size until the first layout pass, so the listener reads it
        // then and removes itself at once, making setDimensions run only once.
        divider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootMaxHeight = divider.getHeight();
                rootMaxWidth = divider.getWidth();
                divider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setDimensions();
            }
        });
    }

    private void setDimensions() {
        // Fits the largest 2:3 box into the free area. For 1000×1800, 1000×1.5 = 1500 fits, so
        // height becomes 1500; for 1000×1200 it does not, so width becomes 1200/1.5 = 800.
        if (rootMaxWidth * 1.5f <= rootMaxHeight) {
            rootMaxHeight = (int) (rootMaxWidth * 1.5f);
        } else {
            rootMaxWidth = (int) (rootMaxHeight / 1.5f);
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST);
        rootLayout.measure(widthSpec, heightSpec);
        rootLayout.setMinimumHeight(rootMaxHeight);
        rootLayout.setMinimumWidth(rootMaxWidth);
        // Keeps the card layout from growing past the box on later layout passes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutDimensionsListener(rootLayout));

        rootImageView.setMinimumHeight(rootMaxHeight);
        rootImageView.setMinimumWidth(rootMaxWidth);
        // Loading runs only after the box is known, because ratio is derived from rootMaxHeight.
        putTextOnImageView();
    }

    private void putTextOnImageView() {
        Intent getData = getIntent();
        imageLink = getData.getStringExtra("imageLink");
        String textProperties = getData.getStringExtra("textProperties");
        String text = getData.getStringExtra("text");
        myOrder = getData.getBooleanExtra("myOrder", false);
        String iconString = getData.getStringExtra("iconString");
        // Display size is read here and later bounds the measuring of every text.
        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        WindowManager w = getWindowManager();
        //noinspection deprecation
        w.getDefaultDisplay().getMetrics(metrics);

        deviceHeight = metrics.heightPixels;
        deviceWidth = metrics.widthPixels;
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // All loaded positions and sizes use this ratio, so it must be set before
                // setTextOnImage runs.
                ratio = rootMaxHeight / 1500f;
                setTextOnImage(rootLayout, textProperties, text, iconString);
            }

            @Override
            public void onError(Exception e) {
                // the texts and icons are still placed, so that done keeps them
                Toast.makeText(WeddingCardEditingScreen.this, "Card image could not be loaded", Toast.LENGTH_SHORT).show();
                onSuccess();
            }
        };
        // Picasso loads asynchronously; texts and icons are placed from the callback, not inline.
        Picasso.get().load(imageLink).into(rootImageView, callback);
    }

    /**
     * Rebuilds the card's texts from two parallel strings split on "=": text holds the contents
     * and textProperties the matching property lists. Each list is comma-separated as 0 font name,
     * 1 size, 2 colour, 3 top, 4 left, optional 5 layer and optional 7 line spacing multiplier.
     * Sizes and positions are reference units multiplied by ratio. It then fills the font and
     * colour lists, adds the icons and creates the two snap guide lines.
     */
    private void setTextOnImage(RelativeLayout rootLayout, String textProperties, String text, String iconString) {
        final String[] textContentArray;
        final String[] textPropertiesArray;
        Set<String> fonts, colors;
        RelativeLayout.LayoutParams textLayoutParams;
        int leftMargin, topMargin;
        // The saved font and colour sets seed the lists; every font and colour in the card is
        // added, and repeats fall away because they are sets.
        SharedPreferences prefs = getSharedPreferences("editingScreenData", Context.MODE_PRIVATE);
        colors = prefs.getStringSet("colorSet", new HashSet<>());
        fonts = prefs.getStringSet("fontSet", new HashSet<>());
        if (textProperties != null && text != null && !textProperties.equals("") && !text.equals("")) {
            textContentArray = text.split("=");
            textPropertiesArray = textProperties.split("=");
            // If the counts differ, no texts are placed at all, but the lists, icons and guide
            // lines below are still set up.
            if (textContentArray.length > 0 && textContentArray.length == textPropertiesArray.length) {
                for (int i = 0; i < textPropertiesArray.length; i++) {
                    String[] splitProperties = textPropertiesArray[i].split(",");
                    //setting the position from textProperties
                    EditText parsedText = new EditText(this);
                    parsedText.setCursorVisible(false);
                    parsedText.setBackgroundResource(android.R.color.transparent);
                    // Texts are not focusable, so taps go to TextTouchHandler instead of raising
                    // the keyboard; editing happens in a separate activity.
                    parsedText.setFocusable(false);
                    parsedText.setText(textContentArray[i]);
                    parsedText.setIncludeFontPadding(false);
                    parsedText.setAllCaps(false);
                    parsedText.setPadding(0, 0, 0, 0);
                    parsedText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    colors.add(splitProperties[2]);
                    if (splitProperties.length >= 6) {
                        parsedText.setTranslationZ(Float.parseFloat(splitProperties[5]));
                    }
                    if (splitProperties.length >= 8) {
                        parsedText.setLineSpacing(0f, Float.parseFloat(splitProperties[7]));
                    }

                    parsedText.setTextColor(Color.parseColor(splitProperties[2]));
                    fonts.add(splitProperties[0]);
                    // FontMap maps a font name to a font resource id; unknown names fall back to
                    // Lora.
                    Typeface font = ResourcesCompat.getFont(this, getSharedPreferences("FontMap", MODE_PRIVATE).getInt(splitProperties[0], R.font.lora));
                    parsedText.setTypeface(font);
                    // Field 1 is the size in reference units; at ratio 0.8 a size of 50 becomes 40
                    // px.
                    parsedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(Objects.requireNonNull(splitProperties[1])) * ratio);
                    textLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    float left = Float.parseFloat(Objects.requireNonNull(splitProperties[4]));
                    float top = Float.parseFloat(Objects.requireNonNull(splitProperties[3]));
                    int widthTextSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
                    int heightTextSpec = View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST);
                    // The text is measured now so its width is known for centring and for its
                    // midpoints before layout runs.
                    parsedText.measure(widthTextSpec, heightTextSpec);
                    float widthText = parsedText.getMeasuredWidth();
                    float heightText = parsedText.getMeasuredHeight();

                    // Field 4 encodes horizontal placement: 0 centres the text, a positive value
                    // is the distance from the left edge and a negative one the distance from the
                    // right edge. With a 1000 px card, a 200 px text, ratio 0.8 and left -50,
                    // leftMargin is 1000 - 200 - 40 = 760.
                    if (left == 0) {
                        // Centred texts are not added to the vertical midpoint list; the centre
                        // line already snaps to them.
                        leftMargin = (int) ((rootMaxWidth - widthText) / 2);
                    } else if (left > 0) {
                        leftMargin = (int) (left * ratio);
                        verticalMidPointOfTexts.add((int) (leftMargin + (widthText / 2)));
                    } else {//left < 0
                        float positiveLeft = Math.abs(left);
                        leftMargin = (int) (rootMaxWidth - widthText - (positiveLeft * ratio));
                        verticalMidPointOfTexts.add((int) (leftMargin + (widthText / 2)));
                    }
                    topMargin = (int) (top * ratio);
                    // Every text's vertical centre is recorded, whichever horizontal rule placed
                    // it.
                    horizontalMidPointOfTexts.add(topMargin + (int) (heightText / 2));
                    textLayoutParams.leftMargin = leftMargin;
                    textLayoutParams.topMargin = topMargin;
                    // The tag carries the font name; doneEditingCard writes it back as field 0.
                    parsedText.setTag(splitProperties[0]);
                    parsedText.setLayoutParams(textLayoutParams);
                    rootLayout.addView(parsedText);
                    parsedText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    parsedText.setOnTouchListener(new TextTouchHandler());

                }
            }
        }
        // Order follows the sets' iteration, so which entry comes first is not fixed by the card
        // string.
        allTextFontList = new ArrayList<>(fonts);
        allTextColorList = new ArrayList<>(colors);
        // Icons are added after all texts, so they follow them in the layout's child order and in
        // the saved result.
        setIconOnImage(rootLayout, iconString);

        // Snap guides: a 4 px wide full-height line and an 8 px tall full-width line, hidden until
        // a drag lines a text up with another text's centre. The touch handler moves them by
        // margin, and as plain Views they are skipped when saving.
        verticalDottedLine = new View(this);
        verticalDottedLine.setBackgroundResource(R.drawable.editing_screen_vertical_dotted_line);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(4, rootMaxHeight);
        layoutParams.leftMargin = 0;
        verticalDottedLine.setLayoutParams(layoutParams);
        rootLayout.addView(verticalDottedLine);
        verticalDottedLine.setVisibility(View.GONE);

        horizontalDottedLine = new View(this);
        horizontalDottedLine.setBackgroundResource(R.drawable.editing_screen_horizontal_dotted_line);
        layoutParams = new RelativeLayout.LayoutParams(rootMaxWidth, 8);
        layoutParams.topMargin = 0;
        horizontalDottedLine.setLayoutParams(layoutParams);
        rootLayout.addView(horizontalDottedLine);
        horizontalDottedLine.setVisibility(View.GONE);
    }

    /**
     * Adds one icon per "₹"-separated entry, each comma-separated as 0 link, 1 size, 2 top, 3
     * left, 4 colour and optional 5 layer. Entries with fewer than five fields are skipped, and
     * each entry's errors are caught on their own so the rest still load. Icons are square: the
     * scaled size becomes both width and height.
     */
    private void setIconOnImage(RelativeLayout rootLayout, String iconString) {
        String[] all_icon;
        int height;

        if (iconString != null && !iconString.equals("")) {
            all_icon = iconString.split("₹");
            for (int i = 0; i < all_icon.length; i++) {
                String[] all_details = all_icon[i].split(",");
                if (all_details.length >= 5) {
                    try {
                        ImageView imageView = new ImageView(this);
                        imageView.setAdjustViewBounds(true);
                        height = (int) (Integer.parseInt(all_details[1]) * ratio);
                        imageView.measure(0, 0);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        ImportantMethods.setIconOnImageUsingLink(imageView, all_details[0], Color.parseColor(all_details[4]), this);
                        // The link, colour and pixel height tags are what doneEditingCard reads
                        // back; the resize seekbar keeps the height tag current.
                        imageView.setTag(R.id.wedding_editing_image_link, all_details[0]);
                        imageView.setTag(R.id.wedding_editing_image_color, Color.parseColor(all_details[4]));
                        // A layer is read only when exactly six fields are present; otherwise the
                        // icon sits at layer 0.
                        if (all_details.length == 6) {
                            imageView.setTranslationZ(Float.parseFloat(all_details[5]));
                        } else {
                            imageView.setTranslationZ(0);
                        }
                        layoutParams.topMargin = (int) (Integer.parseInt(all_details[2]) * ratio);
                        layoutParams.leftMargin = (int) (Integer.parseInt(all_details[3]) * ratio);
                        layoutParams.height = height;
                        layoutParams.width = height;
                        imageView.setTag(R.id.wedding_editing_image_height, height);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setOnTouchListener(new OnTouchListenerImg());
                        rootLayout.addView(imageView);
                    } catch (Exception e) {
                        Toast.makeText(this, "something went wrong:- \n " + e.toString(), Toast.LENGTH_SHORT).show();
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
            }
        }
    }

    //reset Layout
    private void resetLayout() {
        // Returns the screen to its idle state: slides any panel away, clears the panel flags,
        // hides the keyboard, drops both selections and swaps the option menus for the bottom
        // menu. Deleting and reselecting both go through it.
        closeDynamicLayout();
        updateDynamicLayoutValues();
        closeKeyboard();
        resetSelectedText();
        resetSelectedImage();
        setBottomMenuVisibility(View.VISIBLE);
        setTextMenuVisibility(View.GONE);
        setImageMenuVisibility(View.GONE);
    }

    @SuppressLint("NonConstantResourceId")
    private void setBottomMenuVisibility(int visibility) {
        LinearLayout bottomMenu = findViewById(R.id.edit_card_bottom_menu);
        bottomMenu.setVisibility(visibility);
    }

    @SuppressLint("NonConstantResourceId")
    public void onTextOptionSelected(View v) {
        // Dispatches the text option buttons by id; each panel method toggles its own panel.
        if (v.getId() == R.id.edit_card_edit_text) {
            editText();
        } else if (v.getId() == R.id.edit_card_resize_text) {
            changeViewSize();
        } else if (v.getId() == R.id.edit_card_change_font) {
            changeFont();
        } else if (v.getId() == R.id.edit_card_change_text_color) {
            changeColor();
        } else if (v.getId() == R.id.edit_card_text_delete) {
            deleteText();
        } else if (v.getId() == R.id.edit_card_text_size_line) {
            changeLineUp();
        }

    }

    /**
     * Toggles the line-spacing panel. It shares isChangeViewSize with the size panel, so with
     * either of them open, a tap on this option closes it instead of opening this one.
     */
    private void changeLineUp() {
        if (selectedText == null && selectedImage == null) {
            Toast.makeText(this, "No item is selected.", Toast.LENGTH_SHORT).show();
        } else if (isChangeViewSize) {
            closeDynamicLayout();
            this.isChangeViewSize = false;
        } else {
            updateDynamicLayoutValues();
            isChangeViewSize = true;
            // The holder snaps back to rest at once and is emptied; 50 ms later the panel is
            // inflated, measured and slid up by its own height.
            dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
            dynamicViewHolderLayout.removeAllViews();
            new Handler().postDelayed(() -> {
                dynamicView = getLayoutInflater().inflate(R.layout.edit_card_resize_line_up_seekbar, dynamicViewHolderLayout);
                LinearLayout lineHeightParent;
                lineHeightParent = dynamicView.findViewById(R.id.edit_ecard_line_height_seek_parent_layout);

                dynamicView.measure(0, 0);
                dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500); //sliding up

                if (selectedText != null) {
                    lineHeightParent.setVisibility(View.VISIBLE);
                    SeekBar lineHeight;
                    lineHeight = dynamicView.findViewById(R.id.edit_ecard_line_height_seek_bar);
                    TextView lineHeightValue = dynamicView.findViewById(R.id.edit_ecard_line_height_seek_bar_value);
                    lineHeight.setMax(100);
                    // Progress maps to multiplier as (progress + 50) / 100, so 0..100 spans 0.5 to
                    // 1.5; a multiplier of 1.0 sets progress 50.
                    lineHeight.setProgress((int) (selectedText.getLineSpacingMultiplier() * 100 - 50));
                    lineHeightValue.setText(String.valueOf(selectedText.getLineSpacingMultiplier()));

                    lineHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int lineHeight, boolean fromUser) {
                            float updatedLineHeight = (float) (lineHeight + 50) / 100;
                            lineHeightValue.setText(String.valueOf(updatedLineHeight));
                            if (selectedText != null) {
                                selectedText.setLineSpacing(0f, updatedLineHeight);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                } else if (selectedImage != null) {
                    // For an icon the row is only shown; no seekbar listener is attached.
                    lineHeightParent.setVisibility(View.VISIBLE);
                }
            }, 50);
        }
    }

    private void deleteText() {
        // selectedText is cleared after removal so resetLayout does not try to restyle the removed
        // view.
        rootLayout.removeView(selectedText);
        selectedText = null;
        resetLayout();
    }

    private void makeTextSelected(EditText v) {
        // Tapping the already selected text deselects it; selecting another text first clears the
        // old selection.
        if (v == selectedText) {
            resetLayout();
            return;
        } else if (selectedText != null) {
            resetLayout();
        }
        this.selectedText = v;
        v.setCursorVisible(false);
        v.setBackgroundResource(R.drawable.edit_card_selected_text_background);
        inflateTextOptions();
        // Resets the double-tap memory so the tap that selects a text never counts as the first
        // half of a double tap.
        textOncePressed = false;
    }

    //Shows or hides the text options menu
    @SuppressLint("NonConstantResourceId")
    private void setTextMenuVisibility(int visibility) {
        HorizontalScrollView textMenu = findViewById(R.id.edit_card_text_options);
        textMenu.setVisibility(visibility);
    }

    //closing keyboard
    private void closeKeyboard() {
        // Only a focused view can supply the window token that hideSoftInputFromWindow needs.
        View view = getCurrentFocus();
        if (view != null) {
            Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    //removing all selected options from Text
    private void resetSelectedText() {
        if (this.selectedText != null) {
            // Undoes the highlight background set by makeTextSelected.
            this.selectedText.setBackgroundColor(Color.TRANSPARENT);
            this.selectedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.selectedText.clearFocus();
            this.selectedText = null;
        }
    }

    //calls an activity allowing user to enter text
    private void editText() {
        // Needs a selected text; its string goes out under "textbox" and the edited one comes back
        // in onActivityResult.
        closeDynamicLayout();
        Intent editCardEditTextBox = new Intent(this, WeddingCardEditingTextBox.class);
        editCardEditTextBox.putExtra("textbox", selectedText.getText().toString());
        startActivityForResult(editCardEditTextBox, STATIC_INTEGER_VALUE_TEXT);
    }

    //triggers when activity with EditText closes
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STATIC_INTEGER_VALUE_TEXT) {
            if (resultCode == Activity.RESULT_OK) {
                // The new string is applied to whichever text is selected when the editor returns.
                String newText = data.getStringExtra("textbox");
                if (selectedText != null) {
                    selectedText.setText(newText);
                }
            }
        } else if (requestCode == STATIC_INTEGER_VALUE_ICON) {
            if (resultCode == Activity.RESULT_OK) {
                // The icon chooser returns its source under "imageLink".
                newImageAddedEditingScreen(data.getStringExtra("imageLink"));
            }
        }

    }

    //makes all the required options of Text editing visible in Edit Text Menu
    private void inflateTextOptions() {
        setBottomMenuVisibility(View.GONE);
        setTextMenuVisibility(View.VISIBLE);
        setImageMenuVisibility(View.GONE);
    }

    //adding new text view
    private void addNewTextView() {
        RelativeLayout.LayoutParams textLayoutParams;
        Typeface font;
        final EditText newET = new EditText(this);
        newET.setText("New Text");
        // New text takes the first known colour, or grey #5a5a5a when the card has none.
        if (allTextColorList.size() > 0) {
            newET.setTextColor(Color.parseColor(allTextColorList.get(0)));
        } else {
            newET.setTextColor(Color.parseColor("#5a5a5a"));
        }
        // Starts at 20 sp, which the size panel shows as roughly progress 150.
        newET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        newET.setCursorVisible(false);
        newET.setBackgroundResource(android.R.color.transparent);
        newET.setFocusable(false);
        newET.setPadding(0, 0, 0, 0);
        newET.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        font = ResourcesCompat.getFont(this, R.font.lora);
        newET.setTag("lora");

        // The first known font replaces Lora when it resolves; a failed lookup keeps Lora and its
        // tag.
        if (allTextFontList.size() >= 1) {
            SharedPreferences prefs = getSharedPreferences("FontMap", MODE_PRIVATE);
            try {
                font = ResourcesCompat.getFont(this, prefs.getInt(allTextFontList.get(0), R.font.lora));
                newET.setTag(allTextFontList.get(0));
            } catch (Exception e) {

            }

        }
        newET.setTypeface(font);
        // Each new text goes one layer above everything added before it.
        maxZIndex = maxZIndex + 1;
        newET.setTranslationZ(maxZIndex);
        newET.setLongClickable(false);
        newET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        newET.measure(0, 0);
        textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed 500 units down and 400 across in reference units; at ratio 0.8 that is 400 and
        // 320 px.
        textLayoutParams.topMargin = (int) (500 * ratio);
        textLayoutParams.leftMargin = (int) (400 * ratio);
        newET.setLayoutParams(textLayoutParams);
        rootLayout.addView(newET);
        newET.setOnTouchListener(new TextTouchHandler());
        newET.performClick();
        makeTextSelected(newET);
        // A hint of spaces gives the text width when its content is emptied, so it stays tappable;
        // doneEditingCard clears it before saving.
        newET.setHint("      ");
        selectedText = newET;
        // The editor opens straight away so the placeholder can be replaced.
        editText();
    }

    private void changeFont() {
        // Toggles the font panel; it only works with a text selected.
        if (selectedText == null) {
            Toast.makeText(this, "No text selected.\nPlease make a selection using long tap.", Toast.LENGTH_SHORT).show();
        } else if (isChangeFont) {
            closeDynamicLayout();
            isChangeFont = false;
        } else {
            updateDynamicLayoutValues();
            isChangeFont = true;
            dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
            dynamicViewHolderLayout.removeAllViews();

            new Handler().postDelayed(() -> {
                dynamicView = getLayoutInflater().inflate(R.layout.edit_card_font_selector, dynamicViewHolderLayout);
                dynamicView.measure(0, 0);
                dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500); //sliding up
                TextView font1, font2;
                LinearLayout fontLayout;

                fontLayout = this.dynamicView.findViewById(R.id.edit_card_font_selector_font_layout);
                font1 = fontLayout.findViewById(R.id.edit_card_font_selector_font1);
                font2 = fontLayout.findViewById(R.id.edit_card_font_selector_font2);

                ArrayList<TextView> fontViews = new ArrayList<>(Arrays.asList(font1, font2));
                SharedPreferences prefs = getSharedPreferences("FontMap", MODE_PRIVATE);
                // At most two font views are filled, from the front of the font list, each shown
                // in its own typeface and tagged with its name for fontChangeTextClicked.
                for (int i = 0; i < allTextFontList.size(); i++) {
                    if (i < 2) {
                        Typeface font;
                        String fontName = allTextFontList.get(i);
                        TextView fontView = fontViews.get(i);
                        fontView.setTag(fontName);
                        fontView.setText(fontName);
                        fontView.setVisibility(View.VISIBLE);
                        font = ResourcesCompat.getFont(this, prefs.getInt(fontName, R.font.lora));
                        fontView.setTypeface(font);
                    }
                }
            }, 50);
        }
    }

    @SuppressLint("NonConstantResourceId")
    public void fontChangeTextClicked(View v) {
        Typeface font;
        // The tapped view's tag holds the font name set by changeFont.
        String fontName = v.getTag().toString();
        SharedPreferences prefs = getSharedPreferences("FontMap", MODE_PRIVATE);
        try {
            font = ResourcesCompat.getFont(this, prefs.getInt(fontName, R.font.lora));
            selectedText.setTypeface(font);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Wedding Editing screen font " + fontName + "----" + e.toString());
        }
        selectedText.setTag(fontName);
        // A font new to the list goes to the front so it becomes the default for later texts.
        if (!allTextFontList.contains(fontName)) {
            allTextFontList.add(0, fontName);
        }

    }

    //Change color and making dynamic layout
    private void changeColor() {
        // Toggles the colour panel for either kind of selection.
        if (selectedText == null && selectedImage == null) {
            Toast.makeText(this, "No text selected.\nPlease make a selection using long tap.", Toast.LENGTH_SHORT).show();
        } else if (isChangeColor) {
            closeDynamicLayout();
            isChangeColor = false;
        } else {
            updateDynamicLayoutValues();
            isChangeColor = true;
            dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
            dynamicViewHolderLayout.removeAllViews();
            new Handler().postDelayed(() -> {
                LinearLayout colorLayout;
                dynamicView = getLayoutInflater().inflate(R.layout.edit_card_color_plate, dynamicViewHolderLayout);
                dynamicView.measure(0, 0);
                dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500); //sliding up

                colorLayout = dynamicView.findViewById(R.id.editing_screen_preset_color_option_linear_layout);

                ArrayList<View> colorViews = new ArrayList<>(Arrays.asList(colorLayout.findViewById(R.id.editing_screen_preset_color_option_1),
                        colorLayout.findViewById(R.id.editing_screen_preset_color_option_2),
                        colorLayout.findViewById(R.id.editing_screen_preset_color_option_3),
                        colorLayout.findViewById(R.id.editing_screen_preset_color_option_4),
                        colorLayout.findViewById(R.id.editing_screen_preset_color_option_5)));

                // Up to five swatches are filled from the front of the colour list; each is tagged
                // with its hex string for presetColorPressed, and unfilled swatches carry no tag.
                for (int i = 0; i < allTextColorList.size(); i++) {
                    if (i < 5) {
                        View presetColor = colorViews.get(i);
                        presetColor.setTag(allTextColorList.get(i));
                        presetColor.setBackgroundColor(Color.parseColor(allTextColorList.get(i)));
                        presetColor.setVisibility(View.VISIBLE);
                    }
                }
                View pickColor = colorLayout.findViewById(R.id.editing_screen_preset_color_option_color_picker);

                // The picker opens at black and reports back through onColorSelected on this
                // activity.
                pickColor.setOnClickListener(v -> ColorPickerDialog.newBuilder().setColor(Color.BLACK).show(this));

            }, 50);
        }

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // A selected text takes precedence; an icon is tinted only when no text is selected.
        if (selectedText != null) {
            selectedText.setTextColor(color);
            selectedText.setHintTextColor(color);
        } else if (selectedImage != null) {
            // The colour tag is what doneEditingCard saves; the layer paint with SRC_ATOP
            // recolours the icon's drawn pixels while keeping its transparent areas.
            selectedImage.setTag(R.id.wedding_editing_image_color, color);
            Paint paint = new Paint();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            paint.setColorFilter(filter);
            selectedImage.setLayerPaint(paint);

        }
        //converting color in decimal to hex format without Alpha (AARRGGBB) and removing A (alpha byte)
        String stringHexColor = String.format("#%06X", (0xFFFFFF & color));
        // The colour moves to the front of the list so the next text or icon uses it; for
        // 0xFF5A5A5A the stored string is "#5A5A5A".
        if (!allTextColorList.contains(stringHexColor)) {
            allTextColorList.add(0, stringHexColor);
        }
    }

    //triggered after pre color is selected
    @SuppressLint("NonConstantResourceId")
    public void presetColorPressed(View v) {
        // Swatches without a tag, the unfilled ones, do nothing.
        if (v.getTag() != null) {
            String colorString = v.getTag().toString();
            if (selectedText != null) {
                selectedText.setTextColor(Color.parseColor(colorString));
            } else if (selectedImage != null) {
                selectedImage.setTag(R.id.wedding_editing_image_color, Color.parseColor(colorString));
                Paint paint = new Paint();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_ATOP);
                paint.setColorFilter(filter);
                selectedImage.setLayerPaint(paint);

            }
            if (!allTextColorList.contains(colorString)) {
                allTextColorList.add(0, colorString);
            }
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    //change text or image size
    private void changeViewSize() {
        // Opens the size and layer panel for the selected text or icon, or closes it if already
        // open.
        if (selectedText != null || selectedImage != null) {
            if (isChangeViewSize) {
                closeDynamicLayout();
                this.isChangeViewSize = false;
            } else {
                updateDynamicLayoutValues();
                isChangeViewSize = true;
                dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(0);
                dynamicViewHolderLayout.removeAllViews();
                new Handler().postDelayed(() -> {
                    dynamicView = getLayoutInflater().inflate(R.layout.edit_card_resize_seekbar, dynamicViewHolderLayout);
                    final SeekBar seekBar = dynamicView.findViewById(R.id.edit_ecard_seek_baar);
                    fontValue = dynamicView.findViewById(R.id.edit_ecard_seek_bar_value);
                    zIndexValue = dynamicView.findViewById(R.id.edit_ecard_z_index_value);
                    // The layer row's buttons go to zIndexChangeTextClicked, which updates
                    // zIndexValue found here.
                    dynamicView.findViewById(R.id.edit_ecard_layer_row).setVisibility(View.VISIBLE);
                    dynamicView.measure(0, 0);
                    dynamicViewHolderLayout.animate().translationYBy(-dynamicView.getMeasuredHeight()).setDuration(500); //sliding up
                    if (selectedText != null) {
                        // A fresh TextTouchHandler serves as the seekbar listener; only its size
                        // callbacks run for it.
                        seekBar.setOnSeekBarChangeListener(new TextTouchHandler());
                        // Progress is the size in tenths of an sp, minus 50: a 20 sp text gives
                        // 200, so progress 150, which onProgressChanged maps back to 20.0. Max 500
                        // spans 5 to 55 sp.
                        int value = (int) ((selectedText.getTextSize() / this.getResources().getDisplayMetrics().scaledDensity) * 10);
                        seekBar.setMax(500);
                        seekBar.setProgress(value - 50);
                        zIndexValue.setText("" + ((int) selectedText.getTranslationZ()));

                    } else if (selectedImage != null) {
                        // For an icon, progress is its side length in pixels, capped at the card
                        // layout's height.
                        seekBar.setOnSeekBarChangeListener(new OnTouchListenerImg());
                        rootLayout.measure(0, 0);
                        selectedImage.measure(0, 0);
                        seekBar.setMax(rootLayout.getHeight());
                        seekBar.setProgress(selectedImage.getHeight());
                        zIndexValue.setText("" + ((int) selectedImage.getTranslationZ()));
                    }
                }, 50);
            }
        } else {
            Toast.makeText(this, "No item is selected.", Toast.LENGTH_SHORT).show();
        }

    }

    @SuppressLint("NonConstantResourceId")
    public void directionChangeTextClicked(View v) {
        // The button's tag gives the direction letter U, D, L or R. The click installs a touch
        // listener that starts the repeating move on press and stops it on release; returning
        // false on press lets the click still go through.
        String direction = v.getTag().toString();
        v.setOnTouchListener((view, me) -> {
            final int action = me.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    moveButtonPressed = true;
                    moveTextBoxCalled(direction, v);
                    return false;
                case MotionEvent.ACTION_UP:
                    moveButtonPressed = false;
                    return true;
            }
            return false;
        });
    }

    /**
     * Moves the selected text, or else the selected icon, 10 px in the given direction every 300
     * ms while the button stays pressed, by posting itself again after each step. The flag is
     * checked before posting, so a step already posted still runs once after release.
     */
    private void moveTextBoxCalled(String direction, View v) {
        if (selectedText != null) {
            v = selectedText;
        } else if (selectedImage != null) {
            v = selectedImage;
        }
        if (moveButtonPressed) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            View view = v;
            new Handler().postDelayed(() -> {
                switch (direction) {
                    case "U":
                        layoutParams.topMargin -= 10;
                        break;
                    case "D":
                        layoutParams.topMargin += 10;
                        break;
                    case "L":
                        layoutParams.leftMargin -= 10;
                        break;
                    case "R":
                        layoutParams.leftMargin += 10;
                        break;
                }
                view.setLayoutParams(layoutParams);
                moveTextBoxCalled(direction, view);
            }, 300);

        }
    }

    //changing z index
    @SuppressLint("NonConstantResourceId")
    public void zIndexChangeTextClicked(View v) {
        // The tag names the action. top: one above maxZIndex. up: one higher, raising maxZIndex
        // when passed; with maxZIndex 3 and a view at 3, up gives 4 and maxZIndex 4. down: one
        // lower, never below 0. bottom: 0.
        String value = v.getTag().toString();
        View view = v;
        if (selectedText != null) {
            view = selectedText;
        } else if (selectedImage != null) {
            view = selectedImage;
        } else {
            resetLayout();
        }
        switch (value) {
            case "top":
                maxZIndex = maxZIndex + 1;
                view.setTranslationZ(maxZIndex);
                break;
            case "up":
                view.setTranslationZ(view.getTranslationZ() + 1);
                if (view.getTranslationZ() > maxZIndex) {
                    maxZIndex = maxZIndex + 1;
                }
                break;
            case "down":
                float zIndex = view.getTranslationZ() - 1;
                if (zIndex < 0) {
                    zIndex = 0;
                }
                view.setTranslationZ(zIndex);
                break;
            case "bottom":
                view.setTranslationZ(0);
                break;
        }
        zIndexValue.setText("" + ((int) view.getTranslationZ()));
    }

    /**
     * Stays registered for every layout pass and pins the card layout's size params to the 2:3 box
     * whenever its laid-out size reaches it.
     */
    class RootLayoutDimensionsListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final View view;

        public RootLayoutDimensionsListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            if (view.getHeight() >= rootMaxHeight) {
                view.getLayoutParams().height = Math.round(rootMaxHeight);
            }
            if (view.getWidth() >= rootMaxWidth) {
                view.getLayoutParams().width = Math.round(rootMaxWidth);
            }
        }
    }

    /**
     * Tracks whether the soft keyboard covers part of the window, recomputed after each layout
     * pass.
     */
    private class KeyboardStateListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            baseLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = baseLayout.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            // 0.15 ratio is perhaps enough to determine keypad height.
            isKeyboardOpen = keypadHeight > screenHeight * 0.15;
        }
    }

    /**
     * Drags and two-finger rotates texts and, as a seekbar listener, sets text size. While
     * dragging, a text snaps to the card's centre line or to other texts' centres, showing the
     * matching guide line. On release it updates the midpoint lists, selects the text, and opens
     * the editor on a quick second tap.
     */
    private final class TextTouchHandler implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

        private final static int NONE = 0;
        private final static int DRAG = 1;
        private final static int ZOOM = 2;
        /**
         * Captured once when the handler is created, from the card width at that moment.
         */
        private final int halfRootWidth = rootMaxWidth / 2;
        RelativeLayout.LayoutParams parms;
        float angle = 0;
        private int xDelta, yDelta, halfWidthOfText, halfHeightOfText;
        private boolean moveConsumed, verticalAlignment;
        private int mode = NONE;
        private float startAngle = 0;
        int finalVerticalCenter = 0;
        int initialVerticalCenter = 0;
        int finalHorizontalCenter = 0;
        int initialHorizontalCenter = 0;
        /**
         * Snapshots of other texts' centres; rebuilt on every press so they reflect moves made
         * since.
         */
        HashSet<Integer> hashSetVertical = new HashSet<>(verticalMidPointOfTexts);
        HashSet<Integer> hashSetHorizontal = new HashSet<>(horizontalMidPointOfTexts);

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final EditText textView = (EditText) view;
            int centerX = 0, centerY = 0;
            int widthTextSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
            int heightTextSpec = View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST);
            // Re-measured on each event so the half sizes match the current content and font size.
            textView.measure(widthTextSpec, heightTextSpec);
            halfWidthOfText = textView.getMeasuredWidth() / 2;
            halfHeightOfText = textView.getMeasuredHeight() / 2;
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    hashSetVertical = new HashSet<>(verticalMidPointOfTexts);
                    // The dragged text's own centre is taken out of the snap set so it cannot snap
                    // to itself, unless another text shares that centre, which a frequency of 2 or
                    // more shows.
                    initialVerticalCenter = finalVerticalCenter = parms.leftMargin + halfWidthOfText;
                    if (Collections.frequency(verticalMidPointOfTexts, initialVerticalCenter) < 2) {
                        hashSetVertical.remove(initialVerticalCenter);
                    }

                    hashSetHorizontal = new HashSet<>(horizontalMidPointOfTexts);
                    initialHorizontalCenter = finalHorizontalCenter = parms.topMargin + halfHeightOfText;
                    if (Collections.frequency(horizontalMidPointOfTexts, initialHorizontalCenter) < 2) {
                        hashSetHorizontal.remove(initialHorizontalCenter);
                    }
                    // Offsets from the finger to the text's top-left corner, in raw screen
                    // coordinates, keep the text from jumping under the finger.
                    xDelta = X - parms.leftMargin;
                    yDelta = Y - parms.topMargin;
                    moveConsumed = false;
                    mode = DRAG;
                    // Returning false lets the EditText's own touch handling see the press as
                    // well.
                    return false;
                // A second finger switches to rotation; lifting it stops both dragging and
                // rotation until the next press.
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = ZOOM;
                    startAngle = rotation(event);
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    return true;
                case MotionEvent.ACTION_UP:
                    editingCenterLine.setVisibility(View.INVISIBLE);
                    verticalDottedLine.setVisibility(View.INVISIBLE);
                    horizontalDottedLine.setVisibility(View.INVISIBLE);
                    view.performClick();
                    // Presses shorter than 150 ms count as taps even if small moves were reported.
                    long currentUpTime = event.getEventTime() - event.getDownTime();
                    if (currentUpTime < 150) {
                        moveConsumed = false;
                    }
                    // A tap on a text other than the selected one selects it.
                    if (selectedText != view) {
                        resetLayout();
                        makeTextSelected(textView);
                    }
                    // A second tap within 500 ms without moving opens the text editor.
                    if (!moveConsumed && (textOncePressed && (System.currentTimeMillis() - textPressedTime) < 500)) {
                        editText();
                    }
                    textOncePressed = true;
                    textPressedTime = System.currentTimeMillis();
                    // The old centre is replaced by the new one so later drags snap to where this
                    // text now sits.
                    if (initialHorizontalCenter != finalHorizontalCenter) {
                        horizontalMidPointOfTexts.remove((Integer) initialHorizontalCenter);
                        horizontalMidPointOfTexts.add(finalHorizontalCenter);
                    }
                    if (finalVerticalCenter != initialVerticalCenter) {
                        // Centred texts stay out of the vertical list: moving onto the centre only
                        // removes the old entry, leaving the centre only adds the new one, and any
                        // other move replaces it. With a 1000 px card, a text dragged from centre
                        // 300 onto 500 only loses its 300 entry.
                        if (finalVerticalCenter == halfRootWidth) {
                            verticalMidPointOfTexts.remove((Integer) initialVerticalCenter);
                        } else if (initialVerticalCenter == halfRootWidth) {
                            verticalMidPointOfTexts.add(finalVerticalCenter);
                        } else {
                            verticalMidPointOfTexts.remove((Integer) initialVerticalCenter);
                            verticalMidPointOfTexts.add(finalVerticalCenter);
                        }
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveConsumed = true;
                    verticalAlignment = false;
                    if (mode == DRAG) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // The vertical position is settled first, snapping to the first stored
                        // centre less than 10 px away and moving the horizontal guide there; the
                        // horizontal position then snaps or follows the finger.
                        int currentTop = Y - yDelta;
                        horizontalDottedLine.setVisibility(View.INVISIBLE);
                        int textCenterY = Y - yDelta + halfHeightOfText;
                        for (int eachPoint : hashSetHorizontal) {
                            centerY = eachPoint;
                            if (centerY + 10 > textCenterY && textCenterY > centerY - 10) {
                                currentTop = centerY - halfHeightOfText;
                                ((RelativeLayout.LayoutParams) horizontalDottedLine.getLayoutParams()).topMargin = centerY;
                                horizontalDottedLine.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                        finalHorizontalCenter = halfHeightOfText + currentTop;
                        int textCenterX = X - xDelta + halfWidthOfText;
                        // The card's centre line wins over other texts' centres when both are in
                        // reach. With halfRootWidth 500, any text centre from 486 to 514 puts the
                        // text's centre on 500.
                        if (halfRootWidth + 15 > textCenterX && textCenterX > halfRootWidth - 15) {
                            layoutParams.leftMargin = halfRootWidth - halfWidthOfText;
                            layoutParams.topMargin = currentTop;
                            // Negative right and bottom margins keep RelativeLayout from squeezing
                            // the text when it is dragged near the card's right or bottom edge.
                            layoutParams.rightMargin = -view.getWidth();
                            layoutParams.bottomMargin = -view.getHeight();
                            view.setLayoutParams(layoutParams);
                            editingCenterLine.setVisibility(View.VISIBLE);
                            verticalAlignment = true;
                        } else {
                            for (int eachPoint : hashSetVertical) {
                                centerX = eachPoint;
                                if (centerX + 15 > textCenterX && textCenterX > centerX - 15) {
                                    layoutParams.leftMargin = centerX - halfWidthOfText;
                                    layoutParams.topMargin = currentTop;
                                    ((RelativeLayout.LayoutParams) verticalDottedLine.getLayoutParams()).leftMargin = centerX;
                                    verticalDottedLine.setVisibility(View.VISIBLE);
                                    layoutParams.rightMargin = -view.getWidth();
                                    layoutParams.bottomMargin = -view.getHeight();
                                    view.setLayoutParams(layoutParams);
                                    verticalAlignment = true;
                                    break;
                                }
                            }

                        }
                        if (!verticalAlignment) {
                            editingCenterLine.setVisibility(View.INVISIBLE);
                            verticalDottedLine.setVisibility(View.INVISIBLE);
                            layoutParams.leftMargin = X - xDelta;
                            layoutParams.topMargin = currentTop;
                            layoutParams.rightMargin = -view.getWidth();
                            layoutParams.bottomMargin = -view.getHeight();
                            view.setLayoutParams(layoutParams);
                        }
                        // Recorded so the release can update the vertical midpoint list.
                        finalVerticalCenter = layoutParams.leftMargin + halfWidthOfText;

                    } else if (mode == ZOOM && event.getPointerCount() == 2) {
                        // The change in angle between the two fingers since the last move is
                        // applied as rotation, and startAngle advances so each move adds only its
                        // own part.
                        angle = rotation(event) - startAngle;
                        startAngle += angle;
                        view.animate().rotationBy(angle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                        view.setLayoutParams(parms);
                    }
                    return true;
                default:
                    rootLayout.invalidate();
                    return false;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress to size is (progress + 50) / 10, so 150 gives 20.0 sp; while the user
            // drags, the size drops to a whole sp.
            float resultSize = (float) (progress + 50) / 10;
            if (trackingSeekbar) {
                resultSize = (int) resultSize;
            }
            fontValue.setText("" + resultSize);
            if (selectedText != null) {
                selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, resultSize);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // With no text selected the seekbar is disabled and the screen reset.
            if (selectedText == null) {
                resetLayout();
                seekBar.setEnabled(false);
            } else trackingSeekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingSeekbar = false;
        }

        /**
         * Angle in degrees of the line from the second pointer to the first, from atan2 of their
         * offsets.
         */
        private float rotation(MotionEvent event) {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }
    }

    /**
     * Drags icons with the same centre-line snap as texts but no snapping to other items, selects
     * the icon on release, and, as a seekbar listener, sets the selected icon's side length.
     */
    public class OnTouchListenerImg implements ImageView.OnTouchListener, SeekBar.OnSeekBarChangeListener {
        private final static int NONE = 0;
        private final static int DRAG = 1;
        private final int halfRootWidth = rootMaxWidth / 2;
        int startwidth;
        int startheight;
        RelativeLayout.LayoutParams parms;
        int dx = 0, dy = 0;
        private int mode = NONE;
        private int halfWidthOfImage;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ImageView iv = (ImageView) v;
            // Half width comes from the layout params, the size set when loading, adding or
            // resizing.
            halfWidthOfImage = iv.getLayoutParams().width / 2;

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    parms = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                    startwidth = parms.width;
                    startheight = parms.height;
                    // Finger-to-corner offsets in raw coordinates, as for texts.
                    dx = x - parms.leftMargin;
                    dy = y - parms.topMargin;

                    mode = DRAG;
                    break;
                }


                case MotionEvent.ACTION_UP: {
                    editingCenterLine.setVisibility(View.INVISIBLE);
                    makeImageSelected(iv);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mode == DRAG) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                        int currentLeft = x - dx;
                        // Snaps when the icon's centre is less than 15 px from the card's centre
                        // line.
                        if (halfRootWidth + 15 > currentLeft + halfWidthOfImage && currentLeft + halfWidthOfImage > halfRootWidth - 15) {
                            layoutParams.leftMargin = halfRootWidth - halfWidthOfImage;
                            layoutParams.topMargin = y - dy;
                            layoutParams.rightMargin = -iv.getWidth();
                            layoutParams.bottomMargin = -iv.getHeight();
                            iv.setLayoutParams(layoutParams);
                            editingCenterLine.setVisibility(View.VISIBLE);
                        } else {
                            editingCenterLine.setVisibility(View.INVISIBLE);
                            layoutParams.leftMargin = x - dx;
                            layoutParams.topMargin = y - dy;
                            layoutParams.rightMargin = -iv.getWidth();
                            layoutParams.bottomMargin = -iv.getHeight();
                            iv.setLayoutParams(layoutParams);
                        }
                    }
                    break;
                }
            }
            // Always consumes the event, so only this listener handles touches on icons.
            return true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Width and height both take the progress, keeping icons square, and the height tag is
            // updated for saving.
            ViewGroup.LayoutParams parms = selectedImage.getLayoutParams();
            parms.height = progress;
            parms.width = progress;
            selectedImage.setTag(R.id.wedding_editing_image_height, progress);
            selectedImage.setLayoutParams(parms);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private void createActivityForIconLayout() {
        closeDynamicLayout();
        // The chosen icon comes back in onActivityResult under the icon request code.
        startActivityForResult(new Intent(this, WeddingCardEditingIconLayout.class), STATIC_INTEGER_VALUE_ICON);

    }

    /**
     * Adds an icon from a source string, choosing the loader by what the string contains: ".svg"
     * through GlideToVectorYou, ".png" through Picasso, ".rand" by decoding a file from
     * app-private storage. A source matching none still gets an ImageView, tags and selection, but
     * no image.
     */
    public void newImageAddedEditingScreen(String imageSource) {

        final ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        // Tint is the first known colour, or grey #828282 when there is none.
        int finalColorIcon = (allTextColorList.size() > 0 && allTextColorList.get(0) != null) ? Color.parseColor(allTextColorList.get(0)) : Color.parseColor("#828282");

        if (imageSource.contains(".svg")) {
            GlideToVectorYou
                    .init()
                    .with(this)
                    .withListener(new GlideToVectorYouListener() {
                        @Override
                        public void onLoadFailed() {
                        }

                        @Override
                        public void onResourceReady() {
                            // The tint is applied 50 ms after the vector is ready, through a layer
                            // paint as in onColorSelected.
                            new Handler().postDelayed(() -> {
                                Paint paint = new Paint();
                                PorterDuffColorFilter filter = new PorterDuffColorFilter(finalColorIcon, PorterDuff.Mode.SRC_ATOP);
                                paint.setColorFilter(filter);
                                iv.setLayerPaint(paint);
                            }, 50);
                        }
                    })
                    .setPlaceHolder(R.drawable.hourglass_loading_icon, R.drawable.hourglass_loading_icon)
                    .load(Uri.parse(imageSource),
                            iv);

        } else if (imageSource.contains(".png")) {
            Picasso.get().load(imageSource).into(iv);
        } else if (imageSource.contains(".rand")) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(openFileInput(imageSource));
                iv.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                // A missing file leaves the icon empty; it is still added below.
                e.printStackTrace();
            }
        }

        // Each new icon goes one layer above everything added before it.
        maxZIndex = maxZIndex + 1;
        iv.setTranslationZ(maxZIndex);
        iv.setTag(R.id.wedding_editing_image_link, imageSource);
        iv.setTag(R.id.wedding_editing_image_color, finalColorIcon);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed and sized at 200 px directly, not scaled by ratio; doneEditingCard divides by
        // ratio when saving, so at ratio 0.8 the size saves as 250.
        layoutParams.topMargin = 200;
        layoutParams.leftMargin = 200;
        layoutParams.height = 200;
        layoutParams.width = 200;
        iv.setTag(R.id.wedding_editing_image_height, 200);
        iv.setLayoutParams(layoutParams);
        rootLayout.addView(iv);
        iv.setOnTouchListener(new OnTouchListenerImg());
        makeImageSelected(iv);
    }

    private void makeImageSelected(ImageView v) {
        // A selected text is cleared first; tapping the already selected icon keeps it selected,
        // unlike texts, which toggle off.
        if (selectedText != null) {
            resetLayout();
        }
        if (v == selectedImage) {
            return;
        }
        resetSelectedImage();
        this.selectedImage = v;
        v.setBackgroundResource(R.drawable.edit_card_selected_text_background);
        inflateImageOptions();
    }

    private void inflateImageOptions() {
        setTextMenuVisibility(View.GONE);
        setBottomMenuVisibility(View.GONE);
        setImageMenuVisibility(View.VISIBLE);
    }

    @SuppressLint("NonConstantResourceId")
    private void setImageMenuVisibility(int visibility) {
        LinearLayout imageOption;
        imageOption = findViewById(R.id.edit_card_image_options);
        imageOption.setVisibility(visibility);
    }

    private void resetSelectedImage() {
        if (selectedImage != null) {
            selectedImage.setBackgroundColor(Color.TRANSPARENT);
            selectedImage = null;
        }
    }

    @SuppressLint("NonConstantResourceId")
    public void onImageOptionSelected(View v) {
        // Reuses the text option ids for the icon menu's resize, colour and delete buttons.
        if (v.getId() == R.id.edit_card_resize_text) {
            changeViewSize();
        } else if (v.getId() == R.id.edit_card_change_text_color) {
            changeColor();
        } else if (v.getId() == R.id.edit_card_text_delete) {
            deleteImage();
        }

    }

    private void deleteImage() {
        // selectedImage is cleared after removal so resetLayout has nothing left to restyle.
        rootLayout.removeView(selectedImage);
        selectedImage = null;
        resetLayout();
    }

    /**
     * Marks every panel closed; each panel method calls it before setting its own flag, so opening
     * a panel clears the others' flags.
     */
    private void updateDynamicLayoutValues() {
        this.isChangeViewSize = false;
        this.isChangeFont = false;
        this.isChangeColor = false;
        this.isChangeAlign = false;


    }

    private void closeDynamicLayout() {
        // Slides the holder back to rest over 500 ms and removes the panel once that time has
        // passed, so it is not emptied mid-animation.
        dynamicViewHolderLayout.animate().translationX(0).translationY(0).setDuration(500); //sliding down and removing
        new Handler().postDelayed(() -> dynamicViewHolderLayout.removeAllViews(), 500);
    }

    /**
     * Writes every child of the card layout back into the formats that setTextOnImage and
     * setIconOnImage read, in child order, and returns them with the image link as the activity
     * result.
     */
    private void doneEditingCard() {
        final ArrayList<String> textContentArray = new ArrayList<>();
        final ArrayList<String> textPropertiesArray = new ArrayList<>();
        final ArrayList<String> iconArray = new ArrayList<>();
        final String textContent, textProperties, iconString;
        String hexColor, imageUrl;
        RelativeLayout.LayoutParams iconLayoutParams, layoutParams;
        ImageView icon;
        EditText textView;
        int color, left, height, centerLine = rootMaxWidth / 2, centerText;
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            final View v = rootLayout.getChildAt(i);
            if (v instanceof EditText) {

                textView = (EditText) v;
                // The placeholder hint from addNewTextView is cleared.
                textView.setHint("");
                // '=' separates the texts of a page: a typed one is kept as a full-width sign
                textContentArray.add(textView.getText().toString().replace("=", "＝"));
                StringBuilder stringBuilder = new StringBuilder();
                // Field 0 is the font name held in the tag.
                stringBuilder.append(textView.getTag().toString());

                // Size is saved in reference units: a 40 px text at ratio 0.8 saves as 50.
                stringBuilder.append("," + ((int) (textView.getTextSize() / ratio)));


                color = textView.getCurrentTextColor();


                //converting color in decimal to hex format without Alpha (AARRGGBB) and removing A
                hexColor = String.format("#%06X", (0xFFFFFF & color));
                stringBuilder.append("," + hexColor);

                layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();

                stringBuilder.append("," + ((int) (layoutParams.topMargin / ratio)));
                int widthTextSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
                int heightTextSpec = View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST);
                textView.measure(widthTextSpec, heightTextSpec);
                centerText = layoutParams.leftMargin + textView.getMeasuredWidth() / 2;
                // A text whose centre lies less than 15 px from the card centre saves left as 0,
                // which reloads as centred. Others save their left margin plus 1, so a text flush
                // at the left edge saves as 1 rather than 0 and does not reload centred.
                if (centerLine + 15 <= centerText || centerText <= centerLine - 15) {
                    left = (int) (layoutParams.leftMargin / ratio) + 1;
                } else {
                    left = 0;
                }

                stringBuilder.append("," + (left));

                // Fields 5 to 8 are layer, typeface style, line spacing multiplier and text
                // alignment; the loader reads fields 5 and 7.
                stringBuilder.append("," + textView.getTranslationZ());
                stringBuilder.append("," + textView.getTypeface().getStyle());
                stringBuilder.append("," + textView.getLineSpacingMultiplier());
                stringBuilder.append("," + textView.getTextAlignment());
                textPropertiesArray.add(stringBuilder.toString());

            } else if (v instanceof ImageView && v.getTag(R.id.wedding_editing_image_link) != null) {
                icon = (ImageView) v;
                iconLayoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                imageUrl = (String) icon.getTag(R.id.wedding_editing_image_link);
                color = (Integer) icon.getTag(R.id.wedding_editing_image_color);
                hexColor = String.format("#%06X", (0xFFFFFF & color));
                // Pixel height from the tag, back to reference units: 160 px at ratio 0.8 saves as
                // 200.
                height = (int) ((int) icon.getTag(R.id.wedding_editing_image_height) / ratio);
                iconArray.add(imageUrl + "," +
                        height + "," +
                        (int) (iconLayoutParams.topMargin / ratio) + "," +
                        (int) (iconLayoutParams.leftMargin / ratio) + "," +
                        hexColor + "," +
                        icon.getTranslationZ());
            }
        }

        // Joined with the same separators the loader splits on.
        iconString = String.join("₹", iconArray);
        textContent = String.join("=", textContentArray);
        textProperties = String.join("=", textPropertiesArray);
        Intent doneData = new Intent();
        doneData.putExtra("iconString", iconString);
        // Properties go back under "textPropString" and contents under "textString", not the extra
        // names they arrived under.
        doneData.putExtra("textPropString", textProperties);
        doneData.putExtra("textString", textContent);
        doneData.putExtra("imageLink", imageLink);
        setResult(Activity.RESULT_OK, doneData);
        finish();
    }
}
