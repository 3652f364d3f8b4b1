/*
 * Binds a list of image links to grid items and reports taps by position. The list is held by
 * reference, so items the owner appends appear after it notifies the adapter. Each bound item
 * loads its link with Picasso and hides its loading animation once the load succeeds or fails;
 * each holder forwards clicks with its adapter position to the listener given at construction.
 */
package com.raldarix.hinduweddinginvitation.cards.ecards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListviewRecyclerAdapter extends RecyclerView.Adapter<ListviewRecyclerAdapter.ViewHolder> {

    private ArrayList<String> imageLink;
    private OnClickListener mOnClickListener;
    Context context;


    public ListviewRecyclerAdapter(ArrayList<String> images, OnClickListener onClickListener, Context context) {
        imageLink = images;
        mOnClickListener = onClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public ListviewRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ecards_listview_recycleritem, parent, false);
        return new ViewHolder(v, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ListviewRecyclerAdapter.ViewHolder holder, int position) {
        // Both callbacks stop and hide the ring, so a failed image does not leave the animation
        // running.
        Picasso.get().load(imageLink.get(position)).into(holder.listImageView, new Callback() {
            @Override
            public void onSuccess() {
                holder.loadingRing.cancelAnimation();
                holder.loadingRing.setVisibility(View.GONE);

            }

            @Override
            public void onError(Exception e) {
                holder.loadingRing.cancelAnimation();
                holder.loadingRing.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageLink.size();
    }

    interface OnClickListener {
        void onClick(int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView listImageView;
        OnClickListener onClickListener;
        LottieAnimationView loadingRing;
        CardView cardView;

        public ViewHolder(View v, OnClickListener onClickListener) {
            super(v);
            listImageView = v.findViewById(R.id.ecards_listview_recyclerimage);
            loadingRing = v.findViewById(R.id.ecard_list_view_loading_ring);
            cardView = v.findViewById(R.id.ecard_list_view_recycler_layout);
            this.onClickListener = onClickListener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the link list, so it also indexes the owner's parallel
            // lists built in the same order.
            onClickListener.onClick(getAdapterPosition());
        }
    }
}
