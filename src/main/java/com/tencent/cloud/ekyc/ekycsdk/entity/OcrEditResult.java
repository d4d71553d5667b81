/*
 * Gson target whose code starts at -1, so a reply lacking code never counts as success.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

/**
 * Reply of the OCR edit request; code 0 is success.
 */
public class OcrEditResult {
    private int code = -1;
    private String message = "";

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
