/*
 * Holders show the loading dialog, dismiss it, then hand over the image as base64.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder;

/**
 * View side of OcrRequestActivity, driven by its holders.
 */
public interface OcrRequestViewCallback {
    void showLoadingDialog();

    void dismissLoadingDialog();

    void sendBitmapWithBase64(String imageStr);
}
