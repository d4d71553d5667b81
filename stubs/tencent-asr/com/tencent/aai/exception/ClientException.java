// Stand-in for Tencent ASR's ClientException (the SDK is not served here): an error on the device side and its code.
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public static final int INVALID_PARAMETER = -101;
    public static final int AUDIO_RECORD_INIT_FAILED = -102;
    public static final int AUDIO_RECORD_READ_FAILED = -103;

    private final int code;

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
