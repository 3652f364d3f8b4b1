/*
 * Does for Robolectric tests what the Android host would do on a real start. prepare must run
 * before each test: it registers the providers the app reaches by authority, creates the download
 * folders, fixes media timing, and clears delegates left by the previous test. The other helpers
 * advance the main looper, collect visible texts from a view tree, and draw an activity to a PNG
 * for inspection.
 */
package com.raldarix.hinduweddinginvitation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import host.MediaStoreDownloads;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The host's part of a start (what Android does and Robolectric does not): providers, device folders, media. */
public class AppHost {

    public static void prepare() {
        // The authorities must match those in the app manifest, because the libraries and the app
        // resolve these providers by authority string.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.raldarix.hinduweddinginvitation.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.raldarix.hinduweddinginvitation.FacebookInitProvider");
        // Anything the app sends to the media authority is served by MediaStoreDownloads.
        Robolectric.setupContentProvider(MediaStoreDownloads.class, "media");
        // The provider info is resolved from the manifest with GET_META_DATA so FileProvider can
        // read its paths configuration when created.
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.raldarix.hinduweddinginvitation.provider", PackageManager.GET_META_DATA));
        // The app saves into Download/Invites and Download/Raldarix, and the tests later read
        // files from the second one.
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        new File(downloads, "Invites").mkdirs();
        new File(downloads, "Raldarix").mkdirs();
        // Every data source reports a 30,000 ms duration and no preparation delay, so players
        // become prepared as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        try {
            // activities of an earlier test are gone: the night mode that the splash and the preview set must not recreate them
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or changed field fails the test at once instead of leaving stale delegates
            // behind.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main-looper tasks that fall due within millis of simulated time; posted delays and
     * animations only progress through this call.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * A depth-first walk that keeps only shown TextViews with non-empty text, in layout order.
     * Buttons count because they are TextViews.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Forces a 1080x1920 measure and layout so the drawing does not depend on window size, then
     * writes target/<name>.png relative to the working directory.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
