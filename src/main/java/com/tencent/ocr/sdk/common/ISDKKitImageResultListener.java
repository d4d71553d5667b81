/*
 * Receives the outcome of a single-side capture: either a failure code with a message, or one
 * image string.
 */
package com.tencent.ocr.sdk.common;

/**
 * Result of a single-side capture: a Base64 JPEG or an error code such as OcrSdk.AuthLicenseError.
 */
public interface ISDKKitImageResultListener {
    void onProcessFailed(String errorCode, String message);

    void onProcessSucceed(String base64Image);
}
