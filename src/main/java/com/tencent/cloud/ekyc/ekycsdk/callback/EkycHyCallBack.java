/*
 * Delivers the check outcome to the caller: a result on success, or an error code, message and the
 * token on failure.
 */
package com.tencent.cloud.ekyc.ekycsdk.callback;

import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyResult;

/**
 * Result of {@code EkycHySdk.startEkycCheck}: exactly one of the two is called per check.
 */
public interface EkycHyCallBack {
    void onSuccess(EkycHyResult ekycHyResult);

    void onFail(int errorCode, String errorMsg, String ekycToken);
}
