/*
 * One mutable record per flow step that StateGroupView renders: the step type and its index label
 * are fixed, while success, current and state text can be changed on the same object before the
 * bar is redrawn.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;

/**
 * Display state of one step in the step bar.
 */
public class FlowState {
    /**
     * Its ordinal picks the label slot in StateGroupView.
     */
    private final CheckType type;
    private boolean isSuccess;
    private boolean isCurrent;
    private String stateTxt;
    /**
     * Printed before the state text, e.g. index 1 and state Card render as "1 Card".
     */
    private final String indexText;

    public FlowState(CheckType type, boolean isSuccess, boolean isCurrent, String stateTxt, String indexText) {
        this.type = type;
        this.isSuccess = isSuccess;
        this.isCurrent = isCurrent;
        this.stateTxt = stateTxt;
        this.indexText = indexText;
    }

    public CheckType getType() {
        return type;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public String getStateTxt() {
        return stateTxt;
    }

    public void setStateTxt(String stateTxt) {
        this.stateTxt = stateTxt;
    }

    public String getIndexText() {
        return indexText;
    }
}
