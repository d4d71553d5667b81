/*
 * Holds the two card types a double-side capture walks through, first then second, plus two fixed
 * switches.
 */
package com.tencent.ocr.sdk.common;

/**
 * The two card types of a double-side capture. In token mode each side is delivered on its own and
 * the host moves on to the second side.
 */
public class DoubleSideConfig {
    private OcrType firstType;
    private OcrType secondType;
    /**
     * This field and showDialog have no setters, so token mode stays off and the dialog flag stays
     * on.
     */
    private boolean ocrTokenMode = false;
    private boolean showDialog = true;

    public OcrType getFirstType() {
        return firstType;
    }

    public void setFirstType(OcrType firstType) {
        this.firstType = firstType;
    }

    public OcrType getSecondType() {
        return secondType;
    }

    public void setSecondType(OcrType secondType) {
        this.secondType = secondType;
    }

    public boolean isOcrTokenMode() {
        return ocrTokenMode;
    }

    public boolean isShowDialog() {
        return showDialog;
    }
}
