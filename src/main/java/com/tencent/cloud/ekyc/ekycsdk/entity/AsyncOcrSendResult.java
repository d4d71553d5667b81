package com.tencent.cloud.ekyc.ekycsdk.entity;

/**
 * Reply of the async OCR submit, the same {code, message} as the edit reply; code 0 means the job
 * was accepted.
 */
public class AsyncOcrSendResult extends OcrEditResult {
}
