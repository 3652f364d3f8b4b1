/*
 * A single Robolectric test walks through a cold start. The splash screen must start MainActivity
 * exactly once and leave its settings in shared preferences, and a second splash run must refresh
 * a stale stored font id. The home screen built from the splash's intent must then show its
 * category buttons, the login button, a stored price and a working two-tab pager. setUp signs out
 * first, so the home screen is checked for a signed-out user.
 */
package com.raldarix.hinduweddinginvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingMainActivity.MainWeddingFragment;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingVideo.VideoHomePage.VideoHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.prepare();
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void splashStoresTheSettingsOnceAndTheHomeScreenShowsSubCategoriesTabsAndPrices() {
        // a cold start in day mode: the splash switches to night mode, which recreates it; the home screen opens once
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppHost.idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // This drains the queue of started activities: after the first one, none may remain.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The stored value must be the current R.font.cinzel resource id; the default of 0 makes a
        // missing key fail.
        assertEquals(R.font.cinzel, splash.getSharedPreferences("FontMap", Context.MODE_PRIVATE).getInt("cinzel", 0));
        // Null defaults make a missing country code or currency entry fail.
        assertEquals("in", splash.getSharedPreferences("splash_screen", Context.MODE_PRIVATE).getString("countryCode", null));
        assertEquals("USD", splash.getSharedPreferences("CurrencyMap", Context.MODE_PRIVATE).getString("us", null));

        // a font id stored by an earlier version of the app is refreshed at the next start
        splash.getSharedPreferences("FontMap", Context.MODE_PRIVATE).edit().putInt("cinzel", 1).commit();
        // A fresh splash run over the same preferences must overwrite the stale 1 with the real
        // id.
        SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppHost.idle(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.font.cinzel, second.getSharedPreferences("FontMap", Context.MODE_PRIVATE).getInt("cinzel", 0));

        // The home screen is built from the splash's own intent, so it gets whatever extras the
        // splash set.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.idle(2000);
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        // The labels contain a newline between words; the full text list is the failure message,
        // so a mismatch shows what was on screen.
        assertTrue(texts.toString(), texts.contains("Hindu \n Invitation") && texts.contains("Royal \n Invitation") && texts.contains("General \n Invitation"));
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.login_navdrawer_button).getVisibility());
        SharedPreferences prices = home.getSharedPreferences("WeddingCardPrices", Context.MODE_PRIVATE);
        // Only the presence of royalPrice is checked, not its value.
        assertTrue(prices.getString("royalPrice", null) != null);

        TabLayout tabs = home.findViewById(R.id.tabLayoutMainActivity);
        ViewPager pager = home.findViewById(R.id.viewPagerMainActivity);
        assertEquals(2, tabs.getTabCount());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainWeddingFragment));
        // Selecting the second tab must move the pager to index 1 and attach the video fragment
        // next to the wedding one.
        tabs.getTabAt(1).select();
        AppHost.idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VideoHomeFragment));
    }
}
