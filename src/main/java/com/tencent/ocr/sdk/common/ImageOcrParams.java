/*
 * Carries the detector's quality thresholds. Values are set on the public
 * ImageQualityConfigBuilder fields, copied into this object by its constructor, and printed by
 * toString for logs.
 */
package com.tencent.ocr.sdk.common;

/**
 * Image quality thresholds given to the detector. Unset values (0, padding 15, shake 0.05) fall
 * back to the per-type defaults.
 */
public class ImageOcrParams {
    public float blurThreshold;
    public int validCountThreshold;
    public float targetAreaLowerRatio;
    public float targetAreaUpperRatio;
    public int edgeDetectInnerPadding;
    public float shakeScore;

    /**
     * Copies each primitive once, so changing the builder later does not alter this object.
     */
    public ImageOcrParams(ImageQualityConfigBuilder builder) {
        blurThreshold = builder.blurThreshold;
        validCountThreshold = builder.validCountThreshold;
        targetAreaLowerRatio = builder.targetAreaLowerRatio;
        targetAreaUpperRatio = builder.targetAreaUpperRatio;
        edgeDetectInnerPadding = builder.edgeDetectInnerPadding;
        shakeScore = builder.shakeScore;
    }

    @Override
    public String toString() {
        return "ImageOcrParams{blurThreshold=" + blurThreshold + ", validCountThreshold=" + validCountThreshold
                + ", targetAreaLowerRatio=" + targetAreaLowerRatio + ", targetAreaUpperRatio=" + targetAreaUpperRatio
                + ", edgeDetectInnerPadding=" + edgeDetectInnerPadding + ", shakeScore=" + shakeScore + "}";
    }

    /**
     * Has no build method; pass it to the ImageOcrParams constructor instead.
     */
    public static class ImageQualityConfigBuilder {
        public float blurThreshold = 0f;
        public int validCountThreshold = 0;
        public float targetAreaLowerRatio = 0f;
        public float targetAreaUpperRatio = 0f;
        public int edgeDetectInnerPadding = 15;
        public float shakeScore = 0.05f;
    }
}
