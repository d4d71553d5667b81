/*
 * A plain Dialog whose only addition is the theme resource passed to the Dialog constructor.
 */
package com.tencent.ocr.sdk.component;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog of the capture screen's reminders, styled by the given theme.
 */
public class RemindDialog extends Dialog {
    public RemindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
