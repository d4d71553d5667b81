package com.tencent.cloud.ekyc.base.callback;

/**
 * Button events of {@link com.tencent.cloud.ekyc.base.view.ErrorInfoDialog}.
 */
public interface ErrorDialogEventListener {
    /**
     * 确认/退出按钮
     */
    void onError();

    /**
     * 重试按钮
     */
    void onReTry();
}
