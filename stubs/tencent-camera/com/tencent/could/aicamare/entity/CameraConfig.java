// Replacement for the Tencent AI camera's settings (library not served).
package com.tencent.could.aicamare.entity;

public class CameraConfig {
    public boolean land;
    public boolean backCamera = true;
    public boolean mainThread = true;
    public int minFps;
    public int maxFps;

    public void setLand(boolean land) {
        this.land = land;
    }

    public void setBackCamera(boolean backCamera) {
        this.backCamera = backCamera;
    }

    public void setMainThread(boolean mainThread) {
        this.mainThread = mainThread;
    }

    public void setMinFps(int minFps) {
        this.minFps = minFps;
    }

    public void setMaxFps(int maxFps) {
        this.maxFps = maxFps;
    }
}
