/*
 * A single shared instance holds one public callback. dispatch passes each frame to it, or drops
 * the frame when no callback is set.
 */
package com.tencent.ocr.sdk.utils;

/**
 * Hands each preview frame the kit has processed (cropped NV21, may be null) to a registered
 * callback.
 */
public class FrameDispatcher {
    public static class Holder {
        public static final FrameDispatcher INSTANCE = new FrameDispatcher();
    }

    public interface FrameCallback {
        void onFrame(byte[] nv21);
    }

    public FrameCallback frameCallback;

    public void dispatch(byte[] nv21) {
        FrameCallback callback;
        synchronized (FrameDispatcher.class) {
            // The field is read once, so the null check and the call use the same callback.
            callback = frameCallback;
        }
        if (callback != null) {
            callback.onFrame(nv21);
        }
    }
}
