/*
 * A modal waiting dialog whose single text line can be replaced while it shows; callers size it
 * against the display through adjustDialogWidth after construction.
 */
package com.tencent.cloud.ekyc.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.R;

/**
 * Non-cancelable waiting dialog: a spinner and one line of text.
 */
public class WaitingOcrResultDialog extends Dialog {

    public static final float WIDTH_SCALE = 0.6f;

    private final TextView infoText;

    public WaitingOcrResultDialog(Context context) {
        super(context);
        setContentView(R.layout.ekyc_dialog_waiting_ocr_result);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        infoText = findViewById(R.id.ekyc_waiting_info_txt);
    }

    public void updateInfoText(String text) {
        infoText.setText(text);
    }

    // Dialog width: a share of the display width
    public void adjustDialogWidth(WindowManager manager) {
        // A null manager leaves the window's default size and background untouched.
        if (manager != null) {
            Point size = new Point();
            manager.getDefaultDisplay().getSize(size);
            // Width is 60% of the display width, truncated, e.g. 1080 px gives 648 px; height
            // follows the content.
            getWindow().setLayout((int) (size.x * WIDTH_SCALE), WindowManager.LayoutParams.WRAP_CONTENT);
            // Color 0 is fully transparent, so only the layout's own drawing shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
