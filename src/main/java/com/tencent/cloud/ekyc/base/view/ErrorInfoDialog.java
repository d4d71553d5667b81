/*
 * Shows an error message with a confirm button and, when the inflated layout has one, a retry
 * button, and reports clicks to an ErrorDialogEventListener. The constructors pick a layout and
 * wire each button to call the listener, when set, and then dismiss. openDialog fills the reason
 * text and enables or greys out retry by the remaining count, then shows the window unless it is
 * already visible or the instance flag is set. adjustDialogWidth and adjustDialogWidthOnly size
 * the window as fractions of the display.
 */
package com.tencent.cloud.ekyc.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.cloud.ekyc.base.callback.ErrorDialogEventListener;
import com.tencent.cloud.ekyc.ekycsdk.R;

public class ErrorInfoDialog extends Dialog {

    /**
     * Fractions of the display used by adjustDialogWidth: on a 1080 by 2340 display, 0.84 and
     * 0.405 give a 907 by 947 window after truncation.
     */
    public static final float WIDTH_SCALE = 0.84f;
    public static final float HEIGHT_SCALE = 0.405f;

    /**
     * Fractions used by adjustDialogWidthOnly; the same 1080 by 2340 display gives 864 by 655.
     */
    public static final float WIDTH_SCALE_SMALL = 0.8f;
    public static final float HEIGHT_SCALE_SMALL = 0.28f;

    /**
     * Each dialog has its own flag: openDialog sets it and dismiss clears it, so a dialog whose
     * activity went away without dismiss keeps no later dialog from showing.
     */
    public boolean isShowing = false;

    public static final String TAG = "ErrorInfoDialog";

    /**
     * Found in initView, set to null by dismiss, and found again at the start of each openDialog.
     */
    public TextView errorInfoText;

    public ErrorDialogEventListener eventListener;

    public TextView retryView;
    /**
     * Same view as the confirm button wired in initView; openDialog relabels it with the exit
     * string once no retries remain.
     */
    public TextView confirmText;
    public View contentView;

    private void initView(Context context, boolean isOnlyConfirm) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        // When isOnlyConfirm is true the one-button layout is used. Either layout may lack a button id, which
        // is why the lookups below are null-checked.
        if (!isOnlyConfirm)
            contentView = inflater.inflate(R.layout.ekyc_ocr_error_dialog_loading, null);
        else
            contentView = inflater.inflate(R.layout.ekyc_ocr_error_dialog_loading_one, null);
        setContentView(contentView);
        // Back still cancels, and Dialog.cancel ends in the overridden dismiss, so the flag is
        // cleared on that path too.
        setCanceledOnTouchOutside(false);

        errorInfoText = contentView.findViewById(R.id.ekyc_error_reason_show_txt);

        this.confirmText = contentView.findViewById(R.id.ekyc_error_dialog_confirm_tv);

        TextView confirmView = contentView.findViewById(R.id.ekyc_error_dialog_confirm_tv);
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; the callback runs first and the dialog closes
                    // whether or not a listener is set.
                    if (null != eventListener)
                        eventListener.onError();
                    dismiss();
                }
            });
        }

        retryView = contentView.findViewById(R.id.ekyc_error_dialog_retry_tv);
        if (retryView != null) {
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != eventListener)
                        eventListener.onReTry();
                    dismiss();
                }
            });
        }

    }


    public ErrorInfoDialog(Context context, ErrorDialogEventListener eventListener) {
        super(context);
        this.eventListener = eventListener;
        initView(context, false);
    }

    public ErrorInfoDialog(Context context, boolean isOnlyConfirm, ErrorDialogEventListener eventListener) {
        super(context);
        this.eventListener = eventListener;
        initView(context, isOnlyConfirm);
    }


    /**
     * A null manager leaves the window size unchanged; otherwise each side is the display size
     * times its fraction, truncated by the int cast.
     */
    private void realAdjustDialogWidth(WindowManager manager, float heightScale, float widthScale) {
        if (manager == null) {
            return;
        }
        Display display = manager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = (int) (outSize.y * heightScale);
        layoutParams.width = (int) (outSize.x * widthScale);
        window.setAttributes(layoutParams);
        // A transparent window background means only the layout's own drawing shows around the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Disabled retry is both unclickable and drawn in the divider colour resource; enabling
     * switches it back to the tip colour resource.
     */
    private void updateRetryButtonIsCanClick(boolean isCanClick) {
        if (retryView == null)
            return;
        retryView.setClickable(isCanClick);
        if (isCanClick) {
            retryView.setTextColor(getContext().getResources().getColor(R.color.ekyc_ocr_black_tip_red));
        } else {
            retryView.setTextColor(getContext().getResources().getColor(R.color.ekyc_div_color));
        }
    }


    // 调整Dialog大小
    public void adjustDialogWidth(WindowManager manager) {
        realAdjustDialogWidth(manager, HEIGHT_SCALE, WIDTH_SCALE);
    }

    public void adjustDialogWidthOnly(WindowManager manager) {
        realAdjustDialogWidth(manager, HEIGHT_SCALE_SMALL, WIDTH_SCALE_SMALL);
    }

    // 释放
    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the flag lets the next openDialog call show the dialog again.
        isShowing = false;
        errorInfoText = null;
    }

    // 打开Dialog
    public void openDialog(String reason, int retryNum, boolean isNeedJustShowExit) {

        // Looked up again because dismiss sets errorInfoText to null; without this, a second
        // openDialog would use a null view.
        errorInfoText = contentView.findViewById(R.id.ekyc_error_reason_show_txt);

        // There are three cases: exit-only text with retry enabled; retryNum above zero, e.g. 2,
        // which formats the reason and 2 with retry enabled; and zero or negative, which disables
        // retry and relabels confirm as exit.
        if (isNeedJustShowExit) {
            updateRetryButtonIsCanClick(true);
            errorInfoText.setText(String.format(getContext().getString(R.string.ekyc_dialog_error_reason_without_retry), reason));
        } else {
            if (retryNum > 0) {

                updateRetryButtonIsCanClick(true);

                errorInfoText.setText(String.format(getContext().getString(R.string.ekyc_dialog_error_reason), reason, retryNum));
            } else {

                updateRetryButtonIsCanClick(false);
                if (confirmText != null)
                    confirmText.setText(getContext().getString(R.string.ekyc_dialog_exit));

                errorInfoText.setText(String.format(getContext().getString(R.string.ekyc_dialog_error_reason_without_retry), reason));
            }
        }

        // When the window is already visible, only the text and buttons change and show is not
        // called again.
        if (isShowing()) {
            Log.e(TAG, "dialog is showing!");
            return;
        }

        // Checks this dialog's own flag, which dismiss clears.
        if (!isShowing) {
            show();
            isShowing = true;
        }
    }
}
