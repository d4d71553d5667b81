/*
 * Lets the user confirm a picked image and, on OK, crops it to a centred card shape and reports
 * the result through the ClipCallback held in ClipImageCache. onCreate decodes the image once into
 * the image field, which clip later reads. If decoding fails, the screen answers with an error and
 * closes before any view is built. Every outcome goes through answer or onBackPressed, which both
 * finish the activity. The answered flag stops a later back press from adding onCancel after a
 * result.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ocr.sdk.base.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Clip screen: shows the picked image (Intent data Uri, or the cached JPEG bytes) and, on OK, cuts
 * out the largest centred card-shaped part (ID-1, 85.6 x 54 mm) and returns it as a Base64 JPEG to
 * the cached ClipCallback.
 */
public class ClipImageActivity extends Activity {
    /**
     * Width over height, about 1.585; the crop is sized from whichever side of the image limits
     * it.
     */
    private static final float CARD_RATIO = 85.6f / 54f;
    private Bitmap image;
    /**
     * Set by answer and by the first back press; once set, further back presses only finish the
     * screen.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A Uri in the Intent wins over the cached bytes; with neither, image stays null and
            // the error path below runs.
            if (getIntent().getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
                    image = BitmapFactory.decodeStream(in);
                }
            } else if (ClipImageCache.Holder.INSTANCE.imageBytes != null) {
                byte[] bytes = ClipImageCache.Holder.INSTANCE.imageBytes;
                image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            answer(null, "clip image can not be read");
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(image);
        // Height 0 with weight 1 lets the image take all the height left above the button row.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.txy_ocr_cancel);
        // Cancel goes through onBackPressed, so the button and the back key report onCancel the
        // same way.
        cancel.setOnClickListener(v -> onBackPressed());
        Button ok = new Button(this);
        ok.setId(R.id.txy_clip_ok_button);
        ok.setText(R.string.txy_ocr_ok);
        ok.setOnClickListener(v -> clip());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    private void clip() {
        ClipCallback callback = ClipImageCache.Holder.INSTANCE.clipCallback;
        if (callback != null) {
            callback.showLoading();
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // The crop is as large as fits: a 1000x800 image gives clipWidth min(1000, round(800 x
        // 1.585) = 1268) = 1000 and clipHeight min(800, round(1000 / 1.585) = 631) = 631, taken
        // from (0, 84).
        int clipWidth = Math.min(width, Math.round(height * CARD_RATIO));
        int clipHeight = Math.min(height, Math.round(clipWidth / CARD_RATIO));
        // Both offsets are non-negative because each clip size is capped at the image size;
        // integer halving leaves an odd spare pixel on the right or bottom. Math.max keeps each
        // size at least 1, as createBitmap rejects zero.
        Bitmap card = Bitmap.createBitmap(image, (width - clipWidth) / 2, (height - clipHeight) / 2,
                Math.max(1, clipWidth), Math.max(1, clipHeight));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; NO_WRAP keeps the Base64 text on one line.
        if (card.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            answer(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), null);
        } else {
            answer(null, "clip image can not be compressed");
        }
    }

    @Override
    public void onBackPressed() {
        ClipCallback callback = ClipImageCache.Holder.INSTANCE.clipCallback;
        if (!answered && callback != null) {
            answered = true;
            callback.onCancel();
        }
        finish();
    }

    private void answer(String imageBase64, String errorMsg) {
        // A non-null imageBase64 always means success and errorMsg is then ignored; with no
        // callback the screen still closes.
        ClipCallback callback = ClipImageCache.Holder.INSTANCE.clipCallback;
        answered = true;
        if (callback != null) {
            if (imageBase64 != null) {
                callback.onSuccess(imageBase64);
            } else {
                callback.onError(errorMsg);
            }
        }
        finish();
    }
}
