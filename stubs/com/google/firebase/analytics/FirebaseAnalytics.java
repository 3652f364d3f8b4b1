// Stand-in for Firebase Analytics (not served here): records and logs the events it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Events only go to this static list and the log, not to Analytics.
        loggedEvents.add(new Pair<>(name, params));
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }
}
