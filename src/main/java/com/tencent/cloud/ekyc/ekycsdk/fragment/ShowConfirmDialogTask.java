/*
 * A Runnable that CardIdentifyFragment posts to the UI thread to show the privacy policy dialog
 * once the config has loaded. If the fragment has no activity when it runs, nothing is shown.
 * Confirming only writes a log line, while cancelling reports a user cancel with code 12000 to the
 * state manager.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.app.Activity;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.view.PrivacyPolicyDialog;

class ShowConfirmDialogTask implements Runnable {

    final CardIdentifyFragment fragment;

    ShowConfirmDialogTask(CardIdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            PrivacyPolicyDialog confirmDialog = new PrivacyPolicyDialog(activity, new PrivacyPolicyDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    LogUtil.getInstance().debug("CardIdentifyFragment", "Have Confirm info!");
                }

                @Override
                public void cancel() {
                    LogUtil.getInstance().debug("CardIdentifyFragment", "Confirm user cancel!");
                    // Uses the activity captured when run started, not a fresh getActivity call,
                    // so the error is still reported if the fragment has since detached.
                    EkycStateManager.getInstance()
                            .onOcrError(activity, 12000, fragment.getString(R.string.ekyc_user_cancel_error));
                }
            });
            confirmDialog.showDialog(activity);
        }
    }
}
