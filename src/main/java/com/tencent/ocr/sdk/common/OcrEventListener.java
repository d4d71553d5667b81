/*
 * Callbacks the kit fires toward the host: event data arrives as a key-value map, while view
 * creation and destruction let a custom layout be wired up and released.
 */
package com.tencent.ocr.sdk.common;

import android.view.View;

import java.util.Map;

/**
 * Capture events for the host: TimeoutStatus (start, end, stop), SwitchToManualMode and
 * CenterMarkRect; the custom main view's creation and destruction.
 */
public interface OcrEventListener {
    void onEventParamMap(Map<String, Object> params);

    void onMainViewCreate(View view);

    void onMainViewDestroy();
}
