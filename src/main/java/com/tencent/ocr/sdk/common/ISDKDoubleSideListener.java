/*
 * Receives the end of a double-side capture, either the two images or the error, each as a map of
 * strings.
 */
package com.tencent.ocr.sdk.common;

import java.util.Map;

/**
 * Result of a double-side capture. Success keys: onSuccessFirstImage, onSuccessSecondImage;
 * failure keys: onFailErrorCode, onFailErrorMsg.
 */
public interface ISDKDoubleSideListener {
    void onProcessFailed(Map<String, String> errorInfo);

    void onProcessSucceed(Map<String, String> imageMap);
}
