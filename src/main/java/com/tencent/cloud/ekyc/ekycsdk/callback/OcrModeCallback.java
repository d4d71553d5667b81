/*
 * Reports the OCR-mode outcome: success carries the result, failure a string code and message
 * along with a result object.
 */
package com.tencent.cloud.ekyc.ekycsdk.callback;

import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.OcrModeResult;

/**
 * Result of {@code EkycHySdk.startOcrModeCheck}.
 */
public interface OcrModeCallback {
    void onProcessFailed(String code, String msg, OcrModeResult result);

    void onProcessSucceed(OcrModeResult result);
}
