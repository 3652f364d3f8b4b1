/*
 * Plays a sample wedding card reveal: a loading animation, then an envelope that opens on tap and
 * lifts a card out into a foldable greeting card, all over looping background music. onCreate
 * builds the greeting card first: setSizes gives the frame a 3:4 box, and setImage starts two
 * AsyncTaskRunner downloads of the inner image. It then prepares the envelope animators and starts
 * the music. When the runner whose ImageView is tagged "ImageLoaded2" finishes, it calls
 * startEnvelope to swap the loading animation for the envelope. Tapping the envelope runs timed
 * animations that end by showing frameLayout, whose UnfoldableView opens through openDetails and
 * folds back on back press.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingFinalPreview;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.alexvasilkov.foldablelayout.shading.GlanceFoldShading;
import com.raldarix.hinduweddinginvitation.Preview.AdapterClassPreviewScreen;
import com.raldarix.hinduweddinginvitation.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WeddingFinalPreviewActivity extends AppCompatActivity {

    private View detailsLayout;
    /**
     * Horizontal slide distance for the envelope opening; the 1500 ms step sets it to a quarter of
     * the screen width and the 3000 ms step reads it.
     */
    int height;
    float textRatio;
    int relativeLayoutWidth;
    ImageView envelopeLower, envelopeUpper;
    LottieAnimationView lottieAnimation;
    private UnfoldableView unfoldableView;
    RelativeLayout envelopeFace;
    FrameLayout frameLayout;
     private View listTouchInterceptor;
     ListView listView;
    /**
     * Becomes true when the greeting card first starts unfolding; nothing in this class sets it
     * back to false.
     */
    boolean clickMe = false;
    /**
     * Screen size in pixels, captured in initializeAnimation; rootWidth drives the flap pivot, the
     * slide distance and the card scale.
     */
    int rootWidth;
    int rootHeight;
    /**
     * Created by playMusic in onCreate; onPause, onResume and onDestroy use it without a null
     * check, so playMusic has to run before them.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_final_preview);
        // Stays visible until startEnvelope hides it once the inner image download completes.
        lottieAnimation=findViewById(R.id.wedding_final_preview_lottie);
        lottieAnimation.setAnimation("loading.json");
        // callGreetingCard assigns frameLayout through setSizes, and the envelope's last animation
        // step reads that field.
        callGreetingCard();
        initializeAnimation();
        String url="https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/songs%2Fanniversary%2FJashn-E-Bahaaraa-Jodhaa-Akbar.mp3?alt=media&token=YOUR_SONG_TOKEN";
        playMusic(url);
    }

    /**
     * Stops and releases any earlier player before building a new one. The new player is prepared
     * asynchronously and starts itself in onPrepared. An IOException from setDataSource only
     * prints a stack trace, so nothing plays, and a null url leaves an idle player.
     */
    private void playMusic(String url) {

        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        mediaPlayer=new MediaPlayer();
        if(url!=null){
            try {

                mediaPlayer.setDataSource(url);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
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

    /**
     * Reached once, from the runner whose ImageView carries the "ImageLoaded2" tag; showing the
     * envelope parts is what makes the tap-to-open sequence reachable.
     */
    private void startEnvelope(){
        lottieAnimation.setVisibility(View.GONE);
        envelopeFace.setVisibility(View.VISIBLE);
        envelopeLower.setVisibility(View.VISIBLE);
        envelopeUpper.setVisibility(View.VISIBLE);


        }
    private void initializeAnimation() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        rootHeight = dm.heightPixels;
        rootWidth = dm.widthPixels;
        final ImageView frontView = findViewById(R.id.wedding_final_preview_envelope_card);

        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        // A large camera distance keeps the 3D flips in the animators from distorting views close
        // to the viewer; e.g. 8000 × density 3 = 24000 px.
        float CAMERA_DISTANCE = 8000 * scale;
        envelopeFace = findViewById(R.id.wedding_final_preview_envelope_face_relative_layout);
        envelopeLower = findViewById(R.id.wedding_final_preview_envelope_back_bottom);
        envelopeUpper = findViewById(R.id.wedding_final_preview_envelope_upper_flap);
        envelopeFace.setCameraDistance(CAMERA_DISTANCE);
        envelopeLower.setCameraDistance(CAMERA_DISTANCE);
        envelopeUpper.setCameraDistance(CAMERA_DISTANCE);
        Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/weddingcards%2Fallcards%2FMedium%2FFront%2Fmf3.jpg?alt=media&token=YOUR_FRONT_IMAGE_TOKEN").into(frontView);
        final AnimatorSet envelope_front_animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.envelope_front_animator);
        final AnimatorSet envelope_back_animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.envelope_back_animator);
        // The back animator is inflated twice because one AnimatorSet can drive only one target at
        // a time, and envelopeLower and envelopeUpper each need their own set.
        final AnimatorSet envelope_back_animator_2 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.envelope_back_animator);
        final AnimatorSet envelope_upper_flap_animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.envelope_upper_flap_animator);
        envelopeFace.setOnClickListener(v -> {
            // Disabling clicks first makes the whole timed sequence run only once.
            envelopeFace.setClickable(false);

            envelope_front_animator.setTarget(envelopeFace);
            envelope_back_animator_2.setTarget(envelopeLower);
            envelope_back_animator.setTarget(envelopeUpper);
            envelope_front_animator.start();
            envelope_back_animator_2.start();
            envelope_back_animator.start();

            // Timeline: at 0 ms the envelope parts flip; at 1500 ms the upper flap opens and the
            // card appears; at 3000 ms the envelope slides left, the card slides right, and then
            // the card is lifted.
            new Handler().postDelayed(() -> {
                // 114 dp in pixels, e.g. 342 px at density 3, so on a 1080 px screen the flap
                // pivot is 540 + 342 = 882 px.
                int envelopeLowerTranslation = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, getResources().getDisplayMetrics());
                // E.g. 1080 / 4 = 270 px, the distance used by the slide at 3000 ms.
                height = rootWidth / 4;
                envelopeUpper.setPivotX(rootWidth / 2 + envelopeLowerTranslation);
                envelope_upper_flap_animator.setTarget(envelopeUpper);
                envelope_upper_flap_animator.start();
                frontView.setVisibility(View.VISIBLE);

            }, 1500);

            new Handler().postDelayed(() -> {
                envelopeUpper.animate().setDuration(1000).setInterpolator(interpolator).translationX(-1 * height).start();
                envelopeFace.animate().setDuration(1000).setInterpolator(interpolator).translationX(-1 * height).start();
                envelopeLower.animate().setDuration(1000).setInterpolator(interpolator).translationX(-1 * height).start();
                // withEndAction starts the lift only after the slide has finished, rather than on
                // another timer.
                frontView.animate().setDuration(1000).setInterpolator(interpolator).translationX(height).rotation(30).withEndAction(() -> {
                    frontView.setTranslationZ(5);
                    // scale the card to the screen width and lift it above the envelope
                    float cardWidthRatio = (rootWidth - 2 * dp2px(12)) / dp2px(300);
                    // Float division, since dp2px returns float: at density 3 on a 1080 px screen
                    // the ratio is (1080 − 72) / 900 = 1.12, and with a frame height of 1440 the
                    // visible height is 1440 / 4 − 156 = 204.
                    float visibleHeight = frameLayout.getLayoutParams().height / 4f - dp2px(52);
                    // Dividing by the squared scale gives 204 / 1.2544 ≈ 162.6 px of upward lift
                    // in the example above.
                    float ypos = visibleHeight / (cardWidthRatio * cardWidthRatio);

                    // −350 is raw pixels and is not scaled by screen density.
                    envelopeUpper.animate().setDuration(1000).setInterpolator(interpolator).translationX(0).translationY(-350).start();
                    envelopeFace.animate().setDuration(1000).setInterpolator(interpolator).translationX(0).translationY(-350).start();
                    envelopeLower.animate().setDuration(1000).setInterpolator(interpolator).translationX(0).translationY(-350).start();
                    frontView.animate().setDuration(1000).setInterpolator(interpolator).translationY(-ypos).translationX(0).scaleY(cardWidthRatio).scaleX(cardWidthRatio).rotation(90).withEndAction(() -> {
                        // Raising the frame's Z places the foldable card above the envelope views
                        // before the card image is hidden.
                        frameLayout.setTranslationZ(50);
                        frameLayout.setVisibility(View.VISIBLE);
                        frontView.setVisibility(View.GONE);
                    }).start();
                }).start();
            }, 3000);
        });
    }

    /**
     * Converts dp to pixels with the current density, e.g. 12 dp at density 3 gives 36 px.
     */
    public float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds the foldable greeting card: the list shows one sample image through
     * AdapterClassPreviewScreen. The touch interceptor is clickable only while a fold or unfold is
     * running, which blocks list taps mid-animation. detailsLayout stays visible from the start of
     * unfolding until folding back completes.
     */
    private void callGreetingCard() {
        setSizes();
        listView = findViewById(R.id.wedding_final_preview_greeting_card_list_view);
        final List<String> imageUrl = new ArrayList<>();
        imageUrl.add("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/weddingcards%2Fallcards%2FMedium%2FFront%2Fmf3.jpg?alt=media&token=YOUR_FRONT_IMAGE_TOKEN");
        AdapterClassPreviewScreen adapterClassPreviewScreen = new AdapterClassPreviewScreen(this, R.layout.preview_screen_list_item, imageUrl, null, "sample");
        listView.setAdapter(adapterClassPreviewScreen);
        listTouchInterceptor = findViewById(R.id.wedding_final_preview_greeting_card_touch_interceptor_view);
        listTouchInterceptor.setClickable(false);

        detailsLayout = findViewById(R.id.wedding_final_preview_greeting_card_details_layout);
        detailsLayout.setVisibility(View.INVISIBLE);
        unfoldableView = findViewById(R.id.wedding_final_preview_greeting_card_unfoldable_view);
        Bitmap glance = BitmapFactory.decodeResource(getResources(), R.drawable.unfold_glance);
        unfoldableView.setFoldShading(new GlanceFoldShading(glance));
        unfoldableView.setOnFoldingListener(new UnfoldableView.SimpleFoldingListener() {
            @Override
            public void onUnfolding(UnfoldableView unfoldableView) {
                listTouchInterceptor.setClickable(true);
                detailsLayout.setVisibility(View.VISIBLE);
                clickMe = true;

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

            }
        });
    }


    /**
     * The frame is sized before setImage starts the downloads, so the image layouts already have
     * their final box.
     */
    private void setSizes() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Multiplying before dividing keeps integer precision: 1080 × 4 = 4320, / 3 = 1440 px.
        int frameHeight = screenWidth * 4 / 3;
        frameLayout=findViewById(R.id.wedding_final_preview_greeting_card_frame_layout);
        frameLayout.getLayoutParams().height = frameHeight;
        frameLayout.getLayoutParams().width = screenWidth;
        frameLayout.requestLayout();


        setImage();
    }
    /**
     * Both runners fetch the same back image, one for each inner half; only innerImage2 is tagged,
     * so only its completion starts the envelope.
     */
    public void setImage(){
        ImageView innerImage1=findViewById(R.id.wedding_final_preview_greeting_card_inner_image_1);
        ImageView innerImage2=findViewById(R.id.wedding_final_preview_greeting_card_inner_image_2);
        RelativeLayout innerRelativeLayout1 = findViewById(R.id.wedding_final_preview_greeting_card_inner_image_relative_layout_1);
        RelativeLayout innerRelativeLayout2 = findViewById(R.id.wedding_final_preview_greeting_card_inner_image_relative_layout_2);
        // The tag is set before execute, so onPostExecute already sees it.
        innerImage2.setTag("ImageLoaded2");

            new AsyncTaskRunner("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/weddingcards%2Fallcards%2FMedium%2FBack%2Fmb3.jpg?alt=media&token=YOUR_BACK_IMAGE_TOKEN", innerImage1, innerRelativeLayout1, "sample", null,WeddingFinalPreviewActivity.this).execute();
        new AsyncTaskRunner("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/weddingcards%2Fallcards%2FMedium%2FBack%2Fmb3.jpg?alt=media&token=YOUR_BACK_IMAGE_TOKEN", innerImage2, innerRelativeLayout2, "sample", null,WeddingFinalPreviewActivity.this).execute();

    }
    @Override
    public void onBackPressed() {
        // Back first folds the card if it is open or opening; otherwise it leaves the screen.
        if (unfoldableView != null && (unfoldableView.isUnfolded() || unfoldableView.isUnfolding())) {
            unfoldableView.foldBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared by every envelope animation to give them constant speed; as a field initializer it is
     * ready before onCreate despite its position in the class.
     */
    private LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * True only if music was playing at onPause, so onResume restarts only what onPause stopped.
     */
    boolean musicPaused;

    @Override
    protected void onPause() {
        super.onPause();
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
        // Frees the player's native resources; the instance must not be used after this call.
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Unfolds from the given cover view into detailsLayout, which triggers the folding listener
     * installed in callGreetingCard.
     */
    public void openDetails(View coverView) {
        unfoldableView.unfold(coverView, detailsLayout);
    }

    /**
     * Downloads an image on a background thread and rotates it 90 degrees. Back on the main
     * thread, it shows the image and lays text over relativeLayout. Being static, it reaches the
     * activity only through the context it is given, which onPostExecute casts back.
     */
    public static class AsyncTaskRunner extends AsyncTask<String, String, String> {
        String Imageurl;
        ImageView imageView;
        RelativeLayout relativeLayout;
        String textProperties;
        Context context;
        String[] arrayOfText;
        /**
         * Written in doInBackground and read in onPostExecute; it carries the download result
         * between the two threads.
         */
        Bitmap thumbnail_r;

        public AsyncTaskRunner(String Imageurl, ImageView imageView, RelativeLayout relativeLayout, String textProperties, String[] arrayOfText,Context context) {
            this.Imageurl = Imageurl;
            this.imageView = imageView;
            this.relativeLayout = relativeLayout;
            this.arrayOfText = arrayOfText;
            this.textProperties = textProperties;
            this.context = context;

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                thumbnail_r = null;
                URL url1 = null;

                // MalformedURLException is an IOException, so a bad URL also ends in a null
                // bitmap.
                url1 = new URL(Imageurl);
                URLConnection conn = url1.openConnection();
                InputStream input = conn.getInputStream();
                thumbnail_r = BitmapFactory.decodeStream(input);
                input.close();
                // not an image (e.g. an error page): nothing to rotate
                if (thumbnail_r == null) return null;
                Log.i("aa", "innerimage loaded");
                Matrix matrix=new Matrix();
                matrix.postRotate(90);
                // A 90-degree rotation swaps the dimensions, e.g. 1500×1000 becomes 1000×1500; the
                // true flag smooths the scaled pixels.
                thumbnail_r=Bitmap.createBitmap(thumbnail_r,0,0,thumbnail_r.getWidth(),thumbnail_r.getHeight(),matrix,true);
                Log.i("aa", "innerimage rotated");

            } catch (IOException e) {
            }
            // The result is always null; the outcome travels in thumbnail_r, which stays null
            // after any IOException.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The envelope is started before the null check, so a failed download does not leave
            // the loading animation on screen.
            if(imageView.getTag()!=null && imageView.getTag().toString().equals("ImageLoaded2")){
                ((WeddingFinalPreviewActivity)context).startEnvelope();
            }
            if (thumbnail_r == null) Toast.makeText(context, "Card image could not be loaded", Toast.LENGTH_SHORT).show();
            imageView.setImageBitmap(thumbnail_r);
            // Runs even when the bitmap is null; with a null arrayOfText, as setImage passes,
            // setTextOnImage returns immediately.
            getLayoutSize(relativeLayout, textProperties, arrayOfText,context);
        }

    }

    /**
     * Waits for a layout pass to get real sizes; the ratio scales 1500-px design units to the
     * view, e.g. a 1080 px wide layout gives 0.72. The listener is removed only after a pass with
     * nonzero height, and each earlier pass also calls setTextOnImage.
     */
    public static void getLayoutSize(final RelativeLayout relativeLayout, final String textProperties, final String[] arrayOfText,Context context) {
        final ViewTreeObserver observer = relativeLayout.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int mheight = relativeLayout.getHeight();
                    int mwidth = relativeLayout.getWidth();
                    int defaultImageWidth = 1500;
                    float ratio = ((float) mwidth) / defaultImageWidth;
                    setTextOnImage(relativeLayout, textProperties, arrayOfText, mwidth, ratio,context);

                    if (mheight != 0) {
                        relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }
    }

    /**
     * textProperties holds one segment per text, separated by '=', with comma fields: index 1
     * size, 2 colour, 3 top and 4 left, all in 1500-px design units. arrayOfText[i] feeds segment
     * i, so it needs at least as many entries as there are segments.
     */
    public static void setTextOnImage(final RelativeLayout relativeLayout, String textProperties, String[] arrayOfText, int mwidth, float ratio,Context context) {

        if (arrayOfText == null) return;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int rootHeight = displayMetrics.heightPixels;
        int rootWidth = displayMetrics.widthPixels;
        String[] textPropertiesArray = textProperties.split("=");
        for (int i = 0; i < textPropertiesArray.length; i++) {
            Log.i("sample", textPropertiesArray.length + " " + i);
            String[] textPropertiesChild = textPropertiesArray[i].split(",");
            TextView textView = new TextView(context);
            textView.setText(arrayOfText[i]);
            textView.setAllCaps(false);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTextColor(Color.parseColor(textPropertiesChild[2]));
            // Size scales with the layout, e.g. 60 × 0.72 = 43.2 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(Objects.requireNonNull(textPropertiesChild[1])) * ratio);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            float left = Float.parseFloat(Objects.requireNonNull(textPropertiesChild[4]));
            float top = Float.parseFloat(Objects.requireNonNull(textPropertiesChild[3]));
            // The sign of left picks the anchor: 0 centres the text, a positive value is an offset
            // from the left edge, and a negative value is an offset from the right edge.
            if (left == 0) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            } else if (left > 0) {
                params.leftMargin = (int) (left * ratio);
            } else {

                float positiveLeft = Math.abs(left);
                // The text width is only known after measuring; e.g. mwidth 1080, width 300, left
                // −100 at ratio 0.72 gives 1080 − 300 − 72 = 708.
                textView.measure(View.MeasureSpec.makeMeasureSpec(rootWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(rootHeight, View.MeasureSpec.AT_MOST));
                params.leftMargin = (int) (mwidth - textView.getMeasuredWidth() - (positiveLeft * ratio));

            }


            // E.g. a top of 200 at ratio 0.72 gives a 144 px margin.
            params.topMargin = (int) (top * ratio);

            textView.setTag("textView");
            textView.setLayoutParams(params);
            relativeLayout.addView(textView);
        }
    }


}
