package com.tencent.cloud.ekyc.ekycsdk.api;

import android.app.Activity;
import android.content.Context;

import com.tencent.cloud.ekyc.ekycsdk.callback.EkycHyCallBack;
import com.tencent.cloud.ekyc.ekycsdk.callback.OcrModeCallback;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.OcrModeStartConfig;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrType;

/**
 * EkycSdk的入口类，必先进行初始化工作
 */
public class EkycHySdk {

    /**
     * 初始化
     * @param context 全局上下文
     */
    public static void init(Context context) {
        // Must run before startEkycCheck, or that call reports error 12006. The context is held
        // only weakly, so pass the application context.
        EkycHySdkImp.getInstance().init(context);
    }

    /**
     * 初始化OCR模式的配置
     *
     * @param context       上下文
     * @param ocrSDKConfig  OCR配置
     */
    public static void initOcrModeWithConfig(Context context, OcrSDKConfig ocrSDKConfig) {
        // This is separate from init. It only configures the OCR SDK kit used by
        // startOcrModeCheck.
        EkycHySdkImp.getInstance().initOcrModeWithConfig(context, ocrSDKConfig);
    }

    /**
     * 查询传入的OCR证件种类, 是否支持使用"人脸鉴权"流程
     *
     * @param ocrType   OCR证件种类
     * @return true: 支持, false: 不支持
     */
    public static boolean isSupportedUseVerify(OcrType ocrType) {
        return EkycHySdkImp.getInstance().isSupportedUseVerify(ocrType);
    }

    /**
     * 资源清理
     */
    public static void release() {
        EkycHySdkImp.getInstance().release();
    }

    /**
     * 开始EKYC检测
     * @param ekycToken        服务提供商提供的ekycToken
     * @param ekycHyConfig       整体config文件
     * @param ekycHyCallBack     回调
     */
    public static void startEkycCheck(String ekycToken, EkycHyConfig ekycHyConfig, EkycHyCallBack ekycHyCallBack) {
        // The token's 11th character selects ekyc, compare or liveness mode. Other values and
        // shorter tokens fail with 12007.
        EkycHySdkImp.getInstance().startEkycCheck(ekycToken, ekycHyConfig, ekycHyCallBack);
    }

    /**
     * 开始OCR模式流程
     *
     * @param activity          当前UI栈的Activity
     * @param ocrModeStartConfig    OCR模式启动配置
     * @param ocrModeCallback       回调
     */
    public static void startOcrModeCheck(Activity activity, OcrModeStartConfig ocrModeStartConfig, OcrModeCallback ocrModeCallback) {
        EkycHySdkImp.getInstance().startOcrModeCheck(activity, ocrModeStartConfig, ocrModeCallback);
    }

    /**
     * Static entry point only; instances cannot be made.
     */
    private EkycHySdk() { }

}
