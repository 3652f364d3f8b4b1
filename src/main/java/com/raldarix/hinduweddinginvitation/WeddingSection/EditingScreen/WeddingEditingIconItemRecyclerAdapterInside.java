/*
 * Shows the icons of one category as a list of image views and reports which one was tapped. Each
 * entry of iconArray is a link string; onBindViewHolder loads it with GlideToVectorYou when the
 * string contains ".svg" and with Picasso otherwise. Each ViewHolder registers itself as its row's
 * click listener and passes the tapped entry's string to the OnClickListener given to the
 * constructor, which in this package is the category adapter.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.EditingScreen;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeddingEditingIconItemRecyclerAdapterInside extends RecyclerView.Adapter<WeddingEditingIconItemRecyclerAdapterInside.ViewHolder> {
    /**
     * Receiver of tapped links, handed on to every ViewHolder.
     */
    private final OnClickListener mOnClickListener;
    ArrayList<String> iconArray;
    Context context;

    public WeddingEditingIconItemRecyclerAdapterInside(OnClickListener onCLickListener, ArrayList<String> iconArray, Context context)
    {
        mOnClickListener = onCLickListener;
        this.context = context;
        this.iconArray = iconArray;
    }




    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedding_editing_backend_icon_inside_single_item,
                parent, false);
        return new ViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String imagePath = iconArray.get(position);
        ImageView imageView = holder.imageView;

        // The test matches ".svg" anywhere in the string, not only at the end, so a link such as
        // icon.svg?alt=media still takes the vector loader.
        if (imagePath.contains(".svg")) {

            GlideToVectorYou
                    .init()
                    .with(context)
                    .setPlaceHolder(R.drawable.hourglass_loading_icon, R.drawable.hourglass_loading_icon)
                    .load(Uri.parse(imagePath), imageView);

        } else {

            Picasso.get()
                    .load(imagePath)
                    .into(imageView);

        }

    }

    @Override
    public int getItemCount() {
        return iconArray.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView;
        OnClickListener onClickListener;

        public ViewHolder(@NonNull View itemView, OnClickListener onClickListener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wedding_editing_backend_icon_inside_single_item_image_view);
            this.onClickListener = onClickListener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Reads the position at click time rather than at bind time, so the row reports the
            // icon it shows now. When no position is available, the first icon in the list is
            // reported.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
            {
                position = 0;
            }

            onClickListener.iconItemClicked(iconArray.get(position));
        }
    }

    public interface OnClickListener
    {
        void iconItemClicked(String imageLink);
    }

}
