// Stand-in for SoLoader: no native library is loaded on the JVM; init records that it ran.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean initialized;

    public static void init(Context context, ExternalSoMapping mapping) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
