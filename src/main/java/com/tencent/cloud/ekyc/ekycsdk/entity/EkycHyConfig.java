/*
 * Collects the options the host passes to startEkycCheck. The license name, language style and
 * code, and OCR region type are read by EkycHySdkImp; the others are exposed through getters. Both
 * timeouts are in milliseconds, and only the liveness timeout is clamped on set.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.tencent.cloud.ekyc.base.enums.LanguageStyle;
import com.tencent.cloud.ekyc.base.enums.OcrRegionType;
import com.tencent.ocr.sdk.common.OcrModeType;

/**
 * 集合各种配置项
 */
public class EkycHyConfig {

    private String licenseName = "";
    private LanguageStyle languageStyle = LanguageStyle.AUTO;
    private String languageCode = "";
    /**
     * Null by default; startEkycMode copies whatever is set here into the OCR check config.
     */
    private OcrRegionType ocrType;
    /** 卡证识别模式*/
    private OcrModeType ocrModeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;
    /** ocr自动识别的检测倒计时时长，默认20秒 */
    private int ocrAutoTimeout = 20000;
    /** 活体自动检测的倒计时时长，默认30秒 */
    private long livenessAutoTimeout = 30000;

    private OcrUiConfig ocrUiConfig;
    private int customOcrLayoutResId = -2;
    private boolean showPrivacyPolicyDialog = true;
    private boolean isShowCardTypeSelectPage = true;
    private boolean isUseBackCameraOnFaceAuth = false;

    public int getCustomOcrLayoutResId() {
        return customOcrLayoutResId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public LanguageStyle getLanguageStyle() {
        return languageStyle;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public long getLivenessAutoTimeout() {
        return livenessAutoTimeout;
    }

    public int getOcrAutoTimeout() {
        return ocrAutoTimeout;
    }

    public OcrModeType getOcrModeType() {
        return ocrModeType;
    }

    public OcrRegionType getOcrType() {
        return ocrType;
    }

    public OcrUiConfig getOcrUiConfig() {
        return ocrUiConfig;
    }

    public boolean isShowCardTypeSelectPage() {
        return isShowCardTypeSelectPage;
    }

    public boolean isShowPrivacyPolicyDialog() {
        return showPrivacyPolicyDialog;
    }

    public boolean isUseBackCameraOnFaceAuth() {
        return isUseBackCameraOnFaceAuth;
    }

    public void setCustomOcrLayoutResId(int layoutResId) {
        customOcrLayoutResId = layoutResId;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLanguageStyle(LanguageStyle languageStyle) {
        this.languageStyle = languageStyle;
    }

    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    /**
     * Clamped to the range 10000 to 600000 inclusive: 5000 becomes 10000, 700000 becomes 600000,
     * and 30000 is kept.
     */
    public void setLivenessAutoTimeout(long livenessAutoTimeout) {
        if (livenessAutoTimeout < 10000) {
            livenessAutoTimeout = 10000;
        }else if(livenessAutoTimeout > 600000) {
            livenessAutoTimeout = 600000;
        }
        this.livenessAutoTimeout = livenessAutoTimeout;
    }

    /**
     * Stored as given, with no clamping.
     */
    public void setOcrAutoTimeout(int ocrAutoTimeout) {
        this.ocrAutoTimeout = ocrAutoTimeout;
    }

    public void setOcrModeType(OcrModeType ocrModeType) {
        this.ocrModeType = ocrModeType;
    }

    public void setOcrType(OcrRegionType ocrType) {
        this.ocrType = ocrType;
    }

    public void setOcrUiConfig(OcrUiConfig ocrUiConfig) {
        this.ocrUiConfig = ocrUiConfig;
    }

    public void setShowPrivacyPolicyDialog(boolean showPrivacyPolicyDialog) {
        this.showPrivacyPolicyDialog = showPrivacyPolicyDialog;
    }

    public void setUseBackCameraOnFaceAuth(boolean useBackCameraOnFaceAuth) {
        isUseBackCameraOnFaceAuth = useBackCameraOnFaceAuth;
    }
}
