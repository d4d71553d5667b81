/*
 * Single shared slot from which the clip screen reads its callback and fallback image bytes; clear
 * empties every field at once.
 */
package com.tencent.ocr.sdk.clip;

/**
 * What the capture screen hands the clip screen: the callback and, when no Uri is given, the
 * image's JPEG bytes.
 */
public class ClipImageCache {
    /**
     * The nested holder creates INSTANCE only when Holder is first used.
     */
    public static class Holder {
        public static final ClipImageCache INSTANCE = new ClipImageCache();
    }

    public ClipCallback clipCallback;
    public boolean singleFrame;
    public byte[] imageBytes;

    public void clear() {
        clipCallback = null;
        singleFrame = false;
        imageBytes = null;
    }
}
