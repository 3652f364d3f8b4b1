/*
 * Opens the video product screen, takes the "videoName" intent extra and POSTs to the video
 * backend's create path with that name appended. Volley delivers the reply on the main thread. A
 * body that parses as a JSON object is mapped by Gson onto WeddingVideoFormDataClass and its hint
 * is logged. Network errors are only logged.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingVideo.ProductPage;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raldarix.hinduweddinginvitation.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class WeddingVideoProductPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_video_product_page);

        String videoName = getIntent().getStringExtra("videoName");
        getFormDataFromVideoName(videoName);
    }

    private void getFormDataFromVideoName(String videoName) {
        Log.i("tester video",videoName);
        String URL = "http://videobackend.example/create/" + videoName;
        // A new Volley queue is created for this call, bound to this activity as its context.
        RequestQueue requestQueue = Volley.newRequestQueue(WeddingVideoProductPage.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
            Log.i("tester video",response);
            try {
                // validates that the response is a JSON object
                new JSONObject(response);

                // The TypeToken gives Gson the target type. For this non-generic class it is the
                // same as WeddingVideoFormDataClass.class.
                Type type = new TypeToken<WeddingVideoFormDataClass>() {}.getType();
                WeddingVideoFormDataClass weddingVideoFormDataClass = new Gson().fromJson(response, type);
                Log.i("video length",weddingVideoFormDataClass.getHint());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> Log.i("error video",error.toString()));
        requestQueue.add(stringRequest);
    }
}
