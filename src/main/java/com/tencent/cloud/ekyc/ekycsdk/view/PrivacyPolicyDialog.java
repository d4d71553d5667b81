/*
 * Modal consent dialog wired to three views: the link opens the protocol screen while the dialog
 * stays up, and agree or cancel each dismiss it before telling the listener.
 */
package com.tencent.cloud.ekyc.ekycsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.ShowProtocolActivity;

/**
 * Asks the user to accept the privacy policy before the card step; the link opens the full text.
 */
public class PrivacyPolicyDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();

        void cancel();
    }

    public PrivacyPolicyDialog(Activity activity, ConfirmListener listener) {
        super(activity);
        setContentView(R.layout.ekyc_dialog_privacy_policy);
        // Not cancelable, so the back key can't close it without a choice reaching the listener.
        setCancelable(false);
        findViewById(R.id.ekyc_privacy_policy_link).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, ShowProtocolActivity.class)));
        findViewById(R.id.ekyc_privacy_policy_agree).setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
        findViewById(R.id.ekyc_privacy_policy_cancel).setOnClickListener(v -> {
            dismiss();
            listener.cancel();
        });
    }

    public void showDialog(Activity activity) {
        // A finishing host gets no dialog and no listener call.
        if (!activity.isFinishing()) {
            show();
        }
    }
}
