/*
 * Public fields filled by AutoSizeUtils.setCustomDensity and read back by releaseSize.
 */
package com.tencent.cloud.ekyc.base.entity;

/**
 * The display metrics an activity had before AutoSizeUtils scaled them.
 */
public class OlderMetrics {
    public float density;
    public float scaledDensity;
    public int densityDpi;
}
