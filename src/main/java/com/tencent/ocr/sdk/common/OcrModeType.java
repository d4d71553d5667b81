/*
 * Capture modes; getModeType hands the ordinal on, so reordering these changes the mode numbers.
 */
package com.tencent.ocr.sdk.common;

/**
 * How a card is captured. The ordinal is the fragment's mode number: 0 manual shutter, 1 automatic
 * detection only, 2 automatic detection that offers the shutter after the timeout.
 */
public enum OcrModeType {
    OCR_DETECT_MANUAL, OCR_DETECT_AUTO, OCR_DETECT_AUTO_MANUAL
}
