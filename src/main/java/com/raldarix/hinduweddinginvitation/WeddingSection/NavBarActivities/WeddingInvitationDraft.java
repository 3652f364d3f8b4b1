/*
 * Lists wedding-card drafts that are kept as a Gson JSON array in shared preferences, and lets the
 * user preview or delete one. callDraft reads the array into weddingDataArrayList, which both the
 * recycler adapter and the delete handler use. Tapping a card reaches allCardClick, which opens a
 * bottom sheet with a swipeable mini preview of that draft. Deleting removes the entry by
 * position, writes the whole list back under the same key and tells the adapter, so the stored
 * JSON and the list on screen stay in step. The list is reloaded on every resume that follows a
 * pause, so drafts saved elsewhere appear on return.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.NavBarActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.Orders.WeddingCardOrdersRecyclerAdapter;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.WeddingMiniPreviewViewPagerAdapter;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingPreviewScreen;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WeddingInvitationDraft extends AppCompatActivity implements WeddingCardOrdersRecyclerAdapter.OnClickListener {
    RecyclerView recyclerViewDrafts;
    TextView noDraftTextView;
    ArrayList<WeddingDataClassForBackend> weddingDataArrayList;
    WeddingCardOrdersRecyclerAdapter recyclerAdapter;



    //bottom sheet implementation
    LinearLayout draftParentLayout,bottomSheetLinearLayout;
    /**
     * Stays false until the first pause, so the onResume that runs right after onCreate does not
     * load the drafts a second time; every later resume reloads them.
     */
    boolean shouldRefreshDraftOnResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRefreshDraftOnResume) {
            callDraft();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        shouldRefreshDraftOnResume = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_invitation_draft);
        bottomSheetLinearLayout = findViewById(R.id.wedding_bottom_sheet_linear_layout);
        recyclerViewDrafts = findViewById(R.id.activity_wedding_draft_recycler_view);

        findViewById(R.id.wedding_draft_view_back_button).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.wedding_draft_need_help_button).setOnClickListener(v-> ImportantMethods.callHelpButton(this));
        callDraft();

    }

    /**
     * A missing key gives null JSON, which Gson turns into a null list; that case and an empty
     * list both show the no-item text. Each call builds a new adapter over the freshly read list,
     * replacing the previous one.
     */
    private void callDraft() {
        SharedPreferences sharedPreferences = getSharedPreferences("DraftWeddingInvites", 0);
        String gson = sharedPreferences.getString("WeddingDataArrayList", null);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
        // WeddingDataClassForBackend objects rather than generic maps.
        Type type = new TypeToken<ArrayList<WeddingDataClassForBackend>>() {}.getType();
        weddingDataArrayList = new Gson().fromJson(gson, type);
        if( weddingDataArrayList!=null && weddingDataArrayList.size()>0) {
            recyclerAdapter = new WeddingCardOrdersRecyclerAdapter(weddingDataArrayList, this, this,"draft");
            recyclerViewDrafts.setAdapter(recyclerAdapter);
        }else {
            findViewById(R.id.activity_wedding_draft_no_item_text_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and shows a new bottom sheet for one draft. The delete handler captures position, so
     * position must still point at the same entry in weddingDataArrayList when Delete is
     * confirmed.
     */
    private void initializeDraftBottomData(int position, WeddingDataClassForBackend weddingDataClassForBackend) {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(WeddingInvitationDraft.this, R.style.BottomSheetDialogTheme);
        View viewBottomSheet = LayoutInflater.from(WeddingInvitationDraft.this).inflate(R.layout.wedding_bottom_sheet_layout, null);
        bottomSheetDialog.setContentView(viewBottomSheet);
        String docId=weddingDataClassForBackend.getFileName();
        // Opens the preview screen with the draft itself as the data extra and isDraft set to
        // true.
        viewBottomSheet.findViewById(R.id.wedding_bottom_sheet_button).setOnClickListener(v -> {
            Intent intent=new Intent(WeddingInvitationDraft.this, WeddingPreviewScreen.class);
            intent.putExtra("data",weddingDataClassForBackend);
            intent.putExtra("isDraft",true);
            startActivity(intent);
        });
        viewBottomSheet.findViewById(R.id.wedding_bottom_sheet_button_delete).setOnClickListener(v -> {

            AlertDialog alertDialog=new AlertDialog.Builder(WeddingInvitationDraft.this).setTitle("Alert! ").setMessage("Do you want to delete this card from My Drafts")
                    .setPositiveButton("Delete", (dialog, which) -> {
                        // The entry is removed from the shared list first, then the shortened list
                        // is serialized and saved with apply(), which writes in the background.
                        // After that, the adapter is told about that one removed row.
                        weddingDataArrayList.remove(position);
                        SharedPreferences sharedPreferences=getSharedPreferences("DraftWeddingInvites",0);
                        String json=new Gson().toJson(weddingDataArrayList);
                        sharedPreferences.edit().putString("WeddingDataArrayList",json).apply();
                        recyclerAdapter.notifyItemRemoved(position);
                        // Removing the last draft brings back the empty-state text.
                        if(weddingDataArrayList.size()==0)
                        {
                            findViewById(R.id.activity_wedding_draft_no_item_text_view).setVisibility(View.VISIBLE);
                        }
                        bottomSheetDialog.dismiss();
                    }).setNegativeButton("cancel",null).show();

        });
        ViewPager2 viewPager2 = viewBottomSheet.findViewById(R.id.wedding_card_preview_view_pager);
        // The mini preview is fed the draft's image, text property, icon and array text lists.
        WeddingMiniPreviewViewPagerAdapter mainAdapter = new WeddingMiniPreviewViewPagerAdapter(weddingDataClassForBackend.getImageList(), weddingDataClassForBackend.getTextPropList(), weddingDataClassForBackend.getIconList(), weddingDataClassForBackend.getArrayTextList(), WeddingInvitationDraft.this);
        viewPager2.setAdapter(mainAdapter);
        viewPager2.setClipToPadding(false);
        viewPager2.setClipChildren(false);
        // Keeps up to three pages on each side built, so that neighbouring cards stay drawn inside
        // the unclipped padding.
        viewPager2.setOffscreenPageLimit(3);
        // ViewPager2's single child is its inner RecyclerView; turning overscroll off there
        // removes the edge glow.
        viewPager2.getChildAt(0).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        // Shrinks pages vertically by their distance from the centre. A centred page (0) gives r =
        // 1 and scale 1.0, a page half off (0.5) gives 0.95, and a neighbour one page away (±1)
        // gives r = 0 and scale 0.9.
        compositePageTransformer.addTransformer((page, pagePosition) -> {
            float r = 1 - Math.abs(pagePosition);
            page.setScaleY(0.9f + (r * 0.1f));
        });
        viewPager2.setPageTransformer(compositePageTransformer);
        DotsIndicator dotsIndicator = viewBottomSheet.findViewById(R.id.dots_indicator_wedding_preview_sheet);
        dotsIndicator.setViewPager2(viewPager2);

        bottomSheetDialog.show();

    }

    @Override
    public void allCardClick(int position) {
        // The adapter position indexes weddingDataArrayList directly, so the adapter must show
        // that same list in the same order.
        WeddingDataClassForBackend weddingDataClassForBackend=weddingDataArrayList.get(position);
        initializeDraftBottomData(position,weddingDataClassForBackend);
    }

}
