// Replacement for the Tencent common AI album picker (library not served): album image as a Uri or Base64 JPEG.
package com.tencent.could.component.common.ai.clipphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ClipPhotoHolder {
    public static final int REQUEST_SELECT_ALBUM = 0x1001;
    private ClipPhotoEventListener listener;
    private int compressLevel = 1;
    private Point compressImageSize;
    private boolean returnOnlyUri;
    private long maxKb;

    public void setClipPhotoEventListener(ClipPhotoEventListener listener) {
        this.listener = listener;
    }

    public void setCompressLevel(int compressLevel) {
        this.compressLevel = compressLevel;
    }

    public void setCompressImageSize(Point compressImageSize) {
        this.compressImageSize = compressImageSize;
    }

    public void setReturnOnlyUri(boolean returnOnlyUri) {
        this.returnOnlyUri = returnOnlyUri;
    }

    public void startSelectAlbum(Activity activity, boolean clip) {
        startSelectAlbum(activity, clip, 0);
    }

    /** maxKb: upper limit of the compressed image, 0 for none. */
    public void startSelectAlbum(Activity activity, boolean clip, long maxKb) {
        this.maxKb = maxKb;
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        if (clip) {
            intent.putExtra("crop", "true");
        }
        activity.startActivityForResult(intent, REQUEST_SELECT_ALBUM);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_ALBUM || listener == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            listener.sendClipPhotoError("no image selected");
            return;
        }
        if (returnOnlyUri) {
            listener.getSelectPhotoUri(uri);
            return;
        }
        listener.doStartCompressImage();
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                listener.sendClipPhotoError("image can not be decoded");
                return;
            }
            listener.sendBitmapWithBase64(Base64.encodeToString(compress(bitmap), Base64.NO_WRAP));
        } catch (Exception e) {
            listener.sendClipPhotoError("read image error: " + e.getMessage());
        }
    }

    /** Scales down to fit the compress size, then lowers the quality until the upper limit is met. */
    private byte[] compress(Bitmap bitmap) {
        if (compressImageSize != null && compressImageSize.x > 0 && compressImageSize.y > 0) {
            float scale = Math.min((float) compressImageSize.x / bitmap.getWidth(), (float) compressImageSize.y / bitmap.getHeight());
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        int quality = compressLevel == 2 ? 60 : 90;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (maxKb > 0 && bytes.length > maxKb * 1024 && quality > 0);
        return bytes;
    }

    public void release() {
        listener = null;
    }
}
