// Replacement for the Tencent common AI image utilities (library not served): NV21 frames to JPEG.
package com.tencent.could.component.common.ai.utils;

import android.graphics.Bitmap;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class ImageCompressUtils {
    /** Level 1 keeps more detail (quality 90), level 2 compresses harder (quality 60). */
    public static byte[] doCompressYuvImage(YuvImage yuvImage, int level) {
        return doCompressYuvImageByQuality(yuvImage, level == 2 ? 60 : 90);
    }

    /** Converts the NV21 frame to RGB in Java (YuvImage's own encoder is native) and writes a JPEG. */
    public static byte[] doCompressYuvImageByQuality(YuvImage yuvImage, int quality) {
        if (yuvImage == null || yuvImage.getWidth() <= 0 || yuvImage.getHeight() <= 0) {
            return null;
        }
        int width = yuvImage.getWidth();
        int height = yuvImage.getHeight();
        byte[] nv21 = yuvImage.getYuvData();
        if (nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                int lum = (nv21[y * width + x] & 0xff) - 16;
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(lum, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
