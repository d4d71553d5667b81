// Stand-in for the HuiYan liveness SDK's raw result callback (the SDK isn't served).
package com.tencent.could.huiyansdk.api;

import com.tencent.could.huiyansdk.entity.ResultData;

public interface HuiYanResultDataCallBack {
    void onFailResultData(ResultData resultData);

    void onSuccessResultData(ResultData resultData);
}
