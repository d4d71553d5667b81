/*
 * Runnable that finishes the given OcrRequestActivity when run, so the finish can be posted as a
 * task.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

class FinishActivityTask implements Runnable {
    final OcrRequestActivity activity;

    FinishActivityTask(OcrRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
