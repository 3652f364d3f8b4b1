/*
 * Schedules a runnable on a view's animation timing after a short fixed delay, first cancelling
 * any pending post of it.
 */
package com.alexvasilkov.foldablelayout;

import android.view.View;

class Utils {

    private static final long FRAME_TIME = 10;

    private Utils() {
        // No instances allowed
    }

    static void postOnAnimation(View view, Runnable runnable) {
        view.removeCallbacks(runnable);
        view.postOnAnimationDelayed(runnable, FRAME_TIME);
    }

}
