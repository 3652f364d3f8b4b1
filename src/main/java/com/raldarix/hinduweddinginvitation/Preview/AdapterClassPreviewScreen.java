/*
 * Binds a list of image URLs to the rows of a list or grid, loading each URL into the row's first
 * child view with Picasso. Each image view is tagged with its row position, so the hosting
 * screen's openDetails can tell which page was tapped. The click goes to PreviewScreen when that
 * is the adapter's context and to WeddingFinalPreviewActivity otherwise, so the adapter must be
 * created from one of those two screens.
 */
package com.raldarix.hinduweddinginvitation.Preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingFinalPreview.WeddingFinalPreviewActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterClassPreviewScreen extends ArrayAdapter<String> {
    private final int resource;

    public AdapterClassPreviewScreen(Context context, int resource, List<String> imageLinks) {
        super(context, resource, imageLinks);
        this.resource = resource;
    }

    public AdapterClassPreviewScreen(Context context, int resource, List<String> imageLinks, String[] arrayOfText, String textProperties) {
        this(context, resource, imageLinks);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            // The row layout's first child must be an ImageView. It is cached as the row's tag, so
            // a recycled row skips this lookup and reuses the same view.
            row.setTag(((ViewGroup) row).getChildAt(0));
        }
        ImageView page = (ImageView) row.getTag();
        page.setTag(position);
        Picasso.get().load(getItem(position)).into(page);
        page.setOnClickListener(v -> {
            if (getContext() instanceof PreviewScreen) {
                ((PreviewScreen) getContext()).openDetails(v);
            } else {
                ((WeddingFinalPreviewActivity) getContext()).openDetails(v);
            }
        });
        return row;
    }
}
