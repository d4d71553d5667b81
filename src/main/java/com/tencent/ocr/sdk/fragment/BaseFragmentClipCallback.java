/*
 * Handles the outcome of the clip step for a ClipPhotoTask's fragment: it shows or hides the
 * fragment's loading dialog, keeps its isShowingClipWait flag in step, and hands a successful
 * image to the fragment. Each of the three outcomes (cancel, success, error) empties
 * ClipImageCache after handling.
 */
package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipCallback;
import com.tencent.ocr.sdk.clip.ClipImageCache;
import com.tencent.ocr.sdk.utils.LogUtils;

public class BaseFragmentClipCallback implements ClipCallback {

    public final ClipPhotoTask parent;

    public BaseFragmentClipCallback(ClipPhotoTask clipPhotoTask) {
        this.parent = clipPhotoTask;
    }

    @Override
    public void showLoading() {
        // The flag is set before the dialog is shown so the fragment sees a clip wait in progress.
        parent.baseFragment.isShowingClipWait = true;
        parent.baseFragment.showDialogInMainThread(parent.baseFragment.loadingDialog);
    }

    @Override
    public void onCancel() {
        parent.baseFragment.isShowingClipWait = false;
        parent.baseFragment.localDialogDismiss(parent.baseFragment.loadingDialog);
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "use cancel");
        parent.baseFragment.showToast(R.string.txy_clip_cancel);
        ClipImageCache.Holder.INSTANCE.clear();
    }

    @Override
    public void onSuccess(String imageBase64) {
        // On success the loading dialog and flag are left as they are and the image goes straight
        // to sendImageBase64; the cache is cleared only after that hand-off.
        parent.baseFragment.sendImageBase64(imageBase64);
        ClipImageCache.Holder.INSTANCE.clear();
    }

    @Override
    public void onError(String errorMsg) {
        // Same cleanup as onCancel, but without the toast.
        parent.baseFragment.isShowingClipWait = false;
        parent.baseFragment.localDialogDismiss(parent.baseFragment.loadingDialog);
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "Clip Error!: " + errorMsg);
        ClipImageCache.Holder.INSTANCE.clear();
    }
}
