/*
 * Holds the single shared state of the identity check flow: the four step entries for the progress
 * display, the current step, the OCR config and result, and the face compare result. startOcr
 * starts card OCR with a config merged from the cached card OCR settings. On success it stores the
 * OCR JSON, moves to INFO_CONFIRM and shows the confirm fragment; on failure it finishes the
 * activity and forwards the error. submitCompare adds the live data and video to that same JSON
 * and posts it. Any outcome stores a CompareResult, sets CHECK_RESULT and opens the result screen.
 * setOcrConfig must run first, since it sets the host.
 */
package com.tencent.cloud.ekyc.ekycsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.base.entity.OcrResultData;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.CardOCRConfig;
import com.tencent.cloud.ekyc.ekycsdk.entity.CommonCache;
import com.tencent.cloud.ekyc.ekycsdk.entity.CompareResult;
import com.tencent.cloud.ekyc.ekycsdk.entity.FlowState;
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;
import com.tencent.cloud.ekyc.ekycsdk.fragment.InfoConfirmFragment;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OnlyOcrImp;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, so every screen reads and writes the same fields; a run's data
 * stays until it is overwritten.
 */
public class EkycStateManager {
    /**
     * Starts at the card step; OCR success moves it to INFO_CONFIRM and either compare callback
     * moves it to CHECK_RESULT.
     */
    private CheckType currentState = CheckType.CARD_IDENTIFY;
    /**
     * One entry per step, keyed by step type; initFlowStates fills all four and updateFlowState
     * changes them in place.
     */
    private Map<CheckType, FlowState> flowStates;
    private OcrCheckConfig ocrConfig;
    private CompareResult compareResult;
    /**
     * Filled by OCR success or setOcrResultJson, then extended in place by submitCompare with
     * LiveData and Video before being sent as the request body.
     */
    private JSONObject ocrResultJson;
    /**
     * Set only in setOcrConfig, from CommonUtil.getHost, and used as the prefix of the compare
     * URL.
     */
    private String host;
    /**
     * Sent Base64-encoded as LiveData, and set back to null after each compare response.
     */
    private byte[] liveData;

    /**
     * The holder idiom builds the instance on first call, and its constructor runs initFlowStates,
     * so EkycHySdkImp must already supply a context that strings can be read from.
     */
    public static EkycStateManager getInstance() {
        return InstanceHolder.instance;
    }

    private EkycStateManager() {
        initFlowStates();
    }

    /**
     * Rebuilds all four step entries with texts read from the preferred context, so calling it
     * again resets the steps to their starting values.
     */
    public void initFlowStates() {
        if (flowStates == null) {
            flowStates = new HashMap<>();
        }
        // The resource context is preferred for strings; the application context is the fallback.
        Context context = EkycHySdkImp.getInstance().getResContext();
        if (context == null) {
            context = EkycHySdkImp.getInstance().getAppContext();
        }
        // Clearing the existing map rather than replacing it keeps the same object, so a map
        // already returned by getFlowStates sees the reset.
        flowStates.clear();
        flowStates.put(CheckType.CARD_IDENTIFY, new FlowState(CheckType.CARD_IDENTIFY, false, true,
                context.getString(CommonUtil.getCardIdentifyResId()), "1"));
        flowStates.put(CheckType.INFO_CONFIRM, new FlowState(CheckType.INFO_CONFIRM, false, false,
                context.getString(R.string.ekyc_state_info_confirm), "2"));
        flowStates.put(CheckType.FACE_CHECK, new FlowState(CheckType.FACE_CHECK, false, false,
                context.getString(R.string.ekyc_state_face_check), "3"));
        flowStates.put(CheckType.CHECK_RESULT, new FlowState(CheckType.CHECK_RESULT, false, false,
                context.getString(R.string.ekyc_state_check_result), "4"));
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller alter the shared step
     * state.
     */
    public Map<CheckType, FlowState> getFlowStates() {
        return flowStates;
    }

    /**
     * 更改状态和状态文案
     */
    public void updateFlowState(CheckType type, boolean isSuccess, boolean isCurrent) {
        // The method returns without change when there is no map, no entry for the type, or no
        // context at all.
        if (flowStates == null) {
            LogUtil.getInstance().error("EkycStateManager", "there is not map");
            return;
        }
        FlowState flowState = flowStates.get(type);
        if (flowState == null) {
            Log.e("EkycStateManager", "flowState is null!");
            return;
        }
        Context context = EkycHySdkImp.getInstance().getResContext();
        if (context == null) {
            context = EkycHySdkImp.getInstance().getAppContext();
        }
        if (context == null) {
            Log.e("EkycStateManager", "flowState is null!");
            return;
        }
        // The text is re-read on every update, so it follows whichever context is currently
        // preferred.
        flowState.setStateTxt(getStateText(context, type));
        flowState.setSuccess(isSuccess);
        flowState.setCurrent(isCurrent);
        // The entry was changed in place, so this put stores the same object again under the same
        // key.
        flowStates.put(type, flowState);
    }

    /**
     * The card identification text is the starting value, so a type outside the four cases gets
     * that label.
     */
    private String getStateText(Context context, CheckType type) {
        String resString = context.getString(CommonUtil.getCardIdentifyResId());
        switch (type) {
            case CARD_IDENTIFY:
                resString = context.getString(CommonUtil.getCardIdentifyResId());
                break;
            case INFO_CONFIRM:
                resString = context.getString(R.string.ekyc_state_info_confirm);
                break;
            case FACE_CHECK:
                resString = context.getString(R.string.ekyc_state_face_check);
                break;
            case CHECK_RESULT:
                resString = context.getString(R.string.ekyc_state_check_result);
                break;
        }
        return resString;
    }

    public void setOcrConfig(OcrCheckConfig ocrConfig) {
        this.ocrConfig = ocrConfig;
        // The host is captured here, which is why this call must come before submitCompare builds
        // its URL.
        this.host = CommonUtil.getHost();
    }

    public OcrCheckConfig getOcrConfig() {
        return ocrConfig;
    }

    public void setOcrResultJson(JSONObject res) {
        // Null is ignored, so an earlier result is kept instead of cleared.
        if (res != null) {
            ocrResultJson = res;
        }
    }

    public JSONObject getOcrResultJson() {
        return ocrResultJson;
    }

    /**
     * 开始证件OCR识别，未设置配置时使用默认配置
     */
    public void startOcr(Activity activity) {
        OcrCheckConfig config;
        // Without a caller config a default OcrCheckConfig is used and the cached card OCR
        // settings are not applied.
        if (ocrConfig == null) {
            config = new OcrCheckConfig();
        } else {
            // With a caller config, the cached card OCR settings overwrite its double-check flag,
            // async flag, wait and polling values and card type, changing the caller's object
            // itself.
            CommonCache commonCache = EkycHySdkImp.getInstance().getCommonCache();
            if (commonCache != null) {
                if (commonCache.getCardOCRConfig() != null) {
                    CardOCRConfig cardOCRConfig = commonCache.getCardOCRConfig();
                    // Any enter mode other than DOUBLE_CHECK, including null, turns double check
                    // off; the calling mode works the same way with ASYNC_CHECK.
                    if (CardOCRConfig.DOUBLE_CHECK.equals(cardOCRConfig.getCardOCREnterMode())) {
                        ocrConfig.setUseDoubleCheck(true);
                    } else {
                        ocrConfig.setUseDoubleCheck(false);
                    }
                    if (CardOCRConfig.ASYNC_CHECK.equals(cardOCRConfig.getCardOCRCallingMode())) {
                        ocrConfig.setUseAsync(true);
                    } else {
                        ocrConfig.setUseAsync(false);
                    }
                    ocrConfig.setAsyncCardOcrWaitTime(cardOCRConfig.getAsyncCardOcrWaitTime());
                    ocrConfig.setAsyncCardOcrPullingTimes(cardOCRConfig.getAsyncCardOcrPullingTimes());
                    ocrConfig.setAsyncCardOcrPullingWaitTime(cardOCRConfig.getAsyncCardOcrPullingWaitTime());
                    ocrConfig.setCardType(cardOCRConfig.getCardType());
                }
            }
            config = ocrConfig;
        }
        OcrResultCallback ocrResultCallback = new OcrResultCallback() {
            @Override
            public void onSuccess(OcrResultData ocrResultData) {
                // The OCR JSON is stored for the confirm screen and the later compare request
                // before the flow moves to INFO_CONFIRM.
                ocrResultJson = ocrResultData.getOcrResultJson();
                currentState = CheckType.INFO_CONFIRM;
                AuthFragmentManager.getInstance().replaceFragment(new InfoConfirmFragment());
                BuriedPointManager.getInstance().addBuriedPointInfo("Ocr", "OcrSuccess");
                // Both callback paths release the OCR callback after they have handled the result.
                OnlyOcrImp.getInstance().releaseCallback();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                String info = BuriedPointManager.createErrorInfo(errorCode, errorMsg);
                BuriedPointManager.getInstance().addBuriedPointInfo("Ocr", "OcrFail", info);
                onOcrError(activity, errorCode, errorMsg);
                OnlyOcrImp.getInstance().releaseCallback();
            }
        };
        OnlyOcrImp.getInstance().start(activity, config, ocrResultCallback);
    }

    /**
     * Finishing is posted to the UI thread so this can be called from any thread; the error
     * callback runs on the calling thread.
     */
    public void onOcrError(Activity activity, int errorCode, String errorMsg) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                activity.finish();
            });
        }
        LogUtil.getInstance().error("EkycStateManager", "errorCode: " + errorCode + " errorMsg: " + errorMsg);
        EkycHySdkImp.getInstance().callErrorCallBack(errorCode, errorMsg);
    }

    /**
     * 活体检测后做人脸比对
     */
    public void submitCompare(Activity activity) {
        // Without live data from the liveness step an empty value is sent, as for the video, and
        // the server judges the compare.
        String liveDataString = liveData == null ? "" : Base64.encodeToString(liveData, Base64.NO_WRAP);
        String videoData = CommonUtil.readFileAndCreateRequestBase64(null);
        // An empty video is only logged; the request is still sent.
        if (TextUtils.isEmpty(videoData)) {
            LogUtil.getInstance().error("EkycStateManager", "videoData is empty");
        }
        Gson gson = new Gson();
        // The URL is host plus the compare path, then passed through createUrlWithToken with the
        // token from the common cache.
        String url = host + "/api/v1/liveness/compare";
        try {
            // Both fields are written into the stored OCR JSON itself, so the body is the OCR
            // result plus LiveData and Video.
            ocrResultJson.put("LiveData", liveDataString);
            ocrResultJson.put("Video", videoData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = ocrResultJson.toString();
        url = CommonUtils.createUrlWithToken(url, EkycHySdkImp.getInstance().getCommonCache().getEkycToken());
        // A POST without gzip; both callbacks post their screen change to the UI thread and then
        // clear the live data.
        TXCHttp.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder().setRequestData(jsonString).setUrl(url)
                .setHttpMethod(HttpMethod.POST).setGzip(false).createNetWorkParam(), new IJsonDataListener() {
            @Override
            public void onSuccess(String result) {
                //回调成功。
                BuriedPointManager.getInstance().addBuriedPointInfo("Compare", "CompareSuccess");
                LogUtil.getInstance().error("EkycStateManager", "success! " + result);
                // The response is parsed into CompareResult, which the result screen reads through
                // getCompareResult.
                compareResult = gson.fromJson(result, CompareResult.class);
                activity.runOnUiThread(() -> {
                    setCurrentState(CheckType.CHECK_RESULT);
                    //新界面
                    Intent intent = new Intent(activity, StateShowActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                });
                clearLiveData();
            }

            @Override
            public void onFailed(String errorMessage) {
                LogUtil.getInstance().error("EkycStateManager", " network fail! " + errorMessage);
                // A network failure becomes a built result with code 12009, a localized message
                // and an empty data object, so the result screen opens here too instead of the
                // error callback running.
                compareResult = new CompareResult();
                compareResult.setCode(12009);
                compareResult.setMessage(activity.getResources().getString(R.string.ekyc_result_error_face_check_network_error));
                compareResult.setData(new CompareResult.DataClass());
                activity.runOnUiThread(() -> {
                    setCurrentState(CheckType.CHECK_RESULT);
                    //新界面
                    Intent intent = new Intent(activity, StateShowActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                });
                clearLiveData();
            }
        });
    }

    /**
     * Drops the live bytes and has CommonUtil delete the file, so the next compare starts without
     * leftover data.
     */
    private void clearLiveData() {
        liveData = null;
        CommonUtil.deleteFileWithPath(null);
    }

    public CheckType getCurrentState() {
        return currentState;
    }

    public void setCompareResult(CompareResult compareResult) {
        this.compareResult = compareResult;
    }

    public CompareResult getCompareResult() {
        return compareResult;
    }

    public void setCurrentState(CheckType currentState) {
        this.currentState = currentState;
    }

    /**
     * Class loading of this holder creates the single instance without explicit locking.
     */
    private static final class InstanceHolder {
        private static final EkycStateManager instance = new EkycStateManager();
    }
}
