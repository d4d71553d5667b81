// Stand-in for SoLoader: no native library is loaded on the JVM.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, ExternalSoMapping mapping) {
    }
}
