/*
 * Edits one piece of card text: the text passed in the "textbox" extra is shown in an editable
 * field, Update returns the edited text under the same key with RESULT_OK, and Cancel goes back
 * without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.EditingScreen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.raldarix.hinduweddinginvitation.R;

public class WeddingCardEditingTextBox extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_card_editing_text_box);

        String textContent = getIntent().getStringExtra("textbox");

        EditText editText = findViewById(R.id.wedding_card_editing_text_box_textview);
        Button updateButton = findViewById(R.id.wedding_card_editing_text_box_update_button);
        Button cancelButton = findViewById(R.id.wedding_card_editing_text_box_cancel_button);

        editText.setText(textContent);

        updateButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("textbox", editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        });

        // onBackPressed finishes without a result, the same as the system back button.
        cancelButton.setOnClickListener(v -> onBackPressed());

    }
}
