/*
 * Lists icon categories as expandable rows and fills a row's inner list only when it is opened.
 * The constructor copies the category names from the model's map into arrayOfCategory so each
 * position has a fixed name. Tapping a row expands it, gives its nested RecyclerView a new
 * WeddingEditingIconItemRecyclerAdapterInside for that category's links, and collapses the row
 * expanded before. The adapter is itself the inner lists' click listener and passes a chosen link
 * to the hosting WeddingCardEditingIconLayout.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.EditingScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingCardEditingIconBackendClass;

import java.util.Set;

import net.cachapa.expandablelayout.ExpandableLayout;

public class WeddingEditingIconRecyclerAdapter extends RecyclerView.Adapter<WeddingEditingIconRecyclerAdapter.ViewHolder>
    implements WeddingEditingIconItemRecyclerAdapterInside.OnClickListener {

    WeddingCardEditingIconBackendClass iconBackendMapClass;
    /**
     * The row expanded most recently, kept so the next expansion can collapse it; null when none
     * is tracked.
     */
    ExpandableLayout previouslyExpandedLayout  = null;
    String[] arrayOfCategory;
    Context context;

    public WeddingEditingIconRecyclerAdapter(Context context, WeddingCardEditingIconBackendClass iconBackendMapClass)
    {
        this.context = context;
        this.iconBackendMapClass = iconBackendMapClass;
        // Names are stored in the order the key set yields them; for categories A, B and C the
        // array has length 3 and positions 0 to 2 map to them, which getItemCount matches as long
        // as the map is not changed.
        Set<String> categories = iconBackendMapClass.getArrayListMap().keySet();
        arrayOfCategory = new String[categories.size()];
        int i = 0;
        for (String category : categories)
        {
            arrayOfCategory[i] = category;
            i++;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedding_editing_backend_icon_category_item,
                parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TextView textView = holder.textView;
        textView.setText(arrayOfCategory[position]);

        LinearLayout linearLayout = holder.linearLayout;

        // a recycled row comes back collapsed: it now shows another category
        if (holder.expandableLayout.isExpanded()) holder.expandableLayout.collapse();
        // This layout is no longer open, so it stops being the one to collapse later.
        if (previouslyExpandedLayout == holder.expandableLayout) previouslyExpandedLayout = null;

        linearLayout.setOnClickListener(v -> {
            ExpandableLayout expandableLayout = holder.expandableLayout;
            RecyclerView recyclerView = holder.recyclerView;

            // The position is captured when the row is bound and selects which category's links
            // are loaded.
            expandCollapseLayout(expandableLayout, recyclerView, position);

        });

    }

    @Override
    public int getItemCount() {
        return iconBackendMapClass.getArrayListMap().size();
    }
    
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        TextView textView;
        ExpandableLayout expandableLayout;
        RecyclerView recyclerView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.wedding_editing_backend_icon_category_item_parent_linear_layout);
            textView = itemView.findViewById(R.id.wedding_editing_backend_icon_category_item_text_view);
            expandableLayout = itemView.findViewById(R.id.wedding_editing_backend_icon_category_item_expandable_layout);
            recyclerView = itemView.findViewById(R.id.wedding_editing_backend_icon_category_item_recyclerLayout);
        }
    }


    /**
     * Requires the context given to the constructor to be a WeddingCardEditingIconLayout; the cast
     * forwards the link, and that activity finishes with it as its result.
     */
    @Override
    public void iconItemClicked(String imageLink) {
        ((WeddingCardEditingIconLayout)context).iconClicked(imageLink);
    }

    private void expandCollapseLayout(ExpandableLayout expandableLayout, RecyclerView recyclerView, int position) {
        if (!expandableLayout.isExpanded()) {
            expandableLayout.expand();
            // A new inner adapter is built on every expansion, so the links are read from the
            // model again each time the row opens.
            recyclerView.setAdapter(new WeddingEditingIconItemRecyclerAdapterInside(this, iconBackendMapClass.getArrayListMap().get(arrayOfCategory[position]), context));

            // only collapse a different category, not the one just expanded
            if (previouslyExpandedLayout != null && previouslyExpandedLayout != expandableLayout)
            {
                previouslyExpandedLayout.collapse();
            }

            previouslyExpandedLayout = expandableLayout;

        } else {
            // Tapping an open row only collapses it; previouslyExpandedLayout still refers to it.
            expandableLayout.collapse();
        }
    }

}
