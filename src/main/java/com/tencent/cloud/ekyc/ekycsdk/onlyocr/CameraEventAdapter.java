/*
 * Forwards camera events to the owning OcrRequestActivity. Once the camera opens it starts the
 * preview on the activity's surface, and it logs error events; all other events are ignored.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.could.aicamare.callback.CameraEventListener;

class CameraEventAdapter implements CameraEventListener {

    final OcrRequestActivity activity;

    CameraEventAdapter(OcrRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraSucceed() {
        // The preview needs both the opened camera and the surface. surfaceCreated stores the
        // surface holder before it calls openCamera, so both are normally set when this runs.
        if (activity.cameraHolder != null && activity.surfaceHolder != null) {
            activity.cameraHolder.startPreview(activity.surfaceHolder);
            activity.cameraHolder.getCameraSize();
        }
    }

    @Override
    public void onPreviewSucceed() {

    }

    @Override
    public void onEventError(int i, String msg) {
        LogUtil.getInstance().error("OcrRequestActivity", "onEventError i: " + i + " msg: " + msg);
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onDataFrameCallBack(byte[] bytes) {

    }

    @Override
    public void onAutoFocusSucceed() {

    }
}
