/*
 * Builds in code a dialog with an 18sp title over a detail text, both given by the caller. The
 * caller also chooses whether back presses and outside touches close it, and the activity is set
 * as its owner.
 */
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Explains why the camera is needed while the system permission prompt is up.
 */
public class PermissionDialog extends Dialog {
    public PermissionDialog(Activity activity, String title, String detail, boolean cancelable) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        TextView detailView = new TextView(activity);
        detailView.setText(detail);
        layout.addView(titleView);
        layout.addView(detailView);
        setContentView(layout);
        setCancelable(cancelable);
        setOwnerActivity(activity);
    }
}
