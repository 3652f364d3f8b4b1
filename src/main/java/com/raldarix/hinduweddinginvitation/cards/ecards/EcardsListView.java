/*
 * Lists the cards of one category and subcategory from Firestore in a two-column staggered grid
 * and opens the chosen card in an editor. onCreate reads the category pair from the intent;
 * setImageAndHeading starts the first fetch and picks the header, and initView sets up the grid
 * and a scroll listener. callData appends each card's id, favourite value and image link to three
 * parallel lists, the last shown by the adapter. The first tap asks in a dialog for e-card or
 * greeting card; the answer is kept in type, so later taps skip the dialog and onResume shows a
 * toggle to switch it.
 */
package com.raldarix.hinduweddinginvitation.cards.ecards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.raldarix.hinduweddinginvitation.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EcardsListView extends AppCompatActivity implements ListviewRecyclerAdapter.OnClickListener, View.OnClickListener {

    private ListviewRecyclerAdapter adapter;
    /**
     * subCategory changes with each tap between the opened subcategory and "generalcards";
     * defaultSubcategory keeps the one from the intent. type stays null until the user picks
     * "ecard" or "gcard".
     */
    String category, subCategory, defaultSubcategory, docId, type;
    /**
     * Three parallel lists: index i of each belongs to the same card, in fetch order. The link
     * list is the one the adapter reads, so appends here show in the grid once the adapter is
     * notified.
     */
    ArrayList<String> ecardsListLink = new ArrayList<>();
    ArrayList<String> ecardsListDocId = new ArrayList<>();
    ArrayList<String> ecardsListFav = new ArrayList<>();
    FirebaseFirestore db;
    StaggeredGridLayoutManager manager;
    /**
     * True until the grid is first scrolled to its end; it is then set false so the end check, and
     * the extra fetch it may start, run only once.
     */
    Boolean loading;
    /**
     * Set by the scroll listener; totalItems also serves onClick(int) as the boundary between the
     * first fetch's cards and the appended general cards.
     */
    int currentItems, totalItems, scrollOutItems;
    AppCompatRadioButton ecardRadioButton, gcardRadioButton;
    RadioGroup radioGroup;
    LinearLayout loadingLayout;
    private RecyclerView recyclerView;
    Context context;
    AlertDialog alertD;
    TextView ecardsHeading;
    ImageView ecard_list_image;
    /**
     * Index of the tapped card within its own subcategory, passed to the editors.
     */
    int position;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecards_list_view);
        context = this;
        Intent intent = getIntent();
        category =intent.getStringExtra("category");
        subCategory =intent.getStringExtra("subCategory");
        ecardRadioButton = findViewById(R.id.ecard_radio_button);
        gcardRadioButton = findViewById(R.id.gcard_radio_button);
        // Kept so onClick(int) can restore subCategory after a general card tap changed it.
        defaultSubcategory = subCategory;
        loading = true;
        radioGroup = findViewById(R.id.radio_toggle_list_view);
        ecard_list_image = findViewById(R.id.ecard_listview_headimage);
        recyclerView = findViewById(R.id.ecard_listview_recyclerview);
        ecardsHeading = findViewById(R.id.ecard_listview_headtext);
        loadingLayout = findViewById(R.id.ecard_list_view_loading);
        setImageAndHeading();
        initView();
    }

    private void setImageAndHeading() {
        // The fetch starts before the header is chosen; Firestore reads complete later, so the
        // header is set while the request is still pending.
        callData(subCategory);
        switch (category) {
            case "birthday":
                birthdayHeader();
                break;
            case "anniversary":
                anniversaryHeader();
                break;
            case "feelings":
                feelingsHeader();
                break;
            // Categories without a header method show the raw subcategory as heading and leave the
            // image as the layout set it.
            default:
                ecardsHeading.setText(subCategory);
                break;
        }
    }

    private void initView() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Setting up recyclerview using staggered layout
        manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ListviewRecyclerAdapter(ecardsListLink, this, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                manager.invalidateSpanAssignments();
                if (loading) {
                    currentItems = manager.getChildCount();
                    totalItems = manager.getItemCount();
                    int[] firstVisibleItemPosition = manager.findFirstVisibleItemPositions(null);
                    if (firstVisibleItemPosition != null && firstVisibleItemPosition.length > 0) {
                        scrollOutItems = firstVisibleItemPosition[0];
                    }
                    // Fires when the visible items reach the last one: e.g. 6 items on screen, the
                    // first at position 14 and 20 in all gives 6 + 14 >= 20. Only the first
                    // column's first visible position is used.
                    if (currentItems + scrollOutItems >= totalItems) {
                        // Only birthday and anniversary lists get the general cards appended, and
                        // not when the opened list already is the general one.
                        if ((category.equals("birthday") || category.equals("anniversary")) && !subCategory.equals("generalcards")) {
                            callData("generalcards");
                        }
                        // Cleared whatever the category, so this check does not run again for this
                        // activity.
                        loading = false;
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the field, so a "generalcards" fetch reads that document without
     * changing the subCategory field.
     */
    private void callData(String subCategory) {
        db = FirebaseFirestore.getInstance();
        DocumentReference docRef = db.collection("raldarix")
                .document("sectioncards")
                .collection(category)
                .document(subCategory);
        docRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                if (document.exists()) {
                    Map<String, Object> cardData = document.getData();
                    // Fields are keyed "1", "2" and so on up to the field count, each a list whose
                    // entries 1, 2 and 3 are the card id, favourite value and image link; entry 0
                    // is not read. Results are appended, so general cards land after the first
                    // fetch's cards.
                    for (int i = 1; i <= cardData.size(); i++) {
                        @SuppressWarnings("unchecked")
                        List<String> data = (List<String>) cardData.get(String.valueOf(i));
                        ecardsListDocId.add(data.get(1));
                        ecardsListFav.add(data.get(2));
                        ecardsListLink.add(data.get(3));
                        adapter.notifyDataSetChanged();
                    }
                    // Hidden only after a document that exists; a failed fetch or a missing
                    // document leaves the loading view shown.
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(int pos) {
        docId = ecardsListDocId.get(pos);
        // Positions past the first fetch map into the general list: with totalItems 10, pos 12
        // gives subCategory "generalcards" and position 2, while pos 4 keeps the default
        // subcategory and position 4.
        if (pos > totalItems - 1) {
            subCategory = "generalcards";
            position = pos - totalItems;
        } else {
            subCategory = defaultSubcategory;
            position = pos;
        }
        // No type chosen yet: ask in a dialog whose two cards route to onClick(View); otherwise
        // reuse the earlier choice.
        if (type == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
            alertD = dialogBuilder.create();
            LinearLayout innercard1 = dialogView.findViewById(R.id.innercard1);
            LinearLayout innercard2 = dialogView.findViewById(R.id.innercard2);
            innercard1.setOnClickListener(this);
            innercard2.setOnClickListener(this);
            alertD.setView(dialogView);
            alertD.show();
        } else {
            afterSelectionDone();
        }
    }

    private void birthdayHeader() {
        // Subcategories not matched below leave an empty heading and image id 0.
        int imageId = 0;
        String heading = "";
        switch (subCategory) {
            case "forher":
                heading = "Girl \n Birthday";
                imageId = R.drawable.ic_birthday_card_girl;
                break;
            case "forhim":
                heading = "Boy \n Birthday";
                imageId = R.drawable.ic_birthday_card_boy;
                break;
            case "friends":
                heading = "Friend's \n Birthday";
                imageId = R.drawable.ic_birthday_card_friends;
                break;
            case "dad":
                heading = "Dad \n Birthday";
                imageId = R.drawable.ic_birthday_card_dad;
                break;
            case "mom":
                heading = "Mom \n Birthday";
                imageId = R.drawable.ic_birthday_card_mom;
                break;
            case "kids":
                heading = "Kids \n Birthday";
                imageId = R.drawable.ic_birthday_card_kids;
                break;
            case "funnycards":
                heading = "Funny \n Cards";
                imageId = R.drawable.ic_birthday_card_funny;
                break;
            case "generalcards":
                heading = "Birthday \n Cards";
                imageId = R.drawable.ic_birthday_card_general;
                break;
        }
        ecardsHeading.setText(heading);
        ecard_list_image.setImageResource(imageId);
    }

    private void anniversaryHeader() {
        // Starts at the general image, which "generalcards" and any unmatched subcategory keep;
        // only the heading text differs between those two cases.
        int imageId = R.drawable.ic_anniversary_card_general;
        String heading;
        switch (subCategory) {
            case "parents":
                heading = "Parents \n Anniversary";
                imageId = R.drawable.ic_anniversary_card_parents;
                break;
            case "wife":
                heading = "Wife \n Anniversary";
                imageId = R.drawable.ic_anniversary_card_wife;
                break;
            case "husband":
                heading = "Husband \n Anniversary";
                imageId = R.drawable.ic_anniversary_card_husband;
                break;
            case "generalcards":
                heading = "Anniversary \n Cards";
                break;
            default:
                heading = "Anniversary Cards";
                break;
        }
        ecardsHeading.setText(heading);
        ecard_list_image.setImageResource(imageId);
    }

    private void feelingsHeader() {
        // Subcategories not matched below get an empty heading and image id 0.
        int imageId = 0;
        String heading;
        switch (subCategory) {
            case "congrats":
                heading = "Congrats \n Cards";
                imageId = R.drawable.ic_feeling_card_congrats;
                break;
            case "love":
                heading = "Love Cards";
                imageId = R.drawable.ic_feeling_card_love;
                break;
            case "sorry":
                heading = "Sorry \n Cards";
                imageId = R.drawable.ic_feeling_card_sorry;
                break;
            case "weddingwishes":
                heading = "Wedding \n Greetings";
                imageId = R.drawable.ic_feeling_card_wedding_greetings;
                break;
            case "thankyou":
                heading = "Thank you \n Cards";
                imageId = R.drawable.ic_feeling_card_thank_you;
                break;
            case "missyou":
                heading = "Miss you \n Cards";
                imageId = R.drawable.ic_feeling_card_miss_you;
                break;
            case "getwellsoon":
                heading = "Get well soon \n Cards";
                imageId = R.drawable.ic_feeling_card_get_well_soon;
                break;
            default:
                heading = "";
                break;
        }
        ecardsHeading.setText(heading);
        ecard_list_image.setImageResource(imageId);
    }

    @Override
    public void onClick(View v) {
        Bundle b = new Bundle();
        b.putString("docId", docId);
        b.putString("category", category);
        b.putString("subCategory", subCategory);
        if (v.getId() == R.id.innercard1) {
            Intent intent = new Intent(context, EditECardActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("subCategory", subCategory);
            type = "ecard";
            intent.putExtra("DocId", docId);
            intent.putExtra("position", position);
            alertD.dismiss();
            context.startActivity(intent);
        } else if (v.getId() == R.id.innercard2) {
            Intent intent = new Intent(context, EditGreetingCardActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("subCategory", subCategory);
            type = "gcard";
            intent.putExtra("DocId", docId);
            intent.putExtra("position", position);
            alertD.dismiss();
            context.startActivity(intent);
        }
        b.putString("type", type);
        mFirebaseAnalytics.logEvent("popularCard", b);
    }

    /**
     * Same launch as the dialog path but driven by the stored type; the analytics event is logged
     * before the editor starts.
     */
    private void afterSelectionDone() {
        Bundle b = new Bundle();
        b.putString("docId", docId);
        b.putString("category", category);
        b.putString("subCategory", subCategory);
        b.putString("type", type);
        mFirebaseAnalytics.logEvent("popularCard", b);
        if (type.equals("ecard")) {
            Intent intent = new Intent(this, EditECardActivity.class);
            intent.putExtra("DocId", docId);
            intent.putExtra("category", category);
            intent.putExtra("subCategory", subCategory);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (type.equals("gcard")) {
            Intent intent = new Intent(this, EditGreetingCardActivity.class);
            intent.putExtra("DocId", docId);
            intent.putExtra("category", category);
            intent.putExtra("subCategory", subCategory);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type == null) {
            radioGroup.setVisibility(View.GONE);
        } else {
            if (type.equals("ecard")) {
                ecardRadioButton.setChecked(true);
                onRadioButtonclick(ecardRadioButton);
                radioGroup.setVisibility(View.VISIBLE);
            }
            if (type.equals("gcard")) {
                gcardRadioButton.setChecked(true);
                onRadioButtonclick(gcardRadioButton);
                radioGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Records the checked button's type and restyles both: the selected one gets white text and
     * the red_button_background drawable, the other grey text on white. An unchecked button
     * changes nothing.
     */
    public void onRadioButtonclick(View v) {
        boolean selected = ((AppCompatRadioButton) v).isChecked();
        switch (v.getId()) {
            case R.id.ecard_radio_button:
                if (selected) {
                    type = "ecard";
                    ecardRadioButton.setTextColor(Color.WHITE);
                    gcardRadioButton.setTextColor(Color.parseColor("#666666"));
                    ecardRadioButton.setBackgroundResource(R.drawable.red_button_background);
                    gcardRadioButton.setBackgroundColor(Color.WHITE);
                }
                break;
            case R.id.gcard_radio_button:
                if (selected) {
                    type = "gcard";
                    gcardRadioButton.setTextColor(Color.WHITE);
                    ecardRadioButton.setTextColor(Color.parseColor("#666666"));
                    gcardRadioButton.setBackgroundResource(R.drawable.red_button_background);
                    ecardRadioButton.setBackgroundColor(Color.WHITE);
                }
                break;
        }
    }
}
