/*
 * Extends the waiting dialog with a progress bar that a caller sizes once per request through
 * initProgressInfo and then advances with updateToNextStep.
 */
package com.tencent.cloud.ekyc.base.view;

import android.app.Activity;
import android.widget.ProgressBar;

import com.tencent.cloud.ekyc.ekycsdk.R;

/**
 * Waiting dialog with a stepped progress bar: one step per poll of an async OCR request.
 */
public class ProgressBarWaitingDialog extends WaitingOcrResultDialog {

    private final ProgressBar progressBar;

    public ProgressBarWaitingDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.ekyc_dialog_progress_waiting);
        progressBar = findViewById(R.id.ekyc_waiting_progress_bar);
    }

    /**
     * The bar is filled after maxSteps + 1 steps: the submit and each poll.
     */
    public void initProgressInfo(int maxSteps) {
        // maxSteps 3 gives a max of 4, while 0 or any negative value gives 1, so the bar never has
        // a zero length.
        progressBar.setMax(Math.max(1, maxSteps + 1));
        progressBar.setProgress(0);
    }

    public void updateToNextStep() {
        // Advancing at the max keeps the bar full instead of going past it.
        progressBar.setProgress(Math.min(progressBar.getMax(), progressBar.getProgress() + 1));
    }
}
