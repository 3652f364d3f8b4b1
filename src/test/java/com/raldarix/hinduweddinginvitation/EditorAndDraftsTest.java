/*
 * Robolectric tests that drive the wedding card editor, its icon picker and the saved-draft
 * screens through their own views and dialogs. Helpers open each child activity from the intent
 * its parent recorded, then hand the result back through receiveResult so the parent's own result
 * handling runs. Text fields and icons are found as direct children of the editor's root
 * RelativeLayout, in child order. Setup and teardown both clear saved details, and tests that
 * rewrite a Firestore document put the original data back in a finally block so later tests see it
 * unchanged.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.raldarix.hinduweddinginvitation.WeddingSection.EditingScreen.WeddingCardEditingIconLayout;
import com.raldarix.hinduweddinginvitation.WeddingSection.EditingScreen.WeddingCardEditingTextBox;
import com.raldarix.hinduweddinginvitation.WeddingSection.NavBarActivities.WeddingInvitationDraft;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingCardEditingScreen;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingPreviewScreen;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * NATIVE graphics mode makes bitmaps carry real pixel data, which the photo test needs to write a
 * PNG, crop it and read back the framed bitmap's width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorAndDraftsTest {

    @Before
    public void setUp() {
        // Runs before every test, and saved details are cleared so a test never starts with
        // details left by another.
        AppHost.prepare();
        DetailsAndPreviewTest.clearDetails();
    }

    @After
    public void tearDown() {
        // Clearing again after each test keeps details written here from reaching tests in other
        // classes that run in the same process.
        DetailsAndPreviewTest.clearDetails();
    }

    /**
     * Clicks the preview's edit button and builds the editor from the intent it started for
     * result. getNextStartedActivityForResult consumes that record, so callers later pass
     * editor.getIntent() as the request intent when returning the editor's result to the preview.
     */
    static WeddingCardEditingScreen openEditor(WeddingPreviewScreen preview) {
        preview.findViewById(R.id.wedding_preview_screen_edit_page_button).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivityForResult().intent;
        WeddingCardEditingScreen editor = Robolectric.buildActivity(WeddingCardEditingScreen.class, intent).setup().get();
        DetailsAndPreviewTest.settle();
        return editor;
    }

    /**
     * Collects only direct children of the editor root that are EditTexts, in child order. Tests
     * index this list by position (index 1 is the "Arjun" field), so they depend on that order.
     * The list is a snapshot: after a text is added or deleted, call this again.
     */
    static List<EditText> texts(Activity editor) {
        List<EditText> texts = new ArrayList<>();
        RelativeLayout root = editor.findViewById(R.id.weddingEditingScreenRelativeLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) texts.add((EditText) root.getChildAt(i));
        }
        return texts;
    }

    /**
     * Icons are recognised by having a wedding_editing_image_link tag rather than by type, and
     * every tagged child is assumed to be an ImageView for the cast.
     */
    static List<ImageView> icons(Activity editor) {
        List<ImageView> icons = new ArrayList<>();
        RelativeLayout root = editor.findViewById(R.id.weddingEditingScreenRelativeLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getTag(R.id.wedding_editing_image_link) != null) icons.add((ImageView) root.getChildAt(i));
        }
        return icons;
    }

    /**
     * Sends a DOWN and an UP at (5, 5) 50 ms apart, then idles 100 ms so callbacks posted by the
     * touch run before the caller asserts.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.idle(100);
    }

    /**
     * The id is looked up inside the text options panel only, because the image options panel
     * reuses ids such as edit_card_resize_text and edit_card_text_delete; imageOption does the
     * same for that panel.
     */
    static void option(Activity editor, int id) {
        editor.findViewById(R.id.edit_card_text_options).findViewById(id).performClick();
        AppHost.idle(100);
    }

    /**
     * Consumes the next for-result intent, checks it targets the text box screen and that the box
     * starts filled with the expected text, types the new text and presses update. The caller must
     * peek the same intent before this runs, since after this call the record is gone.
     */
    static Intent textBoxAnswer(Activity editor, String expected, String newText) {
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(WeddingCardEditingTextBox.class.getName(), intent.getComponent().getClassName());
        WeddingCardEditingTextBox box = Robolectric.buildActivity(WeddingCardEditingTextBox.class, intent).setup().get();
        EditText field = box.findViewById(R.id.wedding_card_editing_text_box_textview);
        assertEquals(expected, field.getText().toString());
        field.setText(newText);
        box.findViewById(R.id.wedding_card_editing_text_box_update_button).performClick();
        assertTrue(box.isFinishing());
        return shadowOf(box).getResultIntent();
    }

    /** Two fingers, the second at the given angle (degrees) around the first. */
    static MotionEvent twoFingers(long time, int action, double degrees) {
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = at[0].y = 100;
        // Pointer 1 sits 100 px from pointer 0 at the given angle: 90 degrees puts it at about
        // (100, 200), and 110 degrees at about (65.8, 194.0).
        at[1].x = (float) (100 + 100 * Math.cos(Math.toRadians(degrees)));
        at[1].y = (float) (100 + 100 * Math.sin(Math.toRadians(degrees)));
        // downTime is the given time and eventTime is 100 ms later; two pointers, precision 1 on
        // both axes, and zero for all flags, device and source.
        return MotionEvent.obtain(time, time + 100, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void editorEditsTextsOfThePageAndDoneReturnsThePageToThePreview() {
        WeddingPreviewScreen preview = DetailsAndPreviewTest.openPreview(false, true, 2);
        WeddingCardEditingScreen editor = openEditor(preview);
        List<EditText> texts = texts(editor);
        // Five text fields on this page, with the groom's name at index 1.
        assertEquals(5, texts.size());
        assertEquals("Arjun", texts.get(1).getText().toString());

        // Tapping a text selects it: the text options panel appears and the bottom menu is hidden.
        tap(texts.get(1));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_card_text_options).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.edit_card_bottom_menu).getVisibility());
        option(editor, R.id.edit_card_edit_text);
        // Java evaluates arguments left to right, so peekNextStartedActivityForResult reads the
        // text box intent before textBoxAnswer consumes it. receiveResult uses that intent to find
        // the request the editor made.
        shadowOf(editor).receiveResult(shadowOf(editor).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                textBoxAnswer(editor, "Arjun", "Arjun Kumar"));
        assertEquals("Arjun Kumar", texts.get(1).getText().toString());

        option(editor, R.id.edit_card_change_font);
        TextView font2 = editor.findViewById(R.id.edit_card_font_selector_font2);
        assertEquals(View.VISIBLE, font2.getVisibility());
        // Picks whichever of the two font names font2 is not tagged with: if font2 is
        // "great_vibes", the click goes to "cinzel". The text field's tag then records the chosen
        // font name.
        String otherFont = font2.getTag().equals("great_vibes") ? "cinzel" : "great_vibes";
        editor.findViewById(R.id.edit_card_font_selector_font_layout).findViewWithTag(otherFont).performClick();
        assertEquals(otherFont, texts.get(1).getTag());
        // Opening the line option removes the font selector from the holder. After 600 ms the
        // holder's translationY is minus its measured height, within 1 px.
        option(editor, R.id.edit_card_text_size_line);
        AppHost.idle(600);
        ViewGroup holder = editor.findViewById(R.id.wedding_card_editing_dynamic_layout_holder);
        assertNull(holder.findViewById(R.id.edit_card_font_selector_font_layout));
        holder.measure(0, 0);
        assertEquals(-holder.getMeasuredHeight(), holder.getTranslationY(), 1f);

        option(editor, R.id.edit_card_change_text_color);
        editor.findViewById(R.id.editing_screen_preset_color_option_linear_layout).findViewWithTag("#4CAF50").performClick();
        assertEquals(Color.parseColor("#4CAF50"), texts.get(1).getCurrentTextColor());
        editor.findViewById(R.id.editing_screen_preset_color_option_color_picker).performClick();
        AppHost.idle(100);
        // Calls the colour picker callback directly with dialog id 0; the text stores the full
        // ARGB value 0xFF123456.
        editor.onColorSelected(0, 0xFF123456);
        assertEquals(0xFF123456, texts.get(1).getCurrentTextColor());

        // On the size bar, progress 250 is expected to show "30.0", and the layer row becomes
        // visible for a selected text.
        option(editor, R.id.edit_card_resize_text);
        ((SeekBar) editor.findViewById(R.id.edit_ecard_seek_baar)).setProgress(250);
        assertEquals("30.0", ((TextView) editor.findViewById(R.id.edit_ecard_seek_bar_value)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_ecard_layer_row).getVisibility());
        // "top" sets the shown z index to "1", and "bottom" sets the text's translationZ back to
        // 0.
        editor.findViewById(R.id.wedding_card_editing_dynamic_layout_holder).findViewWithTag("top").performClick();
        assertEquals("1", ((TextView) editor.findViewById(R.id.edit_ecard_z_index_value)).getText().toString());
        editor.findViewById(R.id.wedding_card_editing_dynamic_layout_holder).findViewWithTag("bottom").performClick();
        assertEquals(0f, texts.get(1).getTranslationZ(), 0f);
        View up = editor.findViewById(R.id.wedding_card_editing_dynamic_layout_holder).findViewWithTag("U");
        up.performClick();
        // top is read after the single click, so the asserted 30 px rise comes only from holding
        // "U" for 650 ms, then the 400 ms idle after release.
        int top = ((RelativeLayout.LayoutParams) texts.get(1).getLayoutParams()).topMargin;
        long now = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.idle(650);
        up.dispatchTouchEvent(MotionEvent.obtain(now, now + 650, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.idle(400);
        assertEquals(top - 30, ((RelativeLayout.LayoutParams) texts.get(1).getLayoutParams()).topMargin);

        // The line option is clicked twice before the line-height bar is used. Progress 100 gives
        // a 1.5 spacing multiplier, which later shows up as ",1.5," in this text's properties.
        option(editor, R.id.edit_card_text_size_line);
        option(editor, R.id.edit_card_text_size_line);
        ((SeekBar) editor.findViewById(R.id.edit_ecard_line_height_seek_bar)).setProgress(100);
        assertEquals(1.5f, texts.get(1).getLineSpacingMultiplier(), 0.001f);

        EditText title = texts.get(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        int left = params.leftMargin;
        View centreLine = editor.findViewById(R.id.wedding_card_editing_center_line);
        // Drag the title: moving 5 px right and 40 px down keeps leftMargin within 2 px of where
        // it started while the centre line shows. A further move to x = 500 is 200 px from the
        // down point, so leftMargin becomes left + 200 and the line hides. The events reuse the
        // earlier timestamp as their base.
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, 305, 340, 0));
        assertEquals(View.VISIBLE, centreLine.getVisibility());
        assertEquals(left, params.leftMargin, 2);
        title.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, 500, 340, 0));
        assertEquals(left + 200, params.leftMargin);
        assertEquals(View.INVISIBLE, centreLine.getVisibility());
        title.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 500, 340, 0));
        AppHost.idle(100);

        EditText weds = texts.get(2);
        // Rotation gesture: one finger goes down, then a second finger joins at 90 degrees and
        // moves to 100 and 110 degrees. The pointer index 1 is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT. The net turn of 110 - 90 gives the expected 20-degree
        // rotation, within 0.5.
        weds.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        int[] turns = {90, 100, 110};
        for (int k = 0; k < turns.length; k++) {
            weds.dispatchTouchEvent(twoFingers(now, k == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE, turns[k]));
            AppHost.idle(20);
        }
        weds.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110));
        assertEquals(20f, weds.getRotation(), 0.5f);

        // Deleting the fifth text leaves four, and the list is rebuilt to count them.
        tap(texts.get(4));
        option(editor, R.id.edit_card_text_delete);
        assertEquals(4, texts(editor).size());

        // A new text box starts as "New Text". The entered "=" stays plain in the field but is
        // written as fullwidth U+FF1D in the returned textString, so splitting on "=" still yields
        // one field per text.
        editor.findViewById(R.id.edit_card_add_text).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                textBoxAnswer(editor, "New Text", "Shubh Vivah = 2027"));
        assertEquals("Shubh Vivah = 2027", texts(editor).get(4).getText().toString());

        // Done returns five "="-separated property records, one per text. The record for "Arjun
        // Kumar" starts with the chosen font and a comma, and holds the colour as "#123456"
        // without alpha and the 1.5 line spacing. iconString is empty because no icon was added,
        // and imageLink passes through unchanged.
        editor.findViewById(R.id.wedding_card_editing_toolbar_done_button).performClick();
        Intent done = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String[] props = done.getStringExtra("textPropString").split("=");
        assertEquals("Wedding Invitation=Arjun Kumar=weds=Priya=Shubh Vivah \uFF1D 2027", done.getStringExtra("textString"));
        assertEquals(5, props.length);
        assertTrue(props[1], props[1].startsWith(otherFont + ",") && props[1].contains(",#123456,"));
        assertTrue(props[1], props[1].contains(",1.5,"));
        assertEquals("", done.getStringExtra("iconString"));
        assertEquals(editor.getIntent().getStringExtra("imageLink"), done.getStringExtra("imageLink"));

        // editor.getIntent() stands in as the request intent because openEditor consumed the
        // started-activity record. The preview then shows the edited texts in its pager.
        shadowOf(preview).receiveResult(editor.getIntent(), Activity.RESULT_OK, done);
        DetailsAndPreviewTest.settle();
        List<String> shown = AppHost.texts(preview.findViewById(R.id.wedding_preview_screen_view_pager));
        assertTrue(shown.toString(), shown.contains("Arjun Kumar") && shown.contains("Shubh Vivah \uFF1D 2027"));
    }

    @Test
    public void editorWarnsWhenNothingIsSelectedAndBackAsksBeforeLosingChanges() {
        WeddingCardEditingScreen editor = openEditor(DetailsAndPreviewTest.openPreview(true, false, 1));
        // With nothing selected, the font option gives a text-specific toast, while the resize and
        // line options both give the generic "No item is selected." toast.
        editor.onTextOptionSelected(editor.findViewById(R.id.edit_card_change_font));
        assertEquals("No text selected.\nPlease make a selection using long tap.", ShadowToast.getTextOfLatestToast());
        editor.onTextOptionSelected(editor.findViewById(R.id.edit_card_resize_text));
        assertEquals("No item is selected.", ShadowToast.getTextOfLatestToast());
        editor.onTextOptionSelected(editor.findViewById(R.id.edit_card_text_size_line));
        assertEquals("No item is selected.", ShadowToast.getTextOfLatestToast());

        // Back with changes asks before leaving, and the positive button finishes the editor.
        editor.findViewById(R.id.wedding_card_editing_toolbar_back_button).performClick();
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Changes will be Lost", shadowOf(back).getTitle().toString());
        back.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertTrue(editor.isFinishing());
    }

    /**
     * Uses peek rather than get, so the record stays for the test to consume later when it returns
     * the icon result to the editor.
     */
    static WeddingCardEditingIconLayout openIcons(WeddingCardEditingScreen editor) {
        editor.findViewById(R.id.edit_card_add_image).performClick();
        Intent intent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        WeddingCardEditingIconLayout icons = Robolectric.buildActivity(WeddingCardEditingIconLayout.class, intent).setup().get();
        DetailsAndPreviewTest.settle();
        return icons;
    }

    /**
     * Searches only the RecyclerView's attached children, so it returns null for a category that
     * is scrolled off screen or not yet laid out.
     */
    static View categoryItem(RecyclerView categories, String name) {
        for (int i = 0; i < categories.getChildCount(); i++) {
            View item = categories.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.wedding_editing_backend_icon_category_item_text_view)).getText().toString())) return item;
        }
        return null;
    }

    static void imageOption(Activity editor, int id) {
        editor.findViewById(R.id.edit_card_image_options).findViewById(id).performClick();
        AppHost.idle(100);
    }

    @Test
    public void iconFromFirestoreListsIsPlacedSizedColouredAndReturnedInTheIconString() {
        WeddingCardEditingScreen editor = openEditor(DetailsAndPreviewTest.openPreview(false, true, 1));
        WeddingCardEditingIconLayout iconLayout = openIcons(editor);
        RecyclerView categories = iconLayout.findViewById(R.id.wedding_editing_icon_layout_recycler_view);
        // The stub icon document has three categories. Expanding "God" shows its three icons, and
        // picking the second one (index 1) finishes the picker with a link ending in
        // icon_kalash.png.
        assertEquals(3, categories.getAdapter().getItemCount());
        View god = categoryItem(categories, "God");
        god.findViewById(R.id.wedding_editing_backend_icon_category_item_parent_linear_layout).performClick();
        DetailsAndPreviewTest.settle();
        RecyclerView godIcons = god.findViewById(R.id.wedding_editing_backend_icon_category_item_recyclerLayout);
        assertEquals(3, godIcons.getAdapter().getItemCount());
        godIcons.getChildAt(1).performClick();
        assertTrue(iconLayout.isFinishing());
        Intent picked = shadowOf(iconLayout).getResultIntent();
        assertTrue(picked.getStringExtra("imageLink").endsWith("icon_kalash.png"));

        // getNextStartedActivityForResult consumes the record that openIcons only peeked. The
        // placed icon is selected at once, so the image options panel is visible.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        DetailsAndPreviewTest.settle();
        assertEquals(1, icons(editor).size());
        ImageView icon = icons(editor).get(0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_card_image_options).getVisibility());
        // For an icon, size bar progress 300 sets the layout height to exactly 300. The colour is
        // kept as an int in the wedding_editing_image_color tag, not applied as a text colour.
        imageOption(editor, R.id.edit_card_resize_text);
        ((SeekBar) editor.findViewById(R.id.edit_ecard_seek_baar)).setProgress(300);
        assertEquals(300, icon.getLayoutParams().height);
        imageOption(editor, R.id.edit_card_change_text_color);
        editor.findViewById(R.id.editing_screen_preset_color_option_linear_layout).findViewWithTag("#B71C1C").performClick();
        assertEquals(Color.parseColor("#B71C1C"), icon.getTag(R.id.wedding_editing_image_color));
        imageOption(editor, R.id.edit_card_resize_text);
        // The icon layer buttons are tagged "up" (lowercase, unlike the text row's "U"), and one
        // click raises translationZ to 2.
        editor.findViewById(R.id.wedding_card_editing_dynamic_layout_holder).findViewWithTag("up").performClick();
        assertEquals(2f, icon.getTranslationZ(), 0f);

        editor.findViewById(R.id.wedding_card_editing_toolbar_done_button).performClick();
        // iconString is comma-separated with six fields for the one icon: the link is first and
        // the colour hex is at index 4.
        String[] iconProps = shadowOf(editor).getResultIntent().getStringExtra("iconString").split(",");
        assertTrue(iconProps[0].endsWith("icon_kalash.png"));
        assertEquals("#B71C1C", iconProps[4]);
        assertEquals(6, iconProps.length);
    }

    @Test
    public void ownPhotoIsPickedCroppedFramedAndSavedAsARandFileThenDeletedFromThePage() throws Exception {
        WeddingCardEditingScreen editor = openEditor(DetailsAndPreviewTest.openPreview(false, true, 1));
        WeddingCardEditingIconLayout iconLayout = openIcons(editor);
        // Uploading from the device starts an ACTION_PICK. The test answers with a file Uri to a
        // 300x200 blue PNG written to the cache directory.
        iconLayout.findViewById(R.id.wedding_editing_icon_layout_upload_image_from_device).performClick();
        Intent pick = shadowOf(iconLayout).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(iconLayout.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(iconLayout).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the pick, the icon layout starts CropImageActivity. The test clicks the view whose
        // text is "Crop" and passes the cropper's result back using the crop intent as the
        // request.
        Intent crop = shadowOf(iconLayout).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        DetailsAndPreviewTest.findText(cropper.getWindow().getDecorView(), "Crop").performClick();
        shadowOf(iconLayout).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        AppHost.idle(100);

        // The framing popup's crop_2 option redraws the image at 400 px wide. Done then returns a
        // link ending in ".rand", resolved against the files directory and non-empty on disk.
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.wedding_editing_icon_user_upload_popup_crop_2).performClick();
        ImageView framed = popup.findViewById(R.id.wedding_editing_icon_user_upload_popup_image_view);
        assertEquals(400, ((android.graphics.drawable.BitmapDrawable) framed.getDrawable()).getBitmap().getWidth());
        popup.findViewById(R.id.wedding_editing_icon_user_upload_popup_done_button).performClick();
        String link = shadowOf(iconLayout).getResultIntent().getStringExtra("imageLink");
        assertTrue(link, link.endsWith(".rand"));
        assertTrue(new File(iconLayout.getFilesDir(), link).length() > 0);

        // The editor shows the uploaded image as a drawable. Deleting it through the image options
        // removes it and brings the bottom menu back.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(iconLayout).getResultIntent());
        AppHost.idle(100);
        assertNotNull(icons(editor).get(0).getDrawable());
        imageOption(editor, R.id.edit_card_text_delete);
        assertEquals(0, icons(editor).size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_card_bottom_menu).getVisibility());
    }

    @Test
    public void editorPlacesThePageTextsWhenTheCardImageIsMissing() {
        String path = "weddinginvitations/allcard/cards/w1001";
        Map<String, Object> card = FirebaseFirestore.getInstance().document(path).get().getResult().getData();
        // The copy is edited so that card keeps the original map for the restore in finally. Only
        // the front image link is pointed at a file that does not exist.
        Map<String, Object> missing = new HashMap<>(card);
        missing.put("mediumImgFrontLink", new File("stubs/images/no_such_card.png").getAbsoluteFile().toURI().toString());
        FirebaseFirestore.getInstance().document(path).set(missing);
        try {
            WeddingCardEditingScreen editor = openEditor(DetailsAndPreviewTest.openPreview(false, true, 1));
            // A failed card image shows a toast but still places all five texts, and done returns
            // the incoming "text" extra unchanged as textString.
            assertEquals("Card image could not be loaded", ShadowToast.getTextOfLatestToast());
            assertEquals(5, texts(editor).size());
            editor.findViewById(R.id.wedding_card_editing_toolbar_done_button).performClick();
            assertEquals(editor.getIntent().getStringExtra("text"), shadowOf(editor).getResultIntent().getStringExtra("textString"));
        } finally {
            FirebaseFirestore.getInstance().document(path).set(card);
        }
    }

    @Test
    public void aCategoryRowRecycledForAnotherCategoryComesBackCollapsed() {
        String path = "weddinginvitations/weddingicons";
        Map<String, Object> icons = FirebaseFirestore.getInstance().document(path).get().getResult().getData();
        // LinkedHashMap keeps "Category 10" to "Category 29" in insertion order. That is 20
        // categories, each with a single icon link, stored under the arrayListMap key.
        Map<String, Object> many = new LinkedHashMap<>();
        for (int i = 10; i < 30; i++) {
            many.put("Category " + i, Arrays.asList(new File("stubs/images/icon_kalash.png").getAbsoluteFile().toURI().toString()));
        }
        FirebaseFirestore.getInstance().document(path).set(Collections.singletonMap("arrayListMap", many));
        try {
            WeddingCardEditingIconLayout iconLayout = openIcons(openEditor(DetailsAndPreviewTest.openPreview(false, true, 1)));
            RecyclerView categories = iconLayout.findViewById(R.id.wedding_editing_icon_layout_recycler_view);
            View first = categories.getChildAt(0);
            String firstName = ((TextView) first.findViewById(R.id.wedding_editing_backend_icon_category_item_text_view)).getText().toString();
            first.findViewById(R.id.wedding_editing_backend_icon_category_item_parent_linear_layout).performClick();
            DetailsAndPreviewTest.settle();
            // After the first row is expanded, twelve scrolls of 100 px (1200 px in total) make
            // the list rebind recycled rows. Every attached row other than the first category must
            // be collapsed; the failure message is the row's name.
            for (int k = 0; k < 12; k++) {
                categories.scrollBy(0, 100);
                AppHost.idle(20);
                for (int i = 0; i < categories.getChildCount(); i++) {
                    View row = categories.getChildAt(i);
                    String name = ((TextView) row.findViewById(R.id.wedding_editing_backend_icon_category_item_text_view)).getText().toString();
                    assertFalse(name, !name.equals(firstName) && ((net.cachapa.expandablelayout.ExpandableLayout)
                            row.findViewById(R.id.wedding_editing_backend_icon_category_item_expandable_layout)).isExpanded());
                }
            }
        } finally {
            FirebaseFirestore.getInstance().document(path).set(icons);
        }
    }

    /**
     * Back on a preview opens a dialog, and its positive button stores the card as a draft, as the
     * draft count after two saves shows.
     */
    static void saveDraft(WeddingPreviewScreen preview) {
        preview.onBackPressed();
        DetailsAndPreviewTest.clickButton((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Counts the drafts in the JSON array under WeddingDataArrayList. If the key is absent, the
     * default "[]" gives 0.
     */
    static int drafts(Context context) {
        String json = context.getSharedPreferences("DraftWeddingInvites", Context.MODE_PRIVATE).getString("WeddingDataArrayList", "[]");
        return new com.google.gson.JsonParser().parse(json).getAsJsonArray().size();
    }

    /**
     * Presses delete in the sheet, then button1 (the positive button) of the confirmation dialog
     * that appears last.
     */
    static void confirmDelete(View sheet) {
        sheet.findViewById(R.id.wedding_bottom_sheet_button_delete).performClick();
        AppHost.idle(100);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((TextView) confirm.findViewById(android.R.id.button1)).performClick();
        AppHost.idle(100);
    }

    @Test
    public void draftsCarouselAndMyDraftsListOpenAndDeleteSavedCards() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the draft count starts at 0 before the two saves.
        context.getSharedPreferences("DraftWeddingInvites", Context.MODE_PRIVATE).edit().clear().commit();
        saveDraft(DetailsAndPreviewTest.openPreview(false, true, 1));
        saveDraft(DetailsAndPreviewTest.openPreview(true, false, 2));
        assertEquals(2, drafts(context));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DetailsAndPreviewTest.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.wedding_card_draft_section).getVisibility());
        androidx.viewpager2.widget.ViewPager2 carousel = home.findViewById(R.id.viewPager2_draft_wedding_card);
        assertEquals(2, carousel.getAdapter().getItemCount());
        // ViewPager2 holds its pages in an internal RecyclerView, its first child, and clicking
        // the first item opens a preview sheet with three pages and three dots.
        RecyclerView carouselItems = (RecyclerView) carousel.getChildAt(0);
        carouselItems.getChildAt(0).performClick();
        DetailsAndPreviewTest.settle();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        androidx.viewpager2.widget.ViewPager2 pages = sheet.findViewById(R.id.wedding_card_preview_view_pager);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(3, ((ViewGroup) ((ViewGroup) sheet.findViewById(R.id.dots_indicator_wedding_preview_sheet)).getChildAt(0)).getChildCount());
        // The sheet's open button starts the preview with isDraft set. That draft shows "Priya"
        // and three pages.
        sheet.findViewById(R.id.wedding_bottom_sheet_button).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("isDraft", false));
        WeddingPreviewScreen draft = Robolectric.buildActivity(WeddingPreviewScreen.class, open).setup().get();
        DetailsAndPreviewTest.settle();
        assertTrue(AppHost.texts(draft.getWindow().getDecorView()).contains("Priya"));
        assertEquals(3, DetailsAndPreviewTest.pageCount(draft));

        // Deleting from the carousel sheet removes one stored draft and dismisses the sheet.
        confirmDelete(sheet.findViewById(R.id.wedding_bottom_sheet_linear_layout));
        assertEquals(1, drafts(context));
        assertFalse(sheet.isShowing());

        WeddingInvitationDraft list = Robolectric.buildActivity(WeddingInvitationDraft.class).setup().get();
        DetailsAndPreviewTest.settle();
        RecyclerView items = list.findViewById(R.id.activity_wedding_draft_recycler_view);
        assertEquals(1, items.getAdapter().getItemCount());
        DetailsAndPreviewTest.itemAt(items, 0).performClick();
        DetailsAndPreviewTest.settle();
        // Deleting from the drafts list updates its adapter in place to zero items. New list and
        // home activities then show the empty message and hide the drafts section.
        confirmDelete(ShadowDialog.getLatestDialog().findViewById(R.id.wedding_bottom_sheet_linear_layout));
        assertEquals(0, drafts(context));
        assertEquals(0, items.getAdapter().getItemCount());
        list = Robolectric.buildActivity(WeddingInvitationDraft.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_wedding_draft_no_item_text_view).getVisibility());
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(500);
        assertEquals(View.GONE, home.findViewById(R.id.wedding_card_draft_section).getVisibility());
    }
}
