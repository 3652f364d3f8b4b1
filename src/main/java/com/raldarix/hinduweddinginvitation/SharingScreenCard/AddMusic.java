/*
 * Shows a list of songs for the card's category, loaded once from Firestore. onCreate reads the
 * category extra, then callData fetches the matching document under songs. On success or failure,
 * initiate builds the RecyclerView adapter from the document's song list (empty when absent) and
 * wires the back button, and then the loading animation is hidden.
 */
package com.raldarix.hinduweddinginvitation.SharingScreenCard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldarix.hinduweddinginvitation.R;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddMusic extends AppCompatActivity {

    String type;
    RecyclerView recyclerView;
    MusicAdapterRecyclerClass musicAdapter;
    String category;
    LottieAnimationView lottieAnimationView;

    /**
     * Firestore document fields; only the song entry, a list of string maps, reaches the adapter.
     * It starts empty, so the failure path yields an empty list.
     */
    Map<String, ArrayList<Map<String, String>>> song = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_music);
        category = getIntent().getStringExtra("category");
        // Feelings cards share the anniversary song list, so the lookup uses that document. A
        // missing extra leaves category null and this call throws.
        if(category.equals("feelings")){
            category = "anniversary";
        }

        lottieAnimationView = findViewById(R.id.sharingLottieMusicFile);
        callData();

    }
    private void callData() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("songs").document(category).get().addOnSuccessListener(snapshot -> {
            // getData returns null when the document does not exist; the fallback keeps the
            // containsKey check in initiate from failing.
            song = (Map) snapshot.getData();
            if (song == null) {
                song = new HashMap<>();
            }
            initiate();
            musicAdapter.notifyDataSetChanged();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
        }).addOnFailureListener(e -> {
            initiate();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            Toast.makeText(this, "Songs could not be loaded.\nTry again", Toast.LENGTH_SHORT).show();
        });
    }
    private void initiate() {
        recyclerView = findViewById(R.id.recyclerviewMusicSharing);
        type = "music";
        ImageView backButt;
        backButt = findViewById(R.id.onBackButtonAddMusic);

        backButt.setOnClickListener(view -> onBackPressed());

        musicAdapter = new MusicAdapterRecyclerClass(song.containsKey("song") ? song.get("song") : new ArrayList<>());
        recyclerView.setAdapter(musicAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
