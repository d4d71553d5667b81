/*
 * Runnable that dismisses the activity's waiting dialog if one exists; with no dialog, running it
 * does nothing.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

class DismissWaitingDialogTask implements Runnable {

    final OcrRequestActivity activity;

    DismissWaitingDialogTask(OcrRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.waitingDialog != null) {
            activity.waitingDialog.dismiss();
        }
    }
}
