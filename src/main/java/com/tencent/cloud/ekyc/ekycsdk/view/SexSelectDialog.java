/*
 * Picker dialog whose two options are the texts of the layout's views: a tap reports that text to
 * the listener and closes the dialog, while setCurrentValue bolds the option that matches the
 * current field value.
 */
package com.tencent.cloud.ekyc.ekycsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.R;

/**
 * Bottom sheet to pick the sex field: M or F; the current value is shown bold.
 */
public class SexSelectDialog extends Dialog {

    public interface OnSexSelectListener {
        void onSelect(String value);
    }

    private final TextView maleView;
    private final TextView femaleView;
    private OnSexSelectListener listener;

    public SexSelectDialog(Context context) {
        super(context);
        setContentView(R.layout.ekyc_dialog_sex_select);
        maleView = findViewById(R.id.ekyc_sex_select_male);
        femaleView = findViewById(R.id.ekyc_sex_select_female);
        maleView.setOnClickListener(v -> select(maleView));
        femaleView.setOnClickListener(v -> select(femaleView));
        // Cancel closes the dialog without calling the listener.
        findViewById(R.id.ekyc_sex_select_cancel).setOnClickListener(v -> dismiss());
    }

    private void select(TextView view) {
        // Without a listener, a tap just closes the dialog.
        if (listener != null) {
            listener.onSelect(view.getText().toString());
        }
        dismiss();
    }

    public void setOnSexSelectListener(OnSexSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentValue(String value) {
        for (TextView view : new TextView[]{maleView, femaleView}) {
            // Matching is by exact text, so a null or unmatched value leaves both options at
            // normal weight.
            view.setTypeface(null, view.getText().toString().equals(value) ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
