/*
 * Robolectric tests for the wedding flow from product page to details form to preview, including
 * page editing, drafts and sharing. Helpers open a product, fill the form, add events through
 * their dialog and pick dates, then follow the started intents into the next screen. The details
 * are saved to WeddingFillDetails preferences, so they are cleared before and after each test.
 * Native graphics mode lets the preview render and snapshot pages as it would on a device. settle
 * mixes real sleeps with looper idling because some preview work runs on background threads.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.raldarix.hinduweddinginvitation.WeddingSection.DetailsSection.WeddingFillDetailsActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingCardEditingScreen;
import com.raldarix.hinduweddinginvitation.WeddingSection.SharingSection.WeddingSharingActivity;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingPreviewScreen;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingPreviewViewPagerAdapter;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingProductPage.WeddingProductDisplayScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsAndPreviewTest {

    /**
     * Clearing before as well as after keeps a test from starting with details left by a run that
     * ended early.
     */
    @Before
    public void setUp() {
        AppHost.prepare();
        clearDetails();
    }

    @After
    public void tearDown() {
        clearDetails();
    }

    static void clearDetails() {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("WeddingFillDetails", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Waits 1.5 s of simulated time so the product screen has loaded the card before Try this card
     * is pressed. Returns the intent that would open the details screen.
     */
    static Intent tryThisCard(String docId) {
        Intent open = new Intent().putExtra("docId", docId);
        WeddingProductDisplayScreen product = Robolectric.buildActivity(WeddingProductDisplayScreen.class, open).setup().get();
        AppHost.idle(1500);
        product.findViewById(R.id.wedding_product_screen_try_this_card_button).performClick();
        return shadowOf(product).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Adds one event through the add-event dialog: name, venue, and a date and time via
     * pickDateTime, then Done.
     */
    static void addEvent(Activity activity, String name, int day, int hour, String venue) {
        activity.findViewById(R.id.wedding_fill_details_event_text_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.wedding_fill_details_event_recycler_view_event_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.wedding_fill_details_event_recycler_view_venue)).setText(venue);
        pickDateTime(dialog.findViewById(R.id.wedding_fill_details_event_recycler_view_date_time), day, hour);
        dialog.findViewById(R.id.wedding_fill_details_event_recycler_view_done).performClick();
        AppHost.idle(100);
    }

    /**
     * Date pickers count months from zero, so month 1 is the second month of the year. The minute
     * is always 30, so hour 19 shows as 7:30 PM in the page text.
     */
    static void pickDateTime(View dateField, int day, int hour) {
        dateField.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The fixed year keeps event dates, and the text built from them, the same on every run.
        datePicker.updateDate(2027, 1, day);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
    }

    /**
     * Moves one month ahead and clicks the same day twice, which makes a one-day range in the
     * range calendar.
     */
    static void pickWeddingDay(Activity activity, String day) {
        DateRangeCalendarView calendar = activity.findViewById(R.id.wedding_fill_details_calender);
        findText(calendar, ">").performClick();
        findText(calendar, day).performClick();
        findText(calendar, day).performClick();
    }

    /**
     * Returns the first view, in depth-first order, whose text equals text exactly, or null if
     * there is none.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Waits 1.1 s before typing so the details screen has finished its delayed setup. Grandparent
     * names are filled only on the groom's side.
     */
    static WeddingFillDetailsActivity fillDetails(Intent intent, boolean grandParents) {
        WeddingFillDetailsActivity details = Robolectric.buildActivity(WeddingFillDetailsActivity.class, intent).setup().get();
        AppHost.idle(1100);
        type(details, R.id.wedding_fill_details_groom_first_name, "Arjun");
        type(details, R.id.wedding_fill_details_groom_last_name, "Sharma");
        type(details, R.id.wedding_fill_details_groom_father_name, "Ramesh");
        type(details, R.id.wedding_fill_details_groom_mother_name, "Sita");
        type(details, R.id.wedding_fill_details_bride_first_name, "Priya");
        type(details, R.id.wedding_fill_details_bride_last_name, "Verma");
        type(details, R.id.wedding_fill_details_bride_father_name, "Mohan");
        type(details, R.id.wedding_fill_details_bride_mother_name, "Gita");
        if (grandParents) {
            type(details, R.id.wedding_fill_details_groom_grandfather_name, "Hari");
            type(details, R.id.wedding_fill_details_groom_grandmother_name, "Kamla");
        }
        return details;
    }

    /**
     * Event i falls on day 3 + i at hour 10 + i with minute 30. ladki picks the bride's side,
     * which puts the bride first in the page texts.
     */
    static WeddingPreviewScreen openPreview(boolean ladki, boolean grandParents, int events) {
        WeddingFillDetailsActivity details = fillDetails(tryThisCard("w1001"), grandParents);
        for (int i = 0; i < events; i++) addEvent(details, "Event" + i, 3 + i, 10 + i, "Venue" + i);
        pickWeddingDay(details, "15");
        details.findViewById(ladki ? R.id.wedding_fill_details_ladki_wale_linear_layout : R.id.wedding_fill_details_ladke_wale_linear_layout).performClick();
        details.findViewById(R.id.wedding_fill_details_next_button).performClick();
        WeddingPreviewScreen preview = Robolectric.buildActivity(WeddingPreviewScreen.class, shadowOf(details).getNextStartedActivity()).setup().get();
        settle();
        return preview;
    }

    /**
     * Six rounds of a 60 ms real sleep and 400 ms of looper time. The sleep gives background
     * threads time to post their results, and the idle runs those results on the main thread.
     */
    static void settle() {
        for (int i = 0; i < 6; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException ignored) {
            }
            AppHost.idle(400);
        }
    }

    static int pageCount(WeddingPreviewScreen preview) {
        return ((ViewPager2) preview.findViewById(R.id.wedding_preview_screen_view_pager)).getAdapter().getItemCount();
    }

    /**
     * Scrolls first because a view holder that is not bound yet comes back as null.
     */
    static View itemAt(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        AppHost.idle(100);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppHost.idle(100);
    }

    @Test
    public void detailsFromTryThisCardOpenThePreviewWithThePageTextsAndAreRestoredOnReopening() {
        Intent intent = tryThisCard("w1001");
        assertEquals(WeddingFillDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Template lines in text2 and text3 are separated by =, the same separator the built page
        // texts use.
        HashMap<String, String> card = (HashMap<String, String>) intent.getSerializableExtra("hashMap");
        assertTrue(card.get("text2").contains("=") && card.get("text3").contains("="));
        WeddingFillDetailsActivity details = fillDetails(intent, true);
        addEvent(details, "Haldi", 3, 10, "Home");
        addEvent(details, "Sangeet", 4, 18, "Club");
        RecyclerView events = details.findViewById(R.id.wedding_fill_details_event_recycler_view);
        AppHost.idle(100);
        events.getChildAt(1).findViewById(R.id.wedding_fill_details_event_recycler_view_edit).performClick();
        AlertDialog edit = latestDialog();
        ((TextView) edit.findViewById(R.id.wedding_fill_details_event_recycler_view_event_name)).setText("Wedding");
        ((TextView) edit.findViewById(R.id.wedding_fill_details_event_recycler_view_venue)).setText("Grand Palace Hall, Gate=2");
        pickDateTime(edit.findViewById(R.id.wedding_fill_details_event_recycler_view_date_time), 5, 19);
        edit.findViewById(R.id.wedding_fill_details_event_recycler_view_done).performClick();
        AppHost.idle(100);
        pickWeddingDay(details, "15");
        details.findViewById(R.id.wedding_fill_details_ladke_wale_linear_layout).performClick();
        details.findViewById(R.id.wedding_fill_details_next_button).performClick();

        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(WeddingPreviewScreen.class.getName(), preview.getComponent().getClassName());
        assertEquals("w1001", preview.getStringExtra("docId"));
        assertEquals(card, preview.getSerializableExtra("hashMap"));
        assertTrue(preview.getBooleanExtra("grandParentsDataPresent", false));
        ArrayList<String> pages = (ArrayList<String>) preview.getSerializableExtra("arrayListText");
        // One click on > in pickWeddingDay lands on next month, so the expected date uses next()
        // and the English month name.
        String month = new java.text.DateFormatSymbols(java.util.Locale.ENGLISH).getMonths()[next().get(java.util.Calendar.MONTH)];
        assertEquals("Wedding Invitation=Arjun=weds=Priya=15 " + month + ", " + next().get(java.util.Calendar.YEAR), pages.get(0));
        // Grandparent names add a Grandson of line only when present, and with the groom's side
        // the groom comes first and the text ends with our Son.
        assertTrue(pages.get(1), pages.get(1).startsWith("Wedding Ceremony=Arjun Sharma=Son of \nRamesh & Sita\nGrandson of \nHari & Kamla=with=Priya Verma=Daughter of \nMohan & Gita\n="));
        assertTrue(pages.get(1).endsWith("the wedding ceremony of our Son."));
        // Events fill the page fields in order, each as name, then date and time plus Onwards with
        // the venue on the next line. The day gets an ordinal suffix, 3rd or 5th.
        assertEquals("Wedding Function===Haldi=3rd February 2027, 10:30 AM Onwards\nHome=Wedding=5th February 2027, 7:30 PM Onwards\nGrand Palace Hall, Gate\uFF1D2===Your Presence is Awaited", pages.get(2));
        assertEquals("Arjun", details.getSharedPreferences("WeddingFillDetails", Context.MODE_PRIVATE).getString("groomFirstName", null));

        // Reopening the details screen restores the fields and both events from preferences, and
        // pressing Next gives the same page texts.
        WeddingFillDetailsActivity again = Robolectric.buildActivity(WeddingFillDetailsActivity.class, intent).setup().get();
        AppHost.idle(1100);
        assertEquals("Kamla", ((TextView) again.findViewById(R.id.wedding_fill_details_groom_grandmother_name)).getText().toString());
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.wedding_fill_details_event_recycler_view)).getAdapter().getItemCount());
        again.findViewById(R.id.wedding_fill_details_next_button).performClick();
        assertEquals(pages, shadowOf(again).getNextStartedActivity().getSerializableExtra("arrayListText"));
    }

    /**
     * The month and year reached by one forward click from the current month, even across a year
     * end.
     */
    static java.util.Calendar next() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.MONTH, 1);
        return calendar;
    }

    @Test
    public void detailsChecksEachMistakeInTurnAndLadkiWaleBuildsTheBridesPages() {
        WeddingFillDetailsActivity details = fillDetails(tryThisCard("w1002"), false);
        View next = details.findViewById(R.id.wedding_fill_details_next_button);
        // Checks run one at a time in this order: events, empty names, wedding day, then family
        // side. Each press of Next reports only the first problem it finds.
        next.performClick();
        assertEquals("add atleast 1 event", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, details.findViewById(R.id.wedding_fill_details_event_add_min_text).getVisibility());
        for (int i = 0; i < 4; i++) addEvent(details, "Event" + i, 1 + i, 9, "Hall " + i);
        details.findViewById(R.id.wedding_fill_details_event_text_view).performClick();
        // The event list holds at most four, and a fifth add only shows a toast.
        assertEquals("Max of 4 events already added", ShadowToast.getTextOfLatestToast());
        RecyclerView events = details.findViewById(R.id.wedding_fill_details_event_recycler_view);
        for (int i = 0; i < 4; i++) {
            events.getChildAt(0).findViewById(R.id.wedding_fill_details_event_recycler_view_delete).performClick();
            AppHost.idle(100);
        }
        assertEquals(0, events.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.wedding_fill_details_event_add_min_text).getVisibility());
        addEvent(details, "Mehendi", 2, 16, "Garden");
        assertEquals(View.GONE, details.findViewById(R.id.wedding_fill_details_event_add_min_text).getVisibility());

        // A name of only a space counts as empty: the field gets an error and the toast names the
        // field.
        type(details, R.id.wedding_fill_details_bride_father_name, " ");
        next.performClick();
        TextView father = details.findViewById(R.id.wedding_fill_details_bride_father_name);
        assertEquals("please fill this detail", father.getError().toString());
        assertEquals("Please fill the Details of Father's name", ShadowToast.getTextOfLatestToast());
        type(details, R.id.wedding_fill_details_bride_father_name, "Mohan");
        next.performClick();
        assertEquals("Please fill the Date", ShadowToast.getTextOfLatestToast());
        pickWeddingDay(details, "20");
        next.performClick();
        assertEquals("Please fill Ladke wale or Ladki wale", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(details).getNextStartedActivity());

        details.findViewById(R.id.wedding_fill_details_ladki_wale_linear_layout).performClick();
        next.performClick();
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertFalse(preview.getBooleanExtra("grandParentsDataPresent", true));
        ArrayList<String> pages = (ArrayList<String>) preview.getSerializableExtra("arrayListText");
        // Picking the bride's side puts Priya first and ends the ceremony text with Daughter.
        // grandParentsDataPresent is false, since no grandparent was typed.
        assertTrue(pages.get(0).startsWith("Wedding Invitation=Priya=weds=Arjun=20 "));
        assertTrue(pages.get(1).startsWith("Wedding Ceremony=Priya Verma=Daughter of \nMohan & Gita\n=with=Arjun Sharma=Son of \nRamesh & Sita\n="));
        assertTrue(pages.get(1).endsWith("of our Daughter."));
        // With one event, the unused event fields stay empty, which gives runs of = in the third
        // page.
        assertEquals("Wedding Function===Mehendi=2nd February 2027, 4:30 PM Onwards\nGarden=====Your Presence is Awaited", pages.get(2));

        DateRangeCalendarView calendar = details.findViewById(R.id.wedding_fill_details_calender);
        // Ten months past the current month, day 1 can still be picked, but one month later day 28
        // cannot, which limits how far ahead the wedding day can be set.
        for (int i = 0; i < 9; i++) findText(calendar, ">").performClick();
        assertTrue(findText(calendar, "1").isEnabled());
        findText(calendar, ">").performClick();
        assertFalse(findText(calendar, "28").isEnabled());

        details.onBackPressed();
        AlertDialog back = latestDialog();
        assertEquals("Changes will be Lost", shadowOf(back).getTitle().toString());
        // Cancel keeps the form, and only the positive button finishes the activity.
        clickButton(back, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(details.isFinishing());
        details.onBackPressed();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
    }

    @Test
    public void previewShiftsPageTwoWithoutGrandParentsAddsRearrangesAndDeletesPages() {
        WeddingPreviewScreen preview = openPreview(true, false, 3);
        assertEquals(3, pageCount(preview));
        ViewPager2 pager = preview.findViewById(R.id.wedding_preview_screen_view_pager);
        pager.setCurrentItem(1, false);
        AppHost.idle(100);
        preview.findViewById(R.id.wedding_preview_screen_edit_page_button).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivityForResult().intent;
        String[] lines = edit.getStringExtra("textProperties").split("=");
        HashMap<String, String> card = (HashMap<String, String>) tryThisCard("w1001").getSerializableExtra("hashMap");
        String[] original = card.get("text2").split("=");
        for (int j = 0; j < lines.length; j++) {
            float shift = Float.parseFloat(lines[j].split(",")[3]) - Float.parseFloat(original[j].split(",")[3]);
            assertEquals("line " + j, j == 1 || j == 2 ? 50f : 0f, shift, 0.01f);
        }
        assertTrue(edit.getStringExtra("text").startsWith("Wedding Ceremony=Priya Verma"));

        preview.findViewById(R.id.wedding_preview_screen_bottom_linear_layout_add_new_page).performClick();
        settle();
        AlertDialog add = latestDialog();
        add.findViewById(R.id.wedding_preview_screen_add_page_dialog_front).performClick();
        settle();
        // Adding a front page closes the dialog and gives 4 pages.
        assertEquals(4, pageCount(preview));
        assertFalse(add.isShowing());
        preview.findViewById(R.id.wedding_preview_screen_bottom_linear_layout_add_new_page).performClick();
        settle();
        RecyclerView duplicates = latestDialog().findViewById(R.id.wedding_preview_screen_add_page_dialog_recycler_view);
        // The duplicate list offers one entry per page, and duplicating page 3 appends a fifth
        // page that the pager shows at index 4.
        assertEquals(4, duplicates.getAdapter().getItemCount());
        View third = itemAt(duplicates, 2);
        assertEquals("Add Duplicate of Page 3", ((TextView) third.findViewById(R.id.wedding_preview_screen_add_duplicate_page_recycler_item_text_view)).getText().toString());
        third.findViewById(R.id.wedding_preview_screen_add_duplicate_page_recycler_item_parent_layout).performClick();
        settle();
        assertEquals(5, pageCount(preview));
        assertEquals(4, pager.getCurrentItem());
        assertTrue(AppHost.texts(pager).toString(), java.util.Collections.frequency(AppHost.texts(pager), "Your Presence is Awaited") >= 1);

        List<String> before = pageTexts(preview);
        pager.setCurrentItem(0, false);
        settle();
        List<String> firstShown = AppHost.texts(((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView);
        AlertDialog rearrange = dragFirstPageDown(preview);
        // Cancelling a drag must restore both the page order and the texts shown on the first
        // page.
        rearrange.findViewById(R.id.wedding_preview_screen_rearrange_dialog_cancel).performClick();
        settle();
        assertEquals(before, pageTexts(preview));
        pager.setCurrentItem(0, false);
        settle();
        assertEquals(firstShown, AppHost.texts(((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView));

        rearrange = dragFirstPageDown(preview);
        RecyclerView pages = rearrange.findViewById(R.id.wedding_preview_screen_rearrange_recycler_view);
        // After the drag, the first page sits at index 1, so deleting index 1 removes the original
        // first page and leaves before.subList(1, 5).
        itemAt(pages, 1).findViewById(R.id.wedding_preview_screen_rearrange_recycler_delete_button).performClick();
        settle();
        assertEquals(4, pages.getAdapter().getItemCount());
        rearrange.findViewById(R.id.wedding_preview_screen_rearrange_dialog_done).performClick();
        settle();
        assertFalse(rearrange.isShowing());
        assertEquals(before.subList(1, 5), pageTexts(preview));
        assertTrue(before.get(1).startsWith("Wedding Ceremony="));
    }

    /** Live threads of scheduled executors (the preview's share-button shine runs on one). */
    static long scheduledThreads() {
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive() && java.util.Arrays.stream(e.getValue())
                .anyMatch(f -> f.getClassName().contains("ScheduledThreadPoolExecutor"))).count();
    }

    @Test
    public void previewOfManyPagesSnapshotsEachPageFromItsOwnViewAndStopsItsShineWhenClosed() throws Exception {
        WeddingPreviewScreen preview = openPreview(false, true, 1);
        // Thirteen inside pages on top of the 3 built pages make 16. Their snapshot layouts must
        // all be different views, so no page is captured from another page's view.
        for (int i = 0; i < 13; i++) {
            preview.findViewById(R.id.wedding_preview_screen_bottom_linear_layout_add_new_page).performClick();
            settle();
            latestDialog().findViewById(R.id.wedding_preview_screen_add_page_dialog_inside).performClick();
            settle();
        }
        assertEquals(16, pageCount(preview));
        List<android.widget.RelativeLayout> shown = new ArrayList<>(WeddingPreviewViewPagerAdapter.relativeLayoutArrayList);
        shown.removeIf(java.util.Objects::isNull);
        assertEquals(new java.util.HashSet<>(shown).size(), shown.size());

        // a new adapter binds only the pages near the first: the others have no view to snapshot yet
        preview.findViewById(R.id.wedding_preview_screen_bottom_linear_layout_rearrange_page).performClick();
        settle();
        latestDialog().findViewById(R.id.wedding_preview_screen_rearrange_dialog_cancel).performClick();
        settle();
        preview.findViewById(R.id.wedding_preview_screen_bottom_linear_layout_add_new_page).performClick();
        settle();
        // After a cancelled rearrange, adding a page finds pages without a bound view, shows the
        // error toast, and leaves the dialog open.
        assertEquals("Some error occur please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());

        long running = scheduledThreads();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(preview);
        // Closing the preview must end exactly one scheduled thread, its shine timer. The helper
        // called here polls until that happens.
        SharingAndPurchaseTest.waitFor(() -> scheduledThreads() == running - 1);
    }

    /**
     * Reads each page's text from the intent the edit button starts for that page. The pager is
     * left on the last page.
     */
    static List<String> pageTexts(WeddingPreviewScreen preview) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pageCount(preview); i++) {
            ((ViewPager2) preview.findViewById(R.id.wedding_preview_screen_view_pager)).setCurrentItem(i, false);
            preview.findViewById(R.id.wedding_preview_screen_edit_page_button).performClick();
            texts.add(shadowOf(preview).getNextStartedActivityForResult().intent.getStringExtra("text"));
        }
        return texts;
    }

    /**
     * Holds the first item for 700 ms, longer than the long-press timeout, so the drag starts. Six
     * moves of a quarter height each and a release at 1.5 heights drop the item one place down.
     */
    static AlertDialog dragFirstPageDown(WeddingPreviewScreen preview) {
        preview.findViewById(R.id.wedding_preview_screen_bottom_linear_layout_rearrange_page).performClick();
        settle();
        AlertDialog rearrange = latestDialog();
        RecyclerView pages = rearrange.findViewById(R.id.wedding_preview_screen_rearrange_recycler_view);
        assertEquals(pageCount(preview), pages.getAdapter().getItemCount());
        View first = itemAt(pages, 0);
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        AppHost.idle(700);
        for (int k = 1; k <= 6; k++) {
            pages.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 700 + k * 20, android.view.MotionEvent.ACTION_MOVE, x, y + k * first.getHeight() / 4f, 0));
            AppHost.idle(20);
        }
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 900, android.view.MotionEvent.ACTION_UP, x, y + 1.5f * first.getHeight(), 0));
        settle();
        return rearrange;
    }

    @Test
    public void previewHelpPopupsAndBackSavesTheCardInMyDrafts() {
        WeddingPreviewScreen preview = openPreview(false, true, 4);
        preview.findViewById(R.id.wedding_preview_screen_need_help_button).performClick();
        AppHost.idle(100);
        AlertDialog tutorial = latestDialog();
        assertNotNull(tutorial.findViewById(R.id.preview_screen_tutorial_youtube_player_view));
        tutorial.findViewById(R.id.preview_screen_tutorial_delegate).performClick();
        AppHost.idle(100);
        // The tutorial's link opens a second dialog on top, and closing that one leaves the
        // tutorial open until its own cancel button is pressed.
        assertTrue(latestDialog() != tutorial && latestDialog().isShowing());
        latestDialog().dismiss();
        tutorial.findViewById(R.id.preview_screen_tutorial_cancel_button).performClick();
        AppHost.idle(100);
        assertFalse(tutorial.isShowing());

        preview.onBackPressed();
        AlertDialog back = latestDialog();
        assertEquals("Do you want to save this card in My Drafts", shadowOf(back).getMessage().toString());
        // The neutral button keeps the preview open. The positive button saves the card as JSON in
        // DraftWeddingInvites and finishes, and the four events make Event3 appear in the draft.
        clickButton(back, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(preview.isFinishing());
        preview.onBackPressed();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(preview.isFinishing());
        String drafts = preview.getSharedPreferences("DraftWeddingInvites", Context.MODE_PRIVATE).getString("WeddingDataArrayList", "");
        assertTrue(drafts, drafts.contains("\"fileName\":\"normal\"") && drafts.contains("Event3"));
    }

    @Test
    public void shareRendersEveryPageToAFileAndOpensSharingAndAnOrderReturnsItsPages() {
        WeddingPreviewScreen preview = openPreview(false, true, 1);
        ((ViewPager2) preview.findViewById(R.id.wedding_preview_screen_view_pager)).setCurrentItem(2, false);
        WeddingCardEditingScreen editor = EditorAndDraftsTest.openEditor(preview);
        EditorAndDraftsTest.tap(EditorAndDraftsTest.texts(editor).get(0));
        EditorAndDraftsTest.option(editor, R.id.edit_card_text_size_line);
        ((android.widget.SeekBar) editor.findViewById(R.id.edit_ecard_line_height_seek_bar)).setProgress(100);
        editor.findViewById(R.id.wedding_card_editing_toolbar_done_button).performClick();
        shadowOf(preview).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        settle();
        preview.findViewById(R.id.wedding_preview_screen_toolbar_share).performClick();
        // Sharing renders each page to wedding card 1 to 3 in app storage before it opens the
        // sharing screen with the page count.
        for (int i = 0; i < 4; i++) settle();
        ViewGroup lastPage = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.frameLayoutWeddingPreviewScreen)).getChildAt(0);
        assertEquals(1.5f, ((TextView) lastPage.findViewWithTag("textView")).getLineSpacingMultiplier(), 0.001f);
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(WeddingSharingActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(3, share.getIntExtra("count", 0));
        assertEquals("w1001", share.getStringExtra("docId"));
        assertEquals("normal", share.getStringExtra("category"));
        WeddingDataClassForBackend card = (WeddingDataClassForBackend) share.getSerializableExtra("weddingDataClassForBackend");
        assertEquals(3, card.getTextPropList().size());
        for (int i = 1; i <= 3; i++) assertTrue(new java.io.File(preview.getFilesDir(), "wedding card " + i).length() > 0);

        Intent order = new Intent(preview, WeddingPreviewScreen.class).putExtra("isOrder", true).putExtra("data", card);
        WeddingPreviewScreen fromOrder = Robolectric.buildActivity(WeddingPreviewScreen.class, order).setup().get();
        settle();
        assertEquals(3, pageCount(fromOrder));
        // An order opened from saved data has no draft prompt, so back finishes at once.
        fromOrder.onBackPressed();
        assertTrue(fromOrder.isFinishing());
        fromOrder = Robolectric.buildActivity(WeddingPreviewScreen.class, order).setup().get();
        settle();
        fromOrder.findViewById(R.id.wedding_preview_screen_toolbar_share).performClick();
        for (int i = 0; i < 4; i++) settle();
        // In order mode, share returns RESULT_OK with the page count and finishes, instead of
        // opening the sharing screen.
        assertEquals(Activity.RESULT_OK, shadowOf(fromOrder).getResultCode());
        assertEquals(3, shadowOf(fromOrder).getResultIntent().getIntExtra("count", 0));
        assertTrue(fromOrder.isFinishing());
    }
}
