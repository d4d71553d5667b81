/*
 * Drives an OCR-only capture. start stores the context, config and result callback in this
 * singleton, then initOcrSdk configures the OCR SDK kit and launches a single- or double-sided
 * capture. A captured Base64 image goes through OcrDataManager, either synchronously or as an
 * async job with polling, and ocrRequestCallback turns the reply into a success result or an
 * error. Waiting, progress and error dialogs are posted to the activity's UI thread and share
 * fields across calls. The error dialog's retry re-runs initOcrSdk, and its other action reports
 * the failure to the stored callback.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.ekyc.base.callback.ErrorDialogEventListener;
import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.base.entity.OcrResultData;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;
import com.tencent.cloud.ekyc.base.view.ProgressBarWaitingDialog;
import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.AsyncOcrRequestReq;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.LanguageStyle;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlyOcrImp {

    private ProgressBarWaitingDialog progressDialog;
    /**
     * Reused by showErrorDialog while it is non-null. reportFailure and every initOcrSdk set it to
     * null, so the next error builds a dialog whose listener carries that error's own code and
     * message.
     */
    private ErrorInfoDialog errorDialog;
    private WaitingOcrResultDialog waitingDialog;
    private OcrResultCallback resultCallback;
    private OcrCheckConfig checkConfig;
    /**
     * Both refs wrap the same context passed to start. activityRef is cast to Activity to post UI
     * work and to size dialogs with its window manager.
     */
    private WeakReference<Context> activityRef;
    private WeakReference<Context> appContextRef;

    private OnlyOcrImp() {
    }

    /**
     * Holder-class idiom: the instance is created when InstanceHolder is first loaded, which the
     * JVM does once and thread-safely.
     */
    public static OnlyOcrImp getInstance() {
        return OnlyOcrImp.InstanceHolder.instance;
    }

    /**
     * Returns null before start has been called or once the context has been collected. Callers
     * use it for string resources and pass it to OcrDataManager.
     */
    public Context getContext() {
        if (appContextRef == null) {
            return null;
        }
        return appContextRef.get();
    }

    /**
     * The context must be an Activity, because initOcrSdk casts it. Calling start again replaces
     * the config and callback for the next run.
     */
    public void start(Context context, OcrCheckConfig ocrCheckConfig, OcrResultCallback callback) {
        LogUtil.getInstance().debug("OnlyOcrImp", "start ocr auth");
        appContextRef = new WeakReference<>(context);
        checkConfig = ocrCheckConfig;
        resultCallback = callback;
        activityRef = new WeakReference<>(context);
        initOcrSdk(activityRef.get());
    }

    private void initOcrSdk(Context context) {
        errorDialog = null;

        // These defaults apply when EkycHySdkImp holds no config: auto/manual detection, a 20000
        // timeout, -2 meaning no custom layout, and an empty language code.
        OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;
        int timeOut = 20000;
        int customLayoutId = -2;
        String languageCode = "";
        EkycHyConfig ekycHyConfig = EkycHySdkImp.getInstance().getEkycHyConfig();
        if (ekycHyConfig != null) {
            modeType = ekycHyConfig.getOcrModeType();
            timeOut = ekycHyConfig.getOcrAutoTimeout();
            customLayoutId = ekycHyConfig.getCustomOcrLayoutResId();
            languageCode = ekycHyConfig.getLanguageCode();
        }

        OcrSDKConfig.Builder builder = OcrSDKConfig.newBuilder();

        LanguageStyle languageStyle;
        // The config is read again here for the language style. A null config gives AUTO;
        // otherwise each style maps to the OCR SDK enum constant of the same name, and anything
        // else falls back to AUTO.
        EkycHyConfig config = EkycHySdkImp.getInstance().getEkycHyConfig();
        if (config == null) {
            languageStyle = LanguageStyle.AUTO;
        } else {
            switch (config.getLanguageStyle()) {
                case ENGLISH:
                    languageStyle = LanguageStyle.ENGLISH;
                    break;
                case SIMPLIFIED_CHINESE:
                    languageStyle = LanguageStyle.SIMPLIFIED_CHINESE;
                    break;
                case TRADITIONAL_CHINESE:
                    languageStyle = LanguageStyle.TRADITIONAL_CHINESE;
                    break;
                case CUSTOMIZE_LANGUAGE:
                    languageStyle = LanguageStyle.CUSTOMIZE_LANGUAGE;
                    break;
                case AUTO:
                default:
                    languageStyle = LanguageStyle.AUTO;
                    break;
            }
        }

        OcrSDKConfig ocrSDKConfig =
                builder.setLanguageStyle(languageStyle)
                        .setLanguageCode(languageCode)
                        .setModeType(modeType)
                        .setAutoTimeout(timeOut)
                        .setOpenClipImage(true)
                        .setIsUseSystemClip(false)
                        .setLicenseFile(EkycHySdkImp.getInstance().getLicenseFile()).build();

        // The kit is configured here before a capture is started on it below.
        OcrSDKKit.getInstance().initWithConfig(context, ocrSDKConfig);

        CustomConfigUi customUi = new CustomConfigUi();

        // -2 is the sentinel set above. Any other value from the config, even 0, replaces the
        // bundled ekyc_ocr_detect_fragment layout.
        if (customLayoutId != -2) {
            customUi.setPortraitLayoutResId(customLayoutId);
        } else {
            customUi.setPortraitLayoutResId(R.layout.ekyc_ocr_detect_fragment);
        }

        LogUtil.getInstance().debug("OnlyOcrImp", "ocr isdouble:" + checkConfig.isUseDoubleCheck() + ", isUseAsync "
                + checkConfig.isUseAsync());

        // The cast throws ClassCastException for a context that is not an Activity. A null
        // context, such as a cleared weak ref, gives a null activity, so the no-card tip stays
        // empty.
        Activity activity = (Activity) context;
        String noCardTips = "";
        if (activity != null) {
            noCardTips = activity.getResources().getString(R.string.txy_ocr_no_card_tips);
        }
        customUi.setNoCardTips(noCardTips);

        // Double-sided capture reads the configured card type first and a COMMON_OCR page second.
        // Otherwise one image of the card type is taken and handled by kitResultListener.
        if (checkConfig.isUseDoubleCheck()) {
            DoubleSideConfig doubleSideConfig = new DoubleSideConfig();
            doubleSideConfig.setFirstType(getOcrType());
            doubleSideConfig.setSecondType(OcrType.COMMON_OCR);
            OcrSDKKit.getInstance().startDoubleSideOcr(activity, doubleSideConfig, customUi, new ISDKDoubleSideListener() {
                @Override
                public void onProcessFailed(Map<String, String> errorInfo) {
                    if (errorInfo != null) {
                        String errorCode = errorInfo.get("onFailErrorCode");
                        String errorMsg = errorInfo.get("onFailErrorMsg");
                        LogUtil.getInstance().error("OnlyOcrImp", "onProcessFailed: code:" + errorCode + ", message: "
                                + errorMsg);
                    }
                    // The error map is only logged; the user sees error 12005 with cancel set to
                    // true.
                    showErrorDialog(12005, getContext().getString(R.string.txy_ocr_local_ver_fail_error), 0, true);
                }

                @Override
                public void onProcessSucceed(Map<String, String> imageMap) {
                    // Async mode shows a progress bar with one step per pulling attempt, which
                    // onPolling advances; sync mode shows the waiting dialog.
                    if (checkConfig.isUseAsync()) {
                        showProgressDialog(checkConfig.getAsyncCardOcrPullingTimes());
                    } else {
                        showWaitingDialog();
                    }

                    String imageStrFront = imageMap.get("onSuccessFirstImage");
                    String imageStrBack = imageMap.get("onSuccessSecondImage");
                    LogUtil.getInstance().error("OnlyOcrImp", "double check onProcessSucceed!");

                    AsyncOcrRequestReq asyncOcrRequestReq = new AsyncOcrRequestReq();
                    asyncOcrRequestReq.setImageBase64Front(imageStrFront);
                    asyncOcrRequestReq.setImageBase64Back(imageStrBack);
                    asyncOcrRequestReq.setAsyncCardOcrPullingTimes(checkConfig.getAsyncCardOcrPullingTimes());
                    asyncOcrRequestReq.setAsyncCardOcrWaitTime(checkConfig.getAsyncCardOcrWaitTime());
                    asyncOcrRequestReq.setAsyncCardOcrPullingWaitTime(checkConfig.getAsyncCardOcrPullingWaitTime());
                    // In both modes the two images go through submitAsyncOcr with the polling
                    // settings; only the dialog shown differs.
                    OcrDataManager.getInstance().submitAsyncOcr(asyncOcrRequestReq,
                            getContext(),
                            ocrRequestCallback);
                }
            });
        } else {
            OcrSDKKit.getInstance().startProcessOcrBaseImage(activity, getOcrType(), customUi, kitResultListener);
        }
    }

    /**
     * Handles single-sided capture. A local failure shows error 12005. A captured image is sent
     * async (front image only, with the progress dialog) or sync through sendOcrImage (with the
     * waiting dialog). Both routes reply to ocrRequestCallback.
     */
    ISDKKitResultListener kitResultListener = new ISDKKitResultListener() {
        @Override
        public void onProcessFailed(String errorCode, String errorMsg) {
            LogUtil.getInstance().error("OnlyOcrImp", "onProcessFailed: code:" + errorCode + ", message: " + errorMsg);
            showErrorDialog(12005, getContext().getString(R.string.txy_ocr_local_ver_fail_error), 0, true);
        }

        @Override
        public void onProcessSucceed(String imageStr) {
            if (checkConfig.isUseAsync()) {
                LogUtil.getInstance().error("OnlyOcrImp", "send base image with async!");
                showProgressDialog(checkConfig.getAsyncCardOcrPullingTimes());
                AsyncOcrRequestReq asyncOcrRequestReq = new AsyncOcrRequestReq();
                asyncOcrRequestReq.setImageBase64Front(imageStr);
                asyncOcrRequestReq.setAsyncCardOcrPullingTimes(checkConfig.getAsyncCardOcrPullingTimes());
                asyncOcrRequestReq.setAsyncCardOcrWaitTime(checkConfig.getAsyncCardOcrWaitTime());
                asyncOcrRequestReq.setAsyncCardOcrPullingWaitTime(checkConfig.getAsyncCardOcrPullingWaitTime());

                OcrDataManager.getInstance().submitAsyncOcr(asyncOcrRequestReq,
                        getContext(),
                        ocrRequestCallback);
            } else {
                LogUtil.getInstance().error("OnlyOcrImp", "send base image with sync!");
                showWaitingDialog();
                OcrDataManager.getInstance().sendOcrImage(imageStr, getContext(), ocrRequestCallback);
            }
        }
    };

    /**
     * Handles OcrDataManager replies for every mode, checking errors in order. A nonzero errorCode
     * is reported straight to the caller with no dialog. A null result shows 12001. A non-success
     * ResultCode shows 12002 with the server's try count and cancel set to false.
     */
    OcrDataManager.OcrDataListener ocrRequestCallback = new OcrDataManager.OcrDataListener() {
        @Override
        public void onResult(JSONObject result, int errorCode, String errorMsg, String imageBase64) {
            // Both dismissals are posted because either dialog may be up, depending on async or
            // sync mode; each one tolerates a null dialog.
            dismissWaitingDialog();
            dismissProgressDialog();
            if (errorCode != 0) {
                String message = errorMsg;
                // Example: errorCode 5 with an empty errorMsg reaches the caller as onFail(5,
                // ekyc_ocr_network_error text).
                if (TextUtils.isEmpty(errorMsg)) {
                    message = getContext().getString(R.string.ekyc_ocr_network_error);
                }
                reportFailure(errorCode, message);
                return;
            }

            if (result == null) {
                showErrorDialog(12001, getContext().getString(R.string.ekyc_ocr_network_error), 0, true);
                return;
            }

            try {
                String resultCode = result.getString("ResultCode");
                int costTimes = result.getInt("TryTimes");
                // Success is either "Success" or "0". For "FailedOperation.InvalidInfoFormat" with
                // a non-empty ResultMsg, CommonUtil builds the message. Any other code, or an
                // empty ResultMsg, falls back to the identify-error text followed by the code that
                // CommonUtils maps, in brackets.
                if (!"Success".equals(resultCode) && !"0".equals(resultCode)) {
                    String message = "";
                    if ("FailedOperation.InvalidInfoFormat".equals(resultCode)) {
                        String resultMsg = "";
                        if (result.has("ResultMsg")) {
                            resultMsg = result.getString("ResultMsg");
                        }
                        if (!TextUtils.isEmpty(resultMsg)) {
                            message = CommonUtil.createInvalidInfoFormatInfo(resultMsg, getContext());
                        }
                    }

                    if (TextUtils.isEmpty(message)) {
                        message = getContext().getString(R.string.ekyc_ocr_network_identify_error) + "("
                                + CommonUtils.getErrorCode(getContext(), resultCode) + ")";
                    }

                    showErrorDialog(12002, message, costTimes, false);
                    return;
                } else {
                    // The submitted image is attached to the reply JSON under IdCardImage before
                    // the JSON reaches the callback.
                    result.put("IdCardImage", imageBase64);
                }
            } catch (JSONException e) {
                // A missing ResultCode or TryTimes is logged and shown as the 12001 network error,
                // like a reply without data.
                LogUtil.getInstance().error("OnlyOcrImp", "json exception: " + e.getLocalizedMessage());
                showErrorDialog(12001, getContext().getString(R.string.ekyc_ocr_network_error), 0, true);
                return;
            }

            // The callback is read through the getter, so if releaseCallback was called during the
            // request, the success is dropped silently.
            OcrResultCallback resultCallback = getResultCallback();
            if (null != resultCallback) {
                OcrResultData ocrResultData = new OcrResultData();
                ocrResultData.setOcrResultJson(result);
                resultCallback.onSuccess(ocrResultData);
            }
        }

        @Override
        public void onPolling() {
            ((Activity) activityRef.get()).runOnUiThread(() -> {
                if (progressDialog != null) {
                    progressDialog.updateToNextStep();
                }
            });
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            dismissWaitingDialog();
            dismissProgressDialog();
            // errorCode and errorMsg are ignored here; error 12001 is shown with cancel set to
            // true.
            showErrorDialog(12001, getContext().getString(R.string.ekyc_ocr_network_error), 0, true);
        }
    };

    /**
     * Clears errorDialog so the next error creates a dialog with its own code and message. With no
     * callback, for example after releaseCallback, the failure is only logged.
     */
    void reportFailure(int errorCode, String msg) {
        errorDialog = null;
        if (resultCallback != null) {
            resultCallback.onFail(errorCode, msg);
        } else {
            LogUtil.getInstance().error("OnlyOcrImp", "callback is null! msg: " + msg);
        }
    }

    /**
     * Maps the configured card type string to an OcrType by exact, case-sensitive match. A null
     * config, a null type or an unknown string gives COMMON_OCR. Example: "HMTPermit" gives
     * Exit_Entry_HK_Macao_Card.
     */
    public OcrType getOcrType() {
        if (checkConfig == null) {
            return OcrType.COMMON_OCR;
        }
        String type = checkConfig.getCardType();
        if ("MainlandIDCard".equals(type)) {
            return OcrType.IDCardOCR_FRONT;
        } else if ("MLIDPassport".equals(type)) {
            return OcrType.MLID_PASSPORT;
        } else if ("IndonesiaIDCard".equals(type)) {
            return OcrType.IDCardOCR_INDONESIA;
        } else if ("ThailandIDCard".equals(type)) {
            return OcrType.IDCardOCR_TH;
        } else if ("ML".equals(type)) {
            return OcrType.IDCardOCR_ML;
        } else if ("IndonesiaDrivingLicense".equals(type)) {
            return OcrType.DriverLicenseOCR_INDONESIA;
        } else if ("ThailandDrivingLicense".equals(type)) {
            return OcrType.DriverLicenseOCR_THAI;
        } else if ("MLDrivingLicense".equals(type)) {
            return OcrType.DriverLicenseOCR_ML;
        } else if ("MacaoIDCard".equals(type)) {
            return OcrType.IDCardOCR_MACAU;
        } else if ("HMTPermit".equals(type)) {
            return OcrType.Exit_Entry_HK_Macao_Card;
        } else if ("TaiWanIDCard".equals(type)) {
            return OcrType.IDCardOCR_TAIWAN;
        } else {
            return OcrType.COMMON_OCR;
        }
    }

    /**
     * maxCount sets the number of progress steps. Each call builds a new dialog and replaces the
     * field. If the activity ref is gone, the call is skipped with a log.
     */
    private void showProgressDialog(int maxCount) {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error("OnlyOcrImp", "show waiting dialog activity is null");
            return;
        }
        ((Activity) activityRef.get()).runOnUiThread(() -> {
            progressDialog = new ProgressBarWaitingDialog((Activity) activityRef.get());
            progressDialog.initProgressInfo(maxCount);
            progressDialog.adjustDialogWidth(((Activity) activityRef.get()).getWindowManager());
            progressDialog.show();
        });
    }

    /**
     * Same guard as showProgressDialog: with no live activity, nothing is shown and only a log is
     * written.
     */
    private void showWaitingDialog() {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error("OnlyOcrImp", "show waiting dialog activity is null");
            return;
        }

        ((Activity) activityRef.get()).runOnUiThread(() -> {
            waitingDialog = new WaitingOcrResultDialog((Activity) activityRef.get());
            waitingDialog.adjustDialogWidth(((Activity) activityRef.get()).getWindowManager());
            waitingDialog.show();
        });
    }

    /**
     * The null log only reports. The posted runnable checks again because other posted runnables
     * may set or clear the field before it runs, then nulls the field so a later dismiss does
     * nothing.
     */
    private void dismissWaitingDialog() {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error("OnlyOcrImp", "dismiss waiting dialog activity is null");
            return;
        }

        if (waitingDialog == null) {
            LogUtil.getInstance().error("OnlyOcrImp", "dismiss waiting dialog is null");
        }
        ((Activity) activityRef.get()).runOnUiThread(() -> {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        });
    }

    /**
     * Same pattern as dismissWaitingDialog, applied to the progress bar used in async mode.
     */
    private void dismissProgressDialog() {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error("OnlyOcrImp", "dismiss waiting dialog activity is null");
            return;
        }

        if (progressDialog == null) {
            LogUtil.getInstance().error("OnlyOcrImp", "dismiss waiting ProgressDialog is null");
        }
        ((Activity) activityRef.get()).runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        });
    }


    /**
     * Dismisses only the waiting dialog; the callers in ocrRequestCallback dismiss the progress
     * dialog. An existing errorDialog is reopened with the new msg but keeps its listener, and
     * with it the errorCode and msg it was built with.
     */
    private void showErrorDialog(int errorCode, String msg, int tryTimes, boolean cancel) {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error("OnlyOcrImp", "show error dialog activity is null");
            return;
        }
        ((Activity) activityRef.get()).runOnUiThread(() -> {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }

            if (errorDialog == null) {
                errorDialog = new ErrorInfoDialog(activityRef.get(), new ErrorDialogEventListener() {
                    @Override
                    public void onError() {
                        // Reports the code and message captured when this dialog was built;
                        // reportFailure then clears the dialog.
                        reportFailure(errorCode, msg);
                    }

                    @Override
                    public void onReTry() {
                        LogUtil.getInstance().error("OnlyOcrImp", "ocr try!");
                        // Restarts the whole capture from SDK setup. initOcrSdk nulls errorDialog,
                        // so the next error makes a fresh dialog.
                        initOcrSdk(activityRef.get());
                    }
                });
            }
            errorDialog.adjustDialogWidth(((Activity) activityRef.get()).getWindowManager());
            errorDialog.openDialog(msg, tryTimes, cancel);
        });
    }

    public OcrResultCallback getResultCallback() {
        return resultCallback;
    }

    public OcrCheckConfig getCheckConfig() {
        return checkConfig;
    }

    /**
     * After this call, failures are only logged and successes are dropped until the next start
     * sets a new callback.
     */
    public void releaseCallback() {
        resultCallback = null;
    }

    private static final class InstanceHolder {
        static final OnlyOcrImp instance = new OnlyOcrImp();
    }

}
