/*
 * Builds the capture and clip dialogs in code and remembers the latest one in a weak reference, so
 * dismissClipDialog can close it later for its owner activity; the other helpers map an OcrType to
 * a mask guide number and a localized name.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.utils.DialogMessage;

import java.lang.ref.WeakReference;

/**
 * Dialogs and card names of the capture and clip screens.
 */
public class ClipDialogUtils {
    /**
     * Each create call replaces it, so only the most recent dialog can be dismissed here; the weak
     * reference keeps neither a closed dialog nor its activity alive.
     */
    private static WeakReference<Dialog> lastDialog;

    /** Dismisses the last dialog made here for this activity, if it still shows. */
    public static void dismissClipDialog(Activity activity) {
        Dialog dialog = lastDialog == null ? null : lastDialog.get();
        // The owner check keeps one activity from closing a dialog that another activity created.
        if (dialog != null && dialog.getOwnerActivity() == activity && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Mask guide: 1 photo side of an ID card, 2 emblem side, 0 a plain card frame. */
    public static int getMaskViewType(OcrType ocrType) {
        // Any type other than the two ID card sides, including null, gives 0.
        if (ocrType == OcrType.IDCardOCR_FRONT) {
            return 1;
        }
        return ocrType == OcrType.IDCardOCR_BACK ? 2 : 0;
    }

    /** The card's name in the context's language (txy_ocr_type_name_ORDINAL), "" when it has none. */
    public static String getCardName(Context context, OcrType ocrType) {
        if (ocrType == null) {
            return "";
        }
        // The resource name uses the enum's ordinal, e.g. ordinal 3 looks up txy_ocr_type_name_3,
        // so reordering OcrType changes every name; getIdentifier gives 0 when no such string
        // exists.
        int id = context.getResources().getIdentifier("txy_ocr_type_name_" + ocrType.ordinal(), "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** The card's name, or the word for any card. */
    public static String getOcrTypeName(Context context, OcrType ocrType) {
        String name = getCardName(context, ocrType);
        // An empty name, from a null type or a missing resource, falls back to the generic card
        // word.
        return name.isEmpty() ? context.getString(R.string.txy_ocr_type_card) : name;
    }

    /**
     * A title, a text and two buttons. autoDismiss closes the dialog before a button's listener
     * runs; cancelable lets the back key close it.
     */
    public static Dialog createRemindDialog(Activity activity, CharSequence title, String info, String leftText, String rightText,
                                            boolean isLandscape, boolean autoDismiss, boolean cancelable,
                                            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        Dialog dialog = new Dialog(activity);
        LinearLayout content = column(activity);
        if (title != null) {
            // A null title adds no title row.
            content.addView(text(activity, title, 18));
        }
        content.addView(text(activity, info, 14));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(button(activity, dialog, leftText, autoDismiss, leftListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(activity, dialog, rightText, autoDismiss, rightListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setOwnerActivity(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width is half the display in landscape and 80% otherwise, e.g. 1080 px gives 540 or 864;
        // the caller still has to call show().
        dialog.getWindow().setLayout((int) (metrics.widthPixels * (isLandscape ? 0.5f : 0.8f)), ViewGroup.LayoutParams.WRAP_CONTENT);
        lastDialog = new WeakReference<>(dialog);
        return dialog;
    }

    /** A spinner with the message title; a non-null listener adds a cancel button. */
    public static Dialog createLoadingDialog(Activity activity, DialogMessage message, DialogInterface.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(activity);
        LinearLayout content = column(activity);
        content.addView(new ProgressBar(activity));
        // A null message throws here, because its title is read directly.
        content.addView(text(activity, message.messageTitle, 14));
        if (cancelListener != null) {
            Button cancel = new Button(activity);
            cancel.setText(activity.getString(R.string.txy_ocr_cancel));
            // The cancel button doesn't dismiss the dialog by itself; the listener gets the dialog
            // and BUTTON_NEGATIVE and decides.
            cancel.setOnClickListener(v -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            content.addView(cancel);
        }
        dialog.setContentView(content);
        // Not cancelable, so the back key can't close the spinner.
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        lastDialog = new WeakReference<>(dialog);
        return dialog;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding converted to pixels and truncated: density 2.75 gives 44.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    private static TextView text(Context context, CharSequence text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        // setTextSize with one argument takes sp.
        view.setTextSize(sizeSp);
        return view;
    }

    private static Button button(Context context, Dialog dialog, String text, boolean autoDismiss, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            // With autoDismiss the dialog is closed before the listener runs; with a null listener
            // the click still dismisses.
            if (autoDismiss) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return button;
    }
}
