// Stand-in for the YouTu detection SDK's logger: writes through android.util.Log.
package com.tencent.youtu.sdkkitframework.ocrframework.common;

import android.util.Log;

public class c {
    /** Log level: 0 none, 1 warnings, 2 all. */
    public static int d = 1;
    /** Extra log sink set by the engine, dropped at deinit. */
    public static Object a;

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void a(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void b(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
