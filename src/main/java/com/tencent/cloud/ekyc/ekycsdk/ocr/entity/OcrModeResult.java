/*
 * Holds the outcome of one OCR capture: two image strings, the raw response text and a verify
 * flag, each read and written through plain accessors. toString reports only the lengths of the
 * two images, never their contents.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr.entity;

import android.text.TextUtils;

public class OcrModeResult {

    private String secondImage;
    private String firstImage;
    private String responseData;

    public boolean isUseVerify() {
        return isUseVerify;
    }

    public void setUseVerify(boolean useVerify) {
        isUseVerify = useVerify;
    }

    /**
     * Starts as false and stays so until setUseVerify is called.
     */
    private boolean isUseVerify = false;


    public String getFirstImage() {
        return firstImage;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getSecondImage() {
        return secondImage;
    }

    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public void setSecondImage(String secondImage) {
        this.secondImage = secondImage;
    }

    /**
     * A null or empty image prints 0 and a 1200-character one prints 1200; responseData and the
     * verify flag are left out.
     */
    @Override
    public String toString() {
        return "OcrModeResult{" +
                "secondImage='" + (TextUtils.isEmpty(secondImage) ? 0 : secondImage.length()) + '\'' +
                ", firstImage='" + (TextUtils.isEmpty(firstImage) ? 0 : firstImage.length()) + '\'' +
                '}';
    }
}
