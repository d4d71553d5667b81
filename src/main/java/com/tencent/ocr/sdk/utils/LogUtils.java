/*
 * One shared instance gates info logging on a flag that starts false. Warnings ignore the flag,
 * and release returns it to that starting state.
 */
package com.tencent.ocr.sdk.utils;

import android.util.Log;

/**
 * Kit logger over android.util.Log. Info lines need the debug switch (OcrSDKConfig.isOpenDebugLog);
 * warnings always go out.
 */
public class LogUtils {
    public static class OcrLoggerHolder {
        public static final LogUtils INSTANCE = new LogUtils();
    }

    /**
     * The flag is volatile, so a switch made on one thread is seen by loggers on other threads.
     */
    private volatile boolean debug;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** The kit is released: back to warnings only. */
    public void release() {
        debug = false;
    }
}
