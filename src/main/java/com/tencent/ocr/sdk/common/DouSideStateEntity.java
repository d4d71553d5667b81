/*
 * Tracks a two-sided capture: which side is current, the double-side config, and one base64 image
 * per side. updateState picks the side, and setBase64Image writes into the slot for that side.
 * getBase64Image reads a slot by an explicit state, and reset clears everything back to NO_STATE.
 */
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.utils.LogUtils;

public class DouSideStateEntity {
    private static final String TAG = "DouSideStateEntity";
    public static final int NO_STATE = 0;
    public static final int CURRENT_FIRST_STATE = 1;
    public static final int CURRENT_SECOND_STATE = 2;
    private int currentState = NO_STATE;

    private DoubleSideConfig doubleSideConfig;

    /**
     * 正面base64
     */
    private String firstBase64Image;
    /**
     * 反面base64
     */
    private String secondBase64Image;

    /**
     * Returns "" for NO_STATE and for unknown states (the latter also logged), so only a known
     * side that was never set yields null.
     */
    public String getBase64Image(int state) {
        switch (state) {
            case NO_STATE:
                return "";
            case CURRENT_FIRST_STATE:
                return firstBase64Image;
            case CURRENT_SECOND_STATE:
                return secondBase64Image;
            default:
                LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "error state");
                return "";
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public DoubleSideConfig getDoubleSideConfig() {
        return doubleSideConfig;
    }

    public void reset() {
        this.currentState = NO_STATE;
        this.doubleSideConfig = null;
        this.firstBase64Image = null;
        this.secondBase64Image = null;
    }

    /**
     * The slot is chosen by currentState, not by an argument. In NO_STATE the image is discarded,
     * and any state other than 0 or 1 writes the second slot; for example, state 5 fills
     * secondBase64Image.
     */
    public void setBase64Image(String imageBase64) {
        switch (currentState) {
            case NO_STATE:
                break;
            case CURRENT_FIRST_STATE:
                this.firstBase64Image = imageBase64;
                break;
            default:
                this.secondBase64Image = imageBase64;
                break;
        }
    }

    public void setDoubleSideConfig(DoubleSideConfig doubleSideConfig) {
        this.doubleSideConfig = doubleSideConfig;
    }

    public void updateState(int state) {
        this.currentState = state;
    }
}
