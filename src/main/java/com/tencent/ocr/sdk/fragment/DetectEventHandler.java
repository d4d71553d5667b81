/*
 * Turns detection engine callbacks into effects on a BaseFragment, reading and writing its public
 * fields and the shared SdkCommonCache. It handles check-state changes on the mask view, tip text,
 * focus requests, the auto-detect timeout start and end, best-frame submission and error
 * reporting. isAutoDetectTimeout gates much of it: after a timeout, frames are ignored and tips
 * and pass states stop updating until eventTimeoutBegin clears the flag.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.YuvImage;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipDialogUtils;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DouSideStateEntity;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.OcrEventListener;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.holder.DetectEventListener;
import com.tencent.ocr.sdk.utils.LogUtils;

import java.util.HashMap;

public class DetectEventHandler implements DetectEventListener {
    public final BaseFragment baseFragment;

    public DetectEventHandler(BaseFragment baseFragment){
        this.baseFragment = baseFragment;
    }


    @Override
    public void logMessage(String tag, String message) {
        LogUtils.OcrLoggerHolder.INSTANCE.info(tag, "logMessage：" + message);
    }

    @Override
    public void isRstFail() {
        // Failures are acted on only in AUTO_MODE; in other modes the callback does nothing.
        if (baseFragment.modeType == BaseFragment.AUTO_MODE) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "Auto State error, time out!");
            baseFragment.onAutoModeTimeout();
        }
    }

    @Override
    public void needAskForFocus() {
        // isFocusing is set before doFocus, so repeated requests while a focus is running are
        // ignored.
        if (baseFragment.cameraHolder != null && !baseFragment.isFocusing) {
            Log.d("BaseFragment", "action doFocus");
            baseFragment.isFocusing = true;
            baseFragment.cameraHolder.doFocus(true);
        } else {
            Log.d("BaseFragment", "cameraHolder is null or is Focusing!");
        }
    }

    @Override
    public void sendYouTuFrameYuvImage(YuvImage yuvImage) {
        if (baseFragment.isAutoDetectTimeout) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "is auto error， do not need send image!");
        } else {
            LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "send best frame yuv image!");
            // The compressed bytes are Base64-encoded with NO_WRAP, so the string has no line
            // breaks. A null compression result is reported as OcrSdk.InnerOcrError instead of
            // being submitted.
            byte[] yuv = baseFragment.compressYuvImage(yuvImage);
            if (yuv == null) {
                baseFragment.sendSdkError("OcrSdk.InnerOcrError", "error for get CompressYuvImage!");
            } else {
                String base64 = Base64.encodeToString(yuv, Base64.NO_WRAP);
                baseFragment.reviewBestImage(base64);
            }
        }
    }

    @Override
    public void sendYouTuErrorMsg(int errorCode, String errorMsg) {
        // This one code is only logged. Any other code finishes the activity and reports
        // OcrSdk.InnerOcrError with the localised text.
        if (4194304 == errorCode) {
            LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "timeout error, no need callback!");
        } else {
            baseFragment.finishActivity();
            String errorMessage = baseFragment.getString(R.string.txt_inner_sdk_ocr);
            baseFragment.sendSdkError("OcrSdk.InnerOcrError", errorMessage);
        }
    }

    @Override
    public void onEventAutoDetectTimeout() {
        // The fragment handles the timeout first; listeners then get TimeoutStatus "end", which
        // pairs with the "start" sent by eventTimeoutBegin.
        baseFragment.onAutoDetectTimeout();
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment","eventTimeoutEnd!");
        HashMap<String, Object> params = new HashMap<>();
        params.put("TimeoutStatus","end");
        OcrEventListener ocrEventListener = SdkCommonCache.Holder.INSTANCE.eventListener;
        if(ocrEventListener != null){
            ocrEventListener.onEventParamMap(params);
        }
    }

    @Override
    public void eventTimeoutBegin() {
        // isManualMode is cleared unless the fragment is in MANUAL_MODE, and the timeout flag is
        // reset so that frames and tips flow again.
        if(baseFragment.modeType != BaseFragment.MANUAL_MODE){
            baseFragment.isManualMode = false;
        }
        baseFragment.isAutoDetectTimeout = false;
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "eventTimeoutBegin!");
        HashMap<String, Object> params = new HashMap<>();
        params.put("TimeoutStatus", "start");
        OcrEventListener ocrEventListener = SdkCommonCache.Holder.INSTANCE.eventListener;
        if (ocrEventListener != null) {
            ocrEventListener.onEventParamMap(params);
        }
    }

    @Override
    public void updateUiTips(String errorMsgKey) {
        // 更新tips
        String packageName = null;
        // The package name comes from the activity, or from the app context when detached; with
        // neither, no tip is shown.
        final Activity activity = baseFragment.getActivity();
        if (activity != null) {
            packageName = activity.getPackageName();
        } else {
            final Context appContext = baseFragment.getAppContext();
            if (appContext != null) {
                packageName = appContext.getPackageName();
            }
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // The engine sends a resource name, and it is resolved to a string id in the host package.
        final int id = baseFragment.getResources().getIdentifier(errorMsgKey, "string", packageName);
        final SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        DoubleSideConfig doubleSideConfig = sdkCommonCache.getDoubleSideConfig();
        // In double-side token mode, auto and manual success tips are suppressed.
        if (doubleSideConfig != null && doubleSideConfig.isOcrTokenMode() && (id == R.string.ocr_auto_succeed || id == R.string.ocr_manual_succeed)) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("[ocr-log]", "skip success!");
            return;
        }
        // 身份证模式下，方向错误提示换成对应面的提示
        int realErrorStringId = id;
        OcrType currentOcrType = sdkCommonCache.getOcrType();
        if (currentOcrType != null && (currentOcrType == OcrType.IDCardOCR_FRONT || currentOcrType == OcrType.IDCardOCR_BACK)) {
            CustomConfigUi idCardConfigUi = sdkCommonCache.customConfigUi;
            if (idCardConfigUi != null && idCardConfigUi.isOnIdCardMode() && realErrorStringId == R.string.ocr_card_orientation_error) {
                if (currentOcrType == OcrType.IDCardOCR_FRONT) {
                    realErrorStringId = R.string.ocr_card_orientation_head_side;
                } else {
                    realErrorStringId = R.string.ocr_card_orientation_badge_side;
                }
            }
        }
        // Tips are updated only while no auto-detect timeout is active.
        if (!baseFragment.isAutoDetectTimeout) {
            String finalTips;
            Context context = sdkCommonCache.getContext();
            if (context != null) {
                finalTips = context.getString(realErrorStringId);
            } else {
                finalTips = baseFragment.getResources().getString(realErrorStringId);
            }
            // For the no-card tip, a non-empty custom noCardTips replaces the whole text.
            // Otherwise the card name is appended to the base text: "Card" with no cache context,
            // and "证件" when getCardName returns empty.
            if (realErrorStringId == R.string.ocr_no_card) {
                CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
                if (customConfigUi != null && !TextUtils.isEmpty(customConfigUi.getNoCardTips())) {
                    finalTips = customConfigUi.getNoCardTips();
                } else {
                    OcrType ocrType = sdkCommonCache.getOcrType();
                    Context cardContext = sdkCommonCache.getContext();
                    String cardName;
                    if (cardContext == null) {
                        cardName = "Card";
                    } else {
                        cardName = ClipDialogUtils.getCardName(cardContext, ocrType);
                        if (TextUtils.isEmpty(cardName)) {
                            cardName = "证件";
                        }
                    }
                    // Both lookups use the first type's ordinal. For example, ordinal 3 in the
                    // second state looks up ocr_double_side_no_card_3_second. An id of 0 means no
                    // such resource, and cardName is kept.
                    if (sdkCommonCache.getDoubleSideConfig() != null) {
                        // 对双面OCR的每个状态处理不一样
                        int tempId = 0;
                        if (sdkCommonCache.getDoubleSideState() == DouSideStateEntity.CURRENT_FIRST_STATE) {
                            tempId = baseFragment.getResources().getIdentifier(String.format("ocr_double_side_no_card_%d_first", sdkCommonCache.getDoubleSideConfig().getFirstType().ordinal()), "string", packageName);
                        }
                        if (sdkCommonCache.getDoubleSideState() == DouSideStateEntity.CURRENT_SECOND_STATE) {
                            tempId = baseFragment.getResources().getIdentifier(String.format("ocr_double_side_no_card_%d_second", sdkCommonCache.getDoubleSideConfig().getFirstType().ordinal()), "string", packageName);
                        }
                        if (tempId != 0) {
                            cardName = baseFragment.getResources().getString(tempId);
                        }
                    }
                    finalTips = finalTips + cardName;
                }
            }
            baseFragment.maskView.setMaskTips(finalTips);
        }
    }

    @Override
    public void eventCardNotFound() {
        // The mask check states are 0 for no card, 2 for check failed and 1 for passed.
        baseFragment.maskView.setCheckState(0);
    }

    @Override
    public void eventCheckNoPass() {
        baseFragment.maskView.setCheckState(2);
    }

    @Override
    public void eventCheckPass() {
        // A pass arriving after a timeout does not change the mask.
        if (!baseFragment.isAutoDetectTimeout) {
            baseFragment.maskView.setCheckState(1);
        }
    }
}
