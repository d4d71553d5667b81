/*
 * Process-wide singleton. One flag, set by init from the app's debuggable bit and cleared by
 * release, gates debug output; error output ignores the flag.
 */
package com.tencent.cloud.ekyc.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK logger over android.util.Log. Debug lines are written only for a debuggable app once init ran;
 * errors always. Keeps working after release (the host may release inside a callback).
 */
public class LogUtil {
    private static final String TAG_PREFIX = "Ekyc-";
    /**
     * volatile, so a release on one thread stops debug output on the others.
     */
    private volatile boolean debugEnabled = false;

    private static final class InstanceHolder {
        static final LogUtil instance = new LogUtil();
    }

    public static LogUtil getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        // A null context leaves debug output off.
        debugEnabled = context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void release() {
        debugEnabled = false;
    }

    public void debug(String tag, String msg) {
        if (debugEnabled) {
            // String.valueOf writes a null message as "null" instead of passing null to Log.
            Log.d(TAG_PREFIX + tag, String.valueOf(msg));
        }
    }

    public void error(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public void error(String msg) {
        error("EkycSdk", msg);
    }
}
