/*
 * Horizontal bar of four equal-width labels built in code; each FlowState update rewrites the
 * label at its type's ordinal, with text, weight and color taken from the state.
 */
package com.tencent.cloud.ekyc.ekycsdk.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.entity.FlowState;

/**
 * The four-step bar of the flow: one label per step ("1 card", "2 confirm" ...), the current step
 * bold, finished steps marked done.
 */
public class StateGroupView extends LinearLayout {

    private final TextView[] steps = new TextView[4];

    public StateGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < steps.length; i++) {
            steps[i] = new TextView(context);
            steps[i].setGravity(Gravity.CENTER);
            // Zero width with weight 1 splits the row evenly into quarters.
            addView(steps[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void updateFlowState(FlowState flowState) {
        // An ordinal above 3 would fall outside the array; CheckType has exactly four constants.
        TextView step = steps[flowState.getType().ordinal()];
        String text = flowState.getIndexText() + " " + flowState.getStateTxt();
        if (flowState.isSuccess()) {
            // E.g. index 2, state Confirm and success give "2 Confirm ✓".
            text = text + " ✓";
        }
        step.setText(text);
        step.setTypeface(null, flowState.isCurrent() ? Typeface.BOLD : Typeface.NORMAL);
        // Current or finished steps use the active color, pending ones the divider color.
        step.setTextColor(getResources().getColor(flowState.isCurrent() || flowState.isSuccess()
                ? R.color.ekyc_state_active_color : R.color.ekyc_div_color, null));
    }
}
