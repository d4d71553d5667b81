// Replacement for the Tencent AI camera (library not served): drives an android.hardware.Camera, reporting each step.
package com.tencent.could.aicamare;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;

import java.io.IOException;

public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private CameraConfig config = new CameraConfig();
    private CameraEventListener eventListener;
    private CameraLoggerCallBack loggerCallBack;
    private Camera camera;
    private int cameraId = -1;

    public void setLoggerCallBack(CameraLoggerCallBack loggerCallBack) {
        this.loggerCallBack = loggerCallBack;
    }

    public void setEventListener(CameraEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void initCameraHolder(Context context, CameraConfig cameraConfig) {
        if (cameraConfig != null) {
            config = cameraConfig;
        }
        cameraId = findCamera(config.backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        log("init camera id " + cameraId);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    public void openCamera(Context context) {
        if (camera != null) {
            return;
        }
        try {
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            if (config.minFps > 0 && config.maxFps >= config.minFps) {
                parameters.setPreviewFpsRange(config.minFps * 1000, config.maxFps * 1000);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(config.land ? 0 : 90);
        } catch (RuntimeException e) {
            camera = null;
            error(1, "open camera error: " + e.getMessage());
            return;
        }
        post(() -> eventListener.onCameraSucceed());
    }

    public void startPreviewWithTexture(TextureView textureView, SurfaceTexture surfaceTexture) {
        if (camera == null) {
            error(3, "start preview without camera");
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback((data, cam) -> {
                if (eventListener != null) {
                    eventListener.onDataFrameCallBack(data);
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            error(3, "start preview error: " + e.getMessage());
            return;
        }
        post(() -> eventListener.onPreviewSucceed());
    }

    /** Preview on a SurfaceView's holder (the eKYC flow's own camera screen). */
    public void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            error(3, "start preview without camera");
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            error(3, "start preview error: " + e.getMessage());
            return;
        }
        post(() -> eventListener.onPreviewSucceed());
    }

    public void startPreviewByResume() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreviewByOnPause() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void doFocus(boolean auto) {
        if (camera == null) {
            error(5, "focus without camera");
            return;
        }
        try {
            camera.autoFocus((success, cam) -> {
                if (success) {
                    post(() -> eventListener.onAutoFocusSucceed());
                } else {
                    error(4, "focus failed");
                }
            });
        } catch (RuntimeException e) {
            error(6, "focus error: " + e.getMessage());
        }
    }

    public void closeCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (RuntimeException e) {
            error(2, "close camera error: " + e.getMessage());
        }
        camera = null;
        post(() -> eventListener.onCameraClosed());
    }

    public void release() {
        closeCamera();
        eventListener = null;
        loggerCallBack = null;
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    public Camera.Size getCameraSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    public int getCameraId() {
        return cameraId;
    }

    private void error(int code, String message) {
        log(message);
        post(() -> eventListener.onEventError(code, message));
    }

    private void log(String message) {
        if (loggerCallBack != null) {
            loggerCallBack.logger(TAG, message);
        }
    }

    /** Reports on the main thread when the config asks for it, else on the calling thread. */
    private void post(Runnable report) {
        Runnable guarded = () -> {
            if (eventListener != null) {
                report.run();
            }
        };
        if (config.mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(guarded);
        } else {
            guarded.run();
        }
    }
}
