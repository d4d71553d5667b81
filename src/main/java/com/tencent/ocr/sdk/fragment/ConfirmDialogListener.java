/*
 * Responds to the confirm dialog's two outcomes for the fragment held by ConfirmDialogRunnable. On
 * cancel it finishes the activity and dismisses the clip dialog. On confirm it initialises the
 * camera holder and then asks the fragment to open the camera if allowed.
 */
package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.clip.ClipDialogUtils;
import com.tencent.ocr.sdk.component.ConfirmDialog;
import com.tencent.ocr.sdk.utils.LogUtils;

public class ConfirmDialogListener implements ConfirmDialog.ConfirmListener {
    public final ConfirmDialogRunnable parent;

    public ConfirmDialogListener(ConfirmDialogRunnable confirmDialogRunnable) {
        this.parent = confirmDialogRunnable;
    }

    @Override
    public void cancel() {
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "Confirm user cancel!");
        parent.baseFragment.finishActivity();
        ClipDialogUtils.dismissClipDialog(parent.baseFragment.getActivity());
    }

    @Override
    public void confirmOk() {
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "confirmOk!");
        // The holder is initialised before openCameraIfAllowed so that the camera is opened
        // through a prepared holder.
        parent.baseFragment.initCameraHolder();
        parent.baseFragment.openCameraIfAllowed();
    }
}
