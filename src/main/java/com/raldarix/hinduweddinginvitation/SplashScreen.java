/*
 * Shows a full-screen splash, forces night mode, and after one second starts MainActivity and
 * finishes. On the first launch it also detects the user's country, stores a supported country
 * code with a currency map, and logs analytics for non-default countries. Every launch rewrites a
 * map from font names to font resource ids. createFontSharedPreferences sets the "isIntroOpnend"
 * flag that makes getCountry run only until that flag is stored.
 */
package com.raldarix.hinduweddinginvitation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashScreen extends AppCompatActivity {

    SharedPreferences splashScreenSharedPreference;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        // A one-slot array lets the delayed lambda read an Intent that is assigned after the
        // lambda's variable is declared. Both branches put the same MainActivity intent in it.
        final Intent[] i = new Intent[1];
        splashScreenSharedPreference = getSharedPreferences("splash_screen", Context.MODE_PRIVATE);
        Boolean isIntroOpnend = splashScreenSharedPreference.getBoolean("isIntroOpnend", false);

        // The flag is read here, before createFontSharedPreferences sets it, so on first launch
        // this branch still runs getCountry.
        if (!isIntroOpnend) {
            createFontSharedPreferences();
            getCountry();
            i[0] = new Intent(SplashScreen.this, MainActivity.class);

        } else {
            createFontSharedPreferences();
            i[0] = new Intent(SplashScreen.this, MainActivity.class);
        }
        handler.postDelayed(() -> {
            startActivity(i[0]);
            finish();
        }, 1000);


    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed start, so leaving the splash within the second does not launch
        // MainActivity afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getCountry() {
        //region check sim country code
        String countryCode;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                String simCountry = telephonyManager.getSimCountryIso();
                // Order of sources: the SIM's two-letter ISO code first, then the network's code
                // on non-CDMA phones, and "in" when neither gives two letters, the service is
                // missing or a call throws.
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    countryCode = simCountry.toLowerCase();
                } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                    String networkCountry = telephonyManager.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        countryCode = networkCountry.toLowerCase();
                    } else {
                        countryCode = "in";
                    }
                } else {
                    countryCode = "in";
                }
            } catch (Exception e) {
                countryCode = "in";
                e.printStackTrace();
            }


        } else {
            countryCode = "in";
        }
//endregion

        switch (countryCode) {
            case "pk":
            case "my":
            case "gb":
            case "us":
                FirebaseAnalytics mFirebaseAnalytics;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(SplashScreen.this);
                AppEventsLogger logger = AppEventsLogger.newLogger(SplashScreen.this);
                Bundle params = new Bundle();
                params.putString("countryCode", countryCode);
                mFirebaseAnalytics.logEvent("different_selected_country", params);
                logger.logEvent("different_selected_country", params);
                break;
            default:
                countryCode = "in";
                break;
        }

        splashScreenSharedPreference.edit().putString("countryCode", countryCode).apply();
        // Maps each code the switch can store to its currency code, so every stored countryCode
        // has an entry.
        SharedPreferences.Editor editor = getSharedPreferences("CurrencyMap", Context.MODE_PRIVATE).edit();
        editor.putString("in", "INR");
        editor.putString("us", "USD");
        editor.putString("pk", "PKR");
        editor.putString("my", "MYR");
        editor.putString("gb", "GBP");
        editor.apply();
    }


    /**
     * Maps font names to R.font ids. Rewriting it on every launch keeps the stored ids matching
     * the current build's resources, which can change between builds.
     */
    private void createFontSharedPreferences() {

        SharedPreferences.Editor editor = getSharedPreferences("FontMap", Context.MODE_PRIVATE).edit();
        editor.putInt("amita", R.font.amita);
        editor.putInt("arya", R.font.arya);
        editor.putInt("charm", R.font.charm);
        editor.putInt("cinzel", R.font.cinzel);
        editor.putInt("clicker_script", R.font.clicker_script);
        editor.putInt("cookie", R.font.cookie);
        editor.putInt("cormorant_upright", R.font.cormorant_upright);
        editor.putInt("courgette", R.font.courgette);
        editor.putInt("dancing_script", R.font.dancing_script);
        editor.putInt("elsie", R.font.elsie);
        editor.putInt("emilys_candy", R.font.emilys_candy);
        editor.putInt("felipa", R.font.felipa);
        editor.putInt("fondamento", R.font.fondamento);
        editor.putInt("gotu", R.font.gotu);
        editor.putInt("grand_hotel", R.font.grand_hotel);
        editor.putInt("great_vibes", R.font.great_vibes);
        editor.putInt("halant", R.font.halant);
        editor.putInt("handlee", R.font.handlee);
        editor.putInt("italianno", R.font.italianno);
        editor.putInt("kalam", R.font.kalam);
        editor.putInt("lobster_two", R.font.lobster_two);
        editor.putInt("lora_bold_italic", R.font.lora_bold_italic);
        editor.putInt("lora_italic", R.font.lora_italic);
        editor.putInt("lora_bold", R.font.lora_bold);
        editor.putInt("lora", R.font.lora);
        editor.putInt("merienda_one", R.font.merienda_one);
        editor.putInt("norican", R.font.norican);
        editor.putInt("niconne", R.font.niconne);
        editor.putInt("oleo_script", R.font.oleo_script);
        editor.putInt("oregano", R.font.oregano);
        editor.putInt("playball", R.font.playball);
        editor.putInt("playfair_display_sc", R.font.playfair_display_sc);
        editor.putInt("poppins_light", R.font.poppins_light);
        editor.putInt("quintessential", R.font.quintessential);
        editor.putInt("ranga", R.font.ranga);
        editor.putInt("redressed", R.font.redressed);
        editor.putInt("rochester", R.font.rochester);
        editor.putInt("rouge_script", R.font.rouge_script);
        editor.putInt("satisfy", R.font.satisfy);
        editor.putInt("sevillana", R.font.sevillana);
        editor.putInt("sofia", R.font.sofia);
        editor.putInt("spectral_sc", R.font.spectral_sc);
        editor.putInt("tangerine", R.font.tangerine);

        editor.apply();
        // Setting the flag here is what stops getCountry from running on later launches.
        splashScreenSharedPreference.edit().putBoolean("isIntroOpnend", true).apply();

    }
}
