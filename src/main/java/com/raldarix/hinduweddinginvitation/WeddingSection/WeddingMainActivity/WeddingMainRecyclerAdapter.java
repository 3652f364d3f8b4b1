/*
 * Feeds a RecyclerView with wedding card templates. Binding loads each card image with Picasso,
 * and on success hides the Lottie loader and draws the front-page text through
 * ImportantMethods.setTextOnCardUpdated. When showPrice is set, the row also shows a price, a
 * struck-through price and a discount, filled by ImportantMethods.setPrice from the row's
 * category. Otherwise the price strip is hidden. The item count can come from a hosting
 * WeddingSectionListView instead of the image list, and row taps go by position to the host's
 * OnClickListener.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class WeddingMainRecyclerAdapter extends RecyclerView.Adapter<WeddingMainRecyclerAdapter.ViewHolder> {


    ArrayList<String> imageLink;
    ArrayList<String> text1;
    ArrayList<String> categoryList;
    private final OnClickListener mOnClickListener;
    Context context;
    int deviceHeight, deviceWidth;
    String[] textArray;
    boolean showPrice;


    /**
     * imageLink, text1 and categoryList are parallel lists indexed by adapter position.
     * categoryList is read only when showPrice is true.
     */
    public WeddingMainRecyclerAdapter(ArrayList<String> imageLink, ArrayList<String> text1,
                                      ArrayList<String> categoryList, Context context, OnClickListener mOnClickListener, boolean showPrice) {
        this.imageLink = imageLink;
        this.context = context;
        this.categoryList = categoryList;

        this.text1 = text1;

        this.mOnClickListener = mOnClickListener;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        deviceHeight = displayMetrics.heightPixels;
        deviceWidth = displayMetrics.widthPixels;


        // The shared front-page content is used only when it holds exactly five entries. Null or
        // any other length falls back to the five resource strings, so textArray always has five
        // slots.
        if (MainWeddingFragment.weddingFrontPageContent == null || MainWeddingFragment.weddingFrontPageContent.length != 5) {
            textArray = new String[5];
            textArray[0] = context.getString(R.string.wedding_invitaion_on_cards);//text on top most
            textArray[1] = context.getString(R.string.wedding_groom);//text groom
            textArray[2] = context.getString(R.string.wedding_weds);//text weds
            textArray[3] = context.getString(R.string.wedding_bride);//text bride
            textArray[4] = context.getString(R.string.wedding_date_trial);//date
        } else {
            textArray = MainWeddingFragment.weddingFrontPageContent;
        }


        this.showPrice = showPrice;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.wedding_main_recycler_view_item_horizontal, parent, false);
        return new ViewHolder(view, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Picasso.get()
                .load(imageLink.get(position))
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.loading.cancelAnimation();
                        holder.loading.setVisibility(View.GONE);
                        // The five parts are joined with '=', so A, B, C, D and E give
                        // "A=B=C=D=E". The result is passed with this row's text1 entry and an
                        // empty icon string.
                        @SuppressLint("UseRequireInsteadOfGet") String joinedText = String.join("=", textArray);
                        ImportantMethods.setTextOnCardUpdated(text1.get(position), joinedText, holder.relativeLayout, context, "","mainFragmentRoyalAdapter");

                    }

                    @Override
                    public void onError(Exception e) {
                        holder.loading.cancelAnimation();
                        holder.loading.setVisibility(View.GONE);
                        Toast.makeText(context, "Couldn't load the card image", Toast.LENGTH_SHORT).show();
                    }
                });

        // showPrice is fixed for the whole adapter, so every row either shows its prices or hides
        // the entire price strip.
        if (showPrice) {
            ImportantMethods.setPrice(holder.price, holder.strikePrice, holder.discount, categoryList.get(position), context);
            // Strikes through the second price once setPrice has filled it.
            holder.strikePrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.priceParentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // When the host is WeddingSectionListView, matched by class simple name ignoring case, the
        // count comes from its countOfDocument. onBindViewHolder still indexes imageLink and text1
        // by position, so they must hold at least that many entries. The cast also requires
        // context to be an Activity.
        if (((Activity) context).getClass().getSimpleName().equalsIgnoreCase("weddingsectionlistview")) {
            return ((WeddingSectionListView) context).countOfDocument;
        }
        return imageLink.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnClickListener onClickListener;
        ImageView imageView;
        TextView price, strikePrice, discount;
        RelativeLayout relativeLayout;
        private final LottieAnimationView loading;
        LinearLayout priceParentLayout;

        public ViewHolder(@NonNull View itemView, OnClickListener onClickListener) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.wedding_section_single_item_relative_layout);
            imageView = itemView.findViewById(R.id.wedding_section_single_item_image_view);
            price = itemView.findViewById(R.id.wedding_section_single_item_price);
            strikePrice = itemView.findViewById(R.id.wedding_section_single_item_strike_price);
            loading = itemView.findViewById(R.id.wedding_section_single_item_loading);
            discount = itemView.findViewById(R.id.wedding_section_single_item_discount);
            priceParentLayout = itemView.findViewById(R.id.wedding_main_recycler_view_item_bottom_linear_layout);

            this.onClickListener = onClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A tap with no adapter position is reported as position 0 rather than dropped.
            if (position == RecyclerView.NO_POSITION) position = 0;
            onClickListener.allCardClick(position);
        }
    }

    /**
     * Receives the position of the tapped row.
     */
    public interface OnClickListener {
        void allCardClick(int position);
    }
}
