/*
 * Frame that pads its single child below the status bar inset and paints that strip itself.
 * onApplyWindowInsets records the inset height, and onDraw uses it for the coloured rectangle;
 * setStatusColor changes the paint and redraws.
 */
package com.tencent.cloud.ekyc.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Holds an activity's content below the status bar when the window is drawn edge to edge, painting
 * the status bar strip in one colour.
 */
public class EdgeToEdgeViewGroup extends FrameLayout {

    private final Paint statusPaint = new Paint();
    private int statusHeight = 0;

    public EdgeToEdgeViewGroup(Context context, View content) {
        super(context);
        // ViewGroups skip onDraw by default; without this the status bar strip is never painted.
        setWillNotDraw(false);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setStatusColor(int color) {
        statusPaint.setColor(color);
        invalidate();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        statusHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;
        setPadding(0, statusHeight, 0, 0);
        // The insets are returned unconsumed, so the child still receives them.
        return insets;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, and the top padding keeps the content out of
        // this strip.
        canvas.drawRect(0, 0, getWidth(), statusHeight, statusPaint);
    }
}
