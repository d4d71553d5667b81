/*
 * A TextView whose setters map the capture screen's tip settings onto plain TextView calls. The
 * colour and size setters ignore the value -2 and leave the current one in place.
 */
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;


/**
 * Guide text over the camera preview, with an optional background and icon. -2 keeps the default
 * colour or size.
 */
public class OcrDetectTipsView extends TextView {
    public OcrDetectTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowText(String text) {
        setText(text);
    }

    public void setShowBackground(boolean show) {
        // 0x99000000 is ARGB black with alpha 0x99 (153 of 255), which gives a translucent dark
        // band behind the text.
        setBackgroundColor(show ? 0x99000000 : Color.TRANSPARENT);
    }

    public void setShowIcon(boolean show) {
        // A resource id of 0 draws no icon on the left.
        setCompoundDrawablesWithIntrinsicBounds(show ? android.R.drawable.ic_dialog_info : 0, 0, 0, 0);
    }

    public void setShowTextColor(int color) {
        if (color != -2) {
            setTextColor(color);
        }
    }

    public void setShowTextSize(float size) {
        if (size != -2) {
            setTextSize(size);
        }
    }
}
