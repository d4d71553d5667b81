/*
 * Lists every card and document kind the kit can capture. These range from mainland, Hong Kong,
 * Macau and Taiwan cards to licences, plates, VINs and the IDs of several Asian countries.
 */
package com.tencent.ocr.sdk.common;

/**
 * Card types the kit can capture. The order is part of the contract: ordinals pick the card frame
 * shape, the request region and the names of per-type resources, so new types go at the end.
 */
public enum OcrType {
    IDCardOCR_FRONT, IDCardOCR_BACK, BankCardOCR, BusinessCardOCR, VinOCR,
    IDCardOCR_HK03, IDCardOCR_HK18, Exit_Entry_HK_Macao_Card, COMMON_OCR, MLID_PASSPORT,
    HMT_RESIDENT_PERMIT_OCR, HMT_RESIDENT_PERMIT_OCR_BACK, GENERAL_VIN, LicensePlateOCR, DriverLicenseOCR_FRONT,
    DriverLicenseOCR_BACK, VehicleLicenseOCR_FRONT, VehicleLicenseOCR_BACK, IDCardOCR_INDONESIA, IDCardOCR_ML,
    DriverLicenseOCR_PHI, VoteID_PHI, TinID_PHI, SSSID_PHI, UMID_PHI,
    IDCardOCR_TH, IDCardOCR_KOREA, DriverLicenseOCR_KOREA, DriverLicenseOCR_INDONESIA, DriverLicenseOCR_THAI,
    DriverLicenseOCR_ML, IDCardOCR_SINGAPORE, DriverLicenseOCR_SINGAPORE, IDCardOCR_JAPAN, DriverLicenseOCR_JAPAN,
    IDCardOCR_MACAU, IDCardOCR_TAIWAN, PinkCard_THAI
}
