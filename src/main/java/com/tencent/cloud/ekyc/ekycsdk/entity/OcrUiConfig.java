/*
 * UI switches for the OCR screen. By default the album and the flash both stay available, and the
 * debug name is empty.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

/**
 * OCR UI相关配置项
 */
public class OcrUiConfig {
    private String debugNameText = "";
    private boolean isRemoveAlbum = false;
    private boolean isRemoveFlash = false;

    public String getDebugNameText() {
        return debugNameText;
    }

    public boolean isRemoveAlbum() {
        return isRemoveAlbum;
    }

    public boolean isRemoveFlash() {
        return isRemoveFlash;
    }

    /**
     * 设置调试环境名称，正常使用请忽略
     *
     * @param debugNameText 环境名称
     */
    public void setDebugNameText(String debugNameText) {
        this.debugNameText = debugNameText;
    }

    /**
     * 是否禁用相册
     * @param removeAlbum true为禁用, false为开启
     */
    public void setRemoveAlbum(boolean removeAlbum) {
        isRemoveAlbum = removeAlbum;
    }

    /**
     * 是否禁用闪光灯
     * @param removeFlash true为禁用, false为开启
     */
    public void setRemoveFlash(boolean removeFlash) {
        isRemoveFlash = removeFlash;
    }
}
