/*
 * A non-cancelable dialog with a horizontal progress bar from 0 to 100 above a loading text. The
 * bar, progress and progressStep are public, so the caller can move the bar.
 */
package com.tencent.ocr.sdk.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/**
 * Waiting dialog with a progress bar that moves one step per poll of the host's result.
 */
public class WaitingProgressDialog extends Dialog {
    public int progress;
    public int progressStep = 10;
    public ProgressBar progressBar;

    public WaitingProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar);
        TextView text = new TextView(context);
        text.setText(R.string.txy_ocr_loading);
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
    }

    /** One step per poll, so the bar is full after the last one. */
    public void setMaxRetryTimes(int maxRetryTimes) {
        // A value of 0 or below keeps the step of 10. With 4 polls the step is 25; with 3 it is
        // 33, or 99 after three steps; with 200 it is 0, which max raises to 1.
        if (maxRetryTimes > 0) {
            progressStep = Math.max(1, 100 / maxRetryTimes);
        }
    }
}
