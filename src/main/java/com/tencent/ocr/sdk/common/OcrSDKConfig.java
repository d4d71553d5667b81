/*
 * Holds the kit's settings. Builder writes straight into one OcrSDKConfig, and build returns that
 * same instance, so setters called after build still change it. Only language, mode, auto timeout,
 * clip options and licence file can be set; every other getter returns a fixed value or a final
 * field.
 */
package com.tencent.ocr.sdk.common;

import android.graphics.Point;

/**
 * Kit settings given to initWithConfig, built with {@link #newBuilder()}.
 */
public class OcrSDKConfig {
    /** Album image compression: LOW keeps more detail, HIGH compresses harder. */
    public enum CompressLevel { LOW, HIGH }

    private LanguageStyle languageStyle = LanguageStyle.AUTO;
    /**
     * Read only for CUSTOMIZE_LANGUAGE, where initSdk turns it into a locale.
     */
    private String languageCode = "";
    /**
     * Default mode 2: automatic detection, then the shutter after the timeout.
     */
    private OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;
    /**
     * Defaults to 20000; nothing here rejects zero or negative values.
     */
    private int autoTimeout = 20000;
    private boolean openClipImage;
    private boolean useSystemClip;
    private String licenseFile;
    /**
     * These three are final with no setters, so the compression settings always stay LOW, 0 and
     * 0.9.
     */
    private final CompressLevel compressLevel = CompressLevel.LOW;
    private final int minCompressUpperLimitKb = 0;
    private final float compressionRatio = 0.9f;

    public static Builder newBuilder() {
        return new Builder();
    }

    public LanguageStyle getLanguageStyle() {
        return languageStyle;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /** The mode as the fragment counts it: 0 manual, 1 auto, 2 auto then manual. */
    public int getModeType() {
        // For example, OCR_DETECT_AUTO_MANUAL returns 2.
        return modeType.ordinal();
    }

    public int getAutoTimeout() {
        return autoTimeout;
    }

    public boolean isOpenClipImage() {
        return openClipImage;
    }

    public boolean isUseSystemClip() {
        return useSystemClip;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public boolean isSupportOnlyAlbumMode() {
        return false;
    }

    public boolean isOpenDebugLog() {
        return false;
    }

    public CompressLevel getCompressLevel() {
        return compressLevel;
    }

    /** Null: the album image is compressed to fit 516x380. */
    public Point getMinCompressSize() {
        return null;
    }

    public int getMinCompressUpperLimitKb() {
        return minCompressUpperLimitKb;
    }

    public boolean isShowPrivacyPolicyDialog() {
        return false;
    }

    public boolean isShowBestImgConfirmDialog() {
        return false;
    }

    public boolean isOpenGzip() {
        return false;
    }

    public boolean isUseCompressRatioInsteadOfLevel() {
        return false;
    }

    public float getCompressionRatio() {
        return compressionRatio;
    }

    public boolean isCanCancelWaiting() {
        return false;
    }

    public static class Builder {
        /**
         * Each Builder owns one config from the start; every setter writes into it and returns
         * this for chaining.
         */
        private final OcrSDKConfig config = new OcrSDKConfig();

        public Builder setLanguageStyle(LanguageStyle languageStyle) {
            config.languageStyle = languageStyle;
            return this;
        }

        public Builder setLanguageCode(String languageCode) {
            config.languageCode = languageCode;
            return this;
        }

        public Builder setModeType(OcrModeType modeType) {
            config.modeType = modeType;
            return this;
        }

        public Builder setAutoTimeout(int autoTimeout) {
            config.autoTimeout = autoTimeout;
            return this;
        }

        public Builder setOpenClipImage(boolean openClipImage) {
            config.openClipImage = openClipImage;
            return this;
        }

        public Builder setIsUseSystemClip(boolean useSystemClip) {
            config.useSystemClip = useSystemClip;
            return this;
        }

        public Builder setLicenseFile(String licenseFile) {
            config.licenseFile = licenseFile;
            return this;
        }

        /**
         * Returns the same object each time, not a copy.
         */
        public OcrSDKConfig build() {
            return config;
        }
    }
}
