/*
 * A vertical LinearLayout built in code that holds an image filling the width and, below it, a row
 * of two equal buttons. setBestImg shows a Base64 JPEG, and the two listener setters let the owner
 * decide what OK and retake do.
 */
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ocr.sdk.base.R;

/**
 * Content of the best-image confirm dialog: the captured image, OK on the left, retake on the right.
 */
public class RemindDialogContentView extends LinearLayout {
    private final ImageView bestImage;
    private final Button leftButton;
    private final Button rightButton;

    public RemindDialogContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        bestImage = new ImageView(context);
        // Keeps the image's aspect ratio while its height follows the full width.
        bestImage.setAdjustViewBounds(true);
        addView(bestImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        leftButton = new Button(context);
        leftButton.setText(R.string.txy_ocr_ok);
        rightButton = new Button(context);
        rightButton.setText(R.string.txy_ocr_retake);
        // A width of 0 with a weight of 1 for each button splits the row evenly between them.
        buttons.addView(leftButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
    }

    public void setBestImg(String base64Jpeg) {
        // Invalid Base64 makes decode throw IllegalArgumentException.
        byte[] bytes = Base64.decode(base64Jpeg, Base64.NO_WRAP);
        // decodeByteArray returns null for bytes that are not an image, which leaves the view
        // without a bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        bestImage.setImageBitmap(bitmap);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
