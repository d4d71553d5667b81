/*
 * Runnable that shows the activity's waiting dialog. It builds the dialog and sizes it to the
 * window only while the field is null, so repeated runs reuse one dialog.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;

class ShowWaitingDialogTask implements Runnable {

    final OcrRequestActivity activity;

    ShowWaitingDialogTask(OcrRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.waitingDialog == null) {
            activity.waitingDialog = new WaitingOcrResultDialog(activity);
            activity.waitingDialog.adjustDialogWidth(activity.getWindowManager());
        }
        activity.waitingDialog.show();
    }
}
