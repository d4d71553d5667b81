/*
 * On cancel of the dialog it is attached to, logs the event, finishes the fragment's activity and
 * dismisses the clip dialog via ClipDialogUtils, the same steps ClipCancelListener takes.
 */
package com.tencent.ocr.sdk.fragment;

import android.content.DialogInterface;

import com.tencent.ocr.sdk.clip.ClipDialogUtils;
import com.tencent.ocr.sdk.utils.LogUtils;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final BaseFragment baseFragment;

    public DialogCancelListener(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "cancel by use!");
        baseFragment.finishActivity();
        ClipDialogUtils.dismissClipDialog(baseFragment.getActivity());
    }
}
