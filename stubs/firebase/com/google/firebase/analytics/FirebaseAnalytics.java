// Stand-in for Firebase Analytics (the analytics service can't be had here): logs each event and its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.TreeMap;

/** Logs to logcat under the tag "FirebaseAnalytics"; an event shows the default parameters first, then its own. */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;
    private Bundle defaultParameters = new Bundle();

    /** Needs the default Firebase app, as the real SDK reads its options. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.getInstance();
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        // Kept only in memory here, so it resets with the process, unlike Firebase, which keeps
        // this setting across app launches.
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled=" + enabled);
    }

    public synchronized void setDefaultEventParameters(Bundle parameters) {
        defaultParameters = parameters == null ? new Bundle() : new Bundle(parameters);
        Log.i(TAG, "default parameters " + describe(defaultParameters));
    }

    public synchronized void logEvent(String name, Bundle parameters) {
        if (!collectionEnabled) return;
        Bundle all = new Bundle(defaultParameters);
        if (parameters != null) all.putAll(parameters);
        Log.i(TAG, "event " + name + " " + describe(all));
    }

    private static String describe(Bundle bundle) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (String key : bundle.keySet()) sorted.put(key, bundle.get(key));
        return sorted.toString();
    }
}
