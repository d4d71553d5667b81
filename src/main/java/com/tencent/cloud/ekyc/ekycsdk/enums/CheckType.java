/*
 * Reordering or adding constants shifts the StateGroupView slots, which hold exactly four.
 */
package com.tencent.cloud.ekyc.ekycsdk.enums;

/**
 * Steps of the eKYC flow, in flow order (the step bar shows them by ordinal).
 */
public enum CheckType {
    CARD_IDENTIFY, INFO_CONFIRM, FACE_CHECK, CHECK_RESULT
}
