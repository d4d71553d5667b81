/*
 * Native Android view for the RNTCustomTextView component: a FrameLayout holding one TextView, and
 * every setter forwards its label, text color, background color or click listener to that inner
 * TextView.
 */
package com.prilalin.wanhelp.rn_packages.text3d;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CustomTextView extends FrameLayout {
    private TextView textView;

    public CustomTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Built in the constructor, so the TextView exists before any setter can run; until props
        // arrive it shows placeholder text, black on white.
        textView = new TextView(getContext());
        textView.setText("Android Native View");
        textView.setTextColor(Color.BLACK); // 默认黑色文字
        textView.setBackgroundColor(Color.WHITE); // 默认白色背景
        this.addView(textView);
    }

    public void setLabel(String label) {
        textView.setText(label);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setViewColor(int color) {
        textView.setBackgroundColor(color);
    }

    public void setOnViewClickListener(View.OnClickListener listener) {
        textView.setOnClickListener(listener);
    }
}
