/*
 * Adapts view callbacks for OcrRequestActivity: the two loading-dialog hooks only log, while a
 * Base64 image handed up from the view is sent for recognition.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder.OcrRequestViewCallback;

class OcrRequestViewCallbackImpl implements OcrRequestViewCallback {
    final OcrRequestActivity activity;

    OcrRequestViewCallbackImpl(OcrRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showLoadingDialog() {
        LogUtil.getInstance().debug("OcrRequestActivity", "showLoadingDialog!");
    }

    @Override
    public void dismissLoadingDialog() {
        LogUtil.getInstance().debug("OcrRequestActivity", "dismissLoadingDialog!");
    }

    @Override
    public void sendBitmapWithBase64(String imageStr) {
        LogUtil.getInstance().debug("OcrRequestActivity", "sendBitmapWithBase64 imageStr!");
        // Progress is shown before the request starts, and the reply goes to the activity's
        // resultCallback rather than back to this class.
        activity.showCaptureProgress();
        OcrDataManager.getInstance().sendOcrImage(imageStr, activity.getApplicationContext(), activity.resultCallback);
    }
}
