/*
 * Shows one row per page thumbnail, each offering to duplicate that page, and passes the tapped
 * page's data to the hosting WeddingPreviewScreen so it can add the data as a new page. The bitmap
 * list sets the row count and the image in each row. The page-data list is only read by the same
 * index, so the two lists must line up position for position.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;

import java.util.ArrayList;

public class WeddingPreviewScreenAddDuplicatePageRecyclerAdapter extends RecyclerView.Adapter<WeddingPreviewScreenAddDuplicatePageRecyclerAdapter.WeddingPreviewViewHolder>{
    /**
     * Supplies both the row count and each row's thumbnail, so it must hold at least as many
     * entries as any position bound.
     */
    ArrayList<Bitmap> bitmaps;
    Context context;
    ArrayList<WeddingCardSinglePageData> cardSinglePageDataList;

    /**
     * The context must be a WeddingPreviewScreen, because the row click casts it to that type and
     * would otherwise throw ClassCastException.
     */
    public WeddingPreviewScreenAddDuplicatePageRecyclerAdapter(ArrayList<Bitmap> bitmaps, ArrayList<WeddingCardSinglePageData> cardSinglePageDataList, Context context) {
        this.bitmaps = bitmaps;
        this.cardSinglePageDataList = cardSinglePageDataList;
        this.context = context;
    }

    @NonNull
    @Override
    public WeddingPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeddingPreviewViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wedding_preview_screen_add_duplicate_page_recycler_item,
                                parent,
                                false
                        )
        );

    }

    @Override
    public void onBindViewHolder(@NonNull WeddingPreviewViewHolder holder, int position) {
        holder.imageView.setImageBitmap(bitmaps.get(position));
        // Labels are 1-based, so position 0 reads "Add Duplicate of Page 1".
        holder.textView.setText("Add Duplicate of Page "+ (position+1));
        // The lambda captures the position from bind time and reads cardSinglePageDataList at that
        // same index, so that list needs an entry for every bitmap.
        holder.linearLayout.setOnClickListener(view -> {
            ((WeddingPreviewScreen)context).addDataAsNewPage(cardSinglePageDataList.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    static class WeddingPreviewViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView textView;
        LinearLayout linearLayout;
        /**
         * Child views are looked up once per holder and reused on every later bind of that holder.
         */
        public WeddingPreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.wedding_preview_screen_add_duplicate_page_recycler_item_parent_layout);
            imageView = itemView.findViewById(R.id.wedding_preview_screen_add_duplicate_page_recycler_item_image_view);
            textView = itemView.findViewById(R.id.wedding_preview_screen_add_duplicate_page_recycler_item_text_view);
        }
    }
}
