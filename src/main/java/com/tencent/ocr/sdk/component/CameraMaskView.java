/*
 * The capture fragment configures this view (card shape, mask type, frame size), then drives it
 * with scan states, check states and tip texts while detection runs. getCenterMarkRect is the
 * single source of the frame's position: onDraw paints around it and getPreViewRect scales it into
 * camera frame pixels. A change to its formula therefore moves the drawn frame and the crop
 * together. The scan line comes from one lazily made ValueAnimator that is reused across scans.
 */
package com.tencent.ocr.sdk.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the preview around the card frame, draws the frame (white, green when the card passes, red
 * when it fails), a scan line while detecting and the tips below. It also maps the frame onto the
 * camera frame, so the kit crops exactly what the user sees inside it.
 */
public class CameraMaskView extends View {
    /**
     * Made on the first scan start and kept; cancel stops it without discarding it.
     */
    public ValueAnimator maskAnimator;
    public boolean isMaskAnimating;
    public String tipsText = "";
    public Paint tipsTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paints the scan line in onDraw.
     */
    public Paint tipsHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 by default, which draws no guide box.
     */
    private int maskViewType;
    /**
     * -1 draws the white frame; it is reset to -1 whenever a scan starts.
     */
    private int checkState = -1;
    /** Card width / height: ID-1 cards by default. */
    private float cardRatio = 85.6f / 54f;
    private float scanProgress;
    /**
     * Zero until setFrameSize is called, which keeps getPreViewRect returning null.
     */
    private int frameWidth;
    private int frameHeight;

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black over the preview outside the frame.
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        // Stroke widths in dp and the text size in sp are turned into pixels with the display
        // density.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        tipsTextPaint.setColor(Color.WHITE);
        tipsTextPaint.setTextAlign(Paint.Align.CENTER);
        tipsTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        tipsHintPaint.setColor(Color.WHITE);
        tipsHintPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** 1 photo side of an ID card, 2 emblem side (a guide box is drawn), anything else a plain frame. */
    public void setMaskViewType(int maskViewType) {
        this.maskViewType = maskViewType;
    }

    /** 0 starts the scan line; any other state stops it. */
    public void setScanState(int scanState) {
        // Stopping clears isMaskAnimating first, so the next onDraw skips the scan line.
        if (scanState != 0) {
            if (maskAnimator != null) {
                isMaskAnimating = false;
                maskAnimator.cancel();
            }
            return;
        }
        checkState = -1;
        if (maskAnimator == null) {
            // One sweep from the top to the bottom of the frame every 2000 ms, repeating until
            // cancelled; each update stores the progress and redraws.
            maskAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
            maskAnimator.setRepeatCount(ValueAnimator.INFINITE);
            maskAnimator.addUpdateListener(animation -> {
                scanProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        isMaskAnimating = true;
        maskAnimator.start();
    }

    public void setMaskTips(String tips) {
        tipsText = tips;
        // Uses postInvalidate, so tips and check state can be updated from any thread.
        postInvalidate();
    }

    /** 0 no card found, 1 passed, 2 not passed. */
    public void setCheckState(int checkState) {
        this.checkState = checkState;
        postInvalidate();
    }

    /** 2 licence plate, 3 VIN strip, 4 driving licence, 5 vehicle licence. */
    public void setCardShape(Context context, int shape) {
        // Ratios are width over height; shapes 0, 1 and any unknown value fall back to ID-1.
        switch (shape) {
            case 2:
                cardRatio = 3.14f;
                break;
            case 3:
                cardRatio = 6f;
                break;
            case 4:
            case 5:
                cardRatio = 88f / 60f;
                break;
            default:
                cardRatio = 85.6f / 54f;
                break;
        }
        postInvalidate();
    }

    /** Size of the camera frame the kit crops, as it stands upright on the screen. */
    public void setFrameSize(int width, int height) {
        // Does not redraw; the size only feeds the rect calculations.
        frameWidth = width;
        frameHeight = height;
    }

    /** The card frame in view pixels (before layout, in camera frame pixels). */
    public Rect getCenterMarkRect() {
        int width = getWidth() > 0 ? getWidth() : frameWidth;
        int height = getHeight() > 0 ? getHeight() : frameHeight;
        // The frame takes 85% of the width unless that makes it taller than 70% of the height. A
        // 1080x1920 view gives 918x579 at (81, 670); a 1920x1080 view first gets 1632x1029, which
        // is capped to 756 high and 1198 wide.
        int cardWidth = (int) (width * 0.85f);
        int cardHeight = (int) (cardWidth / cardRatio);
        if (cardHeight > height * 0.7f) {
            cardHeight = (int) (height * 0.7f);
            cardWidth = (int) (cardHeight * cardRatio);
        }
        int left = (width - cardWidth) / 2;
        int top = (height - cardHeight) / 2;
        return new Rect(left, top, left + cardWidth, top + cardHeight);
    }

    /** The card frame in camera frame pixels, with even edges for NV21; null before the frame size is known. */
    public Rect getPreViewRect() {
        if (frameWidth <= 0 || frameHeight <= 0) {
            return null;
        }
        Rect mark = getCenterMarkRect();
        // Scale from view to camera frame; before layout the mark is already in frame pixels, so
        // the scale is 1.
        float scaleX = getWidth() > 0 ? (float) frameWidth / getWidth() : 1f;
        float scaleY = getHeight() > 0 ? (float) frameHeight / getHeight() : 1f;
        // Each edge is clamped to the frame, then & ~1 clears the lowest bit so it is even (447
        // becomes 446). A 720x1280 frame behind a 1080x1920 view turns the mark (81, 670, 999,
        // 1249) into (54, 446, 666, 832).
        int left = Math.max(0, (int) (mark.left * scaleX)) & ~1;
        int top = Math.max(0, (int) (mark.top * scaleY)) & ~1;
        int right = Math.min(frameWidth, (int) (mark.right * scaleX)) & ~1;
        int bottom = Math.min(frameHeight, (int) (mark.bottom * scaleY)) & ~1;
        // Null when clamping leaves no area.
        return right > left && bottom > top ? new Rect(left, top, right, bottom) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect mark = getCenterMarkRect();
        // Four rects cover everything outside the mark, leaving the card area undimmed.
        canvas.drawRect(0, 0, getWidth(), mark.top, maskPaint);
        canvas.drawRect(0, mark.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, mark.top, mark.left, mark.bottom, maskPaint);
        canvas.drawRect(mark.right, mark.top, getWidth(), mark.bottom, maskPaint);
        // 1 is green, 2 is red, and anything else (including 0 and -1) is white.
        framePaint.setColor(checkState == 1 ? Color.GREEN : checkState == 2 ? Color.RED : Color.WHITE);
        canvas.drawRect(mark, framePaint);
        if (maskViewType == 1 || maskViewType == 2) {
            // photo side: portrait box on the right; emblem side: emblem box top left
            int size = mark.height() / (maskViewType == 1 ? 2 : 4);
            int left = maskViewType == 1 ? mark.right - size - mark.width() / 10 : mark.left + mark.width() / 12;
            int top = maskViewType == 1 ? mark.centerY() - size / 2 : mark.top + mark.height() / 8;
            canvas.drawRect(left, top, left + size, top + size, framePaint);
        }
        if (isMaskAnimating) {
            // scanProgress runs from 0 to 1 over the frame's height, so the line moves from the
            // top edge to the bottom edge.
            float y = mark.top + mark.height() * scanProgress;
            canvas.drawLine(mark.left, y, mark.right, y, tipsHintPaint);
        }
        if (tipsText != null) {
            // Centred on the view, with the baseline two text sizes below the frame's bottom edge.
            canvas.drawText(tipsText, getWidth() / 2f, mark.bottom + tipsTextPaint.getTextSize() * 2, tipsTextPaint);
        }
    }
}
