/*
 * Robolectric tests that drive the card screens through their visible controls: the home category
 * list, in-app message clicks, the card list with its editor chooser, both card editors and their
 * saved output, and failed card loads. Each test builds a real activity, clicks or touches views
 * found by id or tag, and reads the started intents, toasts, dialogs, layout params and saved
 * files. Shared helpers poll for asynchronous loading with waitUntil, pull each started intent
 * with next, answer the photo picker with pickPhoto, and build single- or two-finger touch events.
 * AppHost.prepare runs before every test, and AppHost.idle is called between steps so timed work
 * can complete before assertions.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.EditCardSharingActivity;
import com.raldarix.hinduweddinginvitation.SharingScreenCard.GreetingCardSharingActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.raldarix.hinduweddinginvitation.cards.CategoryListFragment;
import com.raldarix.hinduweddinginvitation.cards.ecards.EcardsListView;
import com.raldarix.hinduweddinginvitation.cards.ecards.EditECardActivity;
import com.raldarix.hinduweddinginvitation.cards.ecards.EditGreetingCardActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Every test gets a fresh activity built with Robolectric, so views and intents do not carry over
 * between tests; only work done through AppHost and shared preferences is outside each activity.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardsTest {

    /**
     * AppHost.prepare runs before each test, so every test starts from whatever state it sets up.
     */
    @Before
    public void setUp() {
        AppHost.prepare();
    }

    /**
     * Polls the condition at most 200 times, calling AppHost.idle(50) and sleeping 20 ms of real
     * time between polls, so the real wait is capped near 200 × 20 ms = 4 s. The final assertion
     * checks the condition once more, so a condition that turns true during the last pause still
     * passes, and one that never does fails with "timed out".
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppHost.idle(50);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns from the queue, so each
     * call sees the next started activity; a null result fails with "no activity started".
     */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /**
     * findViewWithTag searches the whole subtree, the root included, and returns the first match
     * or null.
     */
    static View withTag(View root, String tag) {
        return root.findViewWithTag(tag);
    }

    /**
     * Opens the card list for a category and sub-category, then returns once the loading view is
     * GONE, which the tests treat as the list having filled. The extra 500 ms idle gives the
     * RecyclerView time to bind its rows, so findViewHolderForAdapterPosition does not return
     * null.
     */
    static EcardsListView list(String category, String subCategory) throws InterruptedException {
        Intent intent = new Intent().putExtra("category", category).putExtra("subCategory", subCategory);
        EcardsListView list = Robolectric.buildActivity(EcardsListView.class, intent).setup().get();
        waitUntil(() -> list.findViewById(R.id.ecard_list_view_loading).getVisibility() == View.GONE);
        AppHost.idle(500);
        return list;
    }

    @Test
    public void homeScreenShowsTheCategoriesAndACardTileOpensItsList() {
        // The 1000 ms idle lets the category fragment attach before it is looked up in its
        // container.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(1000);
        CategoryListFragment shown = (CategoryListFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_activity_category_list_container);
        assertNotNull(shown);
        assertTrue(shown.isVisible());
        ExpandableLayout birthday = home.findViewById(R.id.birthday_expandable_layout);
        ExpandableLayout anniversary = home.findViewById(R.id.anniversary_expandable_layout);
        // The category headers act as an accordion: opening anniversary while birthday is open
        // leaves birthday collapsed and GONE. Birthday is clicked a second time first, so it is
        // closed before anniversary opens.
        home.findViewById(R.id.category_birthday).performClick();
        AppHost.idle(500);
        assertTrue(birthday.isExpanded());
        assertEquals(View.VISIBLE, birthday.getVisibility());
        assertFalse(anniversary.isExpanded());
        home.findViewById(R.id.category_birthday).performClick();
        home.findViewById(R.id.category_anniversary).performClick();
        AppHost.idle(500);
        assertFalse(birthday.isExpanded());
        assertEquals(View.GONE, birthday.getVisibility());
        assertTrue(anniversary.isExpanded());

        // Card tiles are tagged "category;subCategory", and a click starts EcardsListView with the
        // two halves as the "category" and "subCategory" extras.
        withTag(shown.getView(), "anniversary;wife").performClick();
        Intent intent = next(home);
        assertEquals(EcardsListView.class.getName(), intent.getComponent().getClassName());
        assertEquals("anniversary", intent.getStringExtra("category"));
        assertEquals("wife", intent.getStringExtra("subCategory"));
        withTag(shown.getView(), "feelings;thankyou").performClick();
        assertEquals("thankyou", next(home).getStringExtra("subCategory"));
    }

    @Test
    public void anInAppMessageClickWithACategoryOpensItsListAndOneWithoutDoesNot() {
        // the home screen is recreated (a rotation): only the shown one answers the click
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The busy loop above drains every activity started during setup and recreation, so next()
        // below sees only the activity started by the message click.
        Map<String, String> data = new HashMap<>();
        data.put("category", "birthday");
        data.put("subCategory", "mom");
        // The category and sub-category come from the message's data map, not from the action URL.
        // The assertNull below shows that exactly one list is started even though the screen was
        // recreated.
        FirebaseInAppMessaging.getInstance().onMessageClicked(new InAppMessage(new CampaignMetadata("c1", "Mother's day"), data), new Action("https://cards.example/mom"));
        Intent intent = next(home);
        assertEquals(EcardsListView.class.getName(), intent.getComponent().getClassName());
        assertEquals("birthday", intent.getStringExtra("category"));
        assertEquals("mom", intent.getStringExtra("subCategory"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Data that has a category but no subCategory starts nothing, even though the same
        // category was accepted above.
        Map<String, String> noSub = new HashMap<>();
        noSub.put("category", "birthday");
        FirebaseInAppMessaging.getInstance().onMessageClicked(new InAppMessage(new CampaignMetadata("c2", "Sale"), noSub), new Action(null));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
    @Test
    public void theListShowsTheSubCategoryThenTheGeneralCardsAndACardOpensTheChosenEditor() throws Exception {
        // For birthday/forher the list holds four rows: the forher cards at adapter positions 0
        // and 1, followed by the general birthday cards at 2 and 3. The "position" extra is the
        // index within the row's own sub-list, so adapter row 3 is sent as generalcards position
        // 1.
        EcardsListView list = list("birthday", "forher");
        assertEquals("Girl \n Birthday", ((TextView) list.findViewById(R.id.ecard_listview_headtext)).getText().toString());
        assertEquals(R.drawable.ic_birthday_card_girl, shadowOf(((android.widget.ImageView) list.findViewById(R.id.ecard_listview_headimage)).getDrawable()).getCreatedFromResId());
        RecyclerView cards = list.findViewById(R.id.ecard_listview_recyclerview);
        assertEquals(4, cards.getAdapter().getItemCount());
        // The e-card/greeting-card radio toggle stays hidden until the activity is paused and
        // resumed.
        assertEquals(View.GONE, list.findViewById(R.id.radio_toggle_list_view).getVisibility());

        // The first tap on a card opens a chooser dialog; innercard1 leads to the e-card editor
        // and closes the dialog.
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        android.app.AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.findViewById(R.id.innercard1).performClick();
        Intent ecard = next(list);
        assertEquals(EditECardActivity.class.getName(), ecard.getComponent().getClassName());
        assertEquals("e102", ecard.getStringExtra("DocId"));
        assertEquals("forher", ecard.getStringExtra("subCategory"));
        assertEquals(1, ecard.getIntExtra("position", -1));
        assertFalse(choose.isShowing());

        // In the chooser, innercard2 leads to the greeting-card editor. For a general card,
        // category and subCategory are sent as "birthday" and "generalcards".
        cards.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.innercard2).performClick();
        Intent gcard = next(list);
        assertEquals(EditGreetingCardActivity.class.getName(), gcard.getComponent().getClassName());
        assertEquals("e105", gcard.getStringExtra("DocId"));
        assertEquals("birthday", gcard.getStringExtra("category"));
        assertEquals("generalcards", gcard.getStringExtra("subCategory"));
        assertEquals(1, gcard.getIntExtra("position", -1));

        // After the pause and resume the radio toggle is shown with the greeting-card option
        // checked, and card taps start an editor directly, with no chooser dialog.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.radio_toggle_list_view).getVisibility());
        assertTrue(((android.widget.RadioButton) list.findViewById(R.id.gcard_radio_button)).isChecked());
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent direct = next(list);
        assertEquals(EditGreetingCardActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals("e101", direct.getStringExtra("DocId"));
        // Switching the toggle to e-card sends later taps to EditECardActivity. Adapter row 2 is
        // the first general card, so its position is 0.
        list.findViewById(R.id.ecard_radio_button).performClick();
        cards.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent toEcard = next(list);
        assertEquals(EditECardActivity.class.getName(), toEcard.getComponent().getClassName());
        assertEquals("e104", toEcard.getStringExtra("DocId"));
        assertEquals("generalcards", toEcard.getStringExtra("subCategory"));
        assertEquals(0, toEcard.getIntExtra("position", -1));
    }

    @Test
    public void headingsPerCategoryAndOnlyBirthdayAndAnniversaryAddTheGeneralCards() throws Exception {
        // Anniversary/parents and feelings/congrats show only their own cards (2 and 1). Opening
        // birthday/generalcards directly shows its 2 cards once, not doubled.
        EcardsListView parents = list("anniversary", "parents");
        assertEquals("Parents \n Anniversary", ((TextView) parents.findViewById(R.id.ecard_listview_headtext)).getText().toString());
        assertEquals(2, ((RecyclerView) parents.findViewById(R.id.ecard_listview_recyclerview)).getAdapter().getItemCount());
        EcardsListView congrats = list("feelings", "congrats");
        assertEquals("Congrats \n Cards", ((TextView) congrats.findViewById(R.id.ecard_listview_headtext)).getText().toString());
        assertEquals(1, ((RecyclerView) congrats.findViewById(R.id.ecard_listview_recyclerview)).getAdapter().getItemCount());
        EcardsListView general = list("birthday", "generalcards");
        assertEquals(2, ((RecyclerView) general.findViewById(R.id.ecard_listview_recyclerview)).getAdapter().getItemCount());

        // The heading falls back to the raw sub-category, the list stays empty and loading stays
        // VISIBLE. For that reason this list is built here without the list() helper, whose wait
        // for loading to end would time out.
        Intent other = new Intent().putExtra("category", "festival").putExtra("subCategory", "diwali");
        EcardsListView festival = Robolectric.buildActivity(EcardsListView.class, other).setup().get();
        AppHost.idle(1000);
        assertEquals("diwali", ((TextView) festival.findViewById(R.id.ecard_listview_headtext)).getText().toString());
        assertEquals(0, ((RecyclerView) festival.findViewById(R.id.ecard_listview_recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, festival.findViewById(R.id.ecard_list_view_loading).getVisibility());
    }

    /**
     * A single-pointer event at (10, 10) with down and event time 0, enough to start or end a
     * press on the view.
     */
    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /**
     * Idles 600 ms before the click and 100 ms after, so the panel button is pressed after earlier
     * timed work and its panel has time to open before the test reads it.
     */
    static void panel(View button) {
        AppHost.idle(600);
        button.performClick();
        AppHost.idle(100);
    }

    /**
     * The path is resolved against the working directory, so the stub image must exist under
     * stubs/images when the tests run.
     */
    static Uri photo() {
        return Uri.fromFile(new File("stubs/images/icon_diya.png").getAbsoluteFile());
    }

    /**
     * Takes the next activity started for a result, checks that it is an ACTION_PICK, and replies
     * with the stub photo's URI on RESULT_OK or with no data on any other result.
     */
    static void pickPhoto(Activity activity, int result) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, result, result == Activity.RESULT_OK ? new Intent().setData(photo()) : null);
    }

    @Test
    public void theECardEditorAddsStylesMovesAndDeletesTextsAddsAPhotoAndSavesTheCard() throws Exception {
        // Writing cinzel into the FontMap preferences before the editor is built is what the font
        // panel's "cinzel" tag and its first font slot are checked against below.
        activityFonts();
        Intent intent = new Intent().putExtra("DocId", "e102").putExtra("category", "birthday").putExtra("subCategory", "forher").putExtra("position", 1);
        EditECardActivity editor = Robolectric.buildActivity(EditECardActivity.class, intent).setup().get();
        android.widget.ImageView card = editor.findViewById(R.id.edit_ecard);
        waitUntil(() -> card.getDrawable() != null);
        AppHost.idle(600);
        assertEquals("Blue Balloon Wishes", ((TextView) editor.findViewById(R.id.edit_ecard_toolbar_title)).getText().toString());
        ViewGroup root = editor.findViewById(R.id.edit_ecard_relative_layout);

        // Choosing a text option with no text selected only shows this toast; long tap is how the
        // message says a selection is made.
        editor.onTextOptionSelected(editor.findViewById(R.id.edit_card_change_font));
        assertEquals("No text selected.\nPlease make a selection using long tap.", ShadowToast.getTextOfLatestToast());

        // Add text inserts an EditText tagged "tempLayout" into the card layout and shows the text
        // options row.
        editor.findViewById(R.id.edit_card_add_text).performClick();
        EditText text = (EditText) root.findViewWithTag("tempLayout");
        text.setText("Happy birthday Asha");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_card_text_options).getVisibility());

        // The seek bar's shown value is its progress plus 10: progress 30 gives a text size of 40
        // sp (size in px divided by scaledDensity) and the label "40". The layer row is hidden
        // while this panel is open.
        panel(editor.findViewById(R.id.edit_card_resize_text));
        ((SeekBar) editor.findViewById(R.id.edit_ecard_seek_baar)).setProgress(30);
        assertEquals(40f, text.getTextSize() / editor.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals("40", ((TextView) editor.findViewById(R.id.edit_ecard_seek_bar_value)).getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.edit_ecard_layer_row).getVisibility());
        View right = withTag(editor.findViewById(R.id.edit_ecard_dynamic_layout_holder), "R");
        View down = withTag(editor.findViewById(R.id.edit_ecard_dynamic_layout_holder), "D");
        // left is taken before the single right click, so moved covers that click plus the steps
        // repeated while the button is held. params is read after the clicks and is the live
        // object, so later margin changes show through it.
        int left = ((RelativeLayout.LayoutParams) text.getLayoutParams()).leftMargin;
        right.performClick();
        down.performClick();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        // Holding R for 650 ms must move the text by at least 20 px in steps that are a multiple
        // of 10. The idle after release checks that the margin no longer changes, so the repeat
        // stops on ACTION_UP.
        touch(right, MotionEvent.ACTION_DOWN);
        AppHost.idle(650);
        touch(right, MotionEvent.ACTION_UP);
        AppHost.idle(400);
        int moved = params.leftMargin - left;
        assertTrue(moved + "", moved >= 20 && moved % 10 == 0);
        AppHost.idle(1000);
        assertEquals(left + moved, params.leftMargin);
        // Holding D for 350 ms gives a top margin of at least 10 px in steps of 10 and leaves the
        // left margin unchanged.
        touch(down, MotionEvent.ACTION_DOWN);
        AppHost.idle(350);
        touch(down, MotionEvent.ACTION_UP);
        AppHost.idle(1000);
        assertTrue(params.topMargin >= 10 && params.topMargin % 10 == 0);
        assertEquals(left + moved, params.leftMargin);

        // Picking "cinzel" applies the same Typeface object that ResourcesCompat returns. Closing
        // and reopening the panel shows cinzel in the first font slot.
        panel(editor.findViewById(R.id.edit_card_change_font));
        withTag(editor.findViewById(R.id.edit_ecard_dynamic_layout_holder), "cinzel").performClick();
        assertSame(ResourcesCompat.getFont(editor, R.font.cinzel), text.getTypeface());
        editor.findViewById(R.id.edit_card_change_font).performClick();
        panel(editor.findViewById(R.id.edit_card_change_font));
        assertEquals("cinzel", ((TextView) editor.findViewById(R.id.edit_card_font_selector_font1)).getText().toString());

        // The preset tagged "#B71C1C" colours the text. The picker then reports #123456 through
        // onColorSelected with dialog id 0. On reopening, the recently used colours are shifted:
        // the picked colour becomes option 1 and the previous preset becomes option 2.
        panel(editor.findViewById(R.id.edit_card_change_text_color));
        withTag(editor.findViewById(R.id.edit_ecard_dynamic_layout_holder), "#B71C1C").performClick();
        assertEquals(Color.parseColor("#B71C1C"), text.getCurrentTextColor());
        editor.findViewById(R.id.editing_screen_preset_color_option_color_picker).performClick();
        editor.onColorSelected(0, Color.parseColor("#123456"));
        assertEquals(Color.parseColor("#123456"), text.getCurrentTextColor());
        editor.findViewById(R.id.edit_card_change_text_color).performClick();
        panel(editor.findViewById(R.id.edit_card_change_text_color));
        assertEquals("#123456", editor.findViewById(R.id.editing_screen_preset_color_option_1).getTag());
        assertEquals("#B71C1C", editor.findViewById(R.id.editing_screen_preset_color_option_2).getTag());

        // A second text brings the card layout to three children. The delete button drops the
        // count back to two and brings the bottom menu back.
        editor.findViewById(R.id.edit_card_add_text).performClick();
        assertEquals(3, root.getChildCount());
        editor.findViewById(R.id.edit_card_text_delete).performClick();
        assertEquals(2, root.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_card_bottom_menu).getVisibility());

        // A cancelled pick adds nothing and shows "Image not added."; the next pick succeeds.
        editor.findViewById(R.id.edit_card_add_image).performClick();
        pickPhoto(editor, Activity.RESULT_CANCELED);
        assertEquals("Image not added.", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.edit_card_add_image).performClick();
        pickPhoto(editor, Activity.RESULT_OK);
        // The new photo is appended as the last child of the card layout. A tap on it, with no
        // move between down and up, selects it and shows the image options.
        android.widget.ImageView photo = (android.widget.ImageView) root.getChildAt(root.getChildCount() - 1);
        assertNotNull(photo.getDrawable());
        touch(photo, MotionEvent.ACTION_DOWN);
        touch(photo, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_card_image_options).getVisibility());
        // For images the seek bar progress is used as the height in pixels without an offset: 120
        // gives a height of 120.
        panel(editor.findViewById(R.id.edit_card_resize_image));
        ((SeekBar) editor.findViewById(R.id.edit_ecard_seek_baar)).setProgress(120);
        assertEquals(120, photo.getLayoutParams().height);
        AppHost.idle(1000);

        // Next saves the card to the private file "saveImage" and starts the sharing screen with
        // orientation "s", the sub-category and the position. The test checks that the saved
        // bitmap is square and that the text's hint is empty or null afterwards.
        editor.findViewById(R.id.edit_ecard_toolbar_next).performClick();
        Intent share = next(editor);
        assertEquals(EditCardSharingActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("saveImage", share.getStringExtra("FileName"));
        assertEquals("s", share.getStringExtra("orientation"));
        assertEquals("forher", share.getStringExtra("subCategory"));
        assertEquals(1, share.getIntExtra("position", -1));
        Bitmap saved = BitmapFactory.decodeStream(editor.openFileInput("saveImage"));
        assertEquals(saved.getWidth(), saved.getHeight());
        assertEquals("", text.getHint() == null ? "" : text.getHint().toString());
    }

    /**
     * commit writes synchronously, so the preference is in place before the editor activity is
     * built.
     */
    static void activityFonts() {
        RuntimeEnvironment.getApplication().getSharedPreferences("FontMap", Context.MODE_PRIVATE).edit().putInt("cinzel", R.font.cinzel).commit();
    }

    @Test
    public void theGreetingCardEditorFillsItsPagesChangesLayoutSuggestsTextsAndSavesFourPages() throws Exception {
        activityFonts();
        Intent intent = new Intent().putExtra("DocId", "e201").putExtra("category", "anniversary").putExtra("subCategory", "parents").putExtra("position", 0);
        EditGreetingCardActivity editor = Robolectric.buildActivity(EditGreetingCardActivity.class, intent).setup().get();
        android.widget.ImageView card = editor.findViewById(R.id.edit_g_card_card_image);
        // The drawable appearing on the card image marks the end of loading. The 1500 ms idle lets
        // the tap-target guide attach before the decor view is searched for it.
        waitUntil(() -> card.getDrawable() != null);
        AppHost.idle(1500);
        assertEquals("Happy Anniversary Mom and Dad", ((TextView) editor.findViewById(R.id.edit_g_card_toolbar_title)).getText().toString());
        assertTrue(hasTapTarget(editor.getWindow().getDecorView()));

        ViewGroup page2 = editor.findViewById(R.id.edit_g_card_page2), page3 = editor.findViewById(R.id.edit_g_card_page3), page4 = editor.findViewById(R.id.edit_g_card_page4);
        // The inner-page button shows the middle pages and the change-layout option. Before a
        // layout is chosen, page 2 holds 2 children and page 3 holds 1.
        editor.findViewById(R.id.edit_g_card_inner_page_button).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_g_card_page_middle_root).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_card_change_layout).getVisibility());
        assertEquals(2, page2.getChildCount());
        assertEquals(1, page3.getChildCount());
        AppHost.idle(600);

        editor.findViewById(R.id.edit_card_change_layout).performClick();
        AppHost.idle(1500);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.greeting_card_layout_portrait).getVisibility());
        // Portrait layout "2" gives pages 2 and 3 four children each.
        withTag(editor.findViewById(R.id.greeting_card_layout_portrait), "2").performClick();
        AppHost.idle(600);
        assertEquals(4, page2.getChildCount());
        assertEquals(4, page3.getChildCount());

        // Child 1 of page 2 is a message EditText. Focusing it shows the recommended-text button,
        // whose list holds Recommended.recommendedText for the sub-category, and tapping row 1
        // copies that entry into the field.
        EditText message = (EditText) page2.getChildAt(1);
        message.requestFocus();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_g_card_recommended_text).getVisibility());
        panel(editor.findViewById(R.id.edit_g_card_recommended_text));
        RecyclerView suggestions = editor.findViewById(R.id.textlistrec);
        assertEquals(Recommended.recommendedText("parents").size(), suggestions.getAdapter().getItemCount());
        suggestions.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Recommended.recommendedText("parents").get(1), message.getText().toString());
        AppHost.idle(600);
        // The colour panel applies to the focused message, so the preset "#006400" recolours it.
        panel(editor.findViewById(R.id.edit_card_change_text_color));
        withTag(editor.findViewById(R.id.edit_g_card_dynamic_layout_holder), "#006400").performClick();
        assertEquals(Color.parseColor("#006400"), message.getCurrentTextColor());

        // Child 0 of page 2 is an image slot. Clicking it shows the image options and asks for a
        // photo at once, so pickPhoto can answer without another click.
        page2.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_card_image_options).getVisibility());
        pickPhoto(editor, Activity.RESULT_OK);
        assertNotNull(((android.widget.ImageView) page2.getChildAt(0)).getDrawable());

        // The back page starts with 2 children, and add text places a third EditText on it.
        editor.findViewById(R.id.edit_g_card_back_page_button).performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, page4.getVisibility());
        assertEquals(2, page4.getChildCount());
        editor.findViewById(R.id.edit_card_add_text).performClick();
        assertEquals(3, page4.getChildCount());
        ((EditText) page4.getChildAt(2)).setText("With love, Ravi");
        AppHost.idle(1000);

        // Next starts the greeting-card sharing screen with orientation "p" and saves one file per
        // page, from "saveImage1" to "saveImage4", each of which must decode as a bitmap.
        editor.findViewById(R.id.edit_g_card_toolbar_next).performClick();
        Intent share = next(editor);
        assertEquals(GreetingCardSharingActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("p", share.getStringExtra("orientation"));
        assertEquals("parents", share.getStringExtra("subCategory"));
        assertEquals(0, share.getIntExtra("position", -1));
        for (int i = 1; i <= 4; i++) {
            assertNotNull(BitmapFactory.decodeStream(editor.openFileInput("saveImage" + i)));
        }
    }

    @Test
    public void aCardWhoseImageDoesNotLoadEndsTheLoadingWithAMessageInBothEditors() throws Exception {
        // The Firestore document points its link at a file that does not exist, so loading the
        // card image fails in both editors.
        Map<String, Object> card = new HashMap<>();
        card.put("alt", "Lost Balloons");
        card.put("orientation", "p");
        card.put("link", new File("stubs/images/no_such_card.png").getAbsoluteFile().toURI().toString());
        FirebaseFirestore.getInstance().document("raldarix/sectioncards/birthday/allcards/forher/e199").set(card);
        Intent intent = new Intent().putExtra("DocId", "e199").putExtra("category", "birthday").putExtra("subCategory", "forher").putExtra("position", 0);
        // ShadowToast.reset runs before each screen so the toast left by the first editor cannot
        // satisfy the second wait. The loading dialog must be dismissed once the failure toast
        // appears.
        for (Class<? extends Activity> screen : List.of(EditECardActivity.class, EditGreetingCardActivity.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(screen, intent).setup();
            waitUntil(() -> "Card could not be loaded.\nTry again".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Coordinates come in x,y pairs, one pointer per pair, with pointer ids 0, 1 and so on in
     * order; a trailing odd value is dropped by the integer division. Both down and event time are
     * 0.
     */
    static MotionEvent fingers(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers 100 px apart side by side, then the second one turns 45 degrees about the first to 141 px away, reported twice. */
    static void turnAndSpread(View view) {
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 200, 100));
        // ACTION_POINTER_DOWN with index 1 shifted in reports that the second pointer has just
        // gone down.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100, 100, 100));
        for (int i = 0; i < 2; i++) {
            // Moving the second finger from (100,100) to (100,0) turns the line from the first
            // finger by 45 degrees and stretches it from 100 to about 141.4 px, a ratio of √2.
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 200, 100, 100, 0));
            AppHost.idle(100);
        }
    }

    @Test
    public void twoFingersTurnTextsAndImagesAsFarAsTheFingersAndAnEmptySlotHasNothingToEdit() throws Exception {
        Intent intent = new Intent().putExtra("DocId", "e201").putExtra("category", "anniversary").putExtra("subCategory", "parents").putExtra("position", 0);
        EditGreetingCardActivity editor = Robolectric.buildActivity(EditGreetingCardActivity.class, intent).setup().get();
        android.widget.ImageView card = editor.findViewById(R.id.edit_g_card_card_image);
        waitUntil(() -> card.getDrawable() != null);
        AppHost.idle(1500);
        editor.findViewById(R.id.edit_card_add_text).performClick();
        // The text is found through the decor view because the page it is added to is not known in
        // advance. The photo is then taken as the last child of that same page.
        View text = editor.getWindow().getDecorView().findViewWithTag("tempLayout");
        // With the fingers' change (45 degrees, ratio √2), a text turns by 45 degrees; for the
        // photo both the rotation of 45 degrees and the scale of √2 are checked.
        turnAndSpread(text);
        assertEquals(45f, text.getRotation(), 0.5);

        editor.findViewById(R.id.edit_card_add_image).performClick();
        pickPhoto(editor, Activity.RESULT_OK);
        ViewGroup page = (ViewGroup) text.getParent();
        View photo = page.getChildAt(page.getChildCount() - 1);
        turnAndSpread(photo);
        assertEquals(45f, photo.getRotation(), 0.5);
        assertEquals(Math.sqrt(2), photo.getScaleX(), 0.01);

        // Cancelling the pick for an empty page-2 slot leaves it without a photo, so edit image
        // shows "No image to edit."
        editor.findViewById(R.id.edit_g_card_inner_page_button).performClick();
        ViewGroup page2 = editor.findViewById(R.id.edit_g_card_page2);
        page2.getChildAt(0).performClick();
        pickPhoto(editor, Activity.RESULT_CANCELED);
        editor.findViewById(R.id.edit_card_edit_image).performClick();
        assertEquals("No image to edit.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search of the view tree that stops at the first TapTargetView found; a view that
     * is not a ViewGroup is checked only itself.
     */
    static boolean hasTapTarget(View view) {
        if (view instanceof TapTargetView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasTapTarget(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
