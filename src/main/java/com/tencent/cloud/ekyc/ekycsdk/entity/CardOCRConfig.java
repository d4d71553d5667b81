/*
 * Holds the card OCR settings that Gson maps from the JSON keys named in the annotations. It is
 * carried inside EkycGetConfigResult and stored per run in CommonCache. Gson builds it through the
 * implicit no-arg constructor, so the initial values remain whenever a key is absent from the
 * JSON.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

public class CardOCRConfig {

    @SerializedName("CardOCREnterMode")
    private String cardOCREnterMode = "";
    @SerializedName("CardOCRCallingMode")
    private String cardOCRCallingMode = "";
    @SerializedName("AsyncCardOCRWaitTime")
    private int asyncCardOcrWaitTime = 15;
    /**
     * The JSON key says polling while the field and its accessors say pulling; both refer to the
     * same value.
     */
    @SerializedName("AsyncCardOCRMaxPollingTimes")
    private int asyncCardOcrPullingTimes = 10;
    @SerializedName("AsyncCardOCRPollingWaitTime")
    private int asyncCardOcrPullingWaitTime = 5;

    /**
     * Empty until set or filled from the "CardType" key.
     */
    @SerializedName("CardType")
    private String cardType = "";

    public int getAsyncCardOcrPullingTimes() {
        return asyncCardOcrPullingTimes;
    }

    public int getAsyncCardOcrPullingWaitTime() {
        return asyncCardOcrPullingWaitTime;
    }

    public int getAsyncCardOcrWaitTime() {
        return asyncCardOcrWaitTime;
    }

    public String getCardOCRCallingMode() {
        return cardOCRCallingMode;
    }

    public String getCardOCREnterMode() {
        return cardOCREnterMode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setAsyncCardOcrPullingTimes(int asyncCardOcrPullingTimes) {
        this.asyncCardOcrPullingTimes = asyncCardOcrPullingTimes;
    }

    public void setAsyncCardOcrPullingWaitTime(int asyncCardOcrPullingWaitTime) {
        this.asyncCardOcrPullingWaitTime = asyncCardOcrPullingWaitTime;
    }

    public void setAsyncCardOcrWaitTime(int asyncCardOcrWaitTime) {
        this.asyncCardOcrWaitTime = asyncCardOcrWaitTime;
    }

    public void setCardOCRCallingMode(String cardOCRCallingMode) {
        this.cardOCRCallingMode = cardOCRCallingMode;
    }

    public void setCardOCREnterMode(String cardOCREnterMode) {
        this.cardOCREnterMode = cardOCREnterMode;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Plain string values declared next to the mode fields; nothing in this class compares against
     * them.
     */
    public static final String DOUBLE_CHECK = "double";
    /**调用异步OCR*/
    public static final String ASYNC_CHECK = "async";

}
