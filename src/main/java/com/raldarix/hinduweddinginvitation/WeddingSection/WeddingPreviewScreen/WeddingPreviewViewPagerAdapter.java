/*
 * Drives the preview pager: each page loads its background image with Picasso and, only after that
 * succeeds, draws the page text over it through ImportantMethods. While binding, the adapter
 * records in a static list which RelativeLayout currently shows each page, indexed by page
 * position. getImagesOfViewPager later renders those recorded layouts into bitmaps. The static
 * list is replaced every time an adapter is constructed, so it describes only the most recent
 * instance.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class WeddingPreviewViewPagerAdapter extends RecyclerView.Adapter<WeddingPreviewViewPagerAdapter.ViewHolder>{

    ArrayList<WeddingCardSinglePageData> cardSinglePageDataList;
    /**
     * Indexed by page position; a slot holds null until its page is bound and again once its
     * layout is recycled for another page.
     */
    public static ArrayList<RelativeLayout> relativeLayoutArrayList;
    Context context;
    // while true, bound page layouts are stored in relativeLayoutArrayList
    boolean needRelativeLayoutArrayList;

    public WeddingPreviewViewPagerAdapter(ArrayList<WeddingCardSinglePageData> cardSinglePageDataList, Context context) {
        this.cardSinglePageDataList = cardSinglePageDataList;
        this.context = context;

        // making the relative layout arraylist of size of preview page
        relativeLayoutArrayList = new ArrayList<>();
        // Pre-filled with nulls so that set(position, ...) in onBindViewHolder works for any page;
        // calling set on an index at or past the size throws IndexOutOfBoundsException.
        for (int i=0; i< cardSinglePageDataList.size();i++){
            relativeLayoutArrayList.add(null);
        }
        needRelativeLayoutArrayList = true;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wedding_preview_screen_view_pager_item,
                                parent,
                                false
                        )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull WeddingPreviewViewPagerAdapter.ViewHolder holder, int position) {
        // putting all the relative layout in the relativeLayoutArrayList
        if (needRelativeLayoutArrayList) {
            // a recycled layout no longer shows the page it was stored for
            int oldPosition = relativeLayoutArrayList.indexOf(holder.relativeLayout);
            // indexOf compares Views by identity, so each layout occupies at most one slot; a
            // holder that showed page 0 and is rebound for page 3 clears slot 0 and then fills
            // slot 3.
            if (oldPosition != -1) relativeLayoutArrayList.set(oldPosition, null);
            relativeLayoutArrayList.set(position, holder.relativeLayout);
        }

        WeddingCardSinglePageData singlePageData = cardSinglePageDataList.get(position);

        // The text overlay goes on only after the image has loaded, so the text is drawn over the
        // finished background; if loading fails, the page keeps no text and a toast is shown
        // instead.
        Picasso.get().load(singlePageData.getImageLink()).into(holder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The loading animation is stopped and hidden in both callbacks, so it never keeps
                // spinning after the load ends either way.
                holder.loading.cancelAnimation();
                holder.loading.setVisibility(View.GONE);
                ImportantMethods.setTextOnCardUpdated(singlePageData.getTextProp(), singlePageData.getText(),
                        holder.relativeLayout, context, singlePageData.getIconString(),"previewAdapter");
            }

            @Override
            public void onError(Exception e) {
                holder.loading.cancelAnimation();
                holder.loading.setVisibility(View.GONE);
                Toast.makeText(context, "Page image could not be loaded", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cardSinglePageDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private final ImageView imageView;
        private final TextView textView;
        private final LottieAnimationView loading;
        private final RelativeLayout relativeLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wedding_preview_screen_view_pager_image_view);
             textView = itemView.findViewById(R.id.wedding_preview_screen_view_pager_text_view);
             loading = itemView.findViewById(R.id.wedding_section_single_item_loading);
             relativeLayout = itemView.findViewById(R.id.wedding_preview_screen_view_pager_relative_layout);
        }
    }

    /**
     * Each recorded layout is drawn at its current size into a fresh bitmap. A slot that is null
     * or not yet laid out (zero width or height) is skipped with one toast per slot, so the result
     * can be shorter than the page count, and its indices then stop matching page positions.
     */
    public ArrayList<Bitmap> getImagesOfViewPager(){
        ArrayList<Bitmap> returnBitmapList = new ArrayList<>();
        for (int i=0;i< relativeLayoutArrayList.size(); i++){
            RelativeLayout tempChildRelativeLayout = relativeLayoutArrayList.get(i);
            if (tempChildRelativeLayout != null && tempChildRelativeLayout.getWidth()>0 && tempChildRelativeLayout.getHeight()>0){
                // ARGB_8888 uses four bytes per pixel, so a 1080 by 1920 layout takes about 8.3 MB
                // per bitmap.
                Bitmap bitmap = Bitmap.createBitmap(tempChildRelativeLayout.getWidth(), tempChildRelativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(bitmap);
                // draw renders the layout together with its children, so the text overlay is
                // captured along with the background image.
                tempChildRelativeLayout.draw(bgCanvas);

                returnBitmapList.add(bitmap);
            }else {
                Toast.makeText(context, "Some error occur please try again", Toast.LENGTH_SHORT).show();
            }
        }
        return returnBitmapList;
    }
}
