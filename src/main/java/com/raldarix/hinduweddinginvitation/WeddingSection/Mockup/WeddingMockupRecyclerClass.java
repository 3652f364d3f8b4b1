/*
 * Adapter for the mockup preview list: it shows one row per already-rendered bitmap and displays
 * the shared price and struck-through original price in each row. It reads from the bitmap list it
 * was given, so rows appear as the owning activity appends renders and notifies it. Taps are
 * passed back through OnClickListener with the row position.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.Mockup;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;

import java.util.ArrayList;

public class WeddingMockupRecyclerClass extends RecyclerView.Adapter<WeddingMockupRecyclerClass.ViewHolder> {

    private final OnClickListener mOnClickListener;
    ArrayList<Bitmap> bitmapArrayList;
    String mockupPrice, mockupStrikePrice;

    public WeddingMockupRecyclerClass(OnClickListener mOnClickListener, String price, String strikePrice
            , ArrayList<Bitmap> bitmapArrayList) {
        this.mOnClickListener = mOnClickListener;
        this.mockupPrice = price;
        this.mockupStrikePrice = strikePrice;
        // The list is kept by reference, not copied, so its size always matches what the owner has
        // appended.
        this.bitmapArrayList = bitmapArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedding_card_mockup_single_item, parent, false);
        return new ViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.imageView.setImageBitmap(bitmapArrayList.get(position));
        holder.price.setText(mockupPrice);
        holder.strikePrice.setText(mockupStrikePrice);
        holder.discount.setVisibility(View.GONE);
        // OR-ing the flag keeps any existing paint flags, so binding the same holder again is
        // harmless.
        holder.strikePrice.setPaintFlags(holder.strikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String mockupPriceWithoutSign = mockupPrice.replace("₹", "");
        String mockupStrikePriceWithoutSign = mockupStrikePrice.replace("₹", "");
        // A price of "free", in any case, skips the percentage, which would otherwise fail to
        // parse.
        if (!mockupPriceWithoutSign.equalsIgnoreCase("free")) {
            Log.i("Jordan", mockupPriceWithoutSign + " " + mockupStrikePriceWithoutSign);
            // Discount is (strike − price) / strike × 100, truncated. For example, 199 and 99 give
            // 50.25, shown as "50% off". A strike price of 0 would divide by zero.
            float off = ((Float.parseFloat(mockupStrikePriceWithoutSign) - Float.parseFloat(mockupPriceWithoutSign)) / Float.parseFloat(mockupStrikePriceWithoutSign)) * 100f;
            holder.discount.setText(((int) off) + "% off");
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows rendered bitmaps, not the number of mockups fetched.
        return bitmapArrayList.size();
    }

    public interface OnClickListener {
        void mockupClicked(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView price, strikePrice, discount;
        LottieAnimationView loading;
        RelativeLayout relativeLayout;
        OnClickListener onClickListener;

        public ViewHolder(@NonNull View itemView, OnClickListener onClickListener) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.wedding_section_single_item_relative_layout);
            imageView = itemView.findViewById(R.id.wedding_section_single_item_image_view);
            price = itemView.findViewById(R.id.wedding_section_single_item_price);
            strikePrice = itemView.findViewById(R.id.wedding_section_single_item_strike_price);
            loading = itemView.findViewById(R.id.wedding_section_single_item_loading);
            discount = itemView.findViewById(R.id.wedding_section_single_item_discount);
            this.onClickListener = onClickListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the row is tapped, not stored at bind time, so it reflects
            // the current adapter position.
            int position = getAdapterPosition();
            onClickListener.mockupClicked(position);
        }

    }
}
