/*
 * Supplies ViewPager pages of wedding card templates. Each page inflates a card layout and loads
 * its background image with Picasso while a Lottie loader plays. Only once the image arrives is
 * the front-page text drawn onto the card, through ImportantMethods.setTextOnCardUpdated. That
 * text comes from a five-part array fixed at construction. A tap on a card image is passed with
 * the page position to the host's OnClickListener.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeddingCardsHorizontalViewAdapter extends PagerAdapter {
    ArrayList<String> imageList;
    Context context;
    LayoutInflater layoutInflater;
    int deviceWidth, deviceHeight;
    ArrayList<String> text1;
    private final OnClickListener mOnClickListener;
    String[] textArray;

    /**
     * The context must be a MainActivity, because it is cast to reach the window manager; any
     * other Context throws ClassCastException here. imageList and text1 are parallel: page i uses
     * imageList.get(i) and text1.get(i).
     */
    public WeddingCardsHorizontalViewAdapter(ArrayList<String> imageList, ArrayList<String> text1, Context context, OnClickListener mOnClickListener) {
        this.imageList = imageList;
        this.context = context;
        this.text1 = text1;
        this.mOnClickListener = mOnClickListener;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        deviceHeight = displayMetrics.heightPixels;
        deviceWidth = displayMetrics.widthPixels*1;

        layoutInflater = LayoutInflater.from(context);
        // The shared content is used only when it has exactly five entries. Null or any other
        // length falls back to the five resource strings, so textArray always has five slots. In
        // the else branch the same array object is held, not a copy.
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


    }

    @Override
    public int getCount() {
        // The page count follows imageList alone, so text1 must be at least as long.
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem returned as the page key; isViewFromObject relies
        // on that key being the view itself.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // Inflated without attaching, so it can be added explicitly below and then returned as the
        // page key.
        @SuppressLint("InflateParams") final View view = layoutInflater.inflate(R.layout.wedding_card_royal_horizontal_new_library_single_item, container, false);

        ImageView royalCardImageView;
        RelativeLayout relativeLayout;
        LottieAnimationView lottieAnimationView;

        lottieAnimationView = view.findViewById(R.id.wedding_card_royal_new_horizontal_lottie);
        royalCardImageView = view.findViewById(R.id.wedding_card_royal_new_horizontal_image_view);
        relativeLayout = view.findViewById(R.id.wedding_card_royal_new_horizontal_relative_layout);


        // Both callbacks stop and hide the loader. Text is drawn only in onSuccess, so a failed
        // load leaves the card without text and shows a toast instead.
        Picasso.get()
                .load(imageList.get(position))
                .into(royalCardImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        lottieAnimationView.setVisibility(View.GONE);
                        lottieAnimationView.cancelAnimation();
                        // The five parts are joined with '=', so {"A","B","C","D","E"} becomes
                        // "A=B=C=D=E". This is passed with the page's text1 entry, an empty string
                        // and the tag "mainFragmentRoyalAdapter".
                        @SuppressLint("UseRequireInsteadOfGet") String joinedText = String.join("=", textArray);
                        ImportantMethods.setTextOnCardUpdated(text1.get(position),joinedText,relativeLayout,context,"","mainFragmentRoyalAdapter");
                    }

                    @Override
                    public void onError(Exception e) {
                        lottieAnimationView.setVisibility(View.GONE);
                        lottieAnimationView.cancelAnimation();
                        Toast.makeText(context, "Couldn't load the card image", Toast.LENGTH_SHORT).show();
                    }
                });


        // The listener receives the page index captured when this page was built.
        royalCardImageView.setOnClickListener(view1 -> mOnClickListener.infiniteRoyalCardClick(position));
        container.addView(view);
        return view;
    }

    interface OnClickListener {
        void infiniteRoyalCardClick(int position);
    }
}
