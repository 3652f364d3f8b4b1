/*
 * Hosts the video invitation list. Creating the view wires the message and call buttons, logs an
 * analytics event and builds WeddingVideoHomeRecyclerAdapter over two lists this fragment owns.
 * getDataFromFirebase fills those lists from the Firestore document
 * weddinginvitations/video_invitation, or with two built-in entries on failure. Only then does it
 * attach the adapter, so the list stays empty until one of those paths runs. Tapping a card opens
 * WeddingVideoProductPage with that card's video id.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingVideo.VideoHomePage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingVideo.ProductPage.WeddingVideoProductPage;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Map;

public class VideoHomeFragment extends Fragment implements WeddingVideoHomeRecyclerAdapter.OnClickListener {

    Context context;
    /**
     * videoLinkList and priceList are index-paired: entry i of each describes the same card. The
     * adapter reads both by position, so they must stay the same length.
     */
    ArrayList<String> videoLinkList = new ArrayList<>();
    ArrayList<String> priceList = new ArrayList<>();
    RecyclerView recyclerView;
    WeddingVideoHomeRecyclerAdapter recyclerAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once and used later by the button handlers, the adapter and analytics.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_video_home, container, false);
        myView.findViewById(R.id.video_home_fragment_message_us).setOnClickListener(v -> {
            ImportantMethods.sendMessage(context,"Hey! Liked your wedding video invitation.");
        });
        myView.findViewById(R.id.video_home_fragment_call_us).setOnClickListener(v -> {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Uri number = Uri.parse("tel:+911234567890");
            Intent intent = new Intent(Intent.ACTION_DIAL, number);
            try {
                context.startActivity(intent);
            } catch (SecurityException e) {
                Toast.makeText(context, "Call us on +91-1234567890", Toast.LENGTH_LONG).show();
            }
        });
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Logged each time the view is created, with no parameters.
        firebaseAnalytics.logEvent("videoHomePageOpened",null);

        recyclerView = myView.findViewById(R.id.video_home_fragment_recycler_view);
        // The adapter keeps references to these same lists, so entries added later are visible
        // once it is attached.
        recyclerAdapter = new WeddingVideoHomeRecyclerAdapter(videoLinkList,context,this,getLifecycle(),priceList);
        // The fetch is asynchronous, so the layout manager below is set before any result arrives.
        getDataFromFirebase();
        // A span count of 1 gives a single column of cards.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        return myView;
    }

    private void getDataFromFirebase() {
        try {
            FirebaseFirestore fireStore = FirebaseFirestore.getInstance();
            fireStore.collection("weddinginvitations").document("video_invitation").get().addOnSuccessListener(documentSnapshot -> {
                // Expects array_of_videos to be a list of maps with string video_link and price
                // values.
                ArrayList<Map<String, String>> firebaseFirestoreData = (ArrayList<Map<String, String>>) documentSnapshot.getData().get("array_of_videos");
                for (int i = 0; i < firebaseFirestoreData.size(); i++) {
                    // When the lists start empty, add(i, ...) appends in order: three entries land
                    // at indices 0, 1 and 2.
                    videoLinkList.add(i, firebaseFirestoreData.get(i).get("video_link"));
                    priceList.add(i,firebaseFirestoreData.get(i).get("price"));
                }
                // Attached only after both lists are filled, so the adapter sees complete data on
                // its first layout.
                recyclerView.setAdapter(recyclerAdapter);
            }).addOnFailureListener(e -> {
                // Failure fallback: two video ids, each paired with the price at the same index.
                videoLinkList.add("dozfuMrgTnU");
                videoLinkList.add("KqZFEOfxCMA");
                priceList.add("999");
                priceList.add("499");
                recyclerView.setAdapter(recyclerAdapter);
            });
        }
        catch (Exception e) {
            videoLinkList.add("dozfuMrgTnU");
            videoLinkList.add("KqZFEOfxCMA");
            priceList.add("999");
            priceList.add("499");
            recyclerView.setAdapter(recyclerAdapter);
        }
    }


    @Override
    public void allCardClick(int position) {
        // The extra key "videoName" is the key WeddingVideoProductPage reads.
        startActivity(new Intent(context, WeddingVideoProductPage.class).putExtra("videoName", videoLinkList.get(position)));
    }
}
