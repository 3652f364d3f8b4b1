/*
 * Static helpers for a wedding-invitation app that turn stored card data into views and files and
 * run small support flows. Card pages are described by strings: texts and their property lists are
 * "="-separated, the fields inside one property list are comma-separated, and icons are
 * "₹"-separated. The layout methods rebuild TextViews and ImageViews on a RelativeLayout from
 * these strings, scaling design units against a 1500-unit page height, and
 * createTextAndTextPropString writes the property string back from the views. makeBitmaps renders
 * a page off-screen at 800x1200, fills it through setTextOnImage, and after a short delay draws it
 * to a Bitmap handed to the hosting activity, which the save and share helpers can then use.
 * Shared state lives in SharedPreferences files: FontMap maps font names to font resource ids,
 * WeddingCardPrices holds price strings, and other files hold editing colors, feedback status and
 * drafts.
 */
package com.raldarix.hinduweddinginvitation.utils;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.Orders.MyWeddingCardOrders;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.MainWeddingFragment;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingCardSinglePageData;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingPreviewScreen;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYouListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import design.ivisionblog.apps.reviewdialoglibrary.FeedBackActionsListeners;
import design.ivisionblog.apps.reviewdialoglibrary.FeedBackDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds only static methods and no fields; every method takes its Context or Activity as an
 * argument.
 */
public class ImportantMethods {
    /**
     * Sends the file at fileUri to an app that accepts ACTION_SEND for mimeType, starting it
     * directly without a chooser. text must not be null; pass "" to send only the stream.
     */
    public static void shareFile(Context context, Uri fileUri, String mimeType, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Needed for FileProvider and MediaStore content URIs such as the ones the save methods
        // return, because the receiving app could not open the stream without this grant.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType(mimeType);
        if (!text.equals("")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(shareIntent);
    }

    /**
     * Writes outerBitmap as a JPEG named fileName + ".jpg" into folderName and returns a URI to
     * it, or null if any step throws; the "Done saving" toast appears only on success. The
     * returned URI is a MediaStore URI on Q and above and a FileProvider URI below it, and
     * shareFile accepts either.
     */
    public static Uri saveFileInStorageImage(Context context, String fileName, Bitmap outerBitmap, String folderName) {
        try {
            Uri savedImageURI;
            OutputStream fos;
            // From Q on, the file goes through MediaStore into the Downloads collection, where
            // RELATIVE_PATH places it under folderName; this branch uses no direct File access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);
                // insert can return null, and requireNonNull then throws, which the catch turns
                // into a null result.
                savedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(savedImageURI));
            } else {
                // Below Q the file is written directly under the external storage root; the
                // folderName directory is not created here, so it must already exist or
                // FileOutputStream throws and the method returns null.
                File storageDir = Environment.getExternalStorageDirectory();
                File dir = new File(storageDir, folderName);
                File fileAddress = new File(dir, fileName + ".jpg");
                fos = new FileOutputStream(fileAddress);
                // The authority string must match a FileProvider declared for this package, and
                // the file must lie inside that provider's configured paths, or getUriForFile
                // throws IllegalArgumentException.
                savedImageURI = FileProvider.getUriForFile(Objects.requireNonNull(context), "com.raldarix.hinduweddinginvitation.provider", fileAddress);
            }
            // Quality 100 keeps the most JPEG detail at the cost of file size; the stream is
            // closed right after, so the data is flushed before the URI is returned.
            outerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();
            Toast.makeText(context, "Done saving", Toast.LENGTH_SHORT).show();
            return savedImageURI;
        } catch (Exception e) {
            Log.i("exception", Arrays.toString(e.getStackTrace()));
            return null;
        }
    }

    /**
     * Writes pdfDocument to folderName/fileName.pdf and returns a URI to it, or null if both
     * attempts fail. The direct-file path is tried first on every API level; only when it throws
     * does the code fall back to MediaStore, and that fallback exists only on Q and above. After a
     * successful write the document is closed, so the caller must not write to it again. The toast
     * text, "Done saving 1" or "Done saving 2", shows which path succeeded.
     */
    public static Uri saveFileInStoragePDF(Context context, String fileName, PdfDocument pdfDocument, String folderName) {
        try {
            File storageDir = Environment.getExternalStorageDirectory();
            File dir = new File(storageDir, folderName);
            File fileAddress = new File(dir, fileName + ".pdf");
            OutputStream fos = new FileOutputStream(fileAddress);
            Uri contentUri = FileProvider.getUriForFile(Objects.requireNonNull(context)
                    , "com.raldarix.hinduweddinginvitation.provider"
                    , fileAddress);
            pdfDocument.writeTo(fos);
            Objects.requireNonNull(fos).close();

            Toast.makeText(context, "Done saving 1", Toast.LENGTH_SHORT).show();
            pdfDocument.close();
            return contentUri;
        } catch (Exception e) {
            // Records the first failure in Crashlytics before the fallback runs, so the reason the
            // direct write failed is kept even when the MediaStore write succeeds.
            FirebaseCrashlytics.getInstance().log(e.toString());
            e.printStackTrace();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);

                    Uri savedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(savedImageURI));
                    pdfDocument.writeTo(fos);
                    Objects.requireNonNull(fos).close();
                    Toast.makeText(context, "Done saving 2", Toast.LENGTH_SHORT).show();
                    pdfDocument.close();
                    return savedImageURI;
                } else {
                    // Below Q there is no MediaStore Downloads collection to fall back to, so a
                    // failed direct write ends with null.
                    return null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Rebuilds a card page on layoutForCard once it has been laid out, adding one TextView per
     * text and one ImageView per icon. textString holds texts separated by "=", and textProp holds
     * a matching "="-separated list of comma-separated fields: font name, size, color, top, left,
     * then an optional translationZ at index 5 and a line-spacing multiplier at index 7. Positions
     * and sizes are in units of a page 1500 high and are scaled to the real card height. When
     * fromWhere is "previewAdapter", the colors and fonts used are also saved for the editing
     * screen.
     */
    public static void setTextOnCardUpdated(String textProp, String textString, RelativeLayout layoutForCard, Context context, String stringOfIcons, String fromWhere) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The card's size is unknown until layout, so the work runs in a global layout listener;
        // if the observer is no longer alive, nothing is drawn.
        ViewTreeObserver vto = layoutForCard.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int cardHeight = layoutForCard.getHeight();
                    int cardWidth = layoutForCard.getWidth();
                    float bigNumber = 1500.0f;
                    // Design units assume a page 1500 high: a card laid out 750 px high gives
                    // ratio 0.5, so a text size of 60 becomes 30 px and a top of 400 becomes a 200
                    // px margin.
                    float ratio = cardHeight / bigNumber;
                    boolean isThisPreviewPage = fromWhere.equals("previewAdapter");
                    //going with set as we will going to make all of them unique
                    Set<String> setOfColors = new HashSet<>();
                    Set<String> setOfTextFonts = new HashSet<>();
                    if (textProp != null && textString != null && !textProp.equals("") && !textString.equals("")) {
                        // Both strings are split on "=", so a text cannot itself contain "="; if
                        // the two counts differ, no text views are added at all, though the icons
                        // below are still processed.
                        String[] separateTextProps = textProp.split("=");
                        String[] separateTexts = textString.split("=");
                        if (separateTexts.length > 0 && separateTexts.length == separateTextProps.length) {
                            for (int i = 0; i < separateTextProps.length; i++) {
                                String theProps = separateTextProps[i];
                                // Indexes 0 to 4 are read without a length check, so every
                                // property entry needs at least five fields.
                                String[] thePropsSeparated = theProps.split(",");
                                TextView textView = new TextView(context);
                                textView.setText(separateTexts[i]);
                                textView.setAllCaps(false);
                                textView.setIncludeFontPadding(false);
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                if (isThisPreviewPage) {
                                    //collecting all colors and fonts used on the card
                                    setOfColors.add(thePropsSeparated[2]);
                                    setOfTextFonts.add(thePropsSeparated[0]);
                                }
                                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB";
                                // this text loop has no catch, so an unparseable color throws out
                                // of the listener.
                                textView.setTextColor(Color.parseColor(thePropsSeparated[2]));
                                // Shorter property lists stop after five fields, so translationZ
                                // and line spacing are applied only when present; index 6 is not
                                // read here.
                                if (thePropsSeparated.length >= 6) {
                                    textView.setTranslationZ(Float.parseFloat(thePropsSeparated[5]));
                                }
                                if (thePropsSeparated.length >= 8) {
                                    textView.setLineSpacing(0, Float.parseFloat(thePropsSeparated[7]));
                                }
                                // FontMap maps a font name to a font resource id; an unmapped name
                                // falls back to Lora, and a failed font load is only logged,
                                // leaving the default typeface in place.
                                SharedPreferences sharedPreferences = context.getSharedPreferences("FontMap", Context.MODE_PRIVATE);
                                try {
                                    textView.setTypeface(ResourcesCompat.getFont(context, sharedPreferences.getInt(thePropsSeparated[0], R.font.lora)));
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().log(context.getClass().getSimpleName() + thePropsSeparated[0] + "----" + e.toString());
                                }
                                // The size is set in raw pixels (COMPLEX_UNIT_PX), so the ratio
                                // scaling is not changed again by the display density or the
                                // user's font scale.
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(Objects.requireNonNull(thePropsSeparated[1])) * ratio);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                float num1 = Float.parseFloat(Objects.requireNonNull(thePropsSeparated[4]));
                                float num2 = Float.parseFloat(Objects.requireNonNull(thePropsSeparated[3]));
                                // The left field encodes horizontal placement by its sign: 0
                                // centers the text, a positive value is a left margin, and a
                                // negative value is a margin from the right edge. With ratio 0.5,
                                // left -40 on a 600 px wide card with a 100 px wide text gives
                                // leftMargin 600 - 100 - 20 = 480.
                                if (num1 == 0) {
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                } else if (num1 > 0) {
                                    params.leftMargin = (int) (num1 * ratio);
                                } else {
                                    num1 = Math.abs(num1);
                                    // The text is measured before it is added, bounded by the
                                    // screen size, because its width is needed to turn a
                                    // right-side margin into a left margin.
                                    textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                                    params.leftMargin = (int) (cardWidth - textView.getMeasuredWidth() - (num1 * ratio));
                                }
                                // Top is always a plain margin from the card's top edge, scaled by
                                // ratio.
                                params.topMargin = (int) (num2 * ratio);
                                // This tag becomes the first field when
                                // createTextAndTextPropString serializes the view back.
                                textView.setTag("textView");
                                textView.setLayoutParams(params);
                                layoutForCard.addView(textView);
                            }
                            // Saves the collected sets to editingScreenData under colorSet and
                            // fontSet, replacing earlier values; apply writes asynchronously.
                            if (isThisPreviewPage) {
                                @SuppressLint("CommitPrefEdits")
                                SharedPreferences.Editor editor = context.getSharedPreferences("editingScreenData", Context.MODE_PRIVATE).edit();
                                editor.putStringSet("colorSet", setOfColors);
                                editor.putStringSet("fontSet", setOfTextFonts);
                                editor.apply();
                            }
                        }
                    }
                    if (stringOfIcons != null && !stringOfIcons.equals("")) {
                        // Each icon's fields are link, size, top, left and color, with an optional
                        // translationZ at index 5.
                        String[] separateIconsString = stringOfIcons.split("₹"); //this seprates the different icons

                        for (int i = 0; i < separateIconsString.length; i++) {
                            String theIconProps = separateIconsString[i];
                            String[] theIconPropsSeparated = theIconProps.split(",");
                            // Entries with fewer than five fields are skipped silently; a parse or
                            // load error in one icon is shown as a toast and logged, and the loop
                            // goes on with the next icon.
                            if (theIconPropsSeparated.length >= 5) {
                                try {
                                    ImageView imageViewImage = new ImageView(context);
                                    imageViewImage.setAdjustViewBounds(true);
                                    // Size, top and left go through Integer.parseInt, so unlike
                                    // the float fields of text entries they must be whole numbers.
                                    // The icon is square: size 200 at ratio 0.5 gives 100 by 100
                                    // px.
                                    int thisIconWidthAndHeight = Integer.parseInt(theIconPropsSeparated[1]);
                                    int widthAndHeightForIcon = (int) (thisIconWidthAndHeight * ratio);
                                    imageViewImage.measure(0, 0);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // translationZ is read only when there are exactly six fields;
                                    // any other count leaves it at 0.
                                    if (theIconPropsSeparated.length == 6) {
                                        imageViewImage.setTranslationZ(Float.parseFloat(theIconPropsSeparated[5]));
                                    } else {
                                        imageViewImage.setTranslationZ(0);
                                    }
                                    // The image loads asynchronously, while size and position are
                                    // set on the view right away, so the icon takes up its square
                                    // before the image arrives.
                                    setIconOnImageUsingLink(imageViewImage, theIconPropsSeparated[0], Color.parseColor(theIconPropsSeparated[4]), context);
                                    params.topMargin = (int) (Integer.parseInt(theIconPropsSeparated[2]) * ratio);
                                    params.leftMargin = (int) (Integer.parseInt(theIconPropsSeparated[3]) * ratio);
                                    params.height = widthAndHeightForIcon;
                                    params.width = widthAndHeightForIcon;
                                    imageViewImage.setLayoutParams(params);
                                    layoutForCard.addView(imageViewImage);
                                } catch (Exception e) {
                                    Toast.makeText(context, "something went wrong:- \n " + e, Toast.LENGTH_SHORT).show();
                                    FirebaseCrashlytics.getInstance().log(e.toString());
                                }
                            }
                        }
                    }
                    // The listener stays registered until a pass reports a nonzero height, then
                    // removes itself so later layout passes do not run it again.
                    if (cardHeight != 0) {
                        layoutForCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Fills a template text box on layoutForCard with texts styled from cardArea, once the layout
     * has a size. cardArea is comma-separated: two colors at 0 and 1, two font specs at 2 and 3,
     * then box width, height, top and left at 4 to 7, all in units of a page 1500 high. Each
     * "="-separated entry of textProp holds the text, its vertical center, horizontal position and
     * size, then which font ("font1" or other) and which color ("color1" or other) to use. Each
     * text is first measured in Arial and then rescaled to keep that width in the chosen font.
     */
    public static void changeDataUsingTemplate(String textProp, String cardArea, RelativeLayout layoutForCard, Context context) {
        // An empty textProp or cardArea adds nothing and registers no listener.
        if (!Objects.equals(textProp, "") && !Objects.equals(cardArea, "")) {
            String[] separatedTextProps = textProp.split("=");
            String[] cardAreaDataFonts = cardArea.split(",");
            String[] generalText = new String[separatedTextProps.length];

            ViewTreeObserver vto = layoutForCard.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int cardHeight = layoutForCard.getHeight();
                        float cardWidth = layoutForCard.getWidth();

                        // The box geometry uses the same page ratio: a card 1500 px high gives
                        // ratio 1, so a box 750 wide stays 750 px.
                        float ratio = cardHeight / 1500f;
                        float leftMarginForBox = (ratio * Float.parseFloat(cardAreaDataFonts[7]));
                        Log.i("lm", leftMarginForBox + "");
                        float topMarginForBox = (ratio * Float.parseFloat(cardAreaDataFonts[6]));
                        float widthOfBox = Float.parseFloat(cardAreaDataFonts[4]) * ratio;
                        float heightOfBox = Float.parseFloat(cardAreaDataFonts[5]) * ratio;
                        // Text sizes and positions inside the box are scaled by the box width over
                        // 1500, not by the page ratio; with a 750 px box this factor is 0.5, so a
                        // size of 80 becomes 40 px.
                        float ratioForTextSize = widthOfBox / 1500;

                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        int deviceWidth = displayMetrics.widthPixels;
                        int deviceHeight = displayMetrics.heightPixels;

                        Log.i("cardArea", cardArea);
                        for (String theProps : separatedTextProps) {
                            String[] thePropsSeparated = theProps.split(",");
                            TextView textView = new TextView(context);
                            textView.setText(thePropsSeparated[0]);
                            textView.setIncludeFontPadding(false);
                            textView.setAllCaps(false);
                            textView.setPadding(0, 0, 0, 0);
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioForTextSize * Float.parseFloat(thePropsSeparated[3]));

                            // Any color token other than "color1" selects the second color, so
                            // there are only two choices.
                            if (Objects.equals(thePropsSeparated[5], "color1")) {
                                textView.setTextColor(Color.parseColor(cardAreaDataFonts[0]));
                            } else {
                                textView.setTextColor(Color.parseColor(cardAreaDataFonts[1]));
                            }

                            SharedPreferences sharedPreferences = context.getSharedPreferences("FontMap", Context.MODE_PRIVATE);
                            // Arial is set and measured first to get a reference width and height
                            // that the chosen font is then matched to.
                            textView.setTypeface(ResourcesCompat.getFont(context, R.font.arial));
                            textView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST),
                                    View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST));
                            int initialHeight = textView.getMeasuredHeight();
                            int initialWidth = textView.getMeasuredWidth();

                            // A font spec is "name", "name-style" or "name-style-alignment", where
                            // style is a Typeface style int and alignment a View text-alignment
                            // int; the name is looked up in FontMap, with Arial as the fallback.
                            String[] fontName;
                            if (Objects.equals(thePropsSeparated[4], "font1")) {
                                fontName = cardAreaDataFonts[2].split("-");
                            } else {
                                fontName = cardAreaDataFonts[3].split("-");
                            }
                            int fontId = sharedPreferences.getInt(fontName[0], R.font.arial);
                            Typeface fontFamily = ResourcesCompat.getFont(context, fontId);
                            if (fontName.length >= 2) {
                                textView.setTypeface(fontFamily, Integer.parseInt(fontName[1]));
                            } else {
                                textView.setTypeface(fontFamily);
                            }
                            if (fontName.length >= 3) {
                                textView.setTextAlignment(Integer.parseInt(fontName[2]));
                            }

                            textView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST),
                                    View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST));
                            // Scales the size by referenceWidth / newWidth so the text keeps its
                            // Arial width: a text 200 px wide in Arial and 250 px in the new font
                            // gives 0.8, so a 40 px size becomes 32 px.
                            float newWidth = textView.getMeasuredWidth();
                            float extraWidth = initialWidth / newWidth;
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraWidth * textView.getTextSize());

                            textView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST),
                                    View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST));
                            // After resizing, the line-spacing multiplier is set to
                            // referenceHeight / newHeight, so multi-line text also keeps the Arial
                            // block height; equal heights leave the spacing unchanged.
                            int newHeight = textView.getMeasuredHeight();
                            float extraHeight = ((float) initialHeight / newHeight);
                            if (newHeight != initialHeight) {
                                textView.setLineSpacing(0, extraHeight);
                            }

                            // Measured again so the width and height used for placement below
                            // include the new size and spacing.
                            textView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST),
                                    View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST));

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Field 2 is horizontal and field 1 vertical; both are scaled by the
                            // box factor, not the page ratio, and then offset by the box's own
                            // margins.
                            float num1 = Float.parseFloat(thePropsSeparated[2]) * ratioForTextSize;
                            float num2 = Float.parseFloat(thePropsSeparated[1]) * ratioForTextSize;
                            // Uses the same sign rule as the other methods but within the box: 0
                            // centers in the box, a positive value is measured from the box's left
                            // edge, and a negative one from its right edge. For a box with left
                            // 100 and width 750, a 300 px text with num1 0 gets leftMargin (750 -
                            // 300) / 2 + 100 = 325.
                            if (num1 == 0) {
                                params.leftMargin = (int) (((widthOfBox - textView.getMeasuredWidth()) / 2f) + leftMarginForBox);
                            } else if (num1 > 0) {
                                params.leftMargin = (int) (num1 + leftMarginForBox);
                            } else {
                                num1 = Math.abs(num1);
                                params.leftMargin = (int) ((widthOfBox - textView.getMeasuredWidth() - num1) + leftMarginForBox);
                            }
                            // The vertical field is the text's center, so half the measured height
                            // is subtracted: a center of 200 at factor 0.5, a text 40 px tall and
                            // a box top of 50 give 100 - 20 + 50 = 130.
                            params.topMargin = (int) ((num2) - (textView.getMeasuredHeight() / 2f) + topMarginForBox);

                            // The tag carries the font name, so createTextAndTextPropString writes
                            // it back as the text's first field, where FontMap can resolve it
                            // later.
                            textView.setTag(fontName[0]);
                            textView.setLayoutParams(params);
                            layoutForCard.addView(textView);
                        }

                        if (cardHeight != 0) {
                            layoutForCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Serializes the text views on an edited card back into the "="-separated property string that
     * setTextOnCardUpdated and setTextOnImage read, and returns only the properties. Each TextView
     * child, EditText included, contributes one entry of nine fields: tag, size, color, top, left,
     * translationZ, typeface style, line-spacing multiplier and text alignment. The card must
     * already be laid out, since its current height sets the scale.
     */
    public static String createTextAndTextPropString(RelativeLayout ogRecyclerLayout, Context context) {
        int cardHeight = ogRecyclerLayout.getHeight();
        float ratio = cardHeight / 1500f;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        float cardWidth = ogRecyclerLayout.getWidth();
        ArrayList<String> textsOfCards = new ArrayList<>();
        ArrayList<String> textPropsOfCards = new ArrayList<>();//this is just props
        // Half the card width, used below to detect centered text.
        int midValue = (int) (cardWidth / 2f);
        for (int i = 0; i < ogRecyclerLayout.getChildCount(); i++) {
            View child = ogRecyclerLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                // An empty view with a hint measures to the hint's width, so clearing the hint
                // keeps the centering test below based on the text alone.
                textView.setHint("");//to remove the edittext hint
                textsOfCards.add(textView.getText().toString());
                StringBuilder toappend = new StringBuilder();
                // Every TextView child must carry a tag, since toString is called on it directly.
                toappend.append(textView.getTag().toString());
                // Pixel values are divided by the ratio to get design units: with ratio 0.5, a 30
                // px size becomes 60 and a 200 px top margin becomes 400; the int casts truncate
                // toward zero.
                int textSize = (int) (textView.getTextSize() / ratio);
                toappend.append(",").append(textSize);
                // Masks off alpha and prints six uppercase hex digits, so 0x80112233 becomes
                // "#112233" and transparency is not kept.
                String hexColor = String.format("#%06X", (0xFFFFFF & textView.getCurrentTextColor()));
                toappend.append(",").append(hexColor);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                int topMargin = (int) (params.topMargin / ratio);
                toappend.append(",").append(topMargin);
                textView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST));
                // The text's horizontal center; if it lies within 15 px of the card center, the
                // text is stored as centered (left 0). On a card 600 wide, midValue is 300, so a
                // 100 px text at leftMargin 255 has center 305 and is stored as 0.
                int mid = (params.leftMargin + (textView.getMeasuredWidth() / 2));
                int leftMargin;
                if (midValue + 15 > mid && mid > midValue - 15) {
                    leftMargin = 0;
                } else {
                    // Otherwise the left margin is stored in design units plus 1; the extra unit
                    // keeps a flush-left text from being written as 0, which the readers treat as
                    // centered. Right-aligned texts are stored as ordinary positive left margins.
                    leftMargin = (int) (params.leftMargin / ratio) + 1;
                }
                toappend.append(",").append(leftMargin);
                toappend.append(",").append(textView.getTranslationZ());
                // Style and alignment fill indexes 6 and 8, which setTextOnCardUpdated and
                // setTextOnImage do not read.
                toappend.append(",").append(textView.getTypeface().getStyle());
                toappend.append(",").append(textView.getLineSpacingMultiplier());
                toappend.append(",").append(textView.getTextAlignment());
                textPropsOfCards.add(toappend.toString());
                Log.i("propsLog", toappend.toString());
            }
        }
        String allTextOfCard = String.join("=", textsOfCards);
        // Joined with "=" to match the split done by the reading methods.
        String allTextPropOfCard = String.join("=", textPropsOfCards);
        return allTextPropOfCard;
    }

    //sets the price according to category and shows the offer and prices
    public static void setPrice(TextView priceText, TextView strikePriceText, TextView offerText, String category, Context context) {
        // Prices come from WeddingCardPrices with built-in defaults; for any other category the
        // two TextViews keep their current text, which is still parsed below.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeddingCardPrices", MODE_PRIVATE);
        switch (category) {
            case "normal":
                priceText.setText(sharedPreferences.getString("normalPrice", "₹299"));
                strikePriceText.setText(sharedPreferences.getString("normalStrikePrice", "₹600"));
                break;
            case "royal":
                priceText.setText(sharedPreferences.getString("royalPrice", "₹499"));
                strikePriceText.setText(sharedPreferences.getString("royalStrikePrice", "₹2000"));
                break;
            case "premium":
                priceText.setText(sharedPreferences.getString("premiumPrice", "₹399"));
                strikePriceText.setText(sharedPreferences.getString("premiumStrikePrice", "₹1000"));
                break;
        }
        // Leading currency symbols are stripped before parsing, so "₹299" becomes "299".
        String removedUnitPrice = removeCurrencySymbol(priceText.getText().toString());
        String removedUnitStrikePrice = removeCurrencySymbol(strikePriceText.getText().toString());
        // When the stripped price is "free", the offer text is left unchanged.
        if (!removedUnitPrice.equalsIgnoreCase("free")) {
            // The offer is (strike - price) / strike x 100, truncated: a strike price of 600 and a
            // price of 299 give 50.16, shown as "50% off".
            int offerPercentage = (int) (((Float.parseFloat(removedUnitStrikePrice) - Float.parseFloat(removedUnitPrice)) / Float.parseFloat(removedUnitStrikePrice)) * 100);
            offerText.setText(offerPercentage + "% off");
        }
    }

    //returns the price according to category
    public static int returnPriceWithCategory(String category, Context context) {
        // Returns the stored price for a category as a whole number, so "₹499" for royal gives
        // 499; any other category gives 390. Stored strings must be plain digits after their
        // leading symbols, because Integer.parseInt rejects decimal points and separators.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeddingCardPrices", MODE_PRIVATE);
        String price;
        switch (category) {
            case "normal":
                price = sharedPreferences.getString("normalPrice", "₹299");
                break;
            case "royal":
                price = sharedPreferences.getString("royalPrice", "₹499");
                break;
            case "premium":
                price = sharedPreferences.getString("premiumPrice", "₹399");
                break;
            default:
                price = "390";
                break;
        }
        return Integer.parseInt(removeCurrencySymbol(price));
    }

    /**
     * Drops characters from the front until the first one is a digit, so "₹299" becomes "299" and
     * "Rs. 50" becomes "50"; everything from the first digit on is kept. The string must contain a
     * digit: one with none, or an empty string, is consumed until charAt(0) throws
     * StringIndexOutOfBoundsException.
     */
    public static String removeCurrencySymbol(String price) {
        char firstC = price.charAt(0);
        while (!(firstC >= '0' && firstC <= '9')) {
            price = price.substring(1);
            firstC = price.charAt(0);
        }
        return price;
    }

    //calls the feedback
    public static void callFeedBack(Activity context) {
        // Shows the feedback dialog with the app's branding. Each of the three rating choices logs
        // an event to both Firebase Analytics and Facebook app events and sets feedbackGiven in
        // the Feedback preferences, which other code can read. The positive and negative choices
        // open a free-text form through submitNegativeFeedbackToFirebase, while the ambiguity
        // choice starts the Play Core rating prompt. Cancelling only dismisses the dialog and
        // records nothing.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        new FeedBackDialog(context).setBackgroundColor(R.color.dark_green).setIcon(R.drawable.ic_message_alert_outline)
                .setIconColor(R.color.dark_green).setTitle(R.string.brand_name).setDescription(R.string.brand_discription)
                .setReviewQuestion(R.string.customer_review_question)
                .setPositiveFeedbackText(R.string.positive_feedback_text).setPositiveFeedbackIcon(R.drawable.ic_star_outline_24px)
                .setNegativeFeedbackText(R.string.negative_feedback_text).setNegativeFeedbackIcon(R.drawable.ic_star_half_48px)
                .setAmbiguityFeedbackText(R.string.ambiguity_feedback_text).setAmbiguityFeedbackIcon(R.drawable.ic_star_24px)
                .setOnReviewClickListener(new FeedBackActionsListeners() {
                    @Override
                    public void onPositiveFeedback(@NonNull FeedBackDialog feedBackDialog) {
                        // Opens the form before dismissing this dialog; they are separate Dialog
                        // instances, so the form stays on screen.
                        submitNegativeFeedbackToFirebase(context);
                        firebaseAnalytics.logEvent("someone_rated_bad", new Bundle());
                        logger.logEvent("someone_rated_bad", new Bundle());
                        context.getSharedPreferences("Feedback", MODE_PRIVATE).edit().putBoolean("feedbackGiven", true).apply();
                        feedBackDialog.dismiss();
                    }

                    @Override
                    public void onNegativeFeedback(@NonNull FeedBackDialog feedBackDialog) {
                        submitNegativeFeedbackToFirebase(context);
                        firebaseAnalytics.logEvent("someone_rated_okay", new Bundle());
                        logger.logEvent("someone_rated_okay", new Bundle());
                        context.getSharedPreferences("Feedback", MODE_PRIVATE).edit().putBoolean("feedbackGiven", true).apply();
                        feedBackDialog.dismiss();
                    }

                    @Override
                    public void onAmbiguityFeedback(@NonNull FeedBackDialog feedBackDialog) {
                        firebaseAnalytics.logEvent("someone_rated_awesome", new Bundle());
                        logger.logEvent("someone_rated_awesome", new Bundle());
                        // The two Play Core calls run asynchronously: if the first fails, nothing
                        // is shown, and the toast follows whenever a launched flow completes,
                        // whether or not a rating was given.
                        ReviewManager manager = ReviewManagerFactory.create(context);
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
                                flow.addOnCompleteListener(task1 -> {
                                    Toast.makeText(context, "Thanks for your support", Toast.LENGTH_LONG).show();
                                });
                            }
                        });
                        // Runs right after the request is started, so feedbackGiven is set and the
                        // dialog closed before the Play prompt appears, or even if it never does.
                        context.getSharedPreferences("Feedback", MODE_PRIVATE).edit().putBoolean("feedbackGiven", true).apply();
                        feedBackDialog.dismiss();
                    }

                    @Override
                    public void onCancelListener(@NonNull DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    public static void submitNegativeFeedbackToFirebase(Context context) {
        Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.feedback_dialog_layout);
        dialog.setTitle("Feedback");
        dialog.setCancelable(false);
        Button SubmitFeedBbackButton = dialog.findViewById(R.id.feedback_dialog_feedback_submit);
        Button CancelButton = dialog.findViewById(R.id.feedback_dialog_feedback_cancel);
        CancelButton.setOnClickListener(v -> dialog.dismiss());
        EditText editText = dialog.findViewById(R.id.feedback_dialog_feedback_layout);
        SubmitFeedBbackButton.setOnClickListener(v -> {
            String feedback = editText.getText().toString();
            if (feedback.length() > 0) {
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                Map<String, Object> feedBackmap = new HashMap<>();
                feedBackmap.put("feedback", feedback);
                if (firebaseAuth.getCurrentUser() != null) {
                    feedBackmap.put("uid", firebaseAuth.getCurrentUser().getUid());
                }
                // set is not awaited, so the dialog closes and the toast shows before the write
                // completes, and a failed write is not reported here.
                firestore.collection("feedback").document().set(feedBackmap);
                dialog.dismiss();
                Toast.makeText(context, "Thanks for your Feedback", Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(context, "Thanks for your support", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Opens a chat with the fixed support number in the messaging app through its send link, or
     * falls back to an SMS composer prefilled with message when that package is not installed.
     * Only the SMS start is guarded; if no app can handle it, the user sees a failure toast.
     */
    public static void sendMessage(Context context, String message) {
        boolean isAppInstalled;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The installed check is whether getPackageInfo throws NameNotFoundException; the flag
            // value does not affect that.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
            isAppInstalled = false;
        }
        if (isAppInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + "+910000000000" + "&text=" + message));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
            // The smsto: scheme with ACTION_SENDTO limits handlers to messaging apps, and sms_body
            // is the extra those apps read for the draft text.
            Uri uri = Uri.parse("smsto:" + "+910000000000");
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            i.putExtra("sms_body", message);
            try {
                context.startActivity(i);
            } catch (Exception ep) {
                Toast.makeText(context, "Your sms has failed...", Toast.LENGTH_LONG).show();
                ep.printStackTrace();
            }
        }
    }

    /**
     * Shows a help popup with two actions: "message us" calls sendMessage with a fixed greeting,
     * and "call us" opens the dialer. The AlertDialog has no buttons and uses the inflated layout
     * as its whole content.
     */
    public static void callHelpButton(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View layout = LayoutInflater.from(context).inflate(R.layout.wedding_product_screen_help_popup_layout, null);
        layout.findViewById(R.id.wedding_product_help_popup_message_us).setOnClickListener(view1 -> {
            sendMessage(context, "Hey! Need help");
        });
        layout.findViewById(R.id.wedding_product_help_popup_call_us).setOnClickListener(view1 -> {
            Uri number = Uri.parse("tel:" + "+910000000000");
            // ACTION_DIAL only fills in the number in the dialer and needs no CALL_PHONE
            // permission; on a SecurityException the number is shown in a toast instead.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            try {
                context.startActivity(callIntent);
            } catch (SecurityException e) {
                Toast.makeText(context, "Call us on +91-0000000000", Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.setView(layout);
        alertDialog.show();
    }

    /**
     * Logs one item event to Firebase Analytics and a matching event to Facebook app events, with
     * the category's price and the currency code held in MainWeddingFragment.mainCurrencyCode.
     * "purchase" as event_name adds the price as value, and "purchase" as event_name_fb uses
     * logPurchase instead of a plain event. Any exception, such as Currency.getInstance rejecting
     * a null or unknown code, is swallowed and does not reach the caller.
     */
    public static void sendDataToAnalyticsSingleItem(String event_name, String itemID, String category, Context context, String event_name_fb) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", itemID);
            bundle.putString("item_category", category);
            bundle.putInt("price", ImportantMethods.returnPriceWithCategory(category, context));
            if (Objects.equals(event_name, "purchase")) {
                bundle.putInt("value", ImportantMethods.returnPriceWithCategory(category, context));
            }
            bundle.putString("currency", MainWeddingFragment.mainCurrencyCode);
            FirebaseAnalytics.getInstance(context).logEvent(event_name, bundle);
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // A fresh bundle is used for Facebook because its parameter keys are the
            // AppEventsConstants ones, not the Firebase keys above.
            bundle = new Bundle();
            bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, MainWeddingFragment.mainCurrencyCode);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, category);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemID);
            if (Objects.equals(event_name_fb, "purchase")) {
                // logPurchase takes the amount and currency directly, so the prepared bundle is
                // not passed on this branch.
                logger.logPurchase(BigDecimal.valueOf(ImportantMethods.returnPriceWithCategory(category, context)), Currency.getInstance(MainWeddingFragment.mainCurrencyCode));
            } else {
                logger.logEvent(event_name_fb, bundle);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns the current time in milliseconds modulo 10^10, so the result has at most ten digits:
     * 12345678901234 ms gives 5678901234. It can have fewer digits, and two calls in the same
     * millisecond return the same number. A result that is not positive is replaced by 1, so the
     * id is never 0 or negative.
     */
    public static long getRandomTenDigitID() {
        long num = System.currentTimeMillis() % 10000000000L;
        return num > 0 ? num : 1;
    }

    /**
     * Loads an icon into imageViewImage and picks the loader by a substring of the link: ".svg"
     * goes through GlideToVectorYou and is tinted with color, ".png" goes through Picasso
     * untinted, and ".rand" is read by that name from the app's private files. A link that matches
     * none of these loads nothing, and the checks run in that order, so a link containing both
     * ".svg" and ".png" is treated as SVG.
     */
    public static void setIconOnImageUsingLink(ImageView imageViewImage, String linkOfIcon, int color, Context context) {
        if (linkOfIcon.contains(".svg")) {
            GlideToVectorYou.init().with(context).withListener(new GlideToVectorYouListener() {
                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onResourceReady() {
                    // The tint is applied 100 ms after the resource is ready, as a layer paint
                    // with a SRC_ATOP color filter, which keeps the icon's alpha shape and
                    // replaces its colors with color; new Handler() posts to the calling thread's
                    // Looper.
                    new Handler().postDelayed(() -> {
                        Paint paint = new Paint();
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        paint.setColorFilter(filter);
                        imageViewImage.setLayerPaint(paint);
                    }, 100);

                }
            }).setPlaceHolder(R.drawable.hourglass_loading_icon, R.drawable.hourglass_loading_icon)
                    .load(Uri.parse(linkOfIcon), imageViewImage);
        } else if (linkOfIcon.contains(".png")) {
            Picasso.get().load(linkOfIcon).into(imageViewImage);
        } else if (linkOfIcon.contains(".rand")) {
            // openFileInput takes a bare file name in the app's internal storage; a missing file
            // is only printed, and the view stays empty.
            try {
                imageViewImage.setImageBitmap(BitmapFactory.decodeStream(context.openFileInput(linkOfIcon)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds page pagePosition off-screen inside frameLayoutForBitmap; through setTextOnImage, the
     * page's bitmap ends up in the hosting activity's savePageToFile. Earlier views in the frame
     * are removed first, so starting another page in the same frame discards the previous page's
     * views. The page is fixed at 800 by 1200 px, and 1200 / 1500 gives the 0.8 scale that
     * setTextOnImage applies.
     */
    public static void makeBitmaps(int pagePosition, Context context, FrameLayout frameLayoutForBitmap, WeddingCardSinglePageData pageData) {
        // INVISIBLE, unlike GONE, keeps the frame in layout, so the page is still measured and can
        // be drawn to a canvas without being seen.
        frameLayoutForBitmap.setVisibility(View.INVISIBLE);
        frameLayoutForBitmap.removeAllViews();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        ImageView bgImageView = new ImageView(context);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(800, 1200));
        frameLayoutForBitmap.addView(relativeLayout);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(800, 1200);
        bgImageView.setLayoutParams(imageViewLayoutParams);
        relativeLayout.addView(bgImageView);
        String fullTextOfPage = pageData.getText();
        String alltextprops = pageData.getTextProp();
        String linkForBG = pageData.getImageLink();
        String stringOfIconsOnPage = pageData.getIconString();
        // Text and icons are added only after the background has loaded, so the captured bitmap
        // includes it; on a load error only a toast appears and this page never reaches
        // savePageToFile.
        Picasso.get().load(linkForBG).into(bgImageView, new Callback() {
            @Override
            public void onSuccess() {
                //waits for the layout pass before placing text and icons on the page
                ViewTreeObserver vto = relativeLayout.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int cardHeight = relativeLayout.getHeight();
                            // A page with neither texts nor icons is reported as an error and is
                            // not captured.
                            boolean hasText = !(alltextprops == null || alltextprops.equals("") || fullTextOfPage == null || fullTextOfPage.equals(""));
                            boolean hasIcon = !(stringOfIconsOnPage == null || stringOfIconsOnPage.equals(""));
                            if (hasText || hasIcon) {
                                setTextOnImage(relativeLayout, alltextprops, fullTextOfPage, pagePosition, stringOfIconsOnPage, context);
                            } else {
                                Toast.makeText(context, "Error : One Page is completely empty", Toast.LENGTH_LONG).show();
                            }
                            // The same one-shot rule as the card methods applies: the listener
                            // removes itself once a pass reports a nonzero height.
                            if (cardHeight != 0) {
                                relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context, "something went wrong:- \n " + e, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Draws texts and icons onto the 800 by 1200 page using the same string formats as
     * setTextOnCardUpdated but a fixed scale of 0.8, then captures the page after 200 ms. Text
     * entries here always get a translationZ, which is 0 when the field is absent. Text colors and
     * numbers are parsed outside any try, so a malformed text entry throws out of the caller's
     * layout listener before the capture is scheduled.
     */
    private static void setTextOnImage(RelativeLayout fillStuffWithThis, String theProps, String theText, int pagePosition, String setOfIconsAsStrings, Context context) {
        if (theProps != null && !theProps.equals("") && theText != null && !theText.equals("")) {
            String[] theProppSeparated = theProps.split("=");
            String[] texttSeparated = theText.split("=");
            Log.i("pagesLog", theProppSeparated.length + "-----" + texttSeparated.length);
            if (texttSeparated.length > 0 && theProppSeparated.length == texttSeparated.length) {
                for (int i = 0; i < theProppSeparated.length; i++) {
                    Log.i("pagesLog", theProppSeparated.length + " " + i);
                    String theProps2 = theProppSeparated[i];
                    String[] thePropsSeparated = theProps2.split(",");
                    TextView textView = new TextView(context);
                    textView.setText(texttSeparated[i]);
                    textView.setAllCaps(false);
                    textView.setIncludeFontPadding(false);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textView.setTextColor(Color.parseColor(thePropsSeparated[2]));
                    if (thePropsSeparated.length >= 6) {
                        textView.setTranslationZ(Float.parseFloat(thePropsSeparated[5]));
                    } else {
                        textView.setTranslationZ(0);
                    }
                    if (thePropsSeparated.length >= 8) {
                        textView.setLineSpacing(0, Float.parseFloat(thePropsSeparated[7]));
                    }
                    SharedPreferences sharedPreferences = context.getSharedPreferences("FontMap", Context.MODE_PRIVATE);
                    try {
                        textView.setTypeface(ResourcesCompat.getFont(context, sharedPreferences.getInt(thePropsSeparated[0], R.font.lora)));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log("Preview Screen Done Button" + thePropsSeparated[0] + "----" + e.toString());
                    }
                    // 0.8 is 1200 / 1500, the page ratio for this fixed height: a size of 50
                    // becomes 40 px and a top of 500 becomes 400.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(Objects.requireNonNull(thePropsSeparated[1])) * 0.8f);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    float num1 = Float.parseFloat(Objects.requireNonNull(thePropsSeparated[4]));
                    float num2 = Float.parseFloat(Objects.requireNonNull(thePropsSeparated[3]));
                    if (num1 == 0) {
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    } else if (num1 > 0) {
                        params.leftMargin = (int) (num1 * 0.8f);
                    } else {
                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        int height = displayMetrics.heightPixels;
                        int width = displayMetrics.widthPixels;
                        num1 = Math.abs(num1);
                        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                        // For a negative left, the text is measured and placed from the right
                        // edge: on the 800 px page, a 200 px text with left -50 gives 800 - 200 -
                        // 40 = 560.
                        params.leftMargin = (int) (fillStuffWithThis.getWidth() - textView.getMeasuredWidth() - (num1 * 0.8f));
                    }
                    params.topMargin = (int) (num2 * 0.8f);
                    textView.setTag("textView");
                    textView.setLayoutParams(params);
                    fillStuffWithThis.addView(textView);
                }
            }
        }
        if (setOfIconsAsStrings != null && !setOfIconsAsStrings.equals("")) {
            // Icon entries use the same "₹" and comma format as in setTextOnCardUpdated, scaled by
            // 0.8 instead of the card ratio.
            String[] separateIconsString = setOfIconsAsStrings.split("₹"); //this seprates the different icons

            for (int i = 0; i < separateIconsString.length; i++) {
                String theIconProps = separateIconsString[i];
                String[] theIconPropsSeparated = theIconProps.split(",");
                if (theIconPropsSeparated.length >= 5) {
                    try {
                        ImageView imageViewImage = new ImageView(context);
                        imageViewImage.setAdjustViewBounds(true);
                        int thisIconWidthAndHeight = Integer.parseInt(theIconPropsSeparated[1]);
                        int widthAndHeightForIcon = (int) (thisIconWidthAndHeight * 0.8f);
                        imageViewImage.measure(0, 0);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        if (theIconPropsSeparated.length == 6) {
                            imageViewImage.setTranslationZ(Float.parseFloat(theIconPropsSeparated[5]));
                        } else {
                            imageViewImage.setTranslationZ(0);
                        }
                        setIconOnImageUsingLink(imageViewImage, theIconPropsSeparated[0], Color.parseColor(theIconPropsSeparated[4]), context);
                        params.topMargin = (int) (Integer.parseInt(theIconPropsSeparated[2]) * 0.8f);
                        params.leftMargin = (int) (Integer.parseInt(theIconPropsSeparated[3]) * 0.8f);
                        params.height = widthAndHeightForIcon;
                        params.width = widthAndHeightForIcon;
                        imageViewImage.setLayoutParams(params);
                        fillStuffWithThis.addView(imageViewImage);
                    } catch (Exception e) {
                        Toast.makeText(context, "something went wrong:- \n " + e, Toast.LENGTH_SHORT).show();
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
            }
        }
        //this handler makes sure that we go to saving bitmap
        // only after it is painted on the screen so far
        Handler printThisViewHandler = new Handler(Looper.getMainLooper());
        printThisViewHandler.postDelayed(() -> {
            // The capture happens only if the page has a size; otherwise the user is told to call
            // the helpline and no bitmap is produced.
            if (fillStuffWithThis.getWidth() > 0 && fillStuffWithThis.getHeight() > 0) {
                // ARGB_8888 uses 4 bytes per pixel, so an 800 by 1200 page takes 3,840,000 bytes.
                Bitmap lBitmap = Bitmap.createBitmap(fillStuffWithThis.getWidth(), fillStuffWithThis.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas lCanvas = new Canvas(lBitmap);
                fillStuffWithThis.draw(lCanvas);
                // Page numbers passed on start from 1, so position 0 becomes page 1.
                int thisPageNumberFromOne = pagePosition + 1;
                String className = context.getClass().getSimpleName();
                // The activity is chosen by its simple class name, ignoring case, and then cast;
                // with any other context the bitmap is created and then dropped.
                if (className.equalsIgnoreCase("WeddingPreviewScreen")) {
                    ((WeddingPreviewScreen) context).savePageToFile(lBitmap, thisPageNumberFromOne);
                } else if (className.equalsIgnoreCase("MyWeddingCardOrders")) {
                    ((MyWeddingCardOrders) context).savePageToFile(lBitmap, thisPageNumberFromOne);
                }
            } else {
                Toast.makeText(context, "Some error Please call helpline:- \n 0000000000", Toast.LENGTH_SHORT).show();
            }
        }, 200);
    }

    /**
     * Prepends a draft to the JSON list stored under WeddingDataArrayList in DraftWeddingInvites,
     * so the newest draft comes first. The whole list is read, changed and written back on each
     * call, with no duplicate check, so saving the same draft twice stores two entries.
     */
    public static void storeDataInMyDrafts(WeddingDataClassForBackend weddingDataClassForBackend, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DraftWeddingInvites", MODE_PRIVATE);
        String jsonFromSharedPref = sharedPreferences.getString("WeddingDataArrayList", null);
        Type type = new TypeToken<ArrayList<WeddingDataClassForBackend>>() {
        }.getType();
        // Gson returns null for a null input, which happens when nothing is stored yet, so an
        // empty list is started.
        ArrayList<WeddingDataClassForBackend> weddingDataArrayListFromBackend = new Gson().fromJson(jsonFromSharedPref, type);
        if (weddingDataArrayListFromBackend == null) {
            weddingDataArrayListFromBackend = new ArrayList<>();
        }
        weddingDataArrayListFromBackend.add(0, weddingDataClassForBackend);
        String json = new Gson().toJson(weddingDataArrayListFromBackend);
        sharedPreferences.edit().putString("WeddingDataArrayList", json).apply();
    }

    /**
     * Adds value to the numeric field named rating in the rating/allcard document;
     * FieldValue.increment is applied atomically on the server, so concurrent updates are not
     * lost. The try covers only exceptions thrown while starting the call; the result of the
     * Firestore task is not observed here.
     */
    public static void updateRating(String rating, int value) {
        try {
            FirebaseFirestore.getInstance().collection("rating")
                    .document("allcard").update(String.valueOf(rating), FieldValue.increment(value));
        } catch (Exception ignored) {
        }
    }
}
