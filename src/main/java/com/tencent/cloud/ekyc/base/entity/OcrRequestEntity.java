/*
 * Gson request body; its setters fill the IdCardType and ImageBase64 keys.
 */
package com.tencent.cloud.ekyc.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the synchronous card OCR request.
 */
public class OcrRequestEntity {
    /**
     * Gson writes these fields under the capitalised keys; null fields are left out under default
     * Gson settings.
     */
    @SerializedName("IdCardType")
    private String idCardType;
    @SerializedName("ImageBase64")
    private String imageBase64;

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
