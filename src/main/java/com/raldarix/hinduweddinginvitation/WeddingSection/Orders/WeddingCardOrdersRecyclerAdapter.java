/*
 * Binds a list of wedding card orders or drafts into RecyclerView rows. Each row loads its first
 * card image with Picasso and hides a Lottie loading animation either way; only on success does it
 * draw the card's first text layer over the image through ImportantMethods. The className string
 * given to the constructor picks the button behaviour: "order" wires download and edit to the
 * hosting MyWeddingCardOrders activity, and "draft" hides both buttons. Tapping the row itself
 * goes through ViewHolder.onClick to the supplied OnClickListener with the adapter position.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.Orders;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeddingCardOrdersRecyclerAdapter extends RecyclerView.Adapter<WeddingCardOrdersRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; onBindViewHolder reads it by position and getItemCount sizes
     * the list from it, so outside changes need the adapter's notify calls.
     */
    ArrayList<WeddingDataClassForBackend> myOrderList;
    /**
     * Compared with "order" and "draft" in onBindViewHolder; any other value leaves the buttons as
     * inflated, with no click handlers.
     */
    String className;
    /**
     * Must be a MyWeddingCardOrders instance when className is "order", because the button clicks
     * cast it to that type.
     */
    Context context;
    private final WeddingCardOrdersRecyclerAdapter.OnClickListener mOnClickListener;



    public WeddingCardOrdersRecyclerAdapter(ArrayList<WeddingDataClassForBackend> myOrderList, Context context, WeddingCardOrdersRecyclerAdapter.OnClickListener mOnClickListener,String className) {
        this.myOrderList = myOrderList;
        this.context=context;
        this.mOnClickListener = mOnClickListener;
        Log.i("order adapter", myOrderList.size() + "");
        this.className = className;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wedding_card_my_order_recycler_list_item, viewGroup, false);
        return new WeddingCardOrdersRecyclerAdapter.ViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every accessor below reads index 0, so each entry needs at least one image, one text
        // property, one text list and one icon.
        final WeddingDataClassForBackend weddingDataClassForBackend = myOrderList.get(position);

        // Text is placed only after the image has loaded, so the overlay lands on the drawn card;
        // on failure the user gets only a toast.
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                holder.loading.cancelAnimation();
                holder.loading.setVisibility(View.GONE);
                ImportantMethods.setTextOnCardUpdated(weddingDataClassForBackend.getTextPropList().get(0), weddingDataClassForBackend.getArrayTextList().get(0), holder.relativeLayout, context, weddingDataClassForBackend.getIconList().get(0),"myOrderScreen");
            }

            @Override
            public void onError(Exception e) {
                holder.loading.cancelAnimation();
                holder.loading.setVisibility(View.GONE);
                Toast.makeText(context, "Couldn't load the card image", Toast.LENGTH_SHORT).show();
            }
        };
        Picasso.get().load(weddingDataClassForBackend.getImageList().get(0)).into(holder.imageView, callback);
        // The position captured at bind time is passed to the activity together with "download" or
        // "edit" so the host can tell the two actions apart.
        if (className.equals("order")) {
            holder.download.setOnClickListener(v -> ((MyWeddingCardOrders) context).downloadOrEditPressed(position, "download"));

            holder.edit.setOnClickListener(v -> ((MyWeddingCardOrders) context).downloadOrEditPressed(position, "edit"));
        } else if (className.equals("draft")) {
            holder.download.setVisibility(View.GONE);
            holder.edit.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemCount() {
        return myOrderList.size();
    }

    /**
     * Caches one row's views and forwards taps on the whole row to the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button download;

        Button edit;
        RelativeLayout relativeLayout;
        ImageView imageView;
        WeddingCardOrdersRecyclerAdapter.OnClickListener onClickListener;
        LottieAnimationView loading;

        public ViewHolder(View v, OnClickListener onClickListener) {
            super(v);
            edit = v.findViewById(R.id.wedding_card_my_orders_edit_button);
            download = v.findViewById(R.id.wedding_card_my_orders_download_button);
            relativeLayout = v.findViewById(R.id.wedding_card_my_orders_relative_layout);
            imageView = v.findViewById(R.id.wedding_card_my_orders_image_view);
            loading = v.findViewById(R.id.wedding_card_my_orders_loading);
            this.onClickListener = onClickListener;
            v.setOnClickListener(this);

        }

        // when any item in recycler view is clicked
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition(); // get position
            // NO_POSITION comes back while the item is being removed or the adapter is mid-update,
            // so such a click is dropped instead of reporting a stale index.
            if (position == RecyclerView.NO_POSITION) return;
            onClickListener.allCardClick(position);
        }
    }

    /**
     * Implemented by the host screen to receive taps on a whole card row.
     */
    public interface OnClickListener {

        void allCardClick(int position);
    }
}
