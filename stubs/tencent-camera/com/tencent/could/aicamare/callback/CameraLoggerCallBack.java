// Replacement for the Tencent AI camera's log callback (library not served).
package com.tencent.could.aicamare.callback;

public interface CameraLoggerCallBack {
    void logger(String tag, String message);
}
