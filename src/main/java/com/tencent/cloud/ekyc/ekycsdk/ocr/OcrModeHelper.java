/*
 * Runs one card-capture session for a chosen OCR type and reports the outcome to an
 * OcrModeCallback. startOcr checks the type against one of two allow-lists, chosen by verify mode.
 * It then writes the type, temporary credentials and an action name into the shared OcrSettings
 * singleton. Next it opens either the double-sided or the single-image capture UI of
 * OcrSDKKitBase, with listeners that hold this helper. In verify mode, sendCardImages uploads both
 * images and waitForResult schedules delayed GetResultTask polls; outcomes end in onResponse or
 * reportFailure, which clear the callback after using it.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr;

import static com.tencent.ocr.sdk.common.OcrType.*;

import android.app.Activity;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.callback.OcrModeCallback;
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.ApplyCardVerificationRequest;
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.OcrModeResult;
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.OcrModeStartConfig;
import com.tencent.cloud.ekyc.ekycsdk.ocr.net.OcrNetRequest;
import com.tencent.cloud.ekyc.ekycsdk.ocr.utils.OcrCryptoUtils;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrType;

import java.lang.ref.WeakReference;

/**
 * OCR 公有云模式的助手
 */
public class OcrModeHelper {

    private static final String TAG = "OcrSdkHelper";

    /**
     * Types accepted when verification is off; any other type makes startOcr report
     * OcrSDK.CheckOcrType and stop.
     */
    private static final OcrType[] SUPPORTED_OCR_TYPES = new OcrType[]{
            IDCardOCR_FRONT, IDCardOCR_BACK, BankCardOCR,
            BusinessCardOCR, VinOCR, IDCardOCR_HK03,
            IDCardOCR_HK18, Exit_Entry_HK_Macao_Card, COMMON_OCR,
            MLID_PASSPORT, HMT_RESIDENT_PERMIT_OCR, GENERAL_VIN,
            LicensePlateOCR, DriverLicenseOCR_FRONT, DriverLicenseOCR_BACK,
            VehicleLicenseOCR_FRONT, VehicleLicenseOCR_BACK, IDCardOCR_INDONESIA,
            IDCardOCR_ML, DriverLicenseOCR_PHI, VoteID_PHI,
            TinID_PHI, SSSID_PHI, UMID_PHI, IDCardOCR_TH,
            IDCardOCR_KOREA, DriverLicenseOCR_KOREA, IDCardOCR_MACAU,
            IDCardOCR_SINGAPORE
    };

    /**
     * Types accepted when verification is on; isVerifyOcrType tests membership in this same list.
     */
    private static final OcrType[] VERIFY_SUPPORTED_TYPES = new OcrType[]{
            DriverLicenseOCR_INDONESIA, IDCardOCR_HK03,
            IDCardOCR_HK18, IDCardOCR_TH, DriverLicenseOCR_THAI,
            IDCardOCR_ML, DriverLicenseOCR_ML, DriverLicenseOCR_SINGAPORE,

            VoteID_PHI, TinID_PHI, SSSID_PHI, UMID_PHI, DriverLicenseOCR_PHI,

            IDCardOCR_JAPAN, DriverLicenseOCR_JAPAN, IDCardOCR_TAIWAN
    };

    /**
     * Only consulted in verify mode: these types use double-sided capture, while the other verify
     * types, e.g. IDCardOCR_TH or DriverLicenseOCR_INDONESIA, take the single-image path.
     */
    private static final OcrType[] DOUBLE_SIDE_TYPES = new OcrType[]{
            OcrType.IDCardOCR_HK03, OcrType.IDCardOCR_HK18,
            OcrType.DriverLicenseOCR_THAI, OcrType.IDCardOCR_ML,
            OcrType.DriverLicenseOCR_ML, OcrType.DriverLicenseOCR_SINGAPORE,
            VoteID_PHI, TinID_PHI, SSSID_PHI, UMID_PHI,
            OcrType.IDCardOCR_JAPAN, OcrType.IDCardOCR_TAIWAN
    };

    /**
     * Set by startOcr and set to null after onResponse or reportFailure fires it, so a later
     * outcome only logs.
     */
    private OcrModeCallback callback;
    /**
     * Held weakly so the singleton does not keep a finished Activity alive; getActivity then
     * yields null.
     */
    private WeakReference<Activity> activityRef;

    private OcrModeStartConfig startConfig;
    /**
     * Created fresh by each startOcr; onResponse rebuilds it from startConfig if it is null.
     */
    private OcrModeResult result;

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, with class
     * initialization making that thread-safe.
     */
    private static final class InstanceHolder {
        private static final OcrModeHelper INSTANCE = new OcrModeHelper();
    }

    public static OcrModeHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Must run before the other session methods, since it sets the callback, config and result
     * they read; startConfig must be non-null because isUseVerify is called on it directly.
     * Calling it again replaces the previous session's fields.
     */
    public void startOcr(Activity activity, OcrModeStartConfig startConfig, OcrModeCallback callback) {
        activityRef = new WeakReference<>(activity);
        result = new OcrModeResult();
        this.callback = callback;
        this.startConfig = startConfig;
        result.setUseVerify(startConfig.isUseVerify());

        //检查证件类型是否支持
        if (!startConfig.isUseVerify() && !OcrCryptoUtils.containsType(startConfig.getOcrType(), SUPPORTED_OCR_TYPES)) {
            if (callback != null) {
                callback.onProcessFailed("OcrSDK.CheckOcrType", CommonUtil.getString(getActivity(), R.string.txy_ocr_mode_error), result);
            } else {
                LogUtil.getInstance().error(TAG, "callback = null, startOcrModeCheck: ocr type not support");
            }
            return;
        }
        // Example: DriverLicenseOCR_THAI fails the first check with verify off, since it is absent
        // from SUPPORTED_OCR_TYPES, but passes this one with verify on.
        if (startConfig.isUseVerify() && !OcrCryptoUtils.containsType(startConfig.getOcrType(), VERIFY_SUPPORTED_TYPES)) {
            if (callback != null) {
                callback.onProcessFailed("OcrSDK.CheckOcrType", CommonUtil.getString(getActivity(), R.string.txy_ocr_mode_error), result);
            } else {
                LogUtil.getInstance().error(TAG, "callback = null, startOcrModeCheck: ocr type not support");
            }
            return;
        }

        //准备启动ocr
        OcrType ocrType = this.startConfig.getOcrType();

        // singleSide is true exactly when verify is off. Example: IDCardOCR_HK03 with verify on
        // gives doubleSide true; the same type with verify off gives single-image capture.
        singleSide = (!startConfig.isUseVerify());
        if (singleSide) {
            doubleSide = false;
        } else {
            if (OcrCryptoUtils.containsType(ocrType, DOUBLE_SIDE_TYPES)) {
                doubleSide = true;
            } else {
                doubleSide = false;
            }
        }

        // Credentials come from the config's temporary values; resetting the polling count lets
        // waitForResult count this session from zero.
        OcrSettings.getInstance().setCurrentOcrType(ocrType);
        OcrSettings.getInstance().setOcrType(ocrType);
        OcrSettings.getInstance().setSecretId(startConfig.getTmpSecretId());
        OcrSettings.getInstance().setSecretKey(startConfig.getTmpSecretKey());
        OcrSettings.getInstance().setTempToken(startConfig.getTmpToken());
        OcrSettings.getInstance().resetPollingCount();
        // Maps the type to an action name. Verify-only types such as IDCardOCR_JAPAN or
        // DriverLicenseOCR_THAI reach default, which only logs; startup continues without setting
        // an action in this call.
        switch (ocrType) {
            case IDCardOCR_FRONT:
            case IDCardOCR_BACK:
                OcrSettings.getInstance().setAction("RecognizeMainlandIDCardOCR");
                break;
            case BankCardOCR:
                OcrSettings.getInstance().setAction("BankCardOCR");
                break;
            case BusinessCardOCR:
                OcrSettings.getInstance().setAction("BusinessCardOCR");
                break;
            case VinOCR:
                OcrSettings.getInstance().setAction("VinOCR");
                break;
            case GENERAL_VIN:
                OcrSettings.getInstance().setAction("GeneralAccurateOCR");
                break;
            case LicensePlateOCR:
                OcrSettings.getInstance().setAction("LicensePlateOCR");
                break;
            case DriverLicenseOCR_FRONT:
            case DriverLicenseOCR_BACK:
                OcrSettings.getInstance().setAction("DriverLicenseOCR");
                break;
            case VehicleLicenseOCR_FRONT:
            case VehicleLicenseOCR_BACK:
                OcrSettings.getInstance().setAction("VehicleLicenseOCR");
                break;
            case IDCardOCR_HK18:
            case IDCardOCR_HK03:
                OcrSettings.getInstance().setAction("HKIDCardOCR");
                break;
            case Exit_Entry_HK_Macao_Card:
                OcrSettings.getInstance().setAction("PermitOCR");
                break;
            case HMT_RESIDENT_PERMIT_OCR:
                OcrSettings.getInstance().setAction("HmtResidentPermitOCR");
                break;
            case MLID_PASSPORT:
                OcrSettings.getInstance().setAction("MLIDPassportOCR");
                break;
            case COMMON_OCR:
                OcrSettings.getInstance().setAction("CommonCardOCR");
                break;
            case IDCardOCR_ML:
                OcrSettings.getInstance().setAction("MLIDCardOCR");
                break;
            case IDCardOCR_TH:
                OcrSettings.getInstance().setAction("RecognizeThaiIDCardOCR");
                break;
            case IDCardOCR_INDONESIA:
                OcrSettings.getInstance().setAction("RecognizeIndonesiaIDCardOCR");
                break;
            case IDCardOCR_KOREA:
                OcrSettings.getInstance().setAction("RecognizeKoreanIDCardOCR");
                break;
            case UMID_PHI:
                OcrSettings.getInstance().setAction("RecognizePhilippinesUMIDOCR");
                break;
            case SSSID_PHI:
                OcrSettings.getInstance().setAction("RecognizePhilippinesSssIDOCR");
                break;
            case TinID_PHI:
                OcrSettings.getInstance().setAction("RecognizePhilippinesTinIDOCR");
                break;
            case VoteID_PHI:
                OcrSettings.getInstance().setAction("RecognizePhilippinesVoteIDOCR");
                break;
            case DriverLicenseOCR_PHI:
                OcrSettings.getInstance().setAction("RecognizePhilippinesDrivingLicenseOCR");
                break;
            case DriverLicenseOCR_KOREA:
                OcrSettings.getInstance().setAction("RecognizeKoreanDrivingLicenseOCR");
                break;
            case IDCardOCR_MACAU:
                OcrSettings.getInstance().setAction("RecognizeMacaoIDCardOCR");
                break;
            case IDCardOCR_SINGAPORE:
                OcrSettings.getInstance().setAction("RecognizeSingaporeIDCardOCR");
                break;
            default:
                LogUtil.getInstance().error(TAG, "Do not support ocr type");
        }

        // The double-sided path sets the polling limit to 10 and pairs the requested type (first)
        // with COMMON_OCR (second).
        if (doubleSide) {
            CustomConfigUi customConfigUi = this.startConfig.getCustomConfigUi();
            OcrSettings.getInstance().setMaxPollingTimes(10);
            DoubleSideConfig doubleSideConfig = new DoubleSideConfig();
            doubleSideConfig.setFirstType(ocrType);
            doubleSideConfig.setSecondType(COMMON_OCR);
            OcrSettings.getInstance().setOcrType(ocrType);
            // Passes getActivity() without a null check, unlike the single-image branch.
            OcrSDKKitBase.getInstance().startDoubleSideOcr(getActivity(), doubleSideConfig, customConfigUi, false, new DoubleSideListener(this));
        } else {
            CustomConfigUi customConfigUi = this.startConfig.getCustomConfigUi();
            Activity currentActivity = getActivity();
            // If the Activity is gone, the session stops with only a log line; the callback is not
            // notified.
            if (currentActivity == null) {
                LogUtil.getInstance().error(TAG, "startSingleSideCard activity is null!");
            } else {
                ImageResultListener imageResultListener = new ImageResultListener(this);
                OcrSDKKitBase.getInstance().startProcessOcrBaseImage(currentActivity, ocrType, customConfigUi, false, imageResultListener);
            }
        }
    }

    /**
     * Hands the current result to the callback along with the code and description, then clears
     * the callback so any later failure or success only logs.
     */
    public void reportFailure(String code, String desc) {
        if (callback != null) {
            callback.onProcessFailed(code, desc, result);
            callback = null;
        } else {
            LogUtil.getInstance().error(TAG, "ocrModeCallback == null, showErrorToastMsg: " + code);
        }
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * frontImage is sent as the front image and backImage as the back. Nationality and card type come from
     * the type that startOcr stored, so this must run after startOcr.
     */
    void sendCardImages(String frontImage, String backImage) {
        LogUtil.getInstance().debug(TAG, "do sendAysnNetWork");
        ApplyCardVerificationRequest request = new ApplyCardVerificationRequest();
        request.setImageBase64Front(frontImage);
        request.setImageBase64Back(backImage);
        // Reads the type back from OcrSettings, not from startConfig; OcrNetRequest derives
        // nationality and card category from it.
        OcrType ocrType = OcrSettings.getInstance().getOcrType();
        request.setNationality(OcrNetRequest.getCountryCode(ocrType));
        request.setCardType(OcrNetRequest.getCardCategory(ocrType));

        // ApplyListener keeps the request so later polling can reuse the same request object.
        OcrNetRequest.applyCardVerification(request, new ApplyListener(this, request));
    }

    /**
     * Each call counts one poll. With a maximum of 10 and a count reset to 0, calls with counts 0
     * through 10 schedule tasks, which is 11 polls. The twelfth call sees 11 > 10 and reports
     * "waiting timeout".
     */
    void waitForResult(ApplyCardVerificationRequest applyCardVerificationRequest) {
        LogUtil.getInstance().error(TAG, "want doWaitAndGetResult!");
        // Refreshes the waiting dialog on every poll attempt, including the one that times out.
        OcrSDKKitBase.getInstance().updateProgressWaitingDialogData();
        int maxPollingTimes = OcrSettings.getInstance().getMaxPollingTimes();
        if (OcrSettings.getInstance().getPollingCount() > maxPollingTimes) {
            onNetworkError(applyCardVerificationRequest, "waiting timeout",
                    OcrSettings.getInstance().getRequestId(), OcrSettings.getInstance().getCardVerificationToken());
            return;
        }

        // 累计轮询异步结果的次数
        OcrSettings.getInstance().incrementPollingCount();
        // The count is incremented before scheduling, so it already includes this pending task;
        // the delay comes from OcrSettings.
        OcrSDKKitBase.getInstance().runOnUiThreadDelay(new GetResultTask(this, applyCardVerificationRequest),
                OcrSettings.getInstance().getPollingWaitTime());

    }

    /**
     * 告诉上层开发者错误信息
     */
    final void onNetworkError(ApplyCardVerificationRequest applyCardVerificationRequest,
                              String errMsg, String requestId, String cardVerificationToken) {
        // All network errors share one fixed error code; errMsg becomes the description. requestId
        // and cardVerificationToken are received but not put into the report.
        LogUtil.getInstance().error(TAG, "AsynNetworkError: " + errMsg);

        // Closes the SDK UI before notifying the callback, so the caller regains control with no
        // capture screen open.
        OcrSDKKitBase.getInstance().closeAllUi();
        String errorCode = "FailedOperation.OcrFailed";
        LogUtil.getInstance().error(TAG, "ERROR CODE: " + errorCode);

        reportFailure(errorCode, errMsg);
    }

    /**
     * Stores the raw response string and both images in result and fires success at most once per
     * callback instance.
     */
    public void onResponse(String response, String firstImage, String secondImage) {
        LogUtil.getInstance().error(TAG, "response: " + response);
        // The fallback rebuild dereferences startConfig, so this still needs a prior startOcr.
        if (result == null) {
            result = new OcrModeResult();
            result.setUseVerify(startConfig.isUseVerify());
        }
        result.setFirstImage(firstImage);
        result.setSecondImage(secondImage);
        result.setResponseData(response);
        if (callback != null) {
            callback.onProcessSucceed(result);
            callback = null;
        } else {
            LogUtil.getInstance().error(TAG, "ocrModeCallback is null!");
        }
    }

    /**
     * Written by startOcr for each session; volatile so reads on other threads see the latest
     * value.
     */
    volatile boolean singleSide = false;
    private volatile boolean doubleSide = false;

    /**
     * Depends only on VERIFY_SUPPORTED_TYPES, not on session state, so it works before startOcr.
     */
    public boolean isVerifyOcrType(OcrType ocrType) {
        return OcrCryptoUtils.containsType(ocrType, VERIFY_SUPPORTED_TYPES);
    }

}
