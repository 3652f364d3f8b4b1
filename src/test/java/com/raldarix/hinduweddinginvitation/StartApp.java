/*
 * Runs the start path once and prints what it reaches: the splash's next activity is rebuilt by
 * class name, and its title, texts and a screenshot path go to standard output. Nothing is
 * asserted.
 */
package com.raldarix.hinduweddinginvitation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does (README: start command); not part of the default test run. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppHost.idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen started " + next.getComponent().getClassName());
        // The splash's own intent is passed along, so any extras set by the splash reach the next
        // screen.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppHost.idle(3000);
        System.out.println("Title: " + home.getTitle());
        for (String text : AppHost.texts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + AppHost.screenshot(home, "start-screen").getAbsolutePath());
    }
}
