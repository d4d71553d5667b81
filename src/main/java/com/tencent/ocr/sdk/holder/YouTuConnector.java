/*
 * Holds the framework type, which starts as unknown, and a StateHolder whose listener turns the
 * framework's event maps into DetectEventListener calls. On each event the listener looks up its
 * target through SdkCommonCache's current fragment, so it follows whichever fragment is
 * registered. It drops the event when there is no fragment, or the fragment has no holder or
 * listener.
 */
package com.tencent.ocr.sdk.holder;

import android.graphics.YuvImage;

import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.c;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.f;

import java.util.Map;

/**
 * Connects the detection framework to the capture screen: the framework type and the listener
 * the framework reports its state to.
 */
public class YouTuConnector {
    public f.c frameworkType = f.c.YT_FW_UNKNOWN;
    public final StateHolder stateHolder = new StateHolder();

    public static class StateHolder {
        /** Turns each framework event into a call on the registered fragment's detect listener. */
        public final c.a stateListener = new c.a() {
            @Override
            public void a(Map<String, Object> event) {
                BaseFragment fragment = SdkCommonCache.Holder.INSTANCE.getFragment();
                if (fragment == null || fragment.youTuSdkHolder == null || fragment.youTuSdkHolder.detectEventListener == null) {
                    return;
                }
                DetectEventListener listener = fragment.youTuSdkHolder.detectEventListener;
                // Keys are checked independently and in a fixed order. So an event that carries
                // both ui_tips and check_state gives a tip update and then a check callback.
                if (event.get("log") != null) {
                    listener.logMessage("YouTuConnector", String.valueOf(event.get("log")));
                }
                if (event.get("ui_tips") instanceof String) {
                    listener.updateUiTips((String) event.get("ui_tips"));
                }
                Object checkState = event.get("check_state");
                // Only Integer values count: state 0 means no card, 1 means pass, and any other
                // value, such as 2 or -1, means no pass.
                if (checkState instanceof Integer) {
                    int state = (Integer) checkState;
                    if (state == 0) {
                        listener.eventCardNotFound();
                    } else if (state == 1) {
                        listener.eventCheckPass();
                    } else {
                        listener.eventCheckNoPass();
                    }
                }
                // These four react to the key's presence alone, even when its value is null.
                if (event.containsKey("need_focus")) {
                    listener.needAskForFocus();
                }
                if (event.containsKey("timeout_begin")) {
                    listener.eventTimeoutBegin();
                }
                if (event.containsKey("timeout")) {
                    listener.onEventAutoDetectTimeout();
                }
                if (event.containsKey("rst_fail")) {
                    listener.isRstFail();
                }
                if (event.get("error_code") instanceof Integer) {
                    // A missing error_msg arrives as the text "null", because String.valueOf is
                    // applied to it.
                    listener.sendYouTuErrorMsg((Integer) event.get("error_code"), String.valueOf(event.get("error_msg")));
                }
                if (event.get("best_image") instanceof YuvImage) {
                    listener.sendYouTuFrameYuvImage((YuvImage) event.get("best_image"));
                }
            }
        };
    }
}
