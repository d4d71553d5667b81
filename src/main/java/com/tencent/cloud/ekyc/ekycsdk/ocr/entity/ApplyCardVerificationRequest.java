/*
 * Request body that Gson writes with capitalized keys: base64 front and back images, nationality
 * and card type.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the FaceID ApplyCardVerification request.
 */
public class ApplyCardVerificationRequest {
    /**
     * Unset images stay null, and Gson leaves them out by default.
     */
    @SerializedName("ImageBase64Front")
    private String imageBase64Front;
    @SerializedName("ImageBase64Back")
    private String imageBase64Back;
    /**
     * Nationality and card type have setters but no getters; Gson still reads the fields directly
     * when serializing.
     */
    @SerializedName("Nationality")
    private String nationality;
    @SerializedName("CardType")
    private String cardType;

    public String getImageBase64Front() {
        return imageBase64Front;
    }

    public void setImageBase64Front(String imageBase64Front) {
        this.imageBase64Front = imageBase64Front;
    }

    public String getImageBase64Back() {
        return imageBase64Back;
    }

    public void setImageBase64Back(String imageBase64Back) {
        this.imageBase64Back = imageBase64Back;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
