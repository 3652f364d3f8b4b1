/*
 * Binds each video card: a YouTubePlayerView cued with the card's video id and sized to a fixed
 * height of 3/2 times the screen width, plus price labels derived from the matching price string.
 * Each bound player is added as an observer of the lifecycle passed in, so it follows the host's
 * lifecycle events. Card taps go through ViewHolder.onClick to the host's OnClickListener, which
 * receives the adapter position.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingVideo.VideoHomePage;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;

public class WeddingVideoHomeRecyclerAdapter extends RecyclerView.Adapter<WeddingVideoHomeRecyclerAdapter.ViewHolder> {

    /**
     * videoLink and priceList are read by the same position, so priceList needs an entry for every
     * video.
     */
    ArrayList<String> videoLink;
    ArrayList<String> priceList;
    Context context;
    private final OnClickListener mOnClickListener;
    int deviceWidth, viewHeight;
    Lifecycle lifecycle;
    public WeddingVideoHomeRecyclerAdapter(ArrayList<String> videoLink, Context context, OnClickListener mOnClickListener,Lifecycle lifecycle,ArrayList<String> price){
        this.context = context;
        this.videoLink = videoLink;
        this.mOnClickListener = mOnClickListener;
        this.lifecycle = lifecycle;
        this.priceList = price;
        deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Integer math with the multiplication first: width 1080 gives 1620, and width 1081 gives
        // 3243/2 = 1621.
        viewHeight = deviceWidth * 3/2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedding_video_home_recycler_view_single_item,parent,false);

        return new ViewHolder(myView,mOnClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        YouTubePlayerView youTubePlayerView = holder.youTubePlayerView;
        // The player view is registered with the host lifecycle on every bind.
        lifecycle.addObserver(youTubePlayerView);

        playVideo(youTubePlayerView, position);
        // New params on every bind: width wraps content and height is fixed to viewHeight.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.height = viewHeight;
        youTubePlayerView.setLayoutParams(relativeLayoutParams);
        // Each price must be an integer string; Integer.parseInt throws NumberFormatException
        // otherwise.
        int perPrice = Integer.parseInt(priceList.get(position));

        // A price of zero blanks the price, strike price and discount labels.
        if (perPrice != 0) {
            holder.price.setText("" + perPrice);
            // The struck-out price is (price + 1) * 2: 499 gives 1000 and 999 gives 2000. The
            // discount label always reads 50%.
            holder.strikePrice.setText("" + (perPrice+1) * 2);
            holder.discount.setText("50%");
            // setPaintFlags replaces the existing paint flags with strike-through only.
            holder.strikePrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.price.setText("");
            holder.strikePrice.setText("");
            holder.discount.setText("");
        }

    }


    private void playVideo(YouTubePlayerView youTubePlayerView, int position) {
        // The lambda runs once the player is ready. cueVideo then loads the video at 0 seconds
        // without starting playback.
        youTubePlayerView.getYouTubePlayerWhenReady(youTubePlayer -> youTubePlayer.cueVideo(videoLink.get(position),0));
    }

    @Override
    public int getItemCount() {
        // One card per video id.
        return videoLink.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        YouTubePlayerView youTubePlayerView;
        TextView price;
        TextView strikePrice;
        LottieAnimationView loading;
        RelativeLayout relativeLayout;
        TextView discount;
        OnClickListener onClickListener;
        public ViewHolder(View v,OnClickListener mOnClickListener) {
            super(v);
            relativeLayout = v.findViewById(R.id.wedding_section_single_item_relative_layout);
            youTubePlayerView = v.findViewById(R.id.wedding_section_single_item_youtube_player);
            price = v.findViewById(R.id.wedding_section_single_item_price);
            strikePrice = v.findViewById(R.id.wedding_section_single_item_strike_price);
            loading = v.findViewById(R.id.wedding_section_single_item_loading);
            discount = v.findViewById(R.id.wedding_section_single_item_discount);
            this.onClickListener = mOnClickListener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION is reported as position 0.
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            onClickListener.allCardClick(position);
        }
    }

    /**
     * Implemented by VideoHomeFragment, which opens the product page for the tapped position.
     */
    public interface OnClickListener {
        void allCardClick(int position);
    }
}
