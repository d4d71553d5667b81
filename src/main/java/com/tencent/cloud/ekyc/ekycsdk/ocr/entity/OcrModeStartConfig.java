/*
 * Mutable settings object a caller fills before starting OCR mode; every field has a default, so
 * an untouched config means unverified common OCR with empty temporary credentials.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr.entity;

import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrType;

/**
 * Start settings of the OCR mode: the card type, whether the card is verified, the temporary cloud
 * credentials and the capture UI.
 */
public class OcrModeStartConfig {
    private boolean isUseVerify = false;
    private OcrType ocrType = OcrType.COMMON_OCR;
    /**
     * The three credential strings default to empty rather than null, so the getters return null
     * only if a caller sets null.
     */
    private String tmpSecretId = "";
    private String tmpSecretKey = "";
    private String tmpToken = "";
    /**
     * Final and created here: callers change the returned UI config in place instead of replacing
     * it.
     */
    private final CustomConfigUi customConfigUi = new CustomConfigUi();

    public boolean isUseVerify() {
        return isUseVerify;
    }

    public void setUseVerify(boolean useVerify) {
        isUseVerify = useVerify;
    }

    public OcrType getOcrType() {
        return ocrType;
    }

    public void setOcrType(OcrType ocrType) {
        this.ocrType = ocrType;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public void setTmpSecretId(String tmpSecretId) {
        this.tmpSecretId = tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public void setTmpSecretKey(String tmpSecretKey) {
        this.tmpSecretKey = tmpSecretKey;
    }

    public String getTmpToken() {
        return tmpToken;
    }

    public void setTmpToken(String tmpToken) {
        this.tmpToken = tmpToken;
    }

    public CustomConfigUi getCustomConfigUi() {
        return customConfigUi;
    }
}
