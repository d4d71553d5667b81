// Stand-in for Tencent ASR's ServerException: an error the speech server answered, with its code and message fields.
package com.tencent.aai.exception;

public class ServerException extends Exception {
    private final int code;
    private final String message;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
