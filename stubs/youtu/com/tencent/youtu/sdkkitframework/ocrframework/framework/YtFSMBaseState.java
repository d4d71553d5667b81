// Stand-in for a state of the YouTu detection SDK's state machine: pausing stops it taking frames.
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

public class YtFSMBaseState {
    public boolean paused;

    public void onPause() {
        paused = true;
    }
}
