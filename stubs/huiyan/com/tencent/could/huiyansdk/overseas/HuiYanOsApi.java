// Plain stand-in for the HuiYan liveness SDK (not served; camera and liveness service): its licence check always refuses.
package com.tencent.could.huiyansdk.overseas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.could.huiyansdk.api.HuiYanResultDataCallBack;

/**
 * Keeps the context and the result-data callback; every auth ends in onFail with the licence error,
 * delivered on the main thread, as no licence passes here.
 */
public final class HuiYanOsApi {
    /** Code reported when the licence check refuses. */
    public static final int LICENSE_ERROR_CODE = 100;

    private static Context appContext;
    private static HuiYanResultDataCallBack resultDataCallBack;

    private HuiYanOsApi() {
    }

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static String getVersion() {
        // A fixed text, not the SDK version number the real call returns.
        return "stand-in";
    }

    public static void setResultDataCallBack(HuiYanResultDataCallBack callBack) {
        resultDataCallBack = callBack;
    }

    public static void startHuiYanAuth(String token, HuiYanOsConfig config, HuiYanOsAuthCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callBack == null) {
                return;
            }
            if (appContext == null) {
                callBack.onFail(LICENSE_ERROR_CODE, "sdk not initialised", "init first");
                return;
            }
            callBack.onFail(LICENSE_ERROR_CODE, "license check failed", "license refused: " + config.getAuthLicense());
        });
    }
}
