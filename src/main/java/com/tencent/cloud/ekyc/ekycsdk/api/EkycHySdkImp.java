/*
 * Singleton behind the public facade that holds the SDK's session state: a weak context, the last
 * config and callback, and a CommonCache for the current check. init must run first; it wires up
 * logging, the base manager, the face SDK and crash/buried-point reporting, and sets initialized.
 * startEkycCheck validates its input and reads the token's mode character, then launches
 * StateShowActivity with the state manager primed for card OCR or face check. Outcomes return
 * through callErrorCallBack and callSuccessCallBack, which notify the host callback and upload a
 * buried point.
 */
package com.tencent.cloud.ekyc.ekycsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.base.manager.EkycBaseManager;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.callback.EkycHyCallBack;
import com.tencent.cloud.ekyc.ekycsdk.callback.OcrModeCallback;
import com.tencent.cloud.ekyc.ekycsdk.entity.CardOCRConfig;
import com.tencent.cloud.ekyc.ekycsdk.entity.CommonCache;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyResult;
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.OcrModeStartConfig;
import com.tencent.cloud.ekyc.ekycsdk.ocr.OcrModeHelper;
import com.tencent.could.component.common.ai.callback.CrashListener;
import com.tencent.could.component.common.ai.utils.CloudCrashHandler;
import com.tencent.could.huiyansdk.overseas.HuiYanOsApi;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrType;

import java.lang.ref.WeakReference;

/**
 * EkycHySdk的实现类
 */
public class EkycHySdkImp {


    private static final String TAG = "EkycHySdkImp";
    /**
     * 崩溃过滤使用
     */
    private static final String EKYC_FILTER = "com.tencent.cloud.ekyc";

    /**
     * Java runs field initializers before this body, so commonCache already exists here even
     * though it is declared further down.
     */
    private EkycHySdkImp() {
        commonCache.reset();
    }


    /**
     * The holder class is loaded on the first getInstance call, so the singleton is created lazily
     * and exactly once by the JVM.
     */
    private static final class EkycHySdkImpHolder {
        private static final EkycHySdkImp INSTANCE = new EkycHySdkImp();
    }

    /**
     * Held weakly so the singleton does not keep the context alive; getAppContext returns null
     * before init or after the context is collected.
     */
    private WeakReference<Context> contextWeakReference;
    private WeakReference<Context> resContextWeakReference;
    /**
     * Callback and config outlive a single run so that reStartEkycCheck can replay the last call
     * with them.
     */
    private EkycHyCallBack ekycHyCallBack;
    private EkycHyConfig ekycHyConfig;
    private CommonCache commonCache = new CommonCache();

    /**
     * Only init sets this to true.
     */
    private boolean initialized = false;

    /**
     * Crashes reported by the handler are recorded as a "Crash" buried point and uploaded at once;
     * empty crash text is ignored.
     */
    private void initBuried(final Context context) {
        CloudCrashHandler.instance().init(context, "ekyc",true, EKYC_FILTER, true);
        CloudCrashHandler.instance().addCrashListener(new CrashListener() {
            @Override
            public void onCrash(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                BuriedPointManager.getInstance().addBuriedPointInfo("Crash", "Crash", result);
                BuriedPointManager.getInstance().uploadBuriedPointInfo();
            }
        });
        BuriedPointManager.getInstance().initBasePageInfo(context);
        BuriedPointManager.getInstance().initManager("v1.0.0.27", false);
        BuriedPointManager.getInstance().setReflectVersion(HuiYanOsApi.getVersion());
    }

    /**
     * Relies on ekycHyConfig already being set by startEkycCheck. The OCR config it builds carries
     * the current token and OCR region type to the state manager before the activity starts.
     */
    private void startEkycMode() {
        Context context = getAppContext();
        OcrCheckConfig ocrCheckConfig = new OcrCheckConfig();
        ocrCheckConfig.setToken(commonCache.getEkycToken());
        ocrCheckConfig.setOcrType(ekycHyConfig.getOcrType());
        EkycStateManager.getInstance().setOcrConfig(ocrCheckConfig);
        Intent intent = new Intent(context, StateShowActivity.class);
        // NEW_TASK is required because the stored context may be an application context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        BuriedPointManager.getInstance().addBuriedPointInfo("InitSDK", "InitFinish");
        BuriedPointManager.getInstance().getNetWorkType(getAppContext());
    }

    private void startLivenessRelatedMode() {
        // Replaces the CARD_IDENTIFY state set in startEkycCheck, so both compare and liveness
        // modes begin with the face check.
        EkycStateManager.getInstance().setCurrentState(CheckType.FACE_CHECK);
        Context context = getAppContext();
        Intent intent = new Intent(context, StateShowActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 回调错误信息
     * @param code 错误码
     * @param msg 错误描述
     */
    public void callErrorCallBack(int code, String msg) {
        // With no callback registered, the error is still recorded and uploaded.
        if (ekycHyCallBack != null) {
            ekycHyCallBack.onFail(code, msg, commonCache.getEkycToken());
        }

        BuriedPointManager.getInstance().addBuriedPointInfo("OnResult",
                "ErrorCallBack", BuriedPointManager.createErrorInfo(code, msg));
        BuriedPointManager.getInstance().uploadBuriedPointInfo();
    }

    /**
     * 创建result，并回调
     */
    public void callSuccessCallBack() {
        // The result carries only the token of the current run.
        if (ekycHyCallBack != null) {
            EkycHyResult ekycHyResult = new EkycHyResult();
            ekycHyResult.setEkycToken(commonCache.getEkycToken());
            ekycHyCallBack.onSuccess(ekycHyResult);
        }

        BuriedPointManager.getInstance().addBuriedPointInfo("OnResult", "EkycSuccess");
        BuriedPointManager.getInstance().uploadBuriedPointInfo();
    }

    /**
     * 获取context
     * @return context
     */
    public Context getAppContext() {
        if (contextWeakReference == null) {
            return null;
        }
        return contextWeakReference.get();
    }

    public CommonCache getCommonCache() {
        return commonCache;
    }

    public EkycHyConfig getEkycHyConfig() {
        return ekycHyConfig;
    }

    /**
     * 获取当前app下的license文件名称
     *
     * @return license文件名
     */
    public String getLicenseFile() {
        // Returns an empty name when no check has been started yet.
        return ekycHyConfig == null ? "" : ekycHyConfig.getLicenseName();
    }

    public Context getResContext() {
        if (resContextWeakReference == null) {
            return null;
        }
        return resContextWeakReference.get();
    }

    public void init(Context context) {
        contextWeakReference = new WeakReference<Context>(context);
        HuiYanOsApi.init(context);
        LogUtil.getInstance().init(context);
        EkycBaseManager.getInstance().init(context);
        initBuried(context);
        initialized = true;
    }


    public boolean isSupportedUseVerify(OcrType ocrType) {
        return OcrModeHelper.getInstance().isVerifyOcrType(ocrType);
    }

    public void reStartEkycCheck() {
        LogUtil.getInstance().debug(TAG, "reStartEkycCheck");
        // The cached token is read as an argument before startEkycCheck resets the cache, so it
        // survives the reset.
        startEkycCheck(commonCache.getEkycToken(), ekycHyConfig, ekycHyCallBack);
    }

    public void release() {
        // Only the log utility is released. initialized, the stored config and the callback stay as
        // they are.
        LogUtil.getInstance().release();
    }

    /**
     * The value lasts until the next startEkycCheck, whose reset clears it.
     */
    public void setCardOcrConfig(CardOCRConfig cardOcrConfig) {
        if (commonCache != null) {
            commonCache.setCardOCRConfig(cardOcrConfig);
        }
    }

    public void setResContext(Context context) {
        resContextWeakReference = new WeakReference<Context>(context);
    }

    /**
     * 启动整个流程,根据token第11位字符选择检测模式
     * @param token 检测token
     */
    public void startEkycCheck(String token, EkycHyConfig config, EkycHyCallBack callBack) {
        // 清理上次检测的缓存
        commonCache.reset();
        if (config == null) {
            callErrorCallBack(12007, getAppContext().getString(R.string.txy_ekyc_error_msg_check_param));
            return;
        }
        // State, token and language are applied before the initialized check, so a call rejected with
        // 12006 still updates them.
        EkycStateManager.getInstance().setCurrentState(CheckType.CARD_IDENTIFY);
        EkycBaseManager.getInstance().setCurrentToken(token);
        commonCache.setEkycToken(token);
        //设置语言类型
        EkycBaseManager.getInstance().setLanguageStyle(config.getLanguageStyle());
        EkycBaseManager.getInstance().setLanguageCode(config.getLanguageCode());

        // Stored before the initialized check so that error reaches this callback, and so
        // reStartEkycCheck can reuse both.
        this.ekycHyCallBack = callBack;
        this.ekycHyConfig = config;
        if (!initialized) {
            callErrorCallBack(12006, "");
            return;
        }

        // An empty token fails with 12007, like a token too short to select a mode.
        if(TextUtils.isEmpty(token)) {
            LogUtil.getInstance().error(TAG, "token is null.");
            callErrorCallBack(12007, "Unsupported token！");
            return;
        }

        // The mode character sits at index 10, so a token needs at least 11 characters.
        if (token.length() <= 10) {
            callErrorCallBack(12007, "Unsupported token！");
            return;
        }

        // Example: for a token whose 11th character is '2', checkMode becomes "compare" and the
        // face check starts; any character other than 1, 2 or 3 fails with 12007.
        char type = token.charAt(10);
        if (type == '1') {
            // ekyc模式
            commonCache.setCheckMode("ekyc");
            startEkycMode();
        } else if (type == '2') {
            // 比对模式
            commonCache.setCheckMode("compare");
            startLivenessRelatedMode();
        } else if (type == '3') {
            // 活体模式
            commonCache.setCheckMode("liveness");
            startLivenessRelatedMode();
        } else {
            callErrorCallBack(12007, "Unsupported token！");
        }
    }

    /**
     * OcrModeHelper.getInstance() is called with its result discarded before the OCR kit is
     * configured.
     */
    public static void initOcrModeWithConfig(Context context, OcrSDKConfig ocrSDKConfig) {
        OcrModeHelper.getInstance();
        OcrSDKKitBase.getInstance().initWithConfig(context, ocrSDKConfig);
    }

    public void startOcrModeCheck(Activity activity, OcrModeStartConfig ocrModeStartConfig, OcrModeCallback ocrModeCallback) {
        OcrModeHelper.getInstance().startOcr(activity, ocrModeStartConfig, ocrModeCallback);
    }

    public static EkycHySdkImp getInstance() {
        return EkycHySdkImpHolder.INSTANCE;
    }
}
