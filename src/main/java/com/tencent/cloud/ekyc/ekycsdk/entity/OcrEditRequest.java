/*
 * Carries the confirmed OCR fields as a key-to-value map that Gson writes under OcrContent; a null
 * map leaves the key out.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body of the OCR edit request: the fields as the user confirmed them.
 */
public class OcrEditRequest {
    @SerializedName("OcrContent")
    private Map<String, String> ocrContent;

    public void setOcrContent(Map<String, String> ocrContent) {
        this.ocrContent = ocrContent;
    }
}
