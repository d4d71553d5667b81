/*
 * Callbacks through which detection reaches the capture screen. YouTuConnector's state listener
 * calls them from framework events, and one event can trigger several of them in a fixed order.
 */
package com.tencent.ocr.sdk.holder;

import android.graphics.YuvImage;

/**
 * What the detector tells the capture screen.
 */
public interface DetectEventListener {
    void logMessage(String tag, String message);

    void isRstFail();

    void needAskForFocus();

    void sendYouTuFrameYuvImage(YuvImage yuvImage);

    /** 4194304 (0x400000) is the detection timeout. */
    void sendYouTuErrorMsg(int errorCode, String errorMsg);

    void onEventAutoDetectTimeout();

    void eventTimeoutBegin();

    /** stringResName: name of the string resource to show. */
    void updateUiTips(String stringResName);

    void eventCardNotFound();

    void eventCheckNoPass();

    void eventCheckPass();
}
