package com.tencent.ocr.sdk.common;

/**
 * Single-side result listener of the OcrSDKKit entry point.
 */
public interface ISDKKitResultListener extends ISDKKitImageResultListener {
}
