// Replacement for the Tencent common AI album picker's callback (library not served).
package com.tencent.could.component.common.ai.clipphoto;

import android.net.Uri;

public interface ClipPhotoEventListener {
    void doStartCompressImage();

    void getSelectPhotoUri(Uri uri);

    void sendBitmapWithBase64(String base64Image);

    void sendClipPhotoError(String errorMsg);
}
