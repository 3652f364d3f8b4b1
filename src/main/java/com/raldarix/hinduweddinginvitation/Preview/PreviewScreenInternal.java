/*
 * Shows a full-screen preview of an invitation, either as an "ecard" whose two stacked layouts
 * swap places when tapped, or as a greeting card that opens with an UnfoldableView. onCreate reads
 * the "orientation", "type" and "content" extras, and loadCard builds the chosen card, starts
 * looping music from MainActivity.songUrl and starts a timed Lottie sequence. Each card builder
 * stores its own container in frameLayout, and callLottieAnim later compares that container's id
 * to decide which tap handling to wire. The clickMe flag records that the user has already opened
 * the card, which suppresses the delayed tap prompt, and mediaPlayer is released on pause and by
 * the play/pause button.
 */
package com.raldarix.hinduweddinginvitation.Preview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.alexvasilkov.foldablelayout.shading.GlanceFoldShading;
import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewScreenInternal extends AppCompatActivity {

    private LinearLayout aboveLayout;
    private LinearLayout belowLayout;
    private View listTouchInterceptor;
    private View detailsLayout;
    ListView listView;
    Bitmap[] bitmaps;
    List<Bitmap> list;
    /**
     * Half of the ecard layout height in pixels, set by callEcard and used by animateEcard as the
     * vertical distance each layout travels during a flip.
     */
    private int height;
    /**
     * Becomes true once the card has been opened by any path, so the tap prompt scheduled in
     * callLottieAnim stays hidden.
     */
    boolean clickMe = false;
    MediaPlayer mediaPlayer;
    String type;
    private FrameLayout frameLayout;
    String content;
    String orientation;

    /**
     * Static so the view stays reachable outside this instance, and the lint warning about leaking
     * the activity through it is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static LottieAnimationView lottieAnim;

    private boolean isFlipped = false;
    private OvershootInterpolator interpolator = new OvershootInterpolator();
    /**
     * Scale change applied to the ecard layouts: the back layout rests at 1 - ratio and is pushed
     * to 1 + ratio while it comes forward.
     */
    float ratio;
    private UnfoldableView unfoldableView;
    /**
     * Distance in pixels the greeting-card content slides on both axes while the card unfolds,
     * computed in setSizes as two thirds of the screen width.
     */
    int linearLayoutContentSize;
    LinearLayout greetingCardContentLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lottieAnim = findViewById(R.id.lottie_anim_preview_screen);
        Intent intent = getIntent();
        orientation = intent.getStringExtra("orientation");
        type = intent.getStringExtra("type");
        content = intent.getStringExtra("content");

        loadCard();

        ImageView playPauseImageView = findViewById(R.id.play_pause_button_preview_screen);
        // A non-null mediaPlayer is taken to mean music is on, so one tap releases it and the next
        // tap builds a fresh player through playMusic.
        playPauseImageView.setOnClickListener(view -> {
            if(mediaPlayer!=null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playPauseImageView.setImageResource(R.drawable.ic_playicon);
            }
            else {
                playMusic(MainActivity.songUrl);
                playPauseImageView.setImageResource(R.drawable.ic_pause_icon);
            }

        });
    }

    private void loadCard() {

        // The e-card is rotated only in landscape orientation, while the greeting-card Lottie is
        // always turned 90 degrees. Music and the intro animation start the same way for both card
        // types.
        if(type.equals("ecard")){
            callEcard();
            if(orientation.equals("l"))
                lottieAnim.setRotation(90);
        }
        else{
            callGreetingCard();
            lottieAnim.setRotation(90);
        }
        playMusic(MainActivity.songUrl);
        callLottieAnim();

    }

    private void playMusic(String url) {
        // Releasing the old player first keeps at most one player alive, because playMusic is
        // called both from loadCard and from the button.
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The player is created even when url is null. In that case it has no source and plays
        // nothing.
        mediaPlayer = new MediaPlayer();

        if(url!=null) {
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepareAsync returns at once and playback starts from the prepared callback, so
                // loading the stream does not block the UI thread.
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void callEcard() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Converts 20 units at the default density of 160 into pixels using the horizontal dpi.
        // For example, an xdpi of 320 gives 40 px.
        int spacingInPx = Math.round(displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * 20f);
        // The local height shadows the field and starts as the screen width. With a width of 1080
        // and the 40 px above, ratio is 40 / 1080 * 2, about 0.074.
        float height = displayMetrics.widthPixels;
        ratio = spacingInPx / height * 2;
        float width = 0f;

        // "p" and "l" give a 2:3 layout, for example 1080 wide by 1620 high. "s" gives a square of
        // 1080 by 1080, and any other value leaves both sizes at 0.
        if (orientation.equals("p") || orientation.equals("l")) {
            width = height;
            height = height * 3f / 2f;
        }
        else if (orientation.equals("s")) {
            width = height;
        }
        else {
            height = 0f;
        }
        frameLayout = findViewById(R.id.ecard_preview_screen_framelayout);
        belowLayout = findViewById(R.id.belowLayoutEcardPreviewScreen);
        aboveLayout = findViewById(R.id.aboveLayoutEcardPreviewScreen);
        // The lower layout starts scaled down so it sits behind the upper one, slightly smaller,
        // before the first flip.
        belowLayout.setScaleX(1f - ratio);
        belowLayout.setScaleY(1f - ratio);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) aboveLayout.getLayoutParams();
        // the flip animation moves each half of the card by half its height
        this.height = (int) (height / 2f);
        params.height = (int)height;
        params.width = (int)width;
        aboveLayout.setLayoutParams(params);

        TextView textView = findViewById(R.id.name_of_sender_ecard_preview_screen);
        textView.setText(content);

        ImageView imageView = findViewById(R.id.ecard_preview_screen_image);

        Bitmap bitmap = null;
        // The e-card image is read from the app-private file "saveImage". A read error is only
        // logged, and bitmap stays null.
        try (InputStream in = openFileInput("saveImage")) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Landscape e-cards are shown by rotating both the sender text and the bitmap 90 degrees,
        // with padding added on the rotated text's right edge.
        if(orientation.equals("l")) {
            textView.setRotation(90);
            textView.setPadding(0,0,20,0);
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap= Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        }
        imageView.setImageBitmap(bitmap);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped and released whenever the activity leaves the foreground. Nothing
        // here restarts it on resume, so only the play/pause button starts it again.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    private void callGreetingCard() {
        // Four slots filled from saveImage1 to saveImage4. setSizes needs slots 1 and 2, and the
        // list shows slot 0.
        bitmaps = new Bitmap[4];
        getBitmaps();
        setSizes();
        listView = findViewById(R.id.list_view);
        list = new ArrayList<>();
        list.add(bitmaps[0]);

        AdapterClassPreviewScreenInternal adapter = new AdapterClassPreviewScreenInternal(this,R.layout.preview_screen_list_item,list);
        listView.setAdapter(adapter);

        listTouchInterceptor = findViewById(R.id.touch_interceptor_view);
        // The interceptor is clickable only while the card is unfolding or folding back, so it
        // takes touches during the animation and not before or after it.
        listTouchInterceptor.setClickable(false);

        detailsLayout = findViewById(R.id.details_layout);
        detailsLayout.setVisibility(View.INVISIBLE);

        unfoldableView = findViewById(R.id.unfoldable_view);

        Bitmap glance = BitmapFactory.decodeResource(getResources(), R.drawable.unfold_glance);
        unfoldableView.setFoldShading(new GlanceFoldShading(glance));


        unfoldableView.setOnFoldingListener(new UnfoldableView.SimpleFoldingListener() {
            @Override
            public void onUnfolded(UnfoldableView unfoldableView1) {
                listTouchInterceptor.setClickable(false);

            }

            @Override
            public void onUnfolding(UnfoldableView unfoldableView1) {
                listTouchInterceptor.setClickable(true);
                detailsLayout.setVisibility(View.VISIBLE);

                // Marks the card as opened so the delayed tap prompt does not appear after the
                // user has already unfolded it.
                clickMe = true;

                // slide the card content out while the card unfolds
                greetingCardContentLinearLayout.animate().setDuration(2000).setInterpolator(new FastOutSlowInInterpolator()).translationY(linearLayoutContentSize).translationX(linearLayoutContentSize).start();
            }

            @Override
            public void onFoldedBack(UnfoldableView unfoldableView1) {

                listTouchInterceptor.setClickable(false);
                detailsLayout.setVisibility(View.INVISIBLE);

                // Folding back slides the content to its original place, undoing the translation
                // from onUnfolding.
                greetingCardContentLinearLayout.animate().setDuration(2000).setInterpolator(new FastOutSlowInInterpolator()).translationY(0f).translationX(0f).start();

            }

            @Override
            public void onFoldingBack(UnfoldableView unfoldableView1) {
                listTouchInterceptor.setClickable(true);

            }
        });

    }

    private void setSizes() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Spacing of 40 units at the default density, converted with xdpi, is left free when a
        // tall card would not fit on the screen.
        int spacingInPx = Math.round(displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * 40f);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int frameheight = 0;
        int framewidth = 0;
        switch (orientation) {
            // Portrait is 3:4, so a 1080 px wide screen gives a 1080 by 1440 frame. Integer
            // division truncates the result.
            case "p": frameheight = width * 4 / 3;
                framewidth=width;
                break;
            case "s":
                // Aspect 1:2. For a 1080 px width the wanted height is 2160, and on a 2000 px
                // screen with 80 px spacing it becomes 1920 high by 960 wide.
                frameheight = width * 2;
                if(frameheight>height) {
                    frameheight = height - spacingInPx;
                    framewidth = frameheight / 2;
                }
                else{
                    framewidth = width;
                }
                break;
            case "l":
                // Aspect 1:3, capped the same way: the height becomes screen height minus spacing,
                // and the width is one third of it. Any orientation not listed leaves the frame at
                // 0 by 0.
                frameheight = width* 3;
                if(frameheight>height) {
                    frameheight = height - spacingInPx;
                    framewidth = frameheight / 3;
                }
                else{
                    framewidth=width;
                }
                break;
        }
        frameLayout = findViewById(R.id.frameLayoutPreviewScreen);
        frameLayout.getLayoutParams().height = frameheight;
        frameLayout.getLayoutParams().width = framewidth;
        frameLayout.requestLayout();

        greetingCardContentLinearLayout = findViewById(R.id.preview_screen_greeting_card_content);

        linearLayoutContentSize = (int) (width / 1.5);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) greetingCardContentLinearLayout.getLayoutParams();

        // The content block is a square of width / 1.8, for example 600 px on a 1080 px screen,
        // while its slide distance is width / 1.5, or 720 px.
        params.width = params.height = (int) (width / 1.8);
        greetingCardContentLinearLayout.setLayoutParams(params);
        greetingCardContentLinearLayout.setVisibility(View.VISIBLE);

        TextView nameOfSender = findViewById(R.id.name_of_sender_preview_screen);
        nameOfSender.setText(content);

        ImageView innerImage1 = findViewById(R.id.innerImagePreviewScreen1);
        ImageView innerImage2 = findViewById(R.id.innerImagePreviewScreen2);
        innerImage2.setTag("ImageLoaded");

        setImage(bitmaps[1],innerImage1);
        setImage(bitmaps[2],innerImage2);

    }

    private void getBitmaps() {
        // Loop index i runs from 1 to 4 to match the file suffixes, stored at i - 1. A file that
        // fails to open is logged and its slot stays null.
        for(int i=1;i<5;i++) {
            String filename = "saveImage"+i;
            try (InputStream in = openFileInput(filename)) {
                bitmaps[i-1] = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setImage(Bitmap inputBitmap, ImageView imageView){
        // Every greeting-card inner image is shown rotated 90 degrees. createBitmap builds a new
        // filtered bitmap, and the input is left unchanged.
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap bitmap = Bitmap.createBitmap(inputBitmap,0,0,inputBitmap.getWidth(),inputBitmap.getHeight(),matrix,true);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        // Back first folds an open or opening greeting card. unfoldableView is never set on the
        // e-card path, so there Back always closes the activity.
        if (unfoldableView != null && (unfoldableView.isUnfolded() || unfoldableView.isUnfolding())) {
            unfoldableView.foldBack();
        } else {
            super.onBackPressed();
        }
    }

    public void openDetails(View v) {
        // Unfolds from the given view into detailsLayout. The tap prompt passes the first child of
        // the first visible list row.
        unfoldableView.unfold(v, detailsLayout);
    }


    public void callLottieAnim(){
        // The "send" animation plays for 8100 ms and then the "receive" animation for 3700 ms.
        // After that the Lottie view is hidden, the card frame appears, and the "click me"
        // animation is loaded while still hidden.
        lottieAnim.setAnimation("send_card.json");
        lottieAnim.playAnimation();
        new Handler().postDelayed(() -> {
            lottieAnim.pauseAnimation();
            lottieAnim.setAnimation("received_card.json");
            lottieAnim.playAnimation();
            new Handler().postDelayed(() -> {
                lottieAnim.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                lottieAnim.pauseAnimation();    // for click me lottie
                lottieAnim.setAnimation("click_me.json");
                lottieAnim.playAnimation();

                int frameLayoutId = frameLayout.getId();
                // The frameLayout id shows which builder ran. On the e-card, tapping the upper
                // layout flips it at any time.
                if (frameLayoutId == R.id.ecard_preview_screen_framelayout) {
                    aboveLayout.setOnClickListener(view -> animateEcard());
                    new Handler().postDelayed(() -> {
                        // The prompt appears only if the card is still unopened 5000 ms after it
                        // was revealed, which is 16800 ms after the sequence started.
                        if (!clickMe) {
                            lottieAnim.setVisibility(View.VISIBLE);
                            lottieAnim.setOnClickListener(view -> {
                                lottieAnim.setVisibility(View.GONE);
                                animateEcard();
                                clickMe = true;
                            });
                        }
                    }, 5000);
                } else if (frameLayoutId == R.id.frameLayoutPreviewScreen) {
                    new Handler().postDelayed(() -> {
                        if (!clickMe) {
                            lottieAnim.setVisibility(View.VISIBLE);
                            lottieAnim.setOnClickListener(view -> {
                                lottieAnim.setVisibility(View.GONE);
                                // Assumes the first row's root is a LinearLayout and unfolds from
                                // that root's first child. If the list has no visible row yet,
                                // getChildAt(0) returns null.
                                View listViewItemFirst = ((LinearLayout)listView.getChildAt(0)).getChildAt(0);
                                openDetails(listViewItemFirst); });
                        }
                    }, 5000);
                }

            }, 3700);
        }, 8100);
    }

    private void animateEcard() {
        clickMe = true;
        // The first flip pushes the front layout down and shrinks it, and moves the back layout up
        // and enlarges it. At the point of furthest separation the z order swaps, then both slide
        // back to 0.
        if (!isFlipped) {
            aboveLayout.animate().setDuration(500).setInterpolator(interpolator).scaleX(1f - ratio).scaleY(1f - ratio).translationY(height).start();
            belowLayout.animate().setDuration(500).setInterpolator(interpolator).scaleX(1f + ratio).scaleY(1f + ratio).translationY(height * -1).withEndAction(() -> {
                aboveLayout.setTranslationZ(-50f);
                belowLayout.setTranslationZ(0f);
                aboveLayout.animate().setDuration(500).setInterpolator(interpolator).translationY(0f).start();
                belowLayout.animate().setDuration(500).setInterpolator(interpolator).translationY(0f).start();
            }).start();
        } else {
            // The reverse flip returns the upper layout to scale 1 and the lower one to 1 - ratio,
            // restoring the starting look.
            aboveLayout.animate().setDuration(500).setInterpolator(interpolator).scaleX(1f).scaleY(1f).translationY(height).start();
            belowLayout.animate().setDuration(500).setInterpolator(interpolator).scaleX(1f - ratio).scaleY(1f - ratio).translationY(height * -1).withEndAction(() -> {
                aboveLayout.setTranslationZ(0f);
                belowLayout.setTranslationZ(-50f);
                aboveLayout.animate().setDuration(500).setInterpolator(interpolator).translationY(0f).start();
                belowLayout.animate().setDuration(500).setInterpolator(interpolator).translationY(0f).start();
            }).start();
        }
        // The flag toggles as soon as the animations start, not when they end, so the next tap
        // picks the opposite branch.
        isFlipped = !isFlipped;
    }

}
