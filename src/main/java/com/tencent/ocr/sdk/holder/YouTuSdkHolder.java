/*
 * Keeps the detect listener that the capture screen sets and the framework listener given at init.
 * initYtSDKKitFramework stores that listener first, so YouTuFrameCallback can forward to it, and
 * then starts the framework with the config and the same listener.
 */
package com.tencent.ocr.sdk.holder;

import android.content.Context;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.c;

import org.json.JSONObject;

/**
 * The capture screen's handle on the detection framework.
 */
public class YouTuSdkHolder {
    public DetectEventListener detectEventListener;
    public c.a frameworkListener;

    /** Starts detection with the card type's settings; events go to the given framework listener. */
    public void initYtSDKKitFramework(Context context, CameraHolder cameraHolder, JSONObject sdkConfig,
                                      c.a stateListener, boolean openDebugLog) {
        frameworkListener = stateListener;
        // The framework's field is set to 2 when debug logging is asked for, and to 1 otherwise.
        com.tencent.youtu.sdkkitframework.ocrframework.common.c.d = openDebugLog ? 2 : 1;
        if (detectEventListener != null) {
            detectEventListener.logMessage("YouTuSdkHolder", "init framework on camera " + cameraHolder.getCameraId()
                    + " with " + sdkConfig + " in " + context.getPackageName());
        }
        c.b().start(sdkConfig, stateListener);
    }

    /** Takes detection back to its start. */
    public void stopYouTu() {
        c.b().reset();
    }
}
