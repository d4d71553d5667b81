// Replacement for the Tencent AI camera's event callback (library not served): what CameraHolder reports.
package com.tencent.could.aicamare.callback;

public interface CameraEventListener {
    void onAutoFocusSucceed();

    void onCameraClosed();

    void onCameraSucceed();

    void onDataFrameCallBack(byte[] data);

    /** Codes: 1 open, 2 close, 3 preview, 4 focus failed, 5 focus without a camera, 6 focus error. */
    void onEventError(int code, String message);

    void onPreviewSucceed();
}
