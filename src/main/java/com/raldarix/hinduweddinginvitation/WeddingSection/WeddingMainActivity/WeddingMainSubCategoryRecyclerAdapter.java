/*
 * Shows sub-category tiles in a RecyclerView, each built from one String[] entry as an image and a
 * name. A tap hands that entry's key string to the host's OnClickListener.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeddingMainSubCategoryRecyclerAdapter extends RecyclerView.Adapter<WeddingMainSubCategoryRecyclerAdapter.ViewHolder> {


    /**
     * Each entry is read as [0] display name, [1] drawable resource id written as a decimal
     * string, and [2] the value passed on click. Every entry needs all three slots.
     */
    ArrayList<String[]> subCategoryArrayList;
    private final OnClickListener mOnClickListener;


    public WeddingMainSubCategoryRecyclerAdapter(ArrayList<String[]> subCategoryArrayList, OnClickListener mOnClickListener) {
        this.subCategoryArrayList = subCategoryArrayList;
        this.mOnClickListener = mOnClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.wedding_main_sub_category_recycler_view_single_item, parent, false);
        return new ViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Integer.parseInt turns the stored id into the int that Picasso loads as an Android
        // resource. A non-numeric string throws NumberFormatException during binding.
        Picasso.get().load(Integer.parseInt(subCategoryArrayList.get(position)[1])).into(holder.imageView);
        holder.subCategoryName.setText(subCategoryArrayList.get(position)[0]);
    }

    @Override
    public int getItemCount() {
        return subCategoryArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnClickListener onClickListener;
        ImageView imageView;
        TextView subCategoryName;

        public ViewHolder(@NonNull View itemView, OnClickListener onClickListener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wedding_main_sub_category_recycler_item_image_view);
            subCategoryName = itemView.findViewById(R.id.wedding_main_sub_category_recycler_item_text_view);

            this.onClickListener = onClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // With no adapter position, the tap falls back to entry 0, so that entry's key is
            // sent.
            if (position == RecyclerView.NO_POSITION) position = 0;
            String subCategory = subCategoryArrayList.get(position)[2];
            onClickListener.subCategoryClicked(subCategory);
        }
    }

    /**
     * Receives slot 2 of the tapped entry, not the display name in slot 0.
     */
    public interface OnClickListener {
        void subCategoryClicked(String subCategoryName);
    }
}
