/*
 * Receives either the parsed result data or an error code with its message.
 */
package com.tencent.cloud.ekyc.base.entity;

/**
 * Outcome of the card OCR step.
 */
public interface OcrResultCallback {
    void onSuccess(OcrResultData ocrResultData);

    void onFail(int errorCode, String errorMsg);
}
