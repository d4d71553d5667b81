/*
 * Receives the ResultData the face SDK reports on success or failure, stores it on the fragment
 * and logs its response, so FaceCheckFragment.onCompareFailed can use the server's reply.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.could.huiyansdk.api.HuiYanResultDataCallBack;
import com.tencent.could.huiyansdk.entity.ResultData;

class FaceCheckResultCallBack implements HuiYanResultDataCallBack {

    final FaceCheckFragment fragment;

    FaceCheckResultCallBack(FaceCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailResultData(ResultData resultData) {
        // Each call overwrites the previous value, so only the latest data is kept.
        fragment.resultData = resultData;
        LogUtil.getInstance().debug("FaceCheckFragment", "onFailResultData: " + resultData.response);
    }

    @Override
    public void onSuccessResultData(ResultData resultData) {
        fragment.resultData = resultData;
        LogUtil.getInstance().debug("FaceCheckFragment", "onSuccessResultData: " + resultData.response);
    }
}
