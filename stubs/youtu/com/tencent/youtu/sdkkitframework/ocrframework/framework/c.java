// Stand-in for the YouTu detection SDK's engine (native, licensed): queues the frames it gets and detects nothing.
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class c {
    public static String r = "YtSDKKitFrameworkEngine";
    public static c s;

    /**
     * Engine listener. Each event is a map: "ui_tips" (string resource name), "check_state" (0 no card,
     * 1 pass, 2 no pass), "best_image" (YuvImage), "need_focus", "timeout_begin", "timeout", "rst_fail",
     * "error_code" with "error_msg", "log".
     */
    public interface a {
        void a(Map<String, Object> event);
    }

    /** One queued preview frame: data, width, height, format (1 = NV21), timestamp. */
    public class b {
        public byte[] a;
        public int b;
        public int c;
        public int d;
        public long e;
    }

    public final Map<String, YtFSMBaseState> f = new HashMap<>();
    public volatile boolean j;
    public final Queue<b> l = new ConcurrentLinkedQueue<>();
    public long o;

    public static synchronized c b() {
        if (s == null) {
            s = new c();
        }
        return s;
    }

    /** Starts taking frames; with no detector here, no event ever reaches the listener. */
    public void start(JSONObject sdkConfig, a eventListener) {
        f.put("detect", new YtFSMBaseState());
        j = true;
    }

    /** Back to the start of detection: queued frames are dropped. */
    public void reset() {
        l.clear();
    }

    /** Stops the engine and drops its frames and states. */
    public void c() {
        j = false;
        l.clear();
        f.clear();
    }

    /** Takes the callback for the result of the next single frame, which never comes here. */
    public void a(a callback) {
    }
}
