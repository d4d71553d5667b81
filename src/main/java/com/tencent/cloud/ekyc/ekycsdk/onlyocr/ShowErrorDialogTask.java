package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.base.callback.ErrorDialogEventListener;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;

/**
 * Shows the error dialog for the OCR activity, first closing any waiting dialog so the two never
 * overlap.
 */
class ShowErrorDialogTask implements Runnable {

    final OcrRequestActivity activity;
    final int errorCode;
    final String message;
    final int tryTimes;
    final boolean cancelable;

    ShowErrorDialogTask(OcrRequestActivity activity, int errorCode, String message, int tryTimes, boolean cancelable) {
        this.activity = activity;
        this.errorCode = errorCode;
        this.message = message;
        this.tryTimes = tryTimes;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        if(activity.waitingDialog != null) {
            activity.waitingDialog.dismiss();
        }

        // The dialog is built once per error and reused until a retry. Its listener keeps the
        // errorCode and message of the task that created it, so a retry clears it and the next
        // error builds one with its own.
        if(activity.errorDialog == null) {
            activity.errorDialog = new ErrorInfoDialog(activity, new ErrorDialogEventListener() {
                @Override
                public void onError() {
                    // Giving up reports the failure first and then closes the activity. Reversing
                    // the order would report from a finishing activity.
                    activity.onOcrFail(errorCode, message);
                    activity.finish();
                }

                @Override
                public void onReTry() {
                    LogUtil.getInstance().error("OcrRequestActivity", "ocr try!");
                    activity.errorDialog = null;
                    // Retry restarts the camera preview on the same screen, because
                    // PreviewFrameCallback stops it after each shot.
                    if (activity.cameraHolder != null) {
                        activity.cameraHolder.startPreviewByResume();
                    }
                }
            });

            activity.errorDialog.adjustDialogWidth(activity.getWindowManager());
        }

        activity.errorDialog.openDialog(message, tryTimes, cancelable);
    }
}
