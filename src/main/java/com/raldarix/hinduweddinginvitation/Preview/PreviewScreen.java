/*
 * Opens a shared invitation card from a Firebase dynamic link and shows it with looping music. The
 * link's docId, uid and cardType parameters locate a Firestore document. That document decides
 * whether the screen builds an e-card, two stacked layers that swap on tap, or a greeting card
 * that unfolds out of a one-row list. A timed Lottie sequence then reveals the card and, after a
 * pause, a click-me prompt. modalPreviewClass must be loaded before any layout method runs,
 * frameLayout's id picks the reveal branch, and clickMe stops the prompt once the card has been
 * opened.
 */
package com.raldarix.hinduweddinginvitation.Preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.alexvasilkov.foldablelayout.shading.GlanceFoldShading;
import com.raldarix.hinduweddinginvitation.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.util.FastOutSlowInInterpolator;

public class PreviewScreen extends AppCompatActivity {
    /**
     * Distance in pixels that the greeting-card content slides on both axes when the card unfolds;
     * setSizes sets it to deviceWidth / 1.5.
     */
    int linearLayoutContentSize;
    LottieAnimationView lottieAnim;
    LinearLayout greetingCardContentLinearLayout;
    FrameLayout frameLayout;
    ModalPreviewClass modalPreviewClass;
    MediaPlayer mediaPlayer;
    /**
     * Scale change for the e-card layers, equal to twice the 20dp spacing divided by screen width,
     * so about 0.074 for 40px on a 1080px screen.
     */
    float ratio;
    /**
     * Half of the e-card height, used as the vertical travel of each layer during the swap
     * animation.
     */
    private int height;
    /**
     * Becomes true once the user opens or flips the card; the delayed prompt checks it so it is
     * not shown after interaction.
     */
    boolean clickMe = false;
    ListView listView;
    List<String>stringList;
    /**
     * Made clickable only while a fold or unfold is in progress, so taps on the list are absorbed
     * mid-animation.
     */
    private View listTouchInterceptor;
    private View detailsLayout;

    private UnfoldableView unfoldableView;
    /**
     * Tracks which e-card layer is in front, so animateEcard knows which way to swap.
     */
    private boolean isFlipped = false;
    private OvershootInterpolator interpolator = new OvershootInterpolator();
    private LinearLayout belowLayout, aboveLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_screen);
        lottieAnim=findViewById(R.id.lottie_anim_preview_screen);
        lottieAnim.setAnimation("loading.json");
        ImageView imageView=findViewById(R.id.play_pause_button_preview_screen);
        // Toggle: a live player is stopped and released and the play icon is shown; otherwise
        // music restarts only if a card has already been loaded.
        imageView.setOnClickListener(v -> {
            if (mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer=null;
                imageView.setImageResource(R.drawable.ic_playicon);
            }
            else if (modalPreviewClass != null) {
                playMusic(modalPreviewClass.getMusic());
                imageView.setImageResource(R.drawable.ic_pause_icon);
            }
        });
        // Link resolution is asynchronous and the listener is bound to this activity; nothing
        // loads until it succeeds.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        // getBooleanQueryParameter acts as a presence check here: it is true when
                        // the parameter exists with any value other than "false" or "0", so a link
                        // missing docId or uid leaves the loading screen in place.
                        if (deepLink!=null && deepLink.getBooleanQueryParameter("docId",false)
                                && deepLink.getBooleanQueryParameter("uid",false)){
                            String docId=deepLink.getQueryParameter("docId");
                            String uid=deepLink.getQueryParameter("uid");
                            loadCard(docId,uid,deepLink.getQueryParameter("cardType"));
                        }

                    }
                });

    }

    private void loadCard(String docId,String uidOfUser,String cardType) {
        FirebaseFirestore firebaseFirestore= FirebaseFirestore.getInstance();
        // Document path is usercards/{uid}/{cardType}/{docId}, so the card type names a
        // subcollection under the sender.
        firebaseFirestore.collection("usercards").document(uidOfUser)
                .collection(cardType).document(docId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // toObject yields null when the document does not exist, which is handled by the
                // toast and early return.
                modalPreviewClass=documentSnapshot.toObject(ModalPreviewClass.class);
                if (modalPreviewClass == null) {
                    Toast.makeText(PreviewScreen.this, "This card is no longer available", Toast.LENGTH_LONG).show();
                    return;
                }
                // Any type other than "ecard" is treated as a greeting card. The layout is built
                // before callLottieAnim because that method reads the frameLayout assigned by the
                // layout method.
                if (modalPreviewClass.getType().equals("ecard")){
                    callEcard();
                    if (modalPreviewClass.getOrientation().equals("l")){
                        lottieAnim.setRotation(90);
                    }
                }
                else {
                    callGreetingCard();
                    lottieAnim.setRotation(90);
                }
                playMusic(modalPreviewClass.getMusic());
                callLottieAnim();
            }
        });
    }

    /**
     * Releases any previous player first so only one track plays. A new player is created even for
     * a null url; it is left idle, but the toggle button still sees it as non-null.
     */
    private void playMusic(String url) {
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        mediaPlayer = new MediaPlayer();
        if (url != null) {
            try {
                // Set the data source to the remote URL
                mediaPlayer.setDataSource(url);
                // Want to play music as a media.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Start playback once prepared; preparing asynchronously
                // prevents UI blocking.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Playback starts only after asynchronous preparation finishes, so the
                        // caller returns at once and the music begins later.
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void callEcard() {

        // Get the horizontal spacing between items in dp
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Divide by 160 since "By definition 160 dpi is 1 dp for 1 physical pixel
        int spacingInPx = Math.round(20 * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        float height = 0;
        float width=metrics.widthPixels;
        // Float division, because width is a float: 40 / 1080 * 2 ≈ 0.074.
        ratio = spacingInPx / width*2;
        String orientation = modalPreviewClass.getOrientation();
        // For "p" and "l", a 1080px screen gives 1040 wide by 1560 tall. "s" gives a 1080px square
        // with no spacing, and an unknown orientation leaves width and height at 0.
        switch (orientation){
            case "p":width=width-spacingInPx;
                height=1.5f * width;
                break;
            case "l":width=width-spacingInPx;
                height=1.5f * width;
                break;
            case "s": height=width;
                break;
            default: width=0;
        }
        frameLayout = findViewById(R.id.ecard_preview_screen_framelayout);
        belowLayout = findViewById(R.id.belowLayoutEcardPreviewScreen);
        aboveLayout = findViewById(R.id.aboveLayoutEcardPreviewScreen);
        // The back layer starts shrunk by ratio, so it peeks out behind the front layer.
        belowLayout.setScaleX(1 - ratio);
        belowLayout.setScaleY(1 - ratio);
        ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams) aboveLayout.getLayoutParams();
        // For the 1560px example this stores 780, the distance each layer travels when swapped.
        this.height = (int)(height / 2);
        params.height=(int)height;
        params.width=(int)width;
        aboveLayout.setLayoutParams(params);

        TextView textView=findViewById(R.id.name_of_sender_ecard_preview_screen);
        textView.setText(modalPreviewClass.getContent());
        ImageView imageView=findViewById(R.id.ecard_preview_screen_image);
        // Landscape cards rotate the text and load the first image through AsyncTaskRunner, which
        // turns the bitmap 90 degrees; other orientations load it unrotated with Picasso.
        if (orientation.equals("l")){
            textView.setRotation(90);
            textView.setPadding(0,0,20,0);
            new AsyncTaskRunner(modalPreviewClass.getImagelink().get(0),imageView).execute();
        }
        else Picasso.get().load(modalPreviewClass.getImagelink().get(0)).into(imageView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music is released when the screen pauses; the play button can start it again.
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * The list holds one item, the first image link, which serves as the folded cover; tapping
     * through openDetails unfolds it into detailsLayout.
     */
    private void callGreetingCard(){
        setSizes();
        listView=findViewById(R.id.list_view);
        stringList=new ArrayList<>();
        stringList.add(modalPreviewClass.getImagelink().get(0));
        AdapterClassPreviewScreen adapterClass=new AdapterClassPreviewScreen(PreviewScreen.this,R.layout.preview_screen_list_item,stringList);
        listView.setAdapter(adapterClass);

        listTouchInterceptor = findViewById(R.id.touch_interceptor_view);
        listTouchInterceptor.setClickable(false);

        detailsLayout = findViewById(R.id.details_layout);
        detailsLayout.setVisibility(View.INVISIBLE);

        unfoldableView = findViewById(R.id.unfoldable_view);

        Bitmap glance = BitmapFactory.decodeResource(getResources(), R.drawable.unfold_glance);
        unfoldableView.setFoldShading(new GlanceFoldShading(glance));
        unfoldableView.setOnFoldingListener(new UnfoldableView.SimpleFoldingListener() {
            @Override
            public void onUnfolding(UnfoldableView unfoldableView) {
                // Details become visible as unfolding begins and are hidden again only once the
                // fold back completes. During unfolding, the content slides diagonally over 2
                // seconds, and clickMe suppresses the pending prompt.
                listTouchInterceptor.setClickable(true);
                detailsLayout.setVisibility(View.VISIBLE);
                clickMe = true;
                greetingCardContentLinearLayout.animate().setDuration(2000).setInterpolator(new FastOutSlowInInterpolator()).translationY(linearLayoutContentSize).translationX(linearLayoutContentSize).start();
            }

            @Override
            public void onUnfolded(UnfoldableView unfoldableView) {
                listTouchInterceptor.setClickable(false);
            }

            @Override
            public void onFoldingBack(UnfoldableView unfoldableView) {
                listTouchInterceptor.setClickable(true);
            }

            @Override
            public void onFoldedBack(UnfoldableView unfoldableView) {
                listTouchInterceptor.setClickable(false);
                detailsLayout.setVisibility(View.INVISIBLE);
                // After folding back, the content returns to its original position.
                greetingCardContentLinearLayout.animate().setDuration(2000).setInterpolator(new FastOutSlowInInterpolator()).translationX(0).translationY(0).start();
            }
        });
    }

    /**
     * Sizes the greeting-card frame from the screen. Example on 1080x2160 with xdpi 420: the
     * spacing is round(40 * 2.625) = 105. "l" tries length 3240, which is greater than 2160, so
     * length becomes 2055 and width 685. "p" gives 1080x1440. "s" gives length 2160, which is not
     * greater than the height, so the width stays 1080. Any other orientation leaves both sizes at
     * 0.
     */
    private void setSizes() {
        int width=0,length=0;
        //Creating frame
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int spacingInPx = Math.round(40 * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        int deviceWidth = metrics.widthPixels, deviceHeight = metrics.heightPixels;
        String orientation = modalPreviewClass.getOrientation();
        switch (orientation){
            case "l":length = deviceWidth * 3;
                if (length > deviceHeight) {
                    length = deviceHeight - spacingInPx;
                    width = length / 3;
                } else width = deviceWidth;
                break;
            case "p":width = deviceWidth;
                length = deviceWidth * 4 / 3;

                break;
            case "s":length = deviceWidth * 2;
                if (length > deviceHeight) {
                    length = deviceHeight - spacingInPx;
                    width = length / 2;
                } else width = deviceWidth;
                break;
        }
        frameLayout=findViewById(R.id.frameLayoutPreviewScreen);
        ViewGroup.LayoutParams frameParams= frameLayout.getLayoutParams();
        frameParams.height=length;
        frameParams.width=width;
        frameLayout.requestLayout();
        //Content
        greetingCardContentLinearLayout =findViewById(R.id.preview_screen_greeting_card_content);
        // On a 1080px screen the content box is 600px square and slides 720px.
        linearLayoutContentSize= (int) (deviceWidth/1.5);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) greetingCardContentLinearLayout.getLayoutParams();
        params.width=(int) (deviceWidth/1.8);
        params.height=(int) (deviceWidth/1.8);
        greetingCardContentLinearLayout.setLayoutParams(params);
        greetingCardContentLinearLayout.setVisibility(View.VISIBLE);
        //Adding Content
        TextView textView=findViewById(R.id.name_of_sender_preview_screen);
        textView.setText(modalPreviewClass.getContent());
      //Adding image
      setImage();
    }
    /**
     * Requires at least three image links. Links 1 and 2 fill the inner images, and each is
     * rotated 90 degrees by AsyncTaskRunner.
     */
    public void setImage(){
        ImageView imageView = findViewById(R.id.innerImagePreviewScreen1);
        ImageView imageView1 = findViewById(R.id.innerImagePreviewScreen2);
        imageView1.setTag("ImageLoaded");
        new AsyncTaskRunner(modalPreviewClass.getImagelink().get(1),imageView).execute();
        new AsyncTaskRunner(modalPreviewClass.getImagelink().get(2),imageView1).execute();
    }
    @Override
    public void onBackPressed() {
        // Back first folds an open or opening card; only a fully folded card, or an e-card, leaves
        // the screen.
        if (unfoldableView != null && (unfoldableView.isUnfolded() || unfoldableView.isUnfolding())) {
            unfoldableView.foldBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Depends on callGreetingCard having assigned unfoldableView and detailsLayout.
     */
    public void openDetails(View unfoldedCell) {
        unfoldableView.unfold(unfoldedCell, detailsLayout);
    }

    /**
     * Timeline: the send animation runs for 8.1 s, then the received animation for 3.9 s. The
     * frame is then shown and click_me is queued while the Lottie view is hidden. The prompt
     * appears 5 s later, about 17 s after loading, unless clickMe is already set.
     */
    public void callLottieAnim() {
        lottieAnim.setAnimation("send_card.json");
        lottieAnim.playAnimation();
        new Handler().postDelayed(() -> {
            lottieAnim.pauseAnimation();
            lottieAnim.setAnimation("received_card.json");
            lottieAnim.playAnimation();
            new Handler().postDelayed(() -> {
                lottieAnim.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                lottieAnim.pauseAnimation();
                lottieAnim.setAnimation("click_me.json");
                lottieAnim.playAnimation();
                // Branches on which frame the layout method assigned, so it relies on callEcard or
                // callGreetingCard having run first.
                switch (frameLayout.getId()){
                    case R.id.frameLayoutPreviewScreen:
                        new Handler().postDelayed(() -> {
                            if(!clickMe){
                                lottieAnim.setVisibility(View.VISIBLE);
                                lottieAnim.setOnClickListener(v -> {
                                    lottieAnim.setVisibility(View.GONE);
                                    // Assumes the list row's root is a LinearLayout whose first
                                    // child is the cell to unfold.
                                    openDetails(((LinearLayout)listView.getChildAt(0)).getChildAt(0));
                                });
                            }
                        },5000);
                        break;
                    case R.id.ecard_preview_screen_framelayout:
                        // For e-cards, tapping the card itself swaps the layers right away,
                        // without waiting for the prompt.
                        aboveLayout.setOnClickListener(v -> {
                            animateEcard();
                        });
                        new Handler().postDelayed(() -> {
                            if (!clickMe) {
                                lottieAnim.setVisibility(View.VISIBLE);

                                lottieAnim.setOnClickListener(v -> {
                                    lottieAnim.setVisibility(View.GONE);
                                    animateEcard();
                                    clickMe = true;
                                });
                            }
                        }, 5000);
                }
            }, 3900);
        }, 8100);
    }
    /**
     * Swap: one layer shrinks and moves down by half the card height while the other moves up.
     * When both finish, the z order is exchanged and both return to y = 0, so they pass each
     * other. With ratio 0.074 the front layer scales to 0.926 and the back one to 1.074. The
     * reverse branch restores the above layer to scale 1. isFlipped changes at once, not when the
     * animation ends.
     */
    private void animateEcard() {
        clickMe=true;
        if (!isFlipped) {
            aboveLayout.animate().setDuration(500).setInterpolator(interpolator).scaleX(1 - ratio).scaleY(1 - ratio).translationY(this.height).start();
            belowLayout.animate().setDuration(500).setInterpolator(interpolator).scaleX(1 + ratio).scaleY(1 + ratio).translationY(this.height * -1)
                    .withEndAction(() -> {
                        aboveLayout.setTranslationZ(-50f);
                        belowLayout.setTranslationZ(0f);
                        aboveLayout.animate().setDuration(500).setInterpolator(interpolator).translationY(0).start();
                        belowLayout.animate().setDuration(500).setInterpolator(interpolator).translationY(0).start();
                    }).start();
        }
        else {
            aboveLayout.animate().setDuration(500).setInterpolator(interpolator).scaleX(1).scaleY(1).translationY(this.height).start();
            belowLayout.animate().setDuration(500).setInterpolator(interpolator).scaleX(1 - ratio).scaleY(1 - ratio).translationY(this.height * -1)
                    .withEndAction(() -> {
                        aboveLayout.setTranslationZ(0f);
                        belowLayout.setTranslationZ(-50f);
                        aboveLayout.animate().setDuration(500).setInterpolator(interpolator).translationY(0).start();
                        belowLayout.animate().setDuration(500).setInterpolator(interpolator).translationY(0).start();
                    }).start();
        }
        isFlipped = !isFlipped;
    }
    /**
     * Downloads an image on a background thread, rotates it 90 degrees and sets it on the view on
     * the main thread; the result travels through the thumbnail_r field, not the return value.
     */
    public static class AsyncTaskRunner extends AsyncTask<String,String,String> {
        Bitmap thumbnail_r;
        String Imageurl;
        ImageView imageView;
        public AsyncTaskRunner(String imageurl, ImageView imageView) {
            Imageurl = imageurl;
            this.imageView = imageView;
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                InputStream in=new URL(Imageurl).openConnection().getInputStream();
                thumbnail_r= BitmapFactory.decodeStream(in);
                in.close();
                // A stream that cannot be decoded leaves thumbnail_r null, so onPostExecute clears
                // the image.
                if (thumbnail_r == null) {
                    return null;
                }
                Log.i("aa","innerimage loaded");
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Rotating by 90 degrees swaps the bitmap's width and height; the final argument
                // enables filtering.
                thumbnail_r = Bitmap.createBitmap(thumbnail_r, 0, 0, thumbnail_r.getWidth(), thumbnail_r.getHeight(), matrix, true);
                Log.i("aa","innerimage rotated");
            } catch (IOException e) {
                // On an I/O failure thumbnail_r stays null, unless the failure came from close()
                // after decoding, in which case the unrotated bitmap is shown.
                Log.e("aa", "innerimage not loaded", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            imageView.setImageBitmap(thumbnail_r);
        }
    }
}
