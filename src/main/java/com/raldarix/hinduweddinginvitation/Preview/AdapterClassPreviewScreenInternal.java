/*
 * Binds pages that are already held as Bitmaps to the rows of a list or grid, setting each one
 * directly on the row's first child ImageView. No image loader is involved. The position tag on
 * each image lets the hosting screen's openDetails find the page that was tapped.
 */
package com.raldarix.hinduweddinginvitation.Preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingFinalPreview.WeddingFinalPreviewActivityInternal;

import java.util.List;

public class AdapterClassPreviewScreenInternal extends ArrayAdapter<Bitmap> {
    private final int resource;

    public AdapterClassPreviewScreenInternal(Context context, int resource, List<Bitmap> pages) {
        super(context, resource, pages);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            row.setTag(((ViewGroup) row).getChildAt(0));
        }
        ImageView page = (ImageView) row.getTag();
        page.setTag(position);
        page.setImageBitmap(getItem(position));
        page.setOnClickListener(v -> {
            // Any context that is not a PreviewScreenInternal is cast to
            // WeddingFinalPreviewActivityInternal, so the adapter must be created from one of
            // those two screens or the click fails.
            if (getContext() instanceof PreviewScreenInternal) {
                ((PreviewScreenInternal) getContext()).openDetails(v);
            } else {
                ((WeddingFinalPreviewActivityInternal) getContext()).openDetails(v);
            }
        });
        return row;
    }
}
