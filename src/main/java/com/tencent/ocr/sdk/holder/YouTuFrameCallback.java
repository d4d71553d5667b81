/*
 * Forwards a shutter-frame event to the listener that YouTuSdkHolder stores at init. Events that
 * arrive before initYtSDKKitFramework has set it are dropped.
 */
package com.tencent.ocr.sdk.holder;

import com.tencent.youtu.sdkkitframework.ocrframework.framework.c;

import java.util.Map;

/**
 * The framework's answer on a single shutter frame, passed on to the holder's framework listener.
 */
public class YouTuFrameCallback implements c.a {
    private final YouTuSdkHolder holder;

    public YouTuFrameCallback(YouTuSdkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a(Map<String, Object> event) {
        // The field is read on each call, so a later init's listener receives later events.
        if (holder.frameworkListener != null) {
            holder.frameworkListener.a(event);
        }
    }
}
