/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr.net;

/**
 * A Tencent Cloud request body or its signed headers could not be built.
 */
public class RequestBuildException extends Exception {
    public RequestBuildException(String message) {
        super(message);
    }
}
