/*
 * Framework modes; UNKNOWN is the default held in SdkCommonCache.sdkMode.
 */
package com.tencent.ocr.sdk.common;

/**
 * Detection framework mode; YT_SDK_WM_OCR selects the OCR framework type.
 */
public enum SdkMode {
    YT_SDK_WM_UNKNOWN, YT_SDK_WM_OCR
}
