/*
 * Shows wedding invitation cards for one subcategory in a two-column grid, fetched from Firestore
 * and revealed twenty at a time. onCreate reads the subcategory extra, starts the first fetch,
 * highlights the matching filter tab and hands the lists to the adapter. getDataFirebase appends
 * each fetched card's fields to four lists at the same index, so they stay in step.
 * countOfDocument counts the cards shown, and paginationForCategory names the next page document.
 * Card taps go through allCardClick, and filter taps restart the screen through changeSubcategory.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingProductPage.WeddingProductDisplayScreen;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeddingSectionListView extends AppCompatActivity implements WeddingMainRecyclerAdapter.OnClickListener, Serializable {

    /**
     * Number of fetched cards revealed so far. It never exceeds imageLink.size() and grows by at
     * most 20 per reveal.
     */
    int countOfDocument;
    String finalDocId;
    /**
     * These four lists run in parallel: index i holds one card's document id, image link, text and
     * category.
     */
    ArrayList<String> docId = new ArrayList<>();
    ArrayList<String> imageLink = new ArrayList<>();
    ArrayList<String> text1 = new ArrayList<>();
    ArrayList<String> categoryList = new ArrayList<>();
    String category;
    String subCategory;
    FirebaseFirestore db;
    TextView selectedSubCategoryTextView;
    /**
     * Page number (1-based) of the next Firestore page document for paged subcategories. It is
     * rolled back when a fetch fails.
     */
    int paginationForCategory = 1;
    LottieAnimationView loadingIcon;
    Button loadMoreCard;
    RecyclerView recyclerView;
    WeddingMainRecyclerAdapter mainRecyclerAdapter;

    FirebaseAnalytics firebaseAnalytics;

    AppEventsLogger logger;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The secure flag is set before super.onCreate and setContentView, so screenshots are
        // blocked from the first frame in live mode.
        if(MainActivity.liveMode){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_section_list_view);

        countOfDocument = 0;

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        logger = AppEventsLogger.newLogger(this);

        // A missing extra falls back to "all". Each subcategory value must also exist as a tag in
        // the filter layout for findViewWithTag below.
        subCategory = getIntent().getStringExtra("subCategory");
        if(subCategory == null){
            subCategory = "all";
        }

        getDataFirebase(subCategory);
        LinearLayout layout = findViewById(R.id.layout_filter_section_view);
        // The filter tab whose tag equals the subcategory is highlighted with white text on a
        // green background.
        selectedSubCategoryTextView = layout.findViewWithTag(subCategory);
        selectedSubCategoryTextView.setTextColor(Color.WHITE);
        selectedSubCategoryTextView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.green_background_2dp_radius, null));

        loadMoreCard = findViewById(R.id.wedding_list_view_load_more_button);
        loadingIcon = findViewById(R.id.wedding_list_view_loading_icon);

        recyclerView = findViewById(R.id.wedding_list_view_recycler_view);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the image, text and category lists that getDataFirebase fills, with
        // this activity as its click listener.
        mainRecyclerAdapter = new WeddingMainRecyclerAdapter(imageLink, text1, categoryList, this,this, true);
        recyclerView.setAdapter(mainRecyclerAdapter);

        loadMoreCard.setOnClickListener(view -> {
            loadingIcon.setVisibility(View.VISIBLE);
            loadMoreCard.setVisibility(View.GONE);
            // If at least 20 fetched cards are still hidden, the next 20 are revealed with no
            // network call. For example, with 60 fetched and 20 shown, the count becomes 40 and
            // items 20 to 39 are refreshed.
            if(imageLink.size()-countOfDocument >= 20) {
                countOfDocument += 20;
                mainRecyclerAdapter.notifyItemRangeChanged(countOfDocument - 20, 20);
                loadingIcon.setVisibility(View.GONE);
                loadMoreCard.setVisibility(View.VISIBLE);
            }
            else {
                // Otherwise more cards are fetched: royal and all load their own next page, and
                // any other subcategory loads pages from general.
                if (subCategory.equals("royal") || subCategory.equals("all")) {
                    getDataFirebase(subCategory);
                } else {
                    getDataFirebase("general");
                }
            }
        });

        findViewById(R.id.wedding_section_list_view_back_button).setOnClickListener(view -> {
            onBackPressed();
        });

        findViewById(R.id.wedding_section_screen_need_help_button).setOnClickListener(view -> {
            ImportantMethods.callHelpButton(WeddingSectionListView.this);
        });

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("subCategory", subCategory);
        firebaseAnalytics.logEvent("sectionScreen", analyticsBundle);

    }

    @Override
    public void allCardClick(int position) {
        // The position indexes docId, which stays aligned with the adapter's image and text lists
        // because all four grow together.
        finalDocId = docId.get(position);
        // Raises the card's rating by 1 before opening the product screen with its document id.
        ImportantMethods.updateRating(finalDocId, 1);
        Intent intent = new Intent(this, WeddingProductDisplayScreen.class);
        intent.putExtra("docId", finalDocId);
        startActivity(intent);
    }

    private void getDataFirebase(String subCategory){
        // The counters are saved so the success listener refreshes from where this call started
        // and the failure listener can restore the page.
        int prevCountOfDocument = countOfDocument;
        int prevPagination = paginationForCategory;
        db = FirebaseFirestore.getInstance();
        try {
            DocumentReference reference;
            // Paged subcategories read weddinginvitations/<sub>/cards/<page> and advance the page
            // at once. Other subcategories read the single document weddinginvitations/<sub>.
            if (subCategory.equals("general") || subCategory.equals("royal") || subCategory.equals("all")) {
                reference = db.collection("weddinginvitations").document(subCategory).collection("cards").document("" + paginationForCategory);
                paginationForCategory += 1;
            } else {
                reference = db.collection("weddinginvitations").document(subCategory);
            }
            System.out.println("pop ");

            reference
                    .get()
                    .addOnSuccessListener(result -> {
                        // Fields are keyed "1" to "n", each holding [image link, doc id, category,
                        // text]. The loop expects every key from 1 up to the field count.
                        Map<String,Object> doc = result.getData();
                        if(doc != null) {
                            for (int i = 1; i <= doc.size(); i++) {
                                List<String> docData = (List<String>) doc.get(String.valueOf(i));
                                imageLink.add(docData.get(0));
                                docId.add(docData.get(1));
                                categoryList.add(docData.get(2));
                                text1.add(docData.get(3));
                            }
                            loadingIcon.setVisibility(View.GONE);
                            loadMoreCard.setVisibility(View.VISIBLE);
                        }else{
                            loadingIcon.setVisibility(View.GONE);
                            loadMoreCard.setVisibility(View.GONE);
                        }
                        // Reveals up to 20 new cards. For example, a count of 40 with 55 cards
                        // gives 15, so the count becomes 55 and items from 40 onward are
                        // refreshed.
                        int numOfOperation = Math.min(20,imageLink.size()-countOfDocument);
                        countOfDocument += numOfOperation;
                        mainRecyclerAdapter.notifyItemRangeChanged(prevCountOfDocument,numOfOperation);
                     })
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            System.out.println("opp");
                        }
                    })
                    .addOnFailureListener(e -> {
                        System.out.println("pop");
                        // Restores the page number so the next load-more retries the same page.
                        paginationForCategory = prevPagination;
                        loadingIcon.setVisibility(View.GONE);
                        loadMoreCard.setVisibility(View.VISIBLE);
                        Toast.makeText(this, "Couldn't load the cards, please try again", Toast.LENGTH_SHORT).show();
                    });
        }catch (Exception e) {
            System.out.println("\n\n:::");
            e.printStackTrace();
        }

        System.out.println("\n\n\ty");
    }

    /**
     * Restarts this screen with the tapped view's tag as the subcategory and finishes the current
     * one, so the lists and counters start empty.
     */
    public void changeSubcategory(View view){
        subCategory = (String)view.getTag();
        Intent intent = new Intent(this, WeddingSectionListView.class);
        intent.putExtra("subCategory", subCategory);
        startActivity(intent);
        finish();
    }
}
