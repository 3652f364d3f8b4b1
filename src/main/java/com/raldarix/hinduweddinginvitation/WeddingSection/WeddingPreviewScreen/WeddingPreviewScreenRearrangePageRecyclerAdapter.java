/*
 * Lists each page bitmap with a 1-based "Page n" label and a delete button. A delete first reports
 * the row's current adapter position to the hosting WeddingPreviewScreen, then removes that bitmap
 * from the list and redraws every row. The adapter keeps the caller's ArrayList reference rather
 * than a copy, so each removal also shows in the caller's list.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;

import java.util.ArrayList;

public class WeddingPreviewScreenRearrangePageRecyclerAdapter extends RecyclerView.Adapter<WeddingPreviewScreenRearrangePageRecyclerAdapter.WeddingPreviewViewHolder>{
    ArrayList<Bitmap> bitmaps;
    Context context;

    public WeddingPreviewScreenRearrangePageRecyclerAdapter(ArrayList<Bitmap> bitmaps, Context context) {
        this.bitmaps = bitmaps;
        this.context = context;
    }

    @NonNull
    @Override
    public WeddingPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeddingPreviewViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wedding_preview_screen_rearrange_recycler_item,
                                parent,
                                false
                        )
        );

    }

    @Override
    public void onBindViewHolder(@NonNull WeddingPreviewScreenRearrangePageRecyclerAdapter.WeddingPreviewViewHolder holder, int position) {
        holder.imageView.setImageBitmap(bitmaps.get(position));
        holder.textView.setText("Page "+ (position+1));

        // The position is read from the holder at click time rather than taken from the bind
        // argument, because earlier deletions shift rows and a position captured at bind could
        // point at another page.
        holder.deleteButton.setOnClickListener(view -> {
            ((WeddingPreviewScreen)context).deleteImagePressedFromRearrange(holder.getAdapterPosition());
            bitmaps.remove(holder.getAdapterPosition());
            // A full refresh rebinds every row, which also renumbers the labels; after deleting
            // Page 2 of 3, the old Page 3 is relabelled "Page 2".
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its enclosing adapter
     * instance.
     */
    class WeddingPreviewViewHolder extends RecyclerView.ViewHolder{

        private final ImageView imageView;
        private final TextView textView;
        private final ImageView deleteButton;

        public WeddingPreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wedding_preview_screen_rearrange_recycler_image_view);
            textView = itemView.findViewById(R.id.wedding_preview_screen_rearrange_recycler_text_view);
            deleteButton = itemView.findViewById(R.id.wedding_preview_screen_rearrange_recycler_delete_button);
        }
    }
}
