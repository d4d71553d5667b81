/*
 * Mutable bean read by the OCR step. Every field starts at a default, so an instance nobody
 * configured still has usable values. All setters store their argument as given, without null or
 * range checks.
 */
package com.tencent.cloud.ekyc.base.entity;

import com.tencent.cloud.ekyc.base.enums.OcrRegionType;

/**
 * Settings of one card OCR step: the token and card type, and the server's CardOCRConfig (sides,
 * sync or async, polling in seconds).
 */
public class OcrCheckConfig {
    /**
     * Null until setToken is called.
     */
    private String token;
    /**
     * Null until setOcrType is called; callers must set it before reading a card type from it.
     */
    private OcrRegionType ocrType;
    /**
     * Both flags start false, so a fresh config asks for one side and a synchronous request.
     */
    private boolean useDoubleCheck = false;
    private boolean useAsync = false;
    /**
     * Async defaults: a wait of 15, then up to 10 polls spaced 5 apart. Under the class comment's
     * seconds that is 15 + 10 × 5 = 65 seconds at most.
     */
    private int asyncCardOcrWaitTime = 15;
    private int asyncCardOcrPullingTimes = 10;
    private int asyncCardOcrPullingWaitTime = 5;
    /**
     * Empty rather than null by default, so it can be read without a null check unless a caller
     * sets null.
     */
    private String cardType = "";
    private boolean isRemoveAlbum = false;
    private boolean isRemoveFlash = false;

    public String getToken() {
        return token;
    }

    /**
     * Null is stored as is; only EkycBaseManager turns a null token into an empty one.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public OcrRegionType getOcrType() {
        return ocrType;
    }

    public void setOcrType(OcrRegionType ocrType) {
        this.ocrType = ocrType;
    }

    public boolean isUseDoubleCheck() {
        return useDoubleCheck;
    }

    public void setUseDoubleCheck(boolean useDoubleCheck) {
        this.useDoubleCheck = useDoubleCheck;
    }

    public boolean isUseAsync() {
        return useAsync;
    }

    public void setUseAsync(boolean useAsync) {
        this.useAsync = useAsync;
    }

    public int getAsyncCardOcrWaitTime() {
        return asyncCardOcrWaitTime;
    }

    public void setAsyncCardOcrWaitTime(int asyncCardOcrWaitTime) {
        this.asyncCardOcrWaitTime = asyncCardOcrWaitTime;
    }

    public int getAsyncCardOcrPullingTimes() {
        return asyncCardOcrPullingTimes;
    }

    public void setAsyncCardOcrPullingTimes(int asyncCardOcrPullingTimes) {
        this.asyncCardOcrPullingTimes = asyncCardOcrPullingTimes;
    }

    public int getAsyncCardOcrPullingWaitTime() {
        return asyncCardOcrPullingWaitTime;
    }

    public void setAsyncCardOcrPullingWaitTime(int asyncCardOcrPullingWaitTime) {
        this.asyncCardOcrPullingWaitTime = asyncCardOcrPullingWaitTime;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public boolean isRemoveAlbum() {
        return isRemoveAlbum;
    }

    public boolean isRemoveFlash() {
        return isRemoveFlash;
    }
}
