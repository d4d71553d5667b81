/*
 * Holds the front and back card images that Gson serializes into the submit body, plus three
 * polling numbers that travel with the request object but stay out of the JSON.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the async OCR submit. The polling settings (seconds) are client-side only and not sent.
 */
public class AsyncOcrRequestReq {
    /**
     * Gson writes these two under the capitalized names; a null image is left out of the output by
     * Gson's default settings.
     */
    @SerializedName("ImageBase64Front")
    private String imageBase64Front;
    @SerializedName("ImageBase64Back")
    private String imageBase64Back;
    /**
     * Gson skips transient fields both when writing and reading, so these keep their zero defaults
     * unless set through the setters.
     */
    private transient int asyncCardOcrPullingTimes;
    private transient int asyncCardOcrWaitTime;
    private transient int asyncCardOcrPullingWaitTime;

    public String getImageBase64Front() {
        return imageBase64Front;
    }

    public void setImageBase64Front(String imageBase64Front) {
        this.imageBase64Front = imageBase64Front;
    }

    public void setImageBase64Back(String imageBase64Back) {
        this.imageBase64Back = imageBase64Back;
    }

    public int getAsyncCardOcrPullingTimes() {
        return asyncCardOcrPullingTimes;
    }

    public void setAsyncCardOcrPullingTimes(int asyncCardOcrPullingTimes) {
        this.asyncCardOcrPullingTimes = asyncCardOcrPullingTimes;
    }

    public int getAsyncCardOcrWaitTime() {
        return asyncCardOcrWaitTime;
    }

    public void setAsyncCardOcrWaitTime(int asyncCardOcrWaitTime) {
        this.asyncCardOcrWaitTime = asyncCardOcrWaitTime;
    }

    public int getAsyncCardOcrPullingWaitTime() {
        return asyncCardOcrPullingWaitTime;
    }

    public void setAsyncCardOcrPullingWaitTime(int asyncCardOcrPullingWaitTime) {
        this.asyncCardOcrPullingWaitTime = asyncCardOcrPullingWaitTime;
    }
}
