/*
 * Shown after a wedding card payment; it offers the finished card for sharing and a way back to
 * the order list. The intent extra "type" selects the mode. "pdf" opens the share sheet for the
 * PDF at extra "uri" at once, and the share button can reopen it. "link" shares only when the
 * button is tapped, building a message from the extras "fileName" and "link" and attaching the
 * image at "uri" when WeddingSharingActivity.mockupBitmap is non-null. Back and the my-order
 * button both start MyWeddingCardOrders, and a feedback prompt is scheduled ten seconds after
 * creation.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.Orders;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.SharingSection.WeddingSharingActivity;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;

public class WeddingCardPaymentSuccessActivity extends AppCompatActivity {

    /**
     * Parsed from the "uri" extra: in onCreate for "pdf", and again on every share tap for "link".
     */
    Uri uri;
    @Override
    public void onBackPressed() {
        // The default back handling runs first, then MyWeddingCardOrders is started, so back
        // always leads to the order list.
        super.onBackPressed();
        startActivity(new Intent(WeddingCardPaymentSuccessActivity.this,MyWeddingCardOrders.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_card_payment_success);


        Intent intent=getIntent();
        String type=intent.getStringExtra("type");
        // The "type" extra must be present; values other than "pdf" and "link" leave the share
        // button without a handler.
        if(type.equals("pdf")){
            uri=Uri.parse(intent.getStringExtra("uri"));
            ImportantMethods.shareFile(WeddingCardPaymentSuccessActivity.this, uri, "application/pdf","");
            findViewById(R.id.payment_complete_screen_share_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImportantMethods.shareFile(WeddingCardPaymentSuccessActivity.this, uri, "application/pdf","");
                }
            });
        }
        else if(type.equals("link")){
            findViewById(R.id.payment_complete_screen_share_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link=intent.getStringExtra("link");
                    String fileName=intent.getStringExtra("fileName");
                    // The message is the file name, a fixed line, then the link; e.g. fileName
                    // "Invite" and link "L" give "Invite\nYour Presence is Awaited\nL".
                    if(WeddingSharingActivity.mockupBitmap != null){
                        uri=Uri.parse(intent.getStringExtra("uri"));
                        ImportantMethods.shareFile(WeddingCardPaymentSuccessActivity.this,uri,"image/*",fileName+"\nYour Presence is Awaited\n"+link);
                    }
                    else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, fileName+"\nYour Presence is Awaited\n"+link);
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);
                    }
                }

            });

        }

        findViewById(R.id.payment_complete_screen_my_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WeddingCardPaymentSuccessActivity.this, MyWeddingCardOrders.class));

            }
        });



        // The callback is never removed, so it runs on the main thread 10000 ms after onCreate
        // even if the user has already left this screen.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try{ImportantMethods.callFeedBack(WeddingCardPaymentSuccessActivity.this);}catch (Exception exception){}
        },10000);



    }
}
