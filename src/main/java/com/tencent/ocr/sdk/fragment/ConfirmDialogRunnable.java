/*
 * Builds the confirm dialog for the fragment's activity and decides whether the user needs to see
 * it. In landscape it sizes the dialog to 80% of the screen. If isConfirmed reports an earlier
 * confirmation, it dismisses the dialog and calls the listener's confirmOk directly, which has the
 * same effect as the user tapping confirm; otherwise it shows the dialog.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.component.ConfirmDialog;
import com.tencent.ocr.sdk.utils.LogUtils;

public class ConfirmDialogRunnable implements Runnable {
    public final BaseFragment baseFragment;

    public ConfirmDialogRunnable(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void run() {
        Activity activity = baseFragment.getActivity();
        if (activity == null) {
            // The fragment is not attached to an activity, so no dialog is built and nothing
            // happens.
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, new ConfirmDialogListener(this));
        final CustomConfigUi customConfigUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        if (customConfigUi != null && customConfigUi.isLandscape()) {
            final WindowManager windowManager = activity.getWindowManager();
            // Without a window manager the dialog keeps its default size.
            if (windowManager != null) {
                // 横屏时对话框占屏幕的80%
                final Display defaultDisplay = windowManager.getDefaultDisplay();
                final Point point = new Point();
                defaultDisplay.getSize(point);
                final Window window = confirmDialog.getWindow();
                final WindowManager.LayoutParams layoutParams = window.getAttributes();
                // For example, a 2400x1080 display gives a 1920x864 dialog, with the float
                // products truncated to int.
                layoutParams.width = (int) (point.x * 0.8f);
                layoutParams.height = (int) (point.y * 0.8f);
                window.setAttributes(layoutParams);
            }
        }
        // When the dialog is already confirmed it is never shown, so the camera path starts
        // through confirmOk without user interaction.
        if (confirmDialog.isConfirmed(activity)) {
            LogUtils.OcrLoggerHolder.INSTANCE.info("OcrConfirmDialog", "checkIsConfirmed success!");
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            ConfirmDialog.ConfirmListener listener = confirmDialog.listener;
            if (listener != null) {
                listener.confirmOk();
            }
        } else {
            confirmDialog.show();
        }
    }
}
