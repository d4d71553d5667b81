/*
 * Describes the capture screen's look and behaviour for one capture. Nearly every getter returns a
 * fixed value, so only the no-card tip text and the portrait layout id can be changed, through
 * their setters.
 */
package com.tencent.ocr.sdk.common;

/**
 * Look of the capture screen. -2 marks a resource id or colour that is not set, so the kit's own
 * one is used.
 */
public class CustomConfigUi {
    /**
     * Stays -2 until setPortraitLayoutResId is called, so by default the kit's own portrait layout
     * is used.
     */
    private int portraitLayoutResId = -2;
    /**
     * Null until setNoCardTips is called.
     */
    private String noCardTips;

    public boolean isNeedCurrentUIAfterScan() {
        return false;
    }

    public boolean isLandscape() {
        return false;
    }

    public boolean isOnIdCardMode() {
        return false;
    }

    public String getNoCardTips() {
        return noCardTips;
    }

    public void setNoCardTips(String noCardTips) {
        this.noCardTips = noCardTips;
    }

    public boolean isShowCustomPermissionDialog() {
        return false;
    }

    public String getCustomPermissionDialogTitle() {
        return null;
    }

    public String getCustomPermissionDialogDetail() {
        return null;
    }

    /**
     * Fixed at -2, so landscape always uses the kit's own layout.
     */
    public int getLandscapeLayoutResId() {
        return -2;
    }

    public int getPortraitLayoutResId() {
        return portraitLayoutResId;
    }

    public void setPortraitLayoutResId(int portraitLayoutResId) {
        this.portraitLayoutResId = portraitLayoutResId;
    }

    public boolean isRemoveAlbum() {
        return false;
    }

    public boolean isRemoveFlash() {
        return false;
    }

    /**
     * Tips, their background and their icon are on by default; getShowTipsText returns null, so no
     * custom tip text is given.
     */
    public boolean isShowTips() {
        return true;
    }

    public String getShowTipsText() {
        return null;
    }

    public boolean isShowTipsBackground() {
        return true;
    }

    public boolean isShowTipsIcon() {
        return true;
    }

    public int getShowTipsTextColor() {
        return -2;
    }

    /**
     * A float, but the same -2 marks the text size as not set.
     */
    public float getShowTipsTextSize() {
        return -2;
    }

    public int getCardFrameColor() {
        return -2;
    }

    public int getTakePicturesResId() {
        return -2;
    }

    public int getImageSelectResId() {
        return -2;
    }

    public int getBackActionIconResId() {
        return -2;
    }

    public int getLightImageOnResId() {
        return -2;
    }

    public int getLightImageOffResId() {
        return -2;
    }

    public int getSuccessRemindTextColor() {
        return -2;
    }

    public int getWarnErrorTextColor() {
        return -2;
    }

    public int getStatusBarColor() {
        return -2;
    }

    public int getRemindDialogCommonStyle() {
        return -2;
    }

    public float getBestImgConfirmDialogWidthPercent() {
        return 0.9f;
    }

    public boolean isRemindDialogChangeModeTextOnLeft() {
        return false;
    }

    public boolean isShowSwitchToManualToast() {
        return false;
    }
}
