package com.tencent.ocr.sdk.activity;

/**
 * Landscape capture screen (the manifest fixes its orientation).
 */
public class OcrLandDetectActivity extends OcrDetectActivity {
}
