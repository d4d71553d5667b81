/*
 * A consent dialog built in code: a text above Cancel and OK buttons. OK stores a true flag in
 * private shared preferences, then dismisses and calls confirmOk. Cancel stores nothing, so
 * isConfirmed stays false and the dialog can be shown again.
 */
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/**
 * Privacy consent before the camera opens. Consent is remembered, so it is asked once.
 */
public class ConfirmDialog extends Dialog {
    private static final String PREFS = "txy_ocr_privacy";
    private static final String KEY_CONFIRMED = "confirmed";

    public interface ConfirmListener {
        void cancel();

        void confirmOk();
    }

    public ConfirmListener listener;

    public ConfirmDialog(Activity activity, ConfirmListener listener) {
        super(activity);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText(R.string.txy_privacy_dialog_detail);
        layout.addView(text);
        Button cancel = new Button(activity);
        cancel.setText(R.string.txy_ocr_cancel);
        // Both lambdas use the constructor's listener parameter, so assigning the public field
        // later does not change which listener the buttons reach.
        cancel.setOnClickListener(v -> {
            dismiss();
            listener.cancel();
        });
        Button ok = new Button(activity);
        ok.setText(R.string.txy_ocr_ok);
        ok.setOnClickListener(v -> {
            // apply changes the in-memory preferences at once and writes to disk later, so
            // isConfirmed reads true straight after.
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_CONFIRMED, true).apply();
            dismiss();
            listener.confirmOk();
        });
        layout.addView(cancel);
        layout.addView(ok);
        setContentView(layout);
        // Back presses and outside touches do not close it; only the two buttons do.
        setCancelable(false);
        setOwnerActivity(activity);
    }

    public boolean isConfirmed(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CONFIRMED, false);
    }
}
