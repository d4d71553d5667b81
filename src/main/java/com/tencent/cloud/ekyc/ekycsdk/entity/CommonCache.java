/*
 * Keeps the state of one check run: token, selected mode and card OCR config. startEkycCheck
 * resets it and fills it again.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

/**
 *缓存进入EKYC后的存在时效信息
 */
public class CommonCache {

    private String ekycToken = "";
    private String checkMode = "";
    private CardOCRConfig cardOCRConfig;

    public CardOCRConfig getCardOCRConfig() {
        return cardOCRConfig;
    }

    public String getCheckMode() {
        return checkMode;
    }

    public String getEkycToken() {
        return ekycToken;
    }

    /**
     * checkMode is left untouched, so it keeps the previous run's mode until a valid mode
     * character overwrites it.
     */
    public void reset() {
        ekycToken = "";
        cardOCRConfig = null;
    }

    public void setCardOCRConfig(CardOCRConfig cardOCRConfig) {
        this.cardOCRConfig = cardOCRConfig;
    }

    public void setCheckMode(String checkMode) {
        this.checkMode = checkMode;
    }

    public void setEkycToken(String ekycToken) {
        this.ekycToken = ekycToken;
    }
}
