/*
 * Activity that only shows the privacy policy layout when created; it has no other logic or state.
 */
package com.raldarix.hinduweddinginvitation.MainActivityNavDrawer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldarix.hinduweddinginvitation.R;

public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
