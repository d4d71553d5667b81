/*
 * Mutable holder for one JSONObject. The getter returns the stored object itself, so edits made
 * through it are visible to every holder.
 */
package com.tencent.cloud.ekyc.base.entity;

import org.json.JSONObject;

/**
 * The backend's OCR result ("data" of the reply) with the captured image added as IdCardImage.
 */
public class OcrResultData {
    private JSONObject ocrResultJson;

    public JSONObject getOcrResultJson() {
        return ocrResultJson;
    }

    public void setOcrResultJson(JSONObject ocrResultJson) {
        this.ocrResultJson = ocrResultJson;
    }
}
