package com.tencent.cloud.ekyc.base.callback;

/**
 * Button events of {@link com.tencent.cloud.ekyc.base.view.ErrorInfoDialog}.
 */
public interface ErrorDialogEventListener {
    /**
     * The confirm (exit) button was tapped.
     */
    void onError();

    /**
     * The retry button was tapped.
     */
    void onReTry();
}
