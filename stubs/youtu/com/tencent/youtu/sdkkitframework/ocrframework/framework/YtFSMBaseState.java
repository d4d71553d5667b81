// Stand-in for a state of the YouTu detection SDK's state machine: the stand-in engine detects nothing, so pausing has nothing to stop.
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

public class YtFSMBaseState {
    public void onPause() {
    }
}
