/*
 * Builds the wedding section's home screen: category tiles, buttons that open the card list, a
 * tutorial video popup and a pager of saved drafts. Drafts are read as JSON from shared
 * preferences and shown only when at least one exists; a bottom sheet opens or deletes one and
 * writes the shortened list back. Card prices for the user's country are fetched from Firestore
 * into another preferences file, and the matching currency code is kept in a static field. onPause
 * sets a flag so that returning to this screen reloads drafts that other screens may have changed.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingPreviewScreen;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as the click callback for both the subcategory adapter and the draft adapter.
 */
public class MainWeddingFragment extends Fragment implements WeddingMainSubCategoryRecyclerAdapter.OnClickListener, WeddingDraftRecyclerAdapter.OnClickListener, Serializable {
    Context context;
    ArrayList<WeddingDataClassForBackend> weddingDataArrayList;
    WeddingDraftRecyclerAdapter weddingDraftViewPagerAdapter;
    /**
     * Static so other screens can read the front-page text built from the names entered in the
     * details popup.
     */
    public static String[] weddingFrontPageContent;
    ViewPager2 viewPagerDraftSection;
    LinearLayout bottomSheetLinearLayout, draftParentLayout;
    FirebaseFirestore db;
    /**
     * Static and replaced in onCreateView with the currency saved for the current country, falling
     * back to INR.
     */
    public static String mainCurrencyCode = "INR";
    AlertDialog alertDialog = null;
    /**
     * Stays false on the first resume because onCreateView already loads drafts then.
     */
    boolean shouldRefreshDraftOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getContext();

        // In live mode the window is marked secure, which blocks screenshots and screen recording.
        if (MainActivity.liveMode)
            ((MainActivity) requireContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        shouldRefreshDraftOnResume = true;
    }

    @Override
    public void onResume() {
        // Reloads drafts only after a pause, for example when coming back from editing or
        // previewing a draft.
        if (shouldRefreshDraftOnResume) {
            callDraft();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_wedding, container, false);
        SharedPreferences sp1 = context.getSharedPreferences("splash_screen", Context.MODE_PRIVATE);
        // The country code defaults to "in", which also keys the currency lookup and the price
        // document.
        String countryCode = sp1.getString("countryCode", "in");
        SharedPreferences sp = context.getSharedPreferences("CurrencyMap", Context.MODE_PRIVATE);
        mainCurrencyCode = sp.getString(countryCode, "INR");
        // Runs in the background; prices reach preferences later and are not read by this
        // fragment.
        getPriceFirebase(countryCode);
        bottomSheetLinearLayout = view.findViewById(R.id.wedding_bottom_sheet_linear_layout);

        draftParentLayout = view.findViewById(R.id.wedding_card_draft_section);
        viewPagerDraftSection = view.findViewById(R.id.viewPager2_draft_wedding_card);

        View button = view.findViewById(R.id.main_wedding_fragment_explore_wedding_invitation_button);
        // Both buttons open the card list with the "all" subcategory.
        button.setOnClickListener(v -> {
            viewAllCardPressed("all");
        });
        View buttonViewAllWeddingCard = view.findViewById(R.id.main_wedding_fragment_view_all_card_bottom_button);
        buttonViewAllWeddingCard.setOnClickListener(v -> {
            viewAllCardPressed("all");
        });
        view.findViewById(R.id.wedding_main_fragment_design_tip_tutorial).setOnClickListener(v -> {
            callInfoPopup();
        });

        initializeSubcategoryRecyclerAdapter(view);

        callDraft();
        return view;
    }

    private void initializeSubcategoryRecyclerAdapter(View view) {
        // Each row is a label, a drawable id stored as text and the subcategory key passed on
        // click.
        ArrayList<String[]> array = new ArrayList<>();
        String[] temp;
        temp = new String[]{"Hindu \n Invitation", String.valueOf(R.drawable.subcategory_image_hindu), "hindu"};
        array.add(temp);
        temp = new String[]{"Royal \n Invitation", String.valueOf(R.drawable.subcategory_image_royal), "royal"};
        array.add(temp);
        temp = new String[]{"General \n Invitation", String.valueOf(R.drawable.subcategory_image_general), "general"};
        array.add(temp);

        WeddingMainSubCategoryRecyclerAdapter adapter = new WeddingMainSubCategoryRecyclerAdapter(array, this);
        RecyclerView recyclerView = view.findViewById(R.id.wedding_sub_category_recyler_view);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Gson returns null when nothing is stored, so a missing key and an empty list both leave the
     * draft section unchanged.
     */
    private void callDraft() {
        SharedPreferences preferences = context.getSharedPreferences("DraftWeddingInvites", Context.MODE_PRIVATE);
        String json = preferences.getString("WeddingDataArrayList", null);

        Type type = new TypeToken<ArrayList<WeddingDataClassForBackend>>() {
        }.getType();
        weddingDataArrayList = new Gson().fromJson(json, type);

        if (weddingDataArrayList != null && weddingDataArrayList.size() > 0) {

            // The section is shown only when drafts exist and hidden again by delete once the last
            // one is removed.
            draftParentLayout.setVisibility(View.VISIBLE);

            weddingDraftViewPagerAdapter = new WeddingDraftRecyclerAdapter(weddingDataArrayList, context, this);
            viewPagerDraftSection.setAdapter(weddingDraftViewPagerAdapter);

            viewPagerDraftSection.setClipToPadding(false);
            viewPagerDraftSection.setClipChildren(false);
            viewPagerDraftSection.setOffscreenPageLimit(3);
            // The pager's first child is its internal RecyclerView, whose edge glow is turned off
            // here.
            viewPagerDraftSection.getChildAt(0).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

            CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
            compositePageTransformer.addTransformer(new MarginPageTransformer(30));
            // Shrinks side pages vertically: the centred page (position 0) keeps scale 1.0, a
            // neighbour at ±1 gets 0.85, and halfway gives 0.925.
            compositePageTransformer.addTransformer((page, position) -> {
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            });
            viewPagerDraftSection.setPageTransformer(compositePageTransformer);
        }
    }

    @Override
    public void draftClicked(int position, WeddingDataClassForBackend dataClass) {
        initializeDraftBottomData(position, dataClass);
    }

    /**
     * Asks for groom and bride names before opening the card list; cancel and done both lead to
     * the list.
     */
    private void personalizedDetailsCalled(String sub) {
        View customLayout = LayoutInflater.from(context).inflate(R.layout.wedding_section_fill_detail_popup, null);

        AlertDialog.Builder build = new AlertDialog.Builder(context);
        alertDialog = build.create();
        alertDialog.setView(customLayout);

        TextInputEditText groomNameEditText = customLayout.findViewById(R.id.wedding_section_fill_details_popup_groom);
        TextInputEditText brideNameEditText = customLayout.findViewById(R.id.wedding_section_fill_details_popup_bride);

        customLayout.findViewById(R.id.wedding_section_fill_details_popup_cancel).setOnClickListener(v -> {
            moveToSectionScreen(sub);
            alertDialog.cancel();
        });

        alertDialog.setOnCancelListener(dialogInterface -> {
            moveToSectionScreen(sub);
        });

        customLayout.findViewById(R.id.wedding_section_fill_details_popup_done).setOnClickListener(v -> {
            // when all text is filled
            if (Objects.requireNonNull(groomNameEditText.getText()).toString().trim().length() > 1 && Objects.requireNonNull(brideNameEditText.getText()).toString().trim().length() > 1) {
                // Only the text before the first space of each name is stored, joined by fixed
                // greeting words.
                weddingFrontPageContent = new String[]{"Wedding Invitation", groomNameEditText.getText().toString().split(" ")[0], "weds",
                        brideNameEditText.getText().toString().split(" ")[0], "16th November 2021"};

                moveToSectionScreen(sub);
                alertDialog.cancel();
            } else {
                Toast.makeText(context, "Please fill details", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialog.show();
    }


    /**
     * Logs the chosen subcategory to analytics before opening the list screen.
     */
    public void moveToSectionScreen(String sub) {
        Bundle bundle = new Bundle();
        bundle.putString("subCategory", sub);
        FirebaseAnalytics.getInstance(context).logEvent("main_activity_click", bundle);

        Intent intent = new Intent(context, WeddingSectionListView.class);
        intent.putExtra("subCategory", sub);
        // Starting an activity from a detached fragment throws, so this is skipped when the
        // fragment is gone.
        if (isAdded())
            startActivity(intent);
    }

    public void viewAllCardPressed(String sub) {
        moveToSectionScreen(sub);
    }

    // get price from database
    private void getPriceFirebase(String countryCode) {
        // Reads the price document at weddingcards/country_pricing/prices/<countryCode>.
        db = FirebaseFirestore.getInstance();
        db.collection("weddingcards").document("country_pricing").collection("prices").document(countryCode).get().addOnSuccessListener(documentSnapshot -> {
            Map<String, Object> map = documentSnapshot.getData();
            // A missing document gives null data, and then nothing is written, so earlier saved
            // prices remain.
            if (map == null) {
                return;
            }
            SharedPreferences sp = context.getSharedPreferences("WeddingCardPrices", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Six price strings are copied under fixed keys so other screens can read them without
            // a network call.
            editor.putString("royalPrice", (String) map.get("royalPrice"));
            editor.putString("royalStrikePrice", (String) map.get("royalStrikePrice"));
            editor.putString("premiumPrice", (String) map.get("premiumPrice"));
            editor.putString("premiumStrikePrice", (String) map.get("premiumStrikePrice"));
            editor.putString("normalPrice", (String) map.get("normalPrice"));
            editor.putString("normalStrikePrice", (String) map.get("normalStrikePrice"));
            editor.apply();
        });
    }

    /**
     * Shows a bottom sheet for one draft with open and delete actions and a swipeable mini preview
     * of its pages.
     */
    private void initializeDraftBottomData(int position, WeddingDataClassForBackend dataClass) {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        final View view = LayoutInflater.from(context).inflate(R.layout.wedding_bottom_sheet_layout, null);
        bottomSheetDialog.setContentView(view);

        String name = dataClass.getFileName();

        view.findViewById(R.id.wedding_bottom_sheet_button).setOnClickListener(v -> {
            Intent intent = new Intent(context, WeddingPreviewScreen.class);
            // The draft object is passed whole, with a flag telling the preview screen it came
            // from drafts.
            intent.putExtra("data", dataClass);
            intent.putExtra("isDraft", true);
            if (isAdded())
                startActivity(intent);
        });

        view.findViewById(R.id.wedding_bottom_sheet_button_delete).setOnClickListener(v -> {
            new AlertDialog.Builder(context)
                    .setTitle("Alert! ")
                    .setMessage("Do you want to delete this card from My Drafts")
                    .setPositiveButton("Delete", (dialogInterface, i) -> {
                        // Removes the draft at its adapter position, then saves the whole list
                        // again as JSON so the deletion persists.
                        weddingDataArrayList.remove(position);

                        SharedPreferences preferences = context.getSharedPreferences("DraftWeddingInvites", Context.MODE_PRIVATE);
                        String json = new Gson().toJson(weddingDataArrayList);

                        preferences.edit().putString("WeddingDataArrayList", json).apply();
                        // Notifying the removal animates only the deleted page instead of
                        // rebuilding the pager.
                        weddingDraftViewPagerAdapter.notifyItemRemoved(position);
                        if (weddingDataArrayList.size() == 0) {
                            draftParentLayout.setVisibility(View.GONE);
                        }
                        bottomSheetDialog.dismiss();
                    })
                    .setNegativeButton("cancel", null)
                    .show();
        });

        ViewPager2 preview = view.findViewById(R.id.wedding_card_preview_view_pager);

        // The mini preview is built from the draft's images, text properties, icons and text
        // lists.
        WeddingMiniPreviewViewPagerAdapter weddingMiniPreviewViewPagerAdapter = new WeddingMiniPreviewViewPagerAdapter(dataClass.getImageList(), dataClass.getTextPropList(), dataClass.getIconList(), dataClass.getArrayTextList(), context);
        preview.setAdapter(weddingMiniPreviewViewPagerAdapter);

        preview.setClipToPadding(false);
        preview.setClipChildren(false);
        preview.setOffscreenPageLimit(3);
        preview.getChildAt(0).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));

        compositePageTransformer.addTransformer((page, pagePosition) -> {
            float r = 1 - Math.abs(pagePosition);
            // Side pages here shrink less than in the draft pager: a neighbour at ±1 has scale
            // 0.9.
            page.setScaleY(0.9f + r * 0.1f);
        });

        preview.setPageTransformer(compositePageTransformer);
        DotsIndicator dotsIndicator = view.findViewById(R.id.dots_indicator_wedding_preview_sheet);
        dotsIndicator.setViewPager2(preview);

        bottomSheetDialog.show();
    }

    /**
     * Shows a tutorial popup with an embedded YouTube player.
     */
    private void callInfoPopup() {
        AlertDialog infoDialog = new AlertDialog.Builder(context).create();
        View customLayout = LayoutInflater.from(context).inflate(R.layout.wedding_preview_screen_tutorial_popup, null);

        customLayout.findViewById(R.id.preview_screen_tutorial_cancel_button).setOnClickListener(v -> {
            infoDialog.cancel();
        });

        YouTubePlayerView youTubePlayerView = customLayout.findViewById(R.id.preview_screen_tutorial_youtube_player_view);
        // Adding the player as a lifecycle observer lets it follow the fragment's pause and
        // resume.
        getLifecycle().addObserver(youTubePlayerView);
        infoDialog.setOnDismissListener(dialog -> {
            // On dismiss the observer is removed and the player released, so the video does not
            // outlive the popup.
            getLifecycle().removeObserver(youTubePlayerView);
            youTubePlayerView.release();
        });
        customLayout.findViewById(R.id.preview_screen_tutorial_delegate).setVisibility(View.GONE);

        infoDialog.setView(customLayout);
        infoDialog.show();
    }

    @Override
    public void subCategoryClicked(String sub) {
        viewAllCardPressed(sub);
    }
}
