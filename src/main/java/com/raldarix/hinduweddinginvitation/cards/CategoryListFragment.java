/*
 * Shows the card category screen: tapping the birthday or anniversary header opens or closes that
 * header's expandable section, and a card tap starts the e-card list for the tapped category.
 * onCreateView inflates the layout and calls init, which looks up the views and registers this
 * fragment as click listener for both headers. onClick routes by view id to expandCollapseLayout.
 * onCardClick reads the category pair from the tapped view's tag, records it as an analytics event
 * and launches EcardsListView with the same two values as extras.
 */
package com.raldarix.hinduweddinginvitation.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.cards.ecards.EcardsListView;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.cachapa.expandablelayout.ExpandableLayout;

public class CategoryListFragment extends Fragment implements View.OnClickListener, HandleCardClick {

    private View rootView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ExpandableLayout birthdayExpandLayout, anniversaryExpandLayout;

    public CategoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_card_category_list, container, false);
        init();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every view lookup goes through it; it also needs
     * the fragment attached to an activity, as requireActivity throws otherwise.
     */
    private void init() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        LinearLayout birthdayCategory = rootView.findViewById(R.id.category_birthday);
        LinearLayout anniversaryCategory = rootView.findViewById(R.id.category_anniversary);
        birthdayExpandLayout = rootView.findViewById(R.id.birthday_expandable_layout);
        anniversaryExpandLayout = rootView.findViewById(R.id.anniversary_expandable_layout);

        birthdayCategory.setOnClickListener(this);
        anniversaryCategory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.category_birthday) {
            expandCollapseLayout(birthdayExpandLayout);
        }else if(v.getId() == R.id.category_anniversary) {
            expandCollapseLayout(anniversaryExpandLayout);
        }
    }

    @Override
    public void onCardClick(View v, Context context) {
        String categoryValue,subCategoryValue;
        // The tag is expected as "category;subCategory", e.g. "birthday;forher" splits into
        // "birthday" and "forher"; a tag with no ';' gives a one-entry array, and reading index 1
        // throws.
        String tag = v.getTag().toString();
        String[] tagValue = tag.split(";");
        categoryValue = tagValue[0];
        subCategoryValue = tagValue[1];
        Intent intent = new Intent(context, EcardsListView.class);
        intent.putExtra("category", categoryValue);
        intent.putExtra("subCategory", subCategoryValue);
        Bundle bundle = new Bundle();
        bundle.putString("category", categoryValue);
        bundle.putString("subCategory", subCategoryValue);
        mFirebaseAnalytics.logEvent("popularCategory", bundle);
        context.startActivity(intent);
    }

    /**
     * A collapsed layout expands and an expanded one collapses, so each header tap flips its
     * section.
     */
    private void expandCollapseLayout(ExpandableLayout expandableLayout) {
        if(!expandableLayout.isExpanded()) {
            expandableLayout.expand();
        }else {
            expandableLayout.collapse();
        }
    }
}
