/*
 * Converts an album pick into a base64 JPEG string and hands it to the view callback, bracketing
 * the work with the loading dialog; release() detaches the callback so later results are ignored.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.tencent.cloud.ekyc.base.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Turns the picture picked from the album (request code 2) into a base64 JPEG for the callback.
 */
public class PhotoPickerHolder {
    public static final int REQUEST_ALBUM = 0x2;
    private static final int JPEG_QUALITY = 80;

    private OcrRequestViewCallback callback;

    public void setCallback(OcrRequestViewCallback callback) {
        this.callback = callback;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled pick, a missing URI or no callback return silently
        // without showing the loading dialog.
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || callback == null) {
            return;
        }
        callback.showLoadingDialog();
        // Stays empty if the stream can't be opened or decoded, and the callback still receives
        // it.
        String imageStr = "";
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Re-encoding at quality 80 turns every pick into a JPEG, whatever its source
                // format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                imageStr = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            LogUtil.getInstance().error("PhotoPickerHolder", "read album image: " + e.getLocalizedMessage());
        }
        // Dismiss and send run on success and on failure alike, so the loading dialog never stays
        // up.
        callback.dismissLoadingDialog();
        callback.sendBitmapWithBase64(imageStr);
    }

    public void release() {
        callback = null;
    }
}
