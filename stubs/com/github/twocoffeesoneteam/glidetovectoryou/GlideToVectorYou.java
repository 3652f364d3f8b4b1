// Stand-in for GlideToVectorYou (not served here): fetches an SVG link with Glide and draws it with AndroidSVG into an ImageView.
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GlideToVectorYou {
    private Context context;
    private GlideToVectorYouListener listener;
    private int placeHolder, error;

    public static GlideToVectorYou init() {
        return new GlideToVectorYou();
    }

    public GlideToVectorYou with(Context context) {
        this.context = context;
        return this;
    }

    public GlideToVectorYou withListener(GlideToVectorYouListener listener) {
        this.listener = listener;
        return this;
    }

    public GlideToVectorYou setPlaceHolder(int placeHolder, int error) {
        this.placeHolder = placeHolder;
        this.error = error;
        return this;
    }

    public void load(Uri uri, ImageView imageView) {
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setImageResource(placeHolder);
        if ("file".equals(uri.getScheme())) {
            show(new File(uri.getPath()), imageView);
            return;
        }
        Glide.with(context).download(uri).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                show(file, imageView);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                show(null, imageView);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private void show(File file, ImageView imageView) {
        try (InputStream in = new FileInputStream(file)) {
            imageView.setImageDrawable(new PictureDrawable(SVG.getFromInputStream(in).renderToPicture()));
            if (listener != null) listener.onResourceReady();
        } catch (Exception e) {
            imageView.setImageResource(error);
            if (listener != null) listener.onLoadFailed();
        }
    }
}
