/*
 * Shows the wedding wishlist saved in shared preferences as a string set, where each entry joins
 * four fields with the "₹" sign. getDataFromLocal splits the entries into four lists that share
 * one index: document ids, text properties, images and categories. It gives three of them to the
 * recycler adapter and keeps docIdList, so a tap can open the product page for that document id.
 * The list is rebuilt on every resume after a pause. In live mode the window is flagged secure,
 * which blocks screenshots and screen recording.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.NavBarActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.WeddingMainRecyclerAdapter;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingProductPage.WeddingProductDisplayScreen;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WeddingWishlistActivity extends AppCompatActivity implements WeddingMainRecyclerAdapter.OnClickListener {
    TextView noItemTextView;
    RecyclerView recyclerView;
    ArrayList<String> docIdList,textPropList,imageList,categoryList;
    WeddingMainRecyclerAdapter recyclerAdapter;

    /**
     * Set on pause so the first onResume after onCreate does not rebuild the list a second time.
     */
    boolean shouldRefreshWishlistOnResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRefreshWishlistOnResume) {
            getDataFromLocal();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        shouldRefreshWishlistOnResume = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The secure flag is set before the content view is created.
        if (MainActivity.liveMode)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_wishlist);
        noItemTextView = findViewById(R.id.activity_wedding_wishlist_no_item_text_view);
        recyclerView = findViewById(R.id.activity_wedding_wishlist_recycler_view);
        getDataFromLocal();

        findViewById(R.id.wedding_wishlist_view_back_button).setOnClickListener(v->onBackPressed());
        findViewById(R.id.wedding_wishlist_need_help_button).setOnClickListener(v-> ImportantMethods.callHelpButton(this));
    }

    @Override
    public void allCardClick(int position) {
        Intent intent=new Intent(WeddingWishlistActivity.this,WeddingProductDisplayScreen.class);
        intent.putExtra("docId",docIdList.get(position));
        startActivity(intent);
    }

    private void getDataFromLocal() {
        SharedPreferences sharedPreferences = getSharedPreferences("WishlistWedding", 0);
        // A missing key falls back to an empty set, which gives empty lists and shows the no-item
        // text. A string set keeps no order, so the card order can differ between loads.
        Set<String> mySetArray = sharedPreferences.getStringSet("weddingWishlist", new HashSet<>());
        docIdList=new ArrayList<>();
        textPropList=new ArrayList<>();
        imageList=new ArrayList<>();
        categoryList=new ArrayList<>();

        for (String s : mySetArray) {
            String[] array = s.split("₹");
            // Entries that do not split into exactly four parts are skipped, so all four lists
            // grow together and adapter position i matches docIdList index i. For example,
            // "a₹b₹c₹d" gives four fields. "a₹b₹c₹" gives only three, because split drops trailing
            // empty strings, so it is skipped.
            if (array.length == 4) {
                ///docId, textProp,imageList,categoryNameList
                docIdList.add(array[0]);
                textPropList.add(array[1]);
                imageList.add(array[2]);
                categoryList.add(array[3]);
            }
        }
        recyclerAdapter = new WeddingMainRecyclerAdapter(imageList, textPropList,categoryList, this, WeddingWishlistActivity.this,true);
        recyclerView.setAdapter(recyclerAdapter);
        // The list is rebuilt on each load, so the empty-state text is shown or hidden on each
        // load as well.
        if (docIdList.size()==0)
            noItemTextView.setVisibility(View.VISIBLE);
        else
            noItemTextView.setVisibility(View.GONE);

    }


}
