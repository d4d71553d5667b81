/*
 * The constant names are sent verbatim, so renaming any constant changes what the backend
 * receives.
 */
package com.tencent.cloud.ekyc.base.enums;

/**
 * Card types of the eKYC backend; the name is sent as IdCardType, so keep the spelling.
 */
public enum OcrRegionType {
    HK, MainlandIDCard, MLIDPassport, MacaoIDCard, TaiWanIDCard, IndonesiaIDCard, ThailandIDCard, ML,
    IndonesiaDrivingLicense, ThailandDrivingLicense, MLDrivingLicense, HMTPermit
}
