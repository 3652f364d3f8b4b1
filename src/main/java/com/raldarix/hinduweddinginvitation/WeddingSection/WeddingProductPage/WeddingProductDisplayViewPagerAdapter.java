/*
 * Feeds the product screen's pager with card pages: each page downloads its image with Picasso
 * and, once the image is shown, overlays editable text onto the page's RelativeLayout through
 * ImportantMethods. Page 0 uses the five front-page strings, taken from
 * MainWeddingFragment.weddingFrontPageContent or from string resources. Pages 1 and 2 use the two
 * fixed templates held below. The hosting context must be a WeddingProductDisplayScreen: binding
 * adds each page layout to that screen's productPageRelativeLayoutList, and loading the third page
 * enables its try-this-card button.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingProductPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.MainWeddingFragment;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeddingProductDisplayViewPagerAdapter extends RecyclerView.Adapter<WeddingProductDisplayViewPagerAdapter.ViewHolder> {
    /**
     * imageList and text are read by the same position, so text needs an entry for each of the
     * first three positions that has an image.
     */
    ArrayList<String> imageList;
    ArrayList<String> text;
    Context context;
    /**
     * Five strings, joined with "=" and drawn on page 0.
     */
    String[] first ;
    /**
     * Template for page 1: entries separated by "=", each a visible text followed by
     * comma-separated values that end with a font name and a color name. The text part may contain
     * line breaks. It is passed with text.get(1) to ImportantMethods.changeDataUsingTemplate.
     */
    String templatePage2 = "Wedding Invitation,62,0,94,font2,color2=Bride" +
            ",274,0,102,font1,color1=Daughter of\n" +
            "Father name and Mother name\n" +
            "Granddaughter of\n" +
            "names of grandparents will be here" +
            ",482,0,58,font2,color2=weds" +
            ",705,0,58,font2,color2=Groom" +
            ",823,0,102,font1,color1=Son of\n" +
            "Father name and Mother name\n" +
            "GrandSon of\n" +
            "names of grandparents will be here" +
            ",1031,0,58,font2,color2=You are cordially invited to bless\n" +
            "and we request honour\n" +
            "of your presence " +
            ",1391,0,47,font1,color1";
    /**
     * Same entry layout for page 2: a heading, four events each followed by a date-and-venue
     * entry, and a closing line.
     */
    String templatePage3 = "Wedding Functions,107,0,66,font2,color2=Event 1,265,0,76,font1,color1=13th Nov  7pm Onwards \n" +
            " Here the address of Venue will come,393,0,51,font2,color2=Event 2,557,0,76,font1,color1=14th Nov  7pm Onwards\n" +
            "Here the address of Venue will come,685,0,51,font2,color2=Event 3,849,0,76,font1,color1=15th Nov  6pm Onwards\n" +
            "Here the address of Venue will come,977,0,51,font2,color2=Event 4,1141,0,76,font1,color1=16th Nov  9pm Onwards\n" +
            "Here the address of Venue will come,1269,0,51,font2,color2=Your Presence is Awaited,1449,0,51,font1,color1";


    public WeddingProductDisplayViewPagerAdapter(ArrayList<String> imageList, ArrayList<String> text, Context context) {
        this.imageList = imageList;
        this.text = text;
        this.context = context;
        // Shared content is used only when it exists and has exactly five entries. Null or any
        // other length, for example four, falls back to resource strings, so first always holds
        // five values.
        if (MainWeddingFragment.weddingFrontPageContent != null && MainWeddingFragment.weddingFrontPageContent.length == 5){
            first = MainWeddingFragment.weddingFrontPageContent;
        }
        else {
            first = new String[]{context.getString(R.string.wedding_invitaion_on_cards),context.getString(R.string.wedding_groom),context.getString(R.string.wedding_weds),context.getString(R.string.wedding_bride),context.getString(R.string.wedding_date_trial)};
        }
            }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedding_preview_screen_view_pager_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Text is applied only after the image arrives. The layout is also handed to the host
        // screen, a cast that needs the context to be WeddingProductDisplayScreen.
        loadDataInView(position,holder.relativeLayout,holder.imageView,holder.loading);
        ((WeddingProductDisplayScreen)context).productPageRelativeLayoutList.add(holder.relativeLayout);
    }
    private void loadDataInView(int position, RelativeLayout relativeLayout, ImageView imageView, LottieAnimationView lottieAnimationView){
        Picasso.get().load(imageList.get(position)).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The spinner is stopped and hidden before any text is drawn.
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                // Each of positions 0 to 2 picks its own text source. Positions above 2 show the
                // image with no overlay.
                if (position == 0) {
                    ImportantMethods.setTextOnCardUpdated(text.get(position), String.join("=", first), relativeLayout, context, "", "productPage");
                }else if (position==1){
                    ImportantMethods.changeDataUsingTemplate(templatePage2,text.get(position),relativeLayout,context);
                }
                else if (position == 2){
                    // The button is enabled only here, so it stays disabled until the third page's
                    // image has loaded and its text has been applied.
                    ImportantMethods.changeDataUsingTemplate(templatePage3,text.get(position),relativeLayout,context);
                    (( WeddingProductDisplayScreen)context).tryThisCardButton.setEnabled(true);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the spinner is hidden too and a toast is shown, but no text is drawn.
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                Toast.makeText(context, "Couldn't load the card image", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One page per image URL.
        return imageList.size();
    }


    /**
     * Caches the views of one inflated wedding_preview_screen_view_pager_item so binding does not
     * look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private final ImageView imageView;
        private final TextView textView;
        private final LottieAnimationView loading;
        private final RelativeLayout relativeLayout;
        public ViewHolder(View v) {
            super(v);

            imageView = v.findViewById(R.id.wedding_preview_screen_view_pager_image_view);
            textView = v.findViewById(R.id.wedding_preview_screen_view_pager_text_view);
            loading = v.findViewById(R.id.wedding_section_single_item_loading);
            relativeLayout = v.findViewById(R.id.wedding_preview_screen_view_pager_relative_layout);

        }
    }
}
