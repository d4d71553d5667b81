// Stand-in for Firebase's FirebaseApp (the analytics service can't be had here): the default app of the process.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseApp {
    private static final List<FirebaseApp> apps = Collections.synchronizedList(new ArrayList<>());

    private FirebaseApp() {
    }

    public static List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        synchronized (apps) {
            if (!apps.isEmpty()) throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
            // The options are only logged, not kept here, unlike Firebase, whose app returns them
            // from getOptions().
            FirebaseApp app = new FirebaseApp();
            apps.add(app);
            Log.i("FirebaseApp", "initialized " + options);
            return app;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (apps) {
            if (apps.isEmpty()) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
            return apps.get(0);
        }
    }
}
