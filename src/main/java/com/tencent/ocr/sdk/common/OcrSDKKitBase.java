/*
 * Acts as a singleton entry point for the OCR SDK. initWithConfig must run first: it sets the
 * framework type, initialises SdkCommonCache and sets haveInit, which the start methods check. The
 * start methods record listeners, OCR type, UI config and silent mode in the shared
 * SdkCommonCache, then launch the portrait or landscape detect activity, which reads those values.
 * The UI helpers look up the current fragment from the same cache and only log a warning when none
 * is attached. release clears the cache, releases the logger and drops the singleton.
 */
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.activity.OcrLandDetectActivity;
import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.holder.YouTuConnector;
import com.tencent.ocr.sdk.utils.LogUtils;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.f;

import java.util.HashMap;

public class OcrSDKKitBase {
    private static final String TAG = OcrSDKKitBase.class.getSimpleName();
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private volatile static OcrSDKKitBase instance = null;
    /**
     * Belongs to the instance, and release discards the instance. The next getInstance therefore
     * returns an object with haveInit false, so initWithConfig must be called again.
     */
    private volatile boolean haveInit = false;

    /**
     * 仅仅清理实例，对于其余情况，还是由各个类自己负主要责清理工作
     */
    private static void clearInstance() {
        // A quick unsynchronised check that skips taking the lock when there is nothing to clear;
        // the actual write happens under the class lock.
        if(null == OcrSDKKitBase.instance){
            return;
        }
        synchronized (OcrSDKKitBase.class){
            OcrSDKKitBase.instance = null;
        }
    }

    public final String getVersion() {
        return "ocrsdk-base";
    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static OcrSDKKitBase getInstance(){
        if( null == OcrSDKKitBase.instance){
            synchronized (OcrSDKKitBase.class){
                if( null == OcrSDKKitBase.instance){
                    OcrSDKKitBase.instance = new OcrSDKKitBase();
                }
            }
        }
        return OcrSDKKitBase.instance;
    }

    /**
     * OCR结束识别，对于OCR通用资源的最后清理
     */
    public void release(){
        LogUtils logger = LogUtils.OcrLoggerHolder.INSTANCE;
        logger.info(TAG, "OCR SDK base call release");
        // The release message is logged and the cache cleared before logger.release(), so the log
        // line is written while the logger is still usable.
        SdkCommonCache.Holder.INSTANCE.clearCache();

        logger.release();
        OcrSDKKitBase.clearInstance();
    }

    /**
     * 初始化OCR的SDK
     * @param context 上下文
     * @param config 配置文件类
     */
    public void initWithConfig(Context context, OcrSDKConfig config){
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        // The chained assignment stores the mode in the shared cache and in the local variable at
        // once; the branches below then derive the framework type from it.
        SdkMode sdkMode = sdkCommonCache.sdkMode = SdkMode.YT_SDK_WM_OCR;
        YouTuConnector youTuConnector = sdkCommonCache.youTuConnector;
        // 按SDK模式选择框架类型
        int modeIndex;
        // Only YT_SDK_WM_OCR gives YT_FW_OCR_TYPE. Every other mode leaves the type at
        // YT_FW_UNKNOWN.
        if (sdkMode != SdkMode.YT_SDK_WM_OCR) {
            modeIndex = 0;
        } else {
            modeIndex = 1;
        }
        f.c frameworkType = f.c.YT_FW_UNKNOWN;
        if (modeIndex != 0) {
            if (modeIndex != 1) {
                Log.e("YouTuConnecter", "error mode");
            } else {
                frameworkType = f.c.YT_FW_OCR_TYPE;
            }
        }
        youTuConnector.frameworkType = frameworkType;
        sdkCommonCache.initSdk(context, config);
        // Set only after initSdk returns. If initSdk throws, later start calls still report
        // OcrSdk.CallInitFirst.
        haveInit = true;
    }

    /**
     * 开始进入OCR识别界面，并设置OCR监听器
     * @param activityContext activity上下文
     * @param ocrType OCR类型
     * @param listener 监听器
     */
    public void startProcessOcrBaseImage(Activity activityContext, OcrType ocrType, ImageOcrParams imageOcrParams, CustomConfigUi customConfigUi, boolean needCurrentUi, ISDKKitImageResultListener listener){
        // Delegates first and sets imageOcrParams afterwards, because the delegated overload
        // resets imageOcrParams to null; the reverse order would wipe the parameters.
        startProcessOcrBaseImage(activityContext, ocrType, customConfigUi, needCurrentUi, listener);
        SdkCommonCache.Holder.INSTANCE.imageOcrParams = imageOcrParams;
    }

    public void startProcessOcrBaseImage(Activity activityContext, OcrType ocrType, CustomConfigUi customConfigUi, boolean needCurrentUi, ISDKKitImageResultListener listener){
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        // Cleared on every plain start so that params from an earlier image-params call do not
        // carry over.
        sdkCommonCache.imageOcrParams = null;
        // Reports OcrSdk.CallInitFirst only when a listener is given, and then does not start.
        if(!haveInit && listener != null){
            listener.onProcessFailed("OcrSdk.CallInitFirst", "");
            return;
        }
        // Silent mode resolves as follows: needCurrentUi false gives false; true with no custom
        // config gives true; true with a config gives the inverse of isNeedCurrentUIAfterScan (for
        // example, isNeedCurrentUIAfterScan true gives false).
        sdkCommonCache.isSilentMode = needCurrentUi;
        if (needCurrentUi && customConfigUi != null){
            sdkCommonCache.isSilentMode = !customConfigUi.isNeedCurrentUIAfterScan();
        }
        // Stored in the cache so that the launched detect screen can report results to this
        // listener.
        sdkCommonCache.resultListener = listener;
        //启动本地OCR
        startLocalProcessOcr(activityContext, ocrType, customConfigUi);
    }


    public void startDoubleSideOcr(Activity activityContext, DoubleSideConfig doubleSideConfig, CustomConfigUi customConfigUi,
                                   boolean needCurrentUi, ISDKDoubleSideListener doubleSideListener) {
        // With no listener there is nobody to report to, so the call only logs a warning and
        // returns.
        if(doubleSideListener == null){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "doubleSideListener is null!");
            return;
        }
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        // Set before the init and null-config checks so that onDoubleSideError below can reach
        // this listener.
        sdkCommonCache.doubleSideListener = doubleSideListener;
        if(!haveInit){
            onDoubleSideError("OcrSdk.CallInitFirst", "");
            return;
        }
        //双面OCR
        if(doubleSideConfig == null){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "doubleSideConfig is null!");
            onDoubleSideError("OcrSdk.ParamCheckError", "doubleSideConfig is null");
            return;
        }
        // Restarts the entity at NO_STATE with the new config. updateState does not touch the
        // stored images, so side images from an earlier run remain until reset or overwritten.
        if(sdkCommonCache.douSideStateEntity != null){
            sdkCommonCache.douSideStateEntity.updateState(DouSideStateEntity.NO_STATE);
            sdkCommonCache.douSideStateEntity.setDoubleSideConfig(doubleSideConfig);
        }

        sdkCommonCache.isSilentMode = needCurrentUi;
        if (needCurrentUi && customConfigUi != null){
            sdkCommonCache.isSilentMode = !customConfigUi.isNeedCurrentUIAfterScan();
        }
        //启动本地OCR
        startLocalProcessOcr(activityContext, doubleSideConfig.getFirstType(), customConfigUi);
    }

    private void startLocalProcessOcr(Activity activityContext, OcrType ocrType, CustomConfigUi customConfigUi) {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        // Written into the cache before startActivity so that the new activity can read the type
        // and UI config when it starts.
        sdkCommonCache.ocrType = ocrType;
        sdkCommonCache.customConfigUi = customConfigUi;
        Class<?> targetClass = OcrDetectActivity.class;
        // Landscape needs both a non-null config and isLandscape(); otherwise the portrait
        // OcrDetectActivity is used.
        if (customConfigUi != null && customConfigUi.isLandscape()) {
            targetClass = OcrLandDetectActivity.class;
        }
        Intent intent = new Intent(activityContext, targetClass);
        activityContext.startActivity(intent);
    }

    /**
     * 获取当前OCR进入的页面
     * @return 当前OCR的Activity实例
     */
    public Activity getCurrentActivity(){
        // Like the UI helpers below, this depends on a fragment being registered in the cache;
        // with none, it returns null after a warning.
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "getCurrentActivity and fragment is null" );
            return null;
        }
        return fragment.getCurrentActivity();
    }

    /**
     * 将OCR到UI显示环节切换到下一步
     */
    public void ocrProcessModeToNextStep(){
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "ocrProcessModeToNextStep and fragment is null" );
            return;
        }
        fragment.ocrProcessModeToNextStep();
    }

    public void ocrProcessModeToNextStepOnlyUI(){
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "ocrProcessModeToNextStepOnlyUI and fragment is null" );
            return;
        }
        fragment.ocrProcessModeToNextStepOnlyUI();
    }
    /**
     * OCR复位
     */
    public void realResetEngine(){
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "closeAllUi and fragment is null" );
            return;
        }
        // Forwards to realResetEngineAndChangeBack on the fragment; with no fragment, nothing is
        // reset.
        fragment.realResetEngineAndChangeBack();
    }

    /**
     * 将当前OCR到UI全部关闭
     */
    public void closeAllUi(){
        LogUtils logger = LogUtils.OcrLoggerHolder.INSTANCE;
        logger.info(TAG, "OCR SDK base call closeAllUi");

        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            logger.warn(TAG, "closeAllUi and fragment is null" );
            return;
        }
        fragment.closeAllUi();
    }

    /***********************本地ui上方法**************************/
    /**
     * 设置OCR监听事件
     * @param ocrEventListener 监听器
     */
    public void setOcrEventListener(OcrEventListener ocrEventListener) {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        sdkCommonCache.eventListener = ocrEventListener;
    }

    /**
     * 更新OCR中心界面的提示语为制定txt，并改变提示框文字颜色
     * @param tips 提示语
     * @param isCorrect 当前插入提示语，是否是一个正确的提示语
     * @param color 提示语文字颜色
     */
    public void updateTipsTxtAndColor(String tips, boolean isCorrect, int color) {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "updateTipsTxtAndColor and fragment is null" );
            return;
        }
        fragment.updateTipsTxtAndColor(tips, isCorrect, color);
    }

    /**
     * OCR使用方弹出显示的等待对话框
     */
    public void showWaitingDialog(){
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "closeAllUi and fragment is null" );
            return;
        }
        fragment.showLoadingDialog();
    }

    /**
     * 关闭等待框
     * @param dialog 对应需要关闭的框
     */
    public void localDialogDismiss(Dialog dialog){
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "localDialogDisMiss and fragment is null" );
            return;
        }
        fragment.localDialogDismiss(dialog);
    }

    /**
     * 在主线程内打开dialog
     * @param dialog 需要打开的框
     */
    public void showDialogInMainThread(Dialog dialog) {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "showDialogInMainThread and fragment is null" );
            return;
        }
        fragment.showDialogInMainThread(dialog);
    }

    /**
     * 使用fragment中的runUiThread方法，保证类似更新UI控制界面等方法的使用
     * @param r 执行内容
     */
    public void runUiThread(Runnable r) {
        // If no fragment is attached, the runnable is never run; it is dropped after a warning.
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "closeAllUi and fragment is null" );
            return;
        }
        fragment.runOnUiThread(r);
    }

    /**
     * 在UI线程内延时执行
     * @param r 执行内容
     * @param delayTime 延时
     */
    public void runOnUiThreadDelay(Runnable r, long delayTime) {
        // As in runUiThread, a missing fragment means the delayed runnable is never scheduled.
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "closeAllUi and fragment is null" );
            return;
        }
        fragment.runOnUiThreadDelay(r, delayTime);
    }

    /**
     * 设置整体runnable的UI消息，保证类似更新UI控制界面等方法的使用
     * @param r 执行内容
     * @param delayTime 延时
     */
    public void postEventRunnable(Runnable r, long delayTime) {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "postEventRunnable and fragment is null" );
            return;
        }
        fragment.postEventRunnable(r, delayTime);
    }

    /**
     * 更新等待框中的内容
     */
    public void updateProgressWaitingDialogData() {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "updateProgressWaitingDialogData and fragment is null" );
            return;
        }
        fragment.updateProgressWaitingDialogData();
    }

    /**
     * 更新等待框等待次数
     * @param times 等待次数
     */
    public void updateProgressWaitingMaxRetryTimes(int times) {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        BaseFragment fragment = sdkCommonCache.getFragment();
        if(null == fragment){
            LogUtils.OcrLoggerHolder.INSTANCE.warn(TAG, "updateProgressWaitingDialogData and fragment is null" );
            return;
        }
        fragment.updateProgressWaitingMaxRetryTimes(times);
    }

    /**********************双面OCR****************************/
    /**
     * 双面OCR过程失败
     * @param errorCode 错误码
     * @param msg 错误返回信息
     */
    public void onDoubleSideError(String errorCode, String msg) {
        // Packs the error into a map under onFailErrorCode and onFailErrorMsg. When no double-side
        // listener has been stored, the error is silently dropped.
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        ISDKDoubleSideListener doubleSideListener = sdkCommonCache.doubleSideListener;
        if(doubleSideListener != null){
            HashMap<String, String> resultMap = new HashMap<>();
            resultMap.put("onFailErrorCode", errorCode);
            resultMap.put("onFailErrorMsg", msg);
            doubleSideListener.onProcessFailed(resultMap);
        }
    }

    /**
     * Returns the cache's double-side state, which callers compare against the DouSideStateEntity
     * constants.
     */
    public int getCurrentDoubleState(){
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        return sdkCommonCache.getDoubleSideState();
    }
}
