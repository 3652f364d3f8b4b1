/*
 * Shows a finished wedding card as an animated envelope that opens and then becomes a foldable
 * greeting card, with looping background music. onCreate first decodes the saved card pages into
 * the bitmaps array, because both the envelope setup and the greeting card read pages 0 to 2 from
 * it. initializeAnimation finds the envelope views and arms the envelope's click sequence.
 * callGreetingCard then sizes the card frame, fills its inner images and shows the envelope in
 * place of the loading animation. The envelope sequence ends by revealing the card frame, and the
 * unfold listener keeps the touch interceptor and details layout in step with the fold state.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingFinalPreview;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.alexvasilkov.foldablelayout.shading.GlanceFoldShading;
import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.Preview.AdapterClassPreviewScreenInternal;
import com.raldarix.hinduweddinginvitation.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Envelope views are fields because startEnvelope runs from callGreetingCard after
 * initializeAnimation has assigned them, and the delayed click callbacks read them later.
 */
public class WeddingFinalPreviewActivityInternal extends AppCompatActivity {
    LottieAnimationView lottieAnimation;
    /**
     * Holds one decoded page per saved card file, indexed from 0; a page that failed to load stays
     * null.
     */
    Bitmap[] bitmaps;
    FrameLayout frameLayout;
    RelativeLayout envelopeFace;
    ImageView envelopeLower, envelopeUpper;
    /**
     * rootWidth and rootHeight come from the display in initializeAnimation; height is set only
     * inside the 1500 ms callback and read by the 3000 ms callback, so that order must hold.
     */
    int rootWidth, rootHeight, height;
    MediaPlayer mediaPlayer;
    int countOfCards;
    ListView listView;
    private UnfoldableView unfoldableView;
    private final LinearInterpolator interpolator = new LinearInterpolator();

    private View listTouchInterceptor;
    private View detailsLayout;
    /**
     * Set to true once the card starts unfolding and not reset anywhere in this class.
     */
    boolean clickMe=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_final_preview);
        // The loading animation stays visible until startEnvelope hides it.
        lottieAnimation=findViewById(R.id.wedding_final_preview_lottie);
        lottieAnimation.setAnimation("loading.json");

        // Number of saved page files to load; with the default 0 the array is empty.
        countOfCards = getIntent().getIntExtra("count", 0);
        // Must run before initializeAnimation and callGreetingCard, which both index into bitmaps.
        getBitmaps(countOfCards);
        initializeAnimation();
        callGreetingCard();
        playMusic(MainActivity.songUrl);
    }

    private void getBitmaps(int countOfCards) {
        // Reads each page from app-private storage by file name, for example the third page from
        // "wedding card 3".
        bitmaps = new Bitmap[countOfCards];
        for (int i = 0; i < countOfCards; i++) {
            String name = "wedding card " + (i + 1);
            try (FileInputStream input = openFileInput(name)) {
                // An IOException is only printed, so that slot is left null and later code
                // receives a null bitmap.
                bitmaps[i] = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void playMusic(String url) {
        // Stops and releases any earlier player so that only one stream plays.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();

        // With a null url the player is created but never given a source, so nothing plays.
        if (url != null) {
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Playback starts only after asynchronous preparation finishes, so onCreate does
                // not wait on the stream.
                mediaPlayer.setOnPreparedListener(mp -> {
                    mp.start();
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the loading animation for the three envelope parts once the card images are ready.
     */
    private void startEnvelope() {
        lottieAnimation.setVisibility(View.GONE);
        envelopeFace.setVisibility(View.VISIBLE);
        envelopeLower.setVisibility(View.VISIBLE);
        envelopeUpper.setVisibility(View.VISIBLE);
    }

    /**
     * Arms a one-shot envelope opening sequence: animators flip the envelope parts, then at 1.5 s
     * the flap opens, then at 3 s the card slides out and is enlarged in place of the card frame.
     */
    private void initializeAnimation() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        rootHeight = displaymetrics.heightPixels;
        rootWidth = displaymetrics.widthPixels;

        ImageView greetingCard = findViewById(R.id.wedding_final_preview_envelope_card);

        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        // A large camera distance scaled by screen density keeps the 3D flip animators from
        // distorting the views, for example 24000 px at density 3.
        float distance = 8000 * scale;

        envelopeFace = findViewById(R.id.wedding_final_preview_envelope_face_relative_layout);
        envelopeLower = findViewById(R.id.wedding_final_preview_envelope_back_bottom);
        envelopeUpper = findViewById(R.id.wedding_final_preview_envelope_upper_flap);

        envelopeFace.setCameraDistance(distance);
        envelopeLower.setCameraDistance(distance);
        envelopeUpper.setCameraDistance(distance);

        // The card sliding out of the envelope shows the first page.
        greetingCard.setImageBitmap(bitmaps[0]);

        AnimatorSet frontEnvelope = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                R.animator.envelope_front_animator);
        AnimatorSet leftEnvelope = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                R.animator.envelope_back_animator);
        AnimatorSet rightEnvelope = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                R.animator.envelope_back_animator);
        final AnimatorSet upperEnvelope = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                R.animator.envelope_upper_flap_animator);

        envelopeFace.setOnClickListener(v -> {
            // Turned off at once so that a second tap cannot restart the running sequence.
            envelopeFace.setClickable(false);

            // The same back animator resource is loaded twice because one AnimatorSet can only
            // drive one target at a time.
            frontEnvelope.setTarget(envelopeFace);
            rightEnvelope.setTarget(envelopeLower);
            leftEnvelope.setTarget(envelopeUpper);
            frontEnvelope.start();
            rightEnvelope.start();
            leftEnvelope.start();

            // Runs after the first flip animators so the flap opens on the already turned
            // envelope.
            new Handler().postDelayed(() -> {
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, getResources().getDisplayMetrics());

                // The slide distance used by the 3000 ms step, for example 270 px on a 1080 px
                // wide screen.
                height = rootWidth / 4;
                // The flap pivots to the right of centre by 114 dp, for example 540 + 342 = 882 px
                // at density 3.
                int pixels = (rootWidth / 2) + px;
                envelopeUpper.setPivotX(pixels);
                upperEnvelope.setTarget(envelopeUpper);
                upperEnvelope.start();
                greetingCard.setVisibility(View.VISIBLE);
            }, 1500);
            new Handler().postDelayed(() -> {
                envelopeUpper.animate().setDuration(1000).setInterpolator(interpolator).translationX(height * -1).start();
                envelopeFace.animate().setDuration(1000).setInterpolator(interpolator).translationX(height * -1).start();
                envelopeLower.animate().setDuration(1000).setInterpolator(interpolator).translationX(height * -1).start();
                // The envelope slides left while the card slides the same distance right and
                // tilts, pulling the card out.
                greetingCard.animate().setDuration(1000).setInterpolator(interpolator).translationX(height).rotation(30).withEndAction(() -> {
                    greetingCard.setTranslationZ(5);
                    // Scale that makes a 300 dp card fill the screen width minus 12 dp margins,
                    // for example (1080 - 36) / 900 = 1.16 at density 3.
                    float cardWidthRatio = (((rootWidth - (2 * dp2px(12)))) / dp2px(300));
                    // Lift for the card, set from a quarter of the frame height less 52 dp and
                    // divided by the squared scale, for example (360 - 156) / 1.3456 ≈ 152 px for
                    // a 1440 px frame.
                    float translationY = (((float) frameLayout.getLayoutParams().height / 4) - dp2px(52)) / (cardWidthRatio * cardWidthRatio);
                    float translationX = 0;
                    envelopeUpper.animate().setDuration(1000).setInterpolator(interpolator)
                            .translationX(translationX).
                            translationY(-350).
                            start();
                    envelopeFace.animate().setDuration(1000).setInterpolator(interpolator).
                            translationX(translationX).
                            translationY(-350).
                            start();
                    envelopeLower.animate().setDuration(1000).setInterpolator(interpolator).
                            translationX(translationX).
                            translationY(-350).
                            start();
                    greetingCard.animate().setDuration(1000).setInterpolator(interpolator).
                            translationY(-translationY).
                            translationX(translationX).
                            scaleY(cardWidthRatio).
                            scaleX(cardWidthRatio).
                            rotation(90).
                            withEndAction(() -> {
                                // The enlarged card image is replaced by the real card frame,
                                // raised above the envelope so it receives touches.
                                frameLayout.setTranslationZ(50);
                                frameLayout.setVisibility(View.VISIBLE);
                                greetingCard.setVisibility(View.GONE);

                            }).start();
                }).start();

            }, 3000);
        });

    }

    /**
     * Converts density-independent pixels to screen pixels, for example 12 dp becomes 36 px at
     * density 3.
     */
    public float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Must run after initializeAnimation, because setSizes ends in startEnvelope, which uses the
     * envelope views assigned there.
     */
    private void callGreetingCard() {
        setSizes();
        listView = findViewById(R.id.wedding_final_preview_greeting_card_list_view);

        // Populate the ListView
        List<Bitmap> photos = new ArrayList<>();
        // The list holds only the first page, which acts as the cover that unfolds.
        photos.add(bitmaps[0]);
        AdapterClassPreviewScreenInternal adapterClassPreviewScreen = new AdapterClassPreviewScreenInternal(WeddingFinalPreviewActivityInternal.this,
                R.layout.preview_screen_list_item, photos);
        listView.setAdapter(adapterClassPreviewScreen);

        listTouchInterceptor = findViewById(R.id.wedding_final_preview_greeting_card_touch_interceptor_view);
        // The interceptor is made clickable only while a fold animation runs, so list taps are
        // blocked mid-animation.
        listTouchInterceptor.setClickable(false);

        // Second screen UI
        detailsLayout = findViewById(R.id.wedding_final_preview_greeting_card_details_layout);
        detailsLayout.setVisibility(View.INVISIBLE);

        // Unfolding view
        unfoldableView = findViewById(R.id.wedding_final_preview_greeting_card_unfoldable_view);
        // The glance bitmap supplies the shading drawn across the fold during animation.
        Bitmap glance = BitmapFactory.decodeResource(getResources(), R.drawable.unfold_glance);
        unfoldableView.setFoldShading(new GlanceFoldShading(glance));
        unfoldableView.setOnFoldingListener(new UnfoldableView.SimpleFoldingListener() {
            @Override
            public void onUnfolding(UnfoldableView unfoldableView) {
                // The details layout must be visible before unfolding so its content is shown as
                // it opens.
                listTouchInterceptor.setClickable(true);
                detailsLayout.setVisibility(View.VISIBLE);
                clickMe=true;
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
                // Hiding the details layout once folded back lets the list underneath receive
                // touches again.
                listTouchInterceptor.setClickable(false);
                detailsLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Sizes the card frame to the full screen width with a 3:4 aspect, then fills the inner pages.
     */
    private void setSizes() {
        //resizing frameLayout
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int PIXEL_HEIGHT = Math.round(displaymetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * (40f));
        int rootWidth = displaymetrics.widthPixels;
        int rootHeight = displaymetrics.heightPixels;

        // Uses local width, not the field, for example a 1080 px wide screen gives 1440 px.
        int height = ((rootWidth) * 4 / 3);

        frameLayout = findViewById(R.id.wedding_final_preview_greeting_card_frame_layout);
        frameLayout.getLayoutParams().height = height;
        frameLayout.getLayoutParams().width = rootWidth;
        frameLayout.requestLayout();
        setImage();
    }

    /**
     * Places pages 2 and 3 inside the card, then shows the envelope since all images are set.
     */
    public void setImage() {
        ImageView innerImage1 = findViewById(R.id.wedding_final_preview_greeting_card_inner_image_1);
        ImageView innerImage2 = findViewById(R.id.wedding_final_preview_greeting_card_inner_image_2);
        Bitmap bitmap;

        bitmap = bitmaps[1];
        setImage(bitmap, innerImage1);

        bitmap = bitmaps[2];
        setImage(bitmap, innerImage2);
        startEnvelope();
    }

    /**
     * Builds a new bitmap rotated by 90 degrees with filtering, leaving the source bitmap
     * unchanged, so landscape pages fit the card frame.
     */
    public void setImage(Bitmap bitmap, ImageView imageView) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(rotatedBitmap);

    }

    @Override
    public void onBackPressed() {
        // While the card is open or opening, Back folds it instead of leaving the screen.
        if (unfoldableView != null && (unfoldableView.isUnfolded() || unfoldableView.isUnfolding())) {
            unfoldableView.foldBack();
        } else {
            super.onBackPressed();
            mediaPlayer.stop();
        }
    }

    /**
     * Unfolds the tapped cover view into the details layout; the folding listener then updates the
     * interceptor and visibility.
     */
    public void openDetails(View coverView) {
        unfoldableView.unfold(coverView, detailsLayout);
    }

    boolean musicPaused;

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers whether music was playing so onResume restarts only playback that this pause
        // stopped.
        musicPaused = mediaPlayer.isPlaying();
        if (musicPaused) mediaPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (musicPaused) mediaPlayer.start();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources when the activity ends.
        mediaPlayer.release();
        super.onDestroy();
    }

}
