package com.tencent.cloud.ekyc.ekycsdk.fragment;

import androidx.fragment.app.FragmentActivity;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.could.huiyansdk.entity.HuiYanOsAuthResult;
import com.tencent.could.huiyansdk.overseas.HuiYanOsAuthCallBack;

class FaceAuthCallBack implements HuiYanOsAuthCallBack {

    final FaceCheckFragment fragment;

    FaceAuthCallBack(FaceCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFail(int code, String msg, String errorMsg) {
        // msg may be replaced below; the log keeps the text the SDK sent.
        LogUtil.getInstance().error("FaceCheckFragment", "onFail: " + code + ", " + msg + ", " + errorMsg);
        // The user cancelled the face check, no result page is shown
        if (212 == code || 221 == code) {
            LogUtil.getInstance().debug("FaceCheckFragment", "use cancel!");
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        // As on success, a failure reported after the fragment is detached is dropped and only
        // logged.
        if (activity == null) {
            LogUtil.getInstance().error("BaseFragment", "fragment attach activity is null");
            return;
        }
        // Only one replacement applies, because 1002 is not in the local check list below.
        if (code == 1002) {
            msg = fragment.getString(R.string.ekyc_token_not_found);
        }
        // Errors of the local face check share one message
        if (code == 228 ||
                code == 211 ||
                code == 213 ||
                code == 216 ||
                code == 231 ||
                code == 233 ||
                code == 285) {
            msg = fragment.getString(R.string.ekyc_result_error_face_local_check);
        }
        // Every failure that is not a cancel is reported as 12003, with the message possibly
        // replaced above, on the UI thread, as the face SDK may call from its own thread.
        final String reason = msg;
        activity.runOnUiThread(() -> fragment.onCompareFailed(12003, reason));
    }

    @Override
    public void onSuccess(HuiYanOsAuthResult huiYanOsAuthResult) {
        // The current state is set before the hop to the UI thread; onCompareSuccess sets it
        // again.
        EkycStateManager.getInstance().setCurrentState(CheckType.CHECK_RESULT);
        Runnable task = () -> {
            fragment.onCompareSuccess();
        };
        FragmentActivity activity = fragment.getActivity();
        // If the fragment is detached, the success is dropped and only logged.
        if (activity != null) {
            activity.runOnUiThread(task);
        } else {
            LogUtil.getInstance().error("BaseFragment", "fragment attach activity is null");
        }
    }
}
