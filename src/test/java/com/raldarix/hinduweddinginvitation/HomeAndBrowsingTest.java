/*
 * Builds the home screen, card lists, product page and wishlist under Robolectric and checks where
 * each control leads: the started activity and its extras, dialogs, toasts, stored preferences and
 * Firestore documents. Small helpers carry state between steps: started pops the next launched
 * activity name, waitFor polls while idling, rating reads a card's view counter, and product
 * builds a product page for a docId. Some tests change stored data and depend on order within the
 * test: the long royal page is written before the list is built and restored in a finally block,
 * and the wishlist activity is paused and resumed after each change so it reloads.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.raldarix.hinduweddinginvitation.MainActivityNavDrawer.AboutUs;
import com.raldarix.hinduweddinginvitation.MainActivityNavDrawer.PrivacyPolicy;
import com.raldarix.hinduweddinginvitation.WeddingSection.DetailsSection.WeddingFillDetailsActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.NavBarActivities.WeddingInvitationDraft;
import com.raldarix.hinduweddinginvitation.WeddingSection.NavBarActivities.WeddingWishlistActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.Orders.MyWeddingCardOrders;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.WeddingSectionListView;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingProductPage.WeddingProductDisplayScreen;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeAndBrowsingTest {

    @Before
    public void setUp() {
        // Resets shared test state, then signs out so the navigation checks start from the
        // logged-out case.
        AppHost.prepare();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and idling 50 ms each round, so it gives up after
     * roughly five seconds; it returns quietly on timeout and leaves the failure to the assertion
     * that follows.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle(50);
        }
    }

    /**
     * Consumes the next started intent and returns its target class name, or null when nothing was
     * started, which lets a test prove that a click launched nothing.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Builds MainActivity and idles, so the home lists and stored prices are loaded before a test
     * reads them.
     */
    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(1000);
        return home;
    }

    @Test
    public void drawerAndBottomItemsOpenTheirScreensAndMyOrdersAsksToLoginWhenSignedOut() {
        MainActivity home = home();
        NavigationView drawer = home.findViewById(R.id.navigation);
        drawer.getMenu().performIdentifierAction(R.id.navigation_draft, 0);
        assertEquals(WeddingInvitationDraft.class.getName(), started(home));
        drawer.getMenu().performIdentifierAction(R.id.navigation_wishlist, 0);
        assertEquals(WeddingWishlistActivity.class.getName(), started(home));
        drawer.getMenu().performIdentifierAction(R.id.navigation_privacy_policy1, 0);
        assertEquals(PrivacyPolicy.class.getName(), started(home));
        drawer.getMenu().performIdentifierAction(R.id.navigation_about_us, 0);
        assertEquals(AboutUs.class.getName(), started(home));
        drawer.getMenu().performIdentifierAction(R.id.navigation_logout, 0);
        assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());

        drawer.getMenu().performIdentifierAction(R.id.navigation_feedback, 0);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertTrue(AppHost.texts(feedback.getWindow().getDecorView()).contains(home.getString(R.string.customer_review_question)));
        feedback.dismiss();

        drawer.getMenu().performIdentifierAction(R.id.navigation_my_orders, 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login to continue", shadowOf(alert).getMessage().toString());
        // While signed out, My Orders only shows the login alert and starts no activity.
        assertNull(started(home));
        // Accepting the alert opens the activity's myDialog with the Google login button.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertTrue(home.myDialog.isShowing());
        assertNotNull(home.myDialog.findViewById(R.id.google_login_popup_button));
        home.myDialog.dismiss();

        BottomNavigationView bottom = home.findViewById(R.id.main_activity_bottom_navigation);
        bottom.setSelectedItemId(R.id.navigation_wishlist);
        assertEquals(WeddingWishlistActivity.class.getName(), started(home));
        bottom.setSelectedItemId(R.id.navigation_draft);
        assertEquals(WeddingInvitationDraft.class.getName(), started(home));

        // After signing in, the same bottom item opens the orders screen directly instead of the
        // alert.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("partner@raldarix.test", "partner123");
        bottom.setSelectedItemId(R.id.navigation_my_orders);
        assertEquals(MyWeddingCardOrders.class.getName(), started(home));
    }

    @Test
    public void subCategoriesExploreAndViewAllOpenTheCardListAndTheDesignTipShowsItsVideo() throws Exception {
        // The country code is stored before MainActivity is built, so the prices it saves use
        // pounds, for example "£10" royal and "£12" normal strike.
        RuntimeEnvironment.getApplication().getSharedPreferences("splash_screen", Context.MODE_PRIVATE).edit().putString("countryCode", "gb").commit();
        MainActivity home = home();
        assertEquals("£10", home.getSharedPreferences("WeddingCardPrices", Context.MODE_PRIVATE).getString("royalPrice", null));
        assertEquals("£12", home.getSharedPreferences("WeddingCardPrices", Context.MODE_PRIVATE).getString("normalStrikePrice", null));

        RecyclerView subCategories = home.findViewById(R.id.wedding_sub_category_recyler_view);
        // Expected subCategory extra for adapter positions 0, 1 and 2 of the sub-category list.
        String[] expected = {"hindu", "royal", "general"};
        for (int i = 0; i < 3; i++) {
            subCategories.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(WeddingSectionListView.class.getName(), next.getComponent().getClassName());
            assertEquals(expected[i], next.getStringExtra("subCategory"));
        }
        // Both the explore button and the bottom view-all button open the list with subCategory
        // "all".
        home.findViewById(R.id.main_wedding_fragment_explore_wedding_invitation_button).performClick();
        assertEquals("all", shadowOf(home).getNextStartedActivity().getStringExtra("subCategory"));
        home.findViewById(R.id.main_wedding_fragment_view_all_card_bottom_button).performClick();
        assertEquals("all", shadowOf(home).getNextStartedActivity().getStringExtra("subCategory"));

        home.findViewById(R.id.wedding_main_fragment_design_tip_tutorial).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertNotNull(tip.findViewById(R.id.preview_screen_tutorial_youtube_player_view));
        // The tutorial dialog shows the player view while its delegate view stays hidden, and
        // cancel closes the dialog.
        assertEquals(View.GONE, tip.findViewById(R.id.preview_screen_tutorial_delegate).getVisibility());
        tip.findViewById(R.id.preview_screen_tutorial_cancel_button).performClick();
        assertFalse(tip.isShowing());
    }

    /**
     * Texts inside the list row at that adapter position, which must already have a view holder.
     */
    private static List<String> shownTexts(RecyclerView list, int position) {
        return AppHost.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Reads the "allcard" document in the "rating" collection, where each field is a card id
     * holding a counter, and converts it through Number so any numeric type stored there compares
     * as a long.
     */
    private static long rating(String docId) {
        DocumentSnapshot rating = (DocumentSnapshot) FirebaseFirestore.getInstance().collection("rating").document("allcard").get().getResult();
        return ((Number) rating.getData().get(docId)).longValue();
    }

    @Test
    public void theCardListShowsAPageOfCardsWithPricesLoadsMoreAndOpensACard() throws Exception {
        WeddingSectionListView list = Robolectric.buildActivity(WeddingSectionListView.class,
                new Intent().putExtra("subCategory", "all")).setup().get();
        RecyclerView cards = list.findViewById(R.id.wedding_list_view_recycler_view);
        AppHost.idle(500);
        // The "all" list shows 4 cards per load: 4 after the first, 8 after one load-more, and
        // still 8 after another, when the button hides because nothing is left.
        assertEquals(4, cards.getAdapter().getItemCount());
        // Prices are filled in after the row exists, so the test waits until row 1 shows more than
        // three texts.
        waitFor(() -> shownTexts(cards, 1).size() > 3);
        // Discount from the strike price, for example (2000 − 499) / 2000 = 75.05% shown as "75%
        // off", and (600 − 299) / 600 = 50.2% shown as "50% off".
        assertTrue(shownTexts(cards, 1).containsAll(Arrays.asList("₹499", "₹2000", "75% off")));
        assertTrue(shownTexts(cards, 0).containsAll(Arrays.asList("₹299", "₹600", "50% off")));
        assertTrue(shownTexts(cards, 1).contains(list.getString(R.string.wedding_groom)));
        View loadMore = list.findViewById(R.id.wedding_list_view_load_more_button);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        AppHost.idle(300);
        assertEquals(8, cards.getAdapter().getItemCount());
        loadMore.performClick();
        AppHost.idle(300);
        assertEquals(8, cards.getAdapter().getItemCount());
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.wedding_list_view_loading_icon).getVisibility());

        long before = rating("w1003");
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent product = shadowOf(list).getNextStartedActivity();
        assertEquals(WeddingProductDisplayScreen.class.getName(), product.getComponent().getClassName());
        assertEquals("w1003", product.getStringExtra("docId"));
        // Opening a card from the list raises its rating counter by exactly one.
        assertEquals(before + 1, rating("w1003"));
        WeddingProductDisplayScreen shown = Robolectric.buildActivity(WeddingProductDisplayScreen.class, product).setup().get();
        AppHost.idle(300);
        shown.findViewById(R.id.wedding_product_screen_view_all_wedding_cards).performClick();
        WeddingSectionListView royalList = Robolectric.buildActivity(WeddingSectionListView.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        AppHost.idle(300);
        assertEquals(2, ((RecyclerView) royalList.findViewById(R.id.wedding_list_view_recycler_view)).getAdapter().getItemCount());
        // The royal list opened from the product page is a separate activity with 2 cards, and the
        // first list keeps its 8.
        assertEquals(8, cards.getAdapter().getItemCount());

        TextView royalChip = ((ViewGroup) list.findViewById(R.id.layout_filter_section_view)).findViewWithTag("royal");
        royalChip.performClick();
        Intent royal = shadowOf(list).getNextStartedActivity();
        assertEquals("royal", royal.getStringExtra("subCategory"));
        // A filter chip starts a new list for its sub-category and finishes the current one
        // instead of filtering in place.
        assertTrue(list.isFinishing());

        list.findViewById(R.id.wedding_section_screen_need_help_button).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        help.findViewById(R.id.wedding_product_help_popup_call_us).performClick();
        assertEquals("tel:+910000000000", shadowOf(list).getNextStartedActivity().getDataString());
        help.findViewById(R.id.wedding_product_help_popup_message_us).performClick();
        // Without WhatsApp, message-us shows the toast and still starts an SMS with the default
        // text.
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
        Intent sms = shadowOf(list).getNextStartedActivity();
        assertEquals("Hey! Need help", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aSubCategoryWithoutPagesThenShowsGeneralPagesAndALongPageIsShownTwentyAtATime() throws Exception {
        WeddingSectionListView hindu = Robolectric.buildActivity(WeddingSectionListView.class,
                new Intent().putExtra("subCategory", "hindu")).setup().get();
        RecyclerView cards = hindu.findViewById(R.id.wedding_list_view_recycler_view);
        AppHost.idle(300);
        // The hindu list first shows 2 cards, and one load-more brings the count to 3.
        assertEquals(2, cards.getAdapter().getItemCount());
        hindu.findViewById(R.id.wedding_list_view_load_more_button).performClick();
        AppHost.idle(300);
        assertEquals(3, cards.getAdapter().getItemCount());

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> royalPage = db.collection("weddinginvitations").document("royal").collection("cards").document("1").get().getResult().getData();
        Map<String, Object> longPage = new HashMap<>();
        // Builds keys "1" to "45" from the two royal entries: i % 2 + 1 gives 2 for odd i and 1
        // for even i, so entry 2 fills odd keys and entry 1 fills even keys.
        for (int i = 1; i <= 45; i++) {
            longPage.put(String.valueOf(i), royalPage.get(String.valueOf(i % 2 + 1)));
        }
        // Overwrites the shared royal page, and the finally block writes the original back so
        // other tests see the usual two cards.
        db.collection("weddinginvitations").document("royal").collection("cards").document("1").set(longPage);
        try {
            WeddingSectionListView royal = Robolectric.buildActivity(WeddingSectionListView.class,
                    new Intent().putExtra("subCategory", "royal")).setup().get();
            RecyclerView royalCards = royal.findViewById(R.id.wedding_list_view_recycler_view);
            View loadMore = royal.findViewById(R.id.wedding_list_view_load_more_button);
            AppHost.idle(300);
            // A 45-entry page is shown twenty at a time, 20 then 40 then 45, and the button hides
            // once the last 5 are shown.
            assertEquals(20, royalCards.getAdapter().getItemCount());
            loadMore.performClick();
            // Checked with no idle after the click, so this step must update the adapter right
            // away.
            assertEquals(40, royalCards.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, loadMore.getVisibility());
            loadMore.performClick();
            AppHost.idle(300);
            assertEquals(45, royalCards.getAdapter().getItemCount());
            assertEquals(View.GONE, loadMore.getVisibility());
        } finally {
            db.collection("weddinginvitations").document("royal").collection("cards").document("1").set(royalPage);
        }
    }

    /**
     * Builds the product page for a card id and idles, so the card document has loaded before
     * assertions.
     */
    private static WeddingProductDisplayScreen product(String docId) {
        WeddingProductDisplayScreen product = Robolectric.buildActivity(WeddingProductDisplayScreen.class,
                new Intent().putExtra("docId", docId)).setup().get();
        AppHost.idle(300);
        return product;
    }

    @Test
    public void theProductPageShowsTheCardItsPreviewAndSimilarCardsAndTryThisCardCarriesItsPages() throws Exception {
        WeddingProductDisplayScreen product = product("w1003");
        assertEquals("Royal Maroon Palace Invitation", ((TextView) product.findViewById(R.id.wedding_product_screen_card_title)).getText().toString());
        assertTrue(((TextView) product.findViewById(R.id.wedding_product_screen_card_description)).getText().toString().startsWith("A palace arch"));
        assertEquals("₹499", ((TextView) product.findViewById(R.id.wedding_product_screen_price)).getText().toString());
        assertEquals("₹2000", ((TextView) product.findViewById(R.id.wedding_product_screen_strike_price)).getText().toString());
        assertEquals("75% off", ((TextView) product.findViewById(R.id.wedding_product_screen_discount)).getText().toString());

        ViewPager2 pager = product.findViewById(R.id.wedding_product_screen_preview_view_pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Waits until all three preview pages are built and the try button is enabled, since both
        // finish after the page opens.
        waitFor(() -> product.tryThisCardButton.isEnabled() && product.productPageRelativeLayoutList.size() == 3);
        assertTrue(AppHost.texts(product.productPageRelativeLayoutList.get(0)).contains(product.getString(R.string.wedding_bride)));
        assertTrue(AppHost.texts(product.productPageRelativeLayoutList.get(2)).contains("Wedding Functions"));
        // a template text without offset is centred in the card area's width (820 wide from 90 of 1500)
        RelativeLayout page = product.productPageRelativeLayoutList.get(2);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextView && ((TextView) page.getChildAt(i)).getText().toString().equals("Wedding Functions")) {
                View title = page.getChildAt(i);
                // Template coordinates are on a 1500-high scale, so a page 750 pixels high gives
                // ratio 0.5 and an expected text centre of 250, with 2 pixels of tolerance.
                float ratio = page.getHeight() / 1500f;
                assertEquals(500 * ratio, ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin + title.getMeasuredWidth() / 2f, 2);
            }
        }
        // The dot indicator holds one dot per preview page, so 3 here.
        assertEquals(3, ((ViewGroup) ((ViewGroup) product.findViewById(R.id.wedding_product_screen_dot_indicator)).getChildAt(0)).getChildCount());

        RecyclerView similar = product.findViewById(R.id.wedding_product_screen_similar_card_recylcer_view);
        assertEquals(2, similar.getAdapter().getItemCount());
        // The RecyclerView is measured and laid out by hand because without a layout pass it has
        // no view holders for the positions clicked below.
        similar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        similar.layout(0, 0, 1080, similar.getMeasuredHeight());
        List<String> similarOpened = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            similar.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(product).getNextStartedActivity();
            assertEquals(WeddingProductDisplayScreen.class.getName(), next.getComponent().getClassName());
            similarOpened.add(next.getStringExtra("docId"));
        }
        // The similar cards include w1003 itself along with w1004, so both ids must appear among
        // the opened pages.
        assertTrue(similarOpened.toString(), similarOpened.containsAll(Arrays.asList("w1003", "w1004")));

        product.findViewById(R.id.wedding_product_screen_toolbar_share_button).performClick();
        Intent share = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the card id as the cardID parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("cardID=w1003"));

        product.findViewById(R.id.wedding_product_screen_view_all_wedding_cards).performClick();
        assertEquals("royal", shadowOf(product).getNextStartedActivity().getStringExtra("subCategory"));

        product.findViewById(R.id.wedding_product_screen_get_design_help_button).performClick();
        AlertDialog designHelp = ShadowAlertDialog.getLatestAlertDialog();
        designHelp.findViewById(R.id.wedding_section_get_design_help_popup_contact_button).performClick();
        // The design-help contact button starts an SMS with its own text and closes the popup.
        assertEquals("Hey! Create my Wedding Invite", shadowOf(product).getNextStartedActivity().getStringExtra("sms_body"));
        assertFalse(designHelp.isShowing());
        product.findViewById(R.id.wedding_preview_screen_need_help_button).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wedding_product_help_popup_call_us));

        product.tryThisCardButton.performClick();
        Intent fill = shadowOf(product).getNextStartedActivity();
        assertEquals(WeddingFillDetailsActivity.class.getName(), fill.getComponent().getClassName());
        assertEquals("w1003", fill.getStringExtra("docId"));
        // The page data travels in the "hashMap" extra; text2 splits into 7 parts and text3 into
        // 10 on "=".
        HashMap<String, String> card = (HashMap<String, String>) fill.getSerializableExtra("hashMap");
        assertEquals("Royal Maroon Palace Invitation", card.get("title"));
        assertEquals(7, card.get("text2").split("=").length);
        assertEquals(10, card.get("text3").split("=").length);
    }

    @Test
    public void theWishlistHeartIsKeptAcrossVisitsAndTheWishlistListsOpensAndRefreshes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Kept as a controller so the same wishlist can be paused and resumed to reload after the
        // product pages change the stored list.
        ActivityController<WeddingWishlistActivity> controller = Robolectric.buildActivity(WeddingWishlistActivity.class).setup();
        WeddingWishlistActivity wishlist = controller.get();
        assertEquals(View.VISIBLE, wishlist.findViewById(R.id.activity_wedding_wishlist_no_item_text_view).getVisibility());

        for (String docId : new String[]{"w1002", "w1004"}) {
            WeddingProductDisplayScreen product = product(docId);
            product.findViewById(R.id.wedding_product_screen_toolbar_wishlist_button).performClick();
            // Waits until the id reaches the preferences file on disk, not only the in-memory
            // preferences.
            waitFor(() -> storedWishlist(app).contains(docId));
            assertTrue(storedWishlist(app), storedWishlist(app).contains(docId));
        }
        WeddingProductDisplayScreen again = product("w1004");
        // Opening w1004 again does not toggle its heart, so the stored set still holds two ids.
        assertEquals(2, app.getSharedPreferences("WishlistWedding", Context.MODE_PRIVATE).getStringSet("weddingWishlist", null).size());

        // Pause and resume make the wishlist reread the stored ids, which hides the empty text and
        // shows both cards.
        controller.pause().resume();
        RecyclerView cards = wishlist.findViewById(R.id.activity_wedding_wishlist_recycler_view);
        AppHost.idle(300);
        assertEquals(View.GONE, wishlist.findViewById(R.id.activity_wedding_wishlist_no_item_text_view).getVisibility());
        assertEquals(2, cards.getAdapter().getItemCount());
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            assertTrue(AppHost.texts(cards.findViewHolderForAdapterPosition(i).itemView).toString(),
                    AppHost.texts(cards.findViewHolderForAdapterPosition(i).itemView).contains("₹399") || AppHost.texts(cards.findViewHolderForAdapterPosition(i).itemView).contains("₹499"));
            cards.findViewHolderForAdapterPosition(i).itemView.performClick();
            opened.add(shadowOf(wishlist).getNextStartedActivity().getStringExtra("docId"));
        }
        assertTrue(opened.containsAll(Arrays.asList("w1002", "w1004")));

        // Clicking the heart on a card already in the wishlist removes it, so after the reload one
        // card is left.
        again.findViewById(R.id.wedding_product_screen_toolbar_wishlist_button).performClick();
        controller.pause().resume();
        AppHost.idle(300);
        assertEquals(1, cards.getAdapter().getItemCount());
        // Removing the last card brings back the empty-list text on the next resume.
        product("w1002").findViewById(R.id.wedding_product_screen_toolbar_wishlist_button).performClick();
        controller.pause().resume();
        assertEquals(View.VISIBLE, wishlist.findViewById(R.id.activity_wedding_wishlist_no_item_text_view).getVisibility());
    }

    /** The wishlist as written to the preferences file, which the app reads after a restart. */
    private static String storedWishlist(Context app) {
        // Returns "" when the file is missing or unreadable, so waitFor keeps polling instead of
        // failing.
        try {
            return new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/WishlistWedding.xml").toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void aDeletedCardClosesItsPageWithAMessageAndALeftPageStopsItsShine() throws Exception {
        // A card id with no document shows the toast and finishes the page.
        WeddingProductDisplayScreen gone = product("w0000");
        assertEquals("This card is no longer available", ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());

        ActivityController<WeddingProductDisplayScreen> left = Robolectric.buildActivity(WeddingProductDisplayScreen.class,
                new Intent().putExtra("docId", "w1003")).setup();
        AppHost.idle(300);
        // The count is taken before the page is paused, stopped and destroyed, and the test then
        // waits for it to fall below that value, so destroying the page must end the work behind
        // that count.
        long running = SharingAndPurchaseTest.scheduledThreads();
        left.pause().stop().destroy();
        SharingAndPurchaseTest.waitFor(() -> SharingAndPurchaseTest.scheduledThreads() < running);
    }
}
