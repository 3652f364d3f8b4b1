/*
 * Shows up to twenty similar cards. Each item downloads its image with Picasso and, after it
 * arrives, draws the five front-page strings onto the item layout via
 * ImportantMethods.setTextOnCardUpdated in "mainFragmentRoyalAdapter" mode. The strings come from
 * MainWeddingFragment.weddingFrontPageContent when it holds exactly five values, and from string
 * resources otherwise. Taps go through each ViewHolder to the OnClickListener given to the
 * constructor, which receives the adapter position. The constructor casts its context to
 * WeddingProductDisplayScreen to read display metrics, so it must be that activity.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingProductPage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.MainWeddingFragment;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeddingProductSimilarCardViewpagerAdapter extends RecyclerView.Adapter<WeddingProductSimilarCardViewpagerAdapter.ViewHolder> {

    ArrayList<String> imageList;
    Context context;
    int deviceHeight, deviceWidth;
    ArrayList<String> text1;
    private final OnClickListener mOnClickListener;
    LayoutInflater layoutInflater;
    /**
     * Always five values after construction, joined with "=" when each card is drawn.
     */
    String[] textArray;

    public WeddingProductSimilarCardViewpagerAdapter(ArrayList<String> imageList, ArrayList<String> text, Context context,OnClickListener onClickListener) {
        this.imageList = imageList;
        this.context = context;
        this.text1 = text;
        this.mOnClickListener = onClickListener;
        // Metrics come from the activity window's default display, filled into a new
        // DisplayMetrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WeddingProductDisplayScreen)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        deviceHeight = displayMetrics.heightPixels;
        deviceWidth = displayMetrics.widthPixels;
        layoutInflater = LayoutInflater.from(context);

        // Same rule as the pager: only a non-null, exactly five-entry array is used. Null or any
        // other length takes the resource defaults.
        if (MainWeddingFragment.weddingFrontPageContent != null && MainWeddingFragment.weddingFrontPageContent.length == 5){
            textArray = MainWeddingFragment.weddingFrontPageContent;
        }else {
            textArray = new String[]{context.getString(R.string.wedding_invitaion_on_cards), context.getString(R.string.wedding_groom), context.getString(R.string.wedding_weds), context.getString(R.string.wedding_bride), context.getString(R.string.wedding_date_trial)};
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedding_product_page_recycler_similar_card_single_item, parent, false);
        return new ViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Picasso.get().load(imageList.get(position)).into(holder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The spinner is hidden only once the image is in place, so text is never drawn
                // over a loading card.
                holder.loading.setVisibility(View.GONE);
                holder.loading.cancelAnimation();
                String joinedText = String.join("=", textArray);
                // text1 supplies each card's text by the same position, so it needs an entry for
                // every shown card.
                ImportantMethods.setTextOnCardUpdated(text1.get(position), joinedText, holder.relativeLayout, context, "", "mainFragmentRoyalAdapter");
            }
            // On failure nothing changes, so the loading animation stays visible.
            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the list at 20: with 35 images, 20 cards show; with 6 images, all 6 show.
        return Math.min(imageList.size(),20);
    }


    /**
     * Holds one card's views and forwards clicks on the whole item view to the host's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        private final ImageView imageView;
        private final LottieAnimationView loading;
        private final RelativeLayout relativeLayout;
        OnClickListener onClickListener;

        public ViewHolder(View v, OnClickListener mOnClickListener) {
            super(v);

            imageView = v.findViewById(R.id.wedding_product_screen_single_item_image_view);
            loading = v.findViewById(R.id.wedding_product_screen_single_item_loading);
            relativeLayout = v.findViewById(R.id.wedding_product_screen_single_item_relative_layout);

            this.onClickListener = mOnClickListener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // getAdapterPosition gives NO_POSITION when the holder is removed or an adapter update
            // is pending. Such a tap is reported as position 0.
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            onClickListener.similarCardClick(position);
        }
    }

    /**
     * Package-private callback that the host implements to react to a card tap.
     */
    interface OnClickListener{
        void similarCardClick(int position);
    }
}
