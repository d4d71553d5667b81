// Stand-in for the HuiYan liveness SDK's auth callback (the SDK isn't served).
package com.tencent.could.huiyansdk.overseas;

import com.tencent.could.huiyansdk.entity.HuiYanOsAuthResult;

public interface HuiYanOsAuthCallBack {
    void onSuccess(HuiYanOsAuthResult result);

    void onFail(int code, String msg, String errorMsg);
}
