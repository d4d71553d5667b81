/*
 * Receives the clip screen's loading signal and its cancel, base64 image or error outcome.
 */
package com.tencent.ocr.sdk.clip;

/**
 * Outcome of the clip screen.
 */
public interface ClipCallback {
    void showLoading();

    void onCancel();

    void onSuccess(String imageBase64);

    void onError(String errorMsg);
}
