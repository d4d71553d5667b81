package com.tencent.cloud.ekyc.ekycsdk.entity;

/**
 * Reply of the async OCR submit; code 0 means the job was accepted.
 */
public class AsyncOcrSendResult {
    private int code = -1;
    private String message = "";

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
