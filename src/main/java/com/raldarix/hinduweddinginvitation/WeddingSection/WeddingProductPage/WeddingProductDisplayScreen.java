/*
 * Displays one wedding card product, fetched from Firestore by the "docId" intent extra: title,
 * description, price, a three-page preview pager, a wishlist toggle kept in SharedPreferences, and
 * a grid of similar cards. Most of the screen is set up only after the document arrives, because
 * startLoadingProduct runs inside the success listener, and wishlistCalled reads mainHashMap,
 * which is assigned just before that call. A single-thread scheduler sweeps a shine across the try
 * button every three seconds until onDestroy shuts it down. The try button sends the card map,
 * with text read from preview pages 2 and 3, to the details screen.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingProductPage;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.DetailsSection.WeddingFillDetailsActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.WeddingSectionListView;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WeddingProductDisplayScreen extends AppCompatActivity implements WeddingProductSimilarCardViewpagerAdapter.OnClickListener {
    View shineViewForAnimation;

    /**
     * True while the wishlist heart is in its "added" state; it is set on load when the key is
     * already saved and flipped on every click.
     */
    boolean isWishlistAnimated = false;

    String docId;
    /**
     * Refers to the same map object that startLoadingProduct receives, so the text2 and text3
     * values written by the try button also appear here.
     */
    Map<String, String> mainHashMap;
    /**
     * Index-aligned with imageLinkSimilarCard and text1SimilarCard: entry i in each list describes
     * the same similar card.
     */
    ArrayList<String> docIdSimilarCard = new ArrayList<>();
    ArrayList<String> imageLinkSimilarCard = new ArrayList<>();
    ArrayList<String> text1SimilarCard = new ArrayList<>();
    ArrayList<String> categoryListSimilarCard = new ArrayList<>();
    Set<String> wishlistSet = new HashSet<>();
    /**
     * Created empty in startLoadingProduct; the try-button handler reads indices 1 and 2, so both
     * must be filled by the time it is tapped, or get throws IndexOutOfBoundsException.
     */
    public ArrayList<RelativeLayout> productPageRelativeLayoutList;

    public Button tryThisCardButton;

    private int backPressCount = 0;
    private static final int MAX_BACK_PRESS_COUNT = 5;
    ScheduledExecutorService scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_product_display_screen);

        if (MainActivity.liveMode) {
            // While MainActivity.liveMode is true, FLAG_SECURE blocks screenshots and hides the
            // window content in the recent-apps view.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        tryThisCardButton = findViewById(R.id.wedding_product_screen_try_this_card_button);
        shineViewForAnimation = findViewById(R.id.wedding_product_screen_try_button_shine);

        docId = getIntent().getStringExtra("docId");

        FirebaseFirestore.getInstance().collection("weddinginvitations").document("allcard").collection("cards").
                        document(docId).get()
                .addOnSuccessListener(documentSnapshot -> {
                    // The cast through the raw Map compiles without checking element types, so a
                    // field value that is not a String fails only where it is later read as a
                    // String.
                    Map<String, String> hashMap = (Map<String, String>) (Map) documentSnapshot.getData();
                    // getData returns null when the document does not exist; the screen then
                    // closes instead of rendering empty fields.
                    if (hashMap == null) {
                        Toast.makeText(this, "This card is no longer available", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    mainHashMap = hashMap;
                    startLoadingProduct(hashMap);
                });
        View supportUsButton = findViewById(R.id.wedding_preview_screen_need_help_button);
        supportUsButton.setOnClickListener(view -> {
            ImportantMethods.callHelpButton(WeddingProductDisplayScreen.this);
        });

        View imageView = findViewById(R.id.wedding_product_screen_toolbar_back_button);
        imageView.setOnClickListener(v -> {
            onBackPressed();
        });

        // Created here and shut down in onDestroy; the periodic task first runs three seconds
        // after creation and then every three seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // periodically sweeps the shine view across the try button
        scheduler.scheduleAtFixedRate(() -> {

            // The task runs on the scheduler's thread, so the animation is posted to the UI thread
            // before it touches any view.
            runOnUiThread(() -> {
                // The shine travels the button width plus its own width, so it fully clears the
                // right edge; a 300 px button and a 40 px shine give a 340 px sweep.
                Animation animation = new TranslateAnimation(0.0f,
                        tryThisCardButton.getWidth() + shineViewForAnimation.getWidth(),
                        0.0f,
                        0.0f);
                animation.setDuration(550);//Animation time in milli second
                // Without fill-after, the shine jumps back to its start after each pass, ready for
                // the next run.
                animation.setFillAfter(false);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                shineViewForAnimation.startAnimation(animation);
            });
        }, 3, 3, TimeUnit.SECONDS);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow cancels the periodic task; without it the task would keep posting animations
        // for a destroyed activity.
        scheduler.shutdownNow();
    }

    private void startLoadingProduct(Map<String, String> hashMap) {
        //click listener
        tryThisCardButton.setOnClickListener(v -> {
            // The text for pages 2 and 3 is read from their layouts at tap time, so the intent
            // carries what those pages show at that moment, not what they showed when the document
            // loaded.
            Intent intent = new Intent(WeddingProductDisplayScreen.this, WeddingFillDetailsActivity.class);
            intent.putExtra("docId", docId);
            hashMap.put("text2", ImportantMethods.createTextAndTextPropString(productPageRelativeLayoutList.get(1), WeddingProductDisplayScreen.this));
            hashMap.put("text3", ImportantMethods.createTextAndTextPropString(productPageRelativeLayoutList.get(2), WeddingProductDisplayScreen.this));
            intent.putExtra("hashMap", (HashMap<String, String>) hashMap);
            ImportantMethods.sendDataToAnalyticsSingleItem("select_item", docId, mainHashMap.get("category"),
                    WeddingProductDisplayScreen.this, "product_selected");
            startActivity(intent);
        });

        TextView cardTitle = findViewById(R.id.wedding_product_screen_card_title);
        cardTitle.setText(hashMap.get("title"));
        TextView cardDescription = findViewById(R.id.wedding_product_screen_card_description);
        cardDescription.setText(hashMap.get("description"));

        TextView priceTextView = findViewById(R.id.wedding_product_screen_price);
        TextView strikePriceTextView = findViewById(R.id.wedding_product_screen_strike_price);
        TextView discountTextView = findViewById(R.id.wedding_product_screen_discount);
        String category = hashMap.get("category");
        String subCategory = hashMap.get("subCategory");
        ImportantMethods.setPrice(priceTextView, strikePriceTextView, discountTextView, category, WeddingProductDisplayScreen.this);

        // setPaintFlags replaces the view's existing paint flags with strike-through alone rather
        // than adding it to them.
        strikePriceTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        ViewPager2 productPageViewPager2 = findViewById(R.id.wedding_product_screen_preview_view_pager);
        // The three pages are the front image and then the back image twice; text1List is
        // index-aligned, pairing text1 with the front and cardArea with each back page.
        ArrayList<String> urlList = new ArrayList<>(Arrays.asList(hashMap.get("mediumImgFrontLink"), hashMap.get("smallmedImgBackLink"), hashMap.get("smallmedImgBackLink")));
        ArrayList<String> text1List = new ArrayList<>(Arrays.asList(hashMap.get("text1"), hashMap.get("cardArea"), hashMap.get("cardArea")));
        productPageRelativeLayoutList = new ArrayList<>();
        productPageViewPager2.setAdapter(new WeddingProductDisplayViewPagerAdapter(urlList, text1List, WeddingProductDisplayScreen.this));

        productPageViewPager2.setClipToPadding(false);
        productPageViewPager2.setClipChildren(false);
        // A limit of 3 keeps all three pages bound at once, including pages the user has not
        // swiped to.
        productPageViewPager2.setOffscreenPageLimit(3);
        // Child 0 of a ViewPager2 is its internal RecyclerView, which is where the overscroll glow
        // is turned off.
        productPageViewPager2.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer((page, position) -> {
            // The centred page (position 0) keeps full height, a page one step away (±1) is scaled
            // to 0.9, and a page halfway there (0.5) to 0.95.
            float r = 1 - Math.abs(position);
            page.setScaleY(r * 0.1f + 0.9f);
        });

        productPageViewPager2.setPageTransformer(compositePageTransformer);

        DotsIndicator dotsIndicator = findViewById(R.id.wedding_product_screen_dot_indicator);
        dotsIndicator.setViewPager2(productPageViewPager2);

        View shareWithFriends = findViewById(R.id.wedding_product_screen_toolbar_share_button);
        shareWithFriends.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text embeds docId as a query parameter of a product page link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! check out this awesome wedding invite designed by Invitely :-" +
                    "https://invitely.example/product-page.html?cardID=" + docId);
            sendIntent.setType("text/plain");

            startActivity(sendIntent);
        });

        // subCategory is passed here, so the similar-card lookup is keyed by sub-category even
        // though the parameter is named category.
        loadSimilarCards(subCategory);
        wishlistCalled();

        findViewById(R.id.wedding_product_screen_view_all_wedding_cards).setOnClickListener(view -> {
            Intent intent = new Intent(WeddingProductDisplayScreen.this, WeddingSectionListView.class);
            intent.putExtra("subCategory",subCategory);
            startActivity(intent);
        });


        findViewById(R.id.wedding_product_screen_support_us_button).setOnClickListener(view -> {
            ImportantMethods.sendMessage(this, "Hey! Need help");
        });
    }


    private void wishlistCalled() {
        // The key joins docId, text1, the front image link and the category with "₹" between them;
        // a change in any of these parts makes an existing saved entry stop matching.
        String key = docId + "₹" + mainHashMap.get("text1") + "₹" + mainHashMap.get("mediumImgFrontLink") + "₹" + mainHashMap.get("category");
        LottieAnimationView wishlistButton = findViewById(R.id.wedding_product_screen_toolbar_wishlist_button);

        SharedPreferences sharedPreferences = getSharedPreferences("WishlistWedding", MODE_PRIVATE);
        // The stored set is copied into a new HashSet because the set returned by getStringSet
        // must not be modified in place.
        wishlistSet = new HashSet<>(sharedPreferences.getStringSet("weddingWishlist", new HashSet<>()));
        if (wishlistSet.contains(key)) {
            // A card that is already saved plays its animation forward on load, so the heart opens
            // in the "added" state.
            wishlistButton.setSpeed(1);
            isWishlistAnimated = true;
            wishlistButton.playAnimation();
        }


        wishlistButton.setOnClickListener(view -> {

            if (!isWishlistAnimated) {
                wishlistButton.setSpeed(1);
                isWishlistAnimated = true;

                // add the product to the wishlist
                wishlistSet.add(key);
                ImportantMethods.sendDataToAnalyticsSingleItem("add_to_wishlist", docId,
                        mainHashMap.get("category"), WeddingProductDisplayScreen.this,
                        "fb_mobile_add_to_wishlist");
            } else {
                // A speed of -3 plays the animation in reverse at triple speed, returning the
                // heart to its empty state.
                wishlistButton.setSpeed(-3);
                isWishlistAnimated = false;

                // remove the product from the wishlist
                wishlistSet.remove(key);
            }


            wishlistButton.playAnimation();

            // The whole set is written back on every click; apply saves it asynchronously.
            sharedPreferences.edit().putStringSet("weddingWishlist", wishlistSet).apply();
        });
    }

    private void loadSimilarCards(String category) {

        RecyclerView recyclerView = findViewById(R.id.wedding_product_screen_similar_card_recylcer_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        WeddingProductSimilarCardViewpagerAdapter weddingProductSimilarCardViewpagerAdapter =
                new WeddingProductSimilarCardViewpagerAdapter(imageLinkSimilarCard, text1SimilarCard,
                        this, this);
        recyclerView.setAdapter(weddingProductSimilarCardViewpagerAdapter);

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        DocumentReference documentReference;
        // For "general", nextInt(4) yields 0 to 3 and adding 1 picks one of the documents "1" to
        // "4" at random.
        if (category.equals("general")) {
            Random r = new Random();
            String randomGeneral = String.valueOf(r.nextInt(4) + 1);
            documentReference = firebaseFirestore.collection("weddinginvitations").document("general").collection("cards").document(randomGeneral);
        } else {
            documentReference = firebaseFirestore.collection("weddinginvitations").document(category);
        }
        documentReference.get().addOnSuccessListener(documentSnapshot -> {
            Map<String, Object> hashMap = documentSnapshot.getData();
            if (hashMap != null) {
                // Fields must be named "1" to size with no gaps; a missing number makes get return
                // null and list.get throw NullPointerException. In each list, index 0 holds the
                // image link, 1 the doc id and 3 the text.
                for (int i = 1; i <= hashMap.size(); i++) {
                    List<String> list = (List<String>) hashMap.get(String.valueOf(i));
                    imageLinkSimilarCard.add(list.get(0));

                    docIdSimilarCard.add(list.get(1));
                    text1SimilarCard.add(list.get(3));
                }
                // same seed for each list keeps the three lists aligned after shuffling
                Random r = new Random();
                long seed = r.nextLong();
                // Reseeding before every shuffle matters because shuffle consumes random values;
                // the same seed on lists of equal size yields the same permutation.
                r.setSeed(seed);
                Collections.shuffle(imageLinkSimilarCard, r);
                r.setSeed(seed);
                Collections.shuffle(docIdSimilarCard, r);
                r.setSeed(seed);
                Collections.shuffle(text1SimilarCard, r);
            }
            // The adapter holds these same list objects, so this refresh shows the new entries; it
            // also runs when the document has no data.
            weddingProductSimilarCardViewpagerAdapter.notifyDataSetChanged();
        });
        // Runs as soon as the similar-card request is issued, without waiting for its result.
        showDesignHelp();
    }


    private void showDesignHelp() {
        LinearLayout designButton = findViewById(R.id.wedding_product_screen_get_design_help_button);
        designButton.setVisibility(View.VISIBLE);
        designButton.setOnClickListener(view -> {
            // Inflated with a null parent because the dialog supplies its own container for the
            // view.
            View viewPopUp = LayoutInflater.from(WeddingProductDisplayScreen.this).inflate(R.layout.wedding_section_get_design_help_popup, null);
            AlertDialog alertDialog = new AlertDialog.Builder(WeddingProductDisplayScreen.this).create();
            alertDialog.setView(viewPopUp);

            viewPopUp.findViewById(R.id.wedding_section_get_design_help_popup_contact_button).setOnClickListener(view1 -> {
                ImportantMethods.sendMessage(WeddingProductDisplayScreen.this, "Hey! Create my Wedding Invite");
                // The dialog is closed right after the message action is started.
                alertDialog.cancel();
            });

            alertDialog.show();
        });
    }

    @Override
    public void similarCardClick(int position) {
        // The grid position maps straight into docIdSimilarCard because all three similar-card
        // lists were shuffled with the same permutation.
        String similarCardDocId = docIdSimilarCard.get(position);
        ImportantMethods.updateRating(similarCardDocId, 1);

        Intent intent = new Intent(WeddingProductDisplayScreen.this, WeddingProductDisplayScreen.class);
        intent.putExtra("docId", similarCardDocId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The transaction adds no fragments; it only records a back-stack entry before a new
        // instance of this screen opens for the chosen card.
        transaction.addToBackStack("jj");
        transaction.commit();
        startActivity(intent);
    }
}
