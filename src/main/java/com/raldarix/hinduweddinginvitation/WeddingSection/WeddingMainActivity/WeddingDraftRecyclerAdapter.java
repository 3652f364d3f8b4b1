/*
 * Lists saved wedding card drafts in a RecyclerView, showing each draft through its first card.
 * Binding loads that card's image with Picasso. On success it hides the Lottie loader and overlays
 * the card's text and icon via ImportantMethods.setTextOnCardUpdated. A failed load only hides the
 * loader and shows a toast. Each row listens for taps on its whole view and reports the position
 * and the draft object to the host's OnClickListener.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity;

import android.content.Context;
import android.util.DisplayMetrics;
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
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeddingDraftRecyclerAdapter extends RecyclerView.Adapter<WeddingDraftRecyclerAdapter.ViewHolder> {


    ArrayList<WeddingDataClassForBackend> draftList;
    private final OnClickListener mOnClickListener;
    Context context;
    int deviceHeight, deviceWidth;


    /**
     * Screen size is read from the context's resources. The listener is stored so every ViewHolder
     * created later receives the same instance.
     */
    public WeddingDraftRecyclerAdapter(ArrayList<WeddingDataClassForBackend> draftList, Context context, OnClickListener mOnClickListener) {
        this.draftList = draftList;
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        deviceHeight = displayMetrics.heightPixels;
        deviceWidth = displayMetrics.widthPixels;

        this.mOnClickListener = mOnClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.wedding_preview_screen_view_pager_item, parent, false);
        return new ViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only index 0 of the draft's image, text-property, text and icon lists is read. Each of
        // those lists must hold at least one entry, or get(0) throws while binding or inside the
        // callback.
        WeddingDataClassForBackend weddingDataClassForBackend = draftList.get(position);
        Picasso.get()
                .load(weddingDataClassForBackend.getImageList().get(0))
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.loading.cancelAnimation();
                        holder.loading.setVisibility(View.GONE);

                        ImportantMethods.setTextOnCardUpdated(weddingDataClassForBackend.getTextPropList().get(0),
                                weddingDataClassForBackend.getArrayTextList().get(0),
                                holder.relativeLayout, context, weddingDataClassForBackend.getIconList().get(0),"myDraftHomePage");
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
        return draftList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnClickListener onClickListener;
        private final ImageView imageView;
        private final LottieAnimationView loading;
        private final TextView textView;
        private final RelativeLayout relativeLayout;


        public ViewHolder(@NonNull View itemView, OnClickListener onClickListener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wedding_preview_screen_view_pager_image_view);
            textView = itemView.findViewById(R.id.wedding_preview_screen_view_pager_text_view);
            loading = itemView.findViewById(R.id.wedding_section_single_item_loading);
            relativeLayout = itemView.findViewById(R.id.wedding_preview_screen_view_pager_relative_layout);
            this.onClickListener = onClickListener;
            // The whole row is the click target, and taps are routed to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A NO_POSITION (-1) result means the row has no current adapter position. Such taps
            // are dropped rather than used to index draftList.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The draft is fetched from draftList at tap time, so the listener gets whatever the
            // list holds at that position now.
            onClickListener.draftClicked(position,draftList.get(position));
        }
    }

    /**
     * Receives the tapped row's position together with its draft.
     */
    public interface OnClickListener {
        void draftClicked(int position,WeddingDataClassForBackend weddingDataClassForBackend);
    }
}
