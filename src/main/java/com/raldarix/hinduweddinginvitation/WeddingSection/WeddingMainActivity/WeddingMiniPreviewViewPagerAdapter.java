/*
 * Renders a set of cards one per item in a RecyclerView. Binding loads each card image with
 * Picasso and, on success, hides the Lottie loader and overlays that card's text and icon via
 * ImportantMethods.setTextOnCardUpdated with the tag "myDraftFullDisplay". A failed load hides the
 * loader and shows a toast. Items carry no click handling.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeddingMiniPreviewViewPagerAdapter extends RecyclerView.Adapter<WeddingMiniPreviewViewPagerAdapter.ViewHolder> {


    ArrayList<String> imageList, iconList;
    ArrayList<String> textPropList, textList;
    Context context;


    /**
     * The four lists are parallel: item i uses index i of each. The count comes from imageList
     * alone, so textPropList, textList and iconList must be at least as long.
     */
    public WeddingMiniPreviewViewPagerAdapter(ArrayList<String> imageList, ArrayList<String> textPropList, ArrayList<String> iconList, ArrayList<String> textList, Context context) {
        this.imageList = imageList;
        this.textPropList = textPropList;
        this.iconList = iconList;
        this.textList = textList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Uses the same item layout and view ids as WeddingDraftRecyclerAdapter.
        View view = layoutInflater.inflate(R.layout.wedding_preview_screen_view_pager_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both callbacks stop and hide the loader. Only onSuccess overlays text, so a card whose
        // image fails keeps no text and a toast appears instead.
        Picasso.get()
                .load(imageList.get(position))
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.loading.cancelAnimation();
                        holder.loading.setVisibility(View.GONE);

                        // Mirrors the call in WeddingDraftRecyclerAdapter, but reads the entries
                        // at this position from each list instead of entry 0.
                        ImportantMethods.setTextOnCardUpdated(textPropList.get(position), textList.get(position),
                                holder.relativeLayout, context, iconList.get(position), "myDraftFullDisplay");
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.loading.cancelAnimation();
                        holder.loading.setVisibility(View.GONE);
                        Toast.makeText(context, "Couldn't load the card image", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Holds the bound views for one card; no click listener is attached here.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final LottieAnimationView loading;
        private final TextView textView;
        private final RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wedding_preview_screen_view_pager_image_view);
            textView = itemView.findViewById(R.id.wedding_preview_screen_view_pager_text_view);
            loading = itemView.findViewById(R.id.wedding_section_single_item_loading);
            relativeLayout = itemView.findViewById(R.id.wedding_preview_screen_view_pager_relative_layout);

        }

    }

}
