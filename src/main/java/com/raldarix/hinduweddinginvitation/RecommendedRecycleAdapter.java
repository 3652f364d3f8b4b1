/*
 * Shows a list of suggestion strings, one text row per entry, in a RecyclerView. Each row's click
 * reports its current adapter position to the recommendedClickListener given at construction.
 */
package com.raldarix.hinduweddinginvitation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecommendedRecycleAdapter extends RecyclerView.Adapter<RecommendedRecycleAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference. getItemCount reads its size on every call, so the
     * caller must notify the adapter after changing the list.
     */
    private ArrayList<String> suggestionText;

    private recommendedClickListener mClickListener;

    public RecommendedRecycleAdapter(ArrayList<String > suggestionText, recommendedClickListener mClickListener) {
        this.suggestionText = suggestionText;
        this.mClickListener=mClickListener;
    }

    @Override
    public RecommendedRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewelement, parent, false);
        return new RecommendedRecycleAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecommendedRecycleAdapter.ViewHolder holder, int position) {
        holder.initialize(suggestionText.get(position),mClickListener);
    }
    @Override
    public int getItemCount() {
        return suggestionText.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt;



        public ViewHolder(View view) {
            super(view);
            txt =  view.findViewById(R.id.text_each_rec);

        }



        /**
         * Rebinds text and click handler on every bind, because recycled holders show different
         * items. The position is read at click time, so a holder that has left the adapter reports
         * RecyclerView.NO_POSITION.
         */
        public void initialize(String item, recommendedClickListener action ) {


            txt.setText(item);
            itemView.setOnClickListener(v -> {
                action.onItemClick(getAdapterPosition());

            });

        }

    }
    public interface recommendedClickListener {
        void onItemClick(int position);

    }
}
