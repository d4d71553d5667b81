// Replacement for Qiniu's UploadOptions: file MIME type, CRC check, progress and cancellation (custom params unused).
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final String mimeType;
    final boolean checkCrc;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    /**
     * Qiniu would send the x: params as form fields.
     */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
