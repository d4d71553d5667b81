/*
 * Shows the card OCR start screen and, when its view is first built, fetches the eKYC config from
 * the server while a waiting dialog covers the screen. The request sends the cached token in a
 * JSON body and passes it to CommonUtils.createUrlWithToken along with the config URL. A
 * successful reply stores the card OCR config on the SDK singleton and closes the dialog. When the
 * host config asks for it, the reply also posts a ShowConfirmDialogTask to the UI thread. Network
 * errors, empty bodies, non-zero codes and parse failures all go through handleConfigError, which
 * closes the dialog, records a tracking event and passes the error to the state manager.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycGetConfigResult;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;

public class CardIdentifyFragment extends BaseFragment {

    private AnimationDrawable loadingAnimation;
    /**
     * Created on the first config request and then reused. The success path, handleConfigError and
     * onDestroy dismiss it, and onDestroy also sets it to null, so later callbacks find nothing to
     * close.
     */
    private WaitingOcrResultDialog waitingDialog;

    /**
     * Runs once per inflated rootView, so the config request starts as soon as the view is first
     * built. The OCR button works independently of whether that request has finished.
     */
    private void initViews() {
        View ocrCardBtn = rootView.findViewById(R.id.ekyc_start_card_identify);
        ocrCardBtn.setOnClickListener(v -> EkycStateManager
                .getInstance().startOcr(getActivity()));
        TextView textView = rootView.findViewById(R.id.ekyc_card_identify_txt_view);
        textView.setText(getString(R.string.ekyc_id_card_orc_info_txt));
        requestEkycConfig();
    }

    /**
     * The dialog is created from the activity's window manager, so this needs an attached
     * activity. hostActivity is captured now, so the error callbacks still have an activity even
     * if getActivity returns null by the time they run.
     */
    private void requestEkycConfig() {
        Activity hostActivity = getActivity();
        if (waitingDialog == null) {
            waitingDialog = new WaitingOcrResultDialog(hostActivity);
            waitingDialog.updateInfoText(getString(R.string.ekyc_txy_wait_for_result));
            waitingDialog.adjustDialogWidth(hostActivity.getWindowManager());
        }
        waitingDialog.show();
        // With the token abc the body becomes { "token": "abc"}.
        String jsonBody = "{ \"token\": \"" + EkycHySdkImp.getInstance().getCommonCache().getEkycToken() + "\"}";
        String url = CommonUtil.getHost() + "/api/v1/ekyc/config";
        LogUtil.getInstance().debug("CardIdentifyFragment", "url: " + url);
        String finalUrl = CommonUtils.createUrlWithToken(url, EkycHySdkImp.getInstance().getCommonCache().getEkycToken());
        // The POST is sent with gzip off, and the outcome comes back only through the listener
        // below.
        TXCHttp.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder()
                .setRequestData(jsonBody)
                .setUrl(finalUrl)
                .setHttpMethod(HttpMethod.POST)
                .setGzip(false)
                .createNetWorkParam(), new IJsonDataListener() {
            @Override
            public void onFailed(String errorMessage) {
                LogUtil.getInstance().error("CardIdentifyFragment", "get ekyc config network error: " + errorMessage);
                // Code 12001 covers network failures, empty bodies and parse errors. Only a server
                // reply with a non-zero code passes on the server's own code.
                handleConfigError(hostActivity, 12001, "get ekyc config network error！");
            }

            @Override
            public void onSuccess(String jsonData) {
                if (TextUtils.isEmpty(jsonData)) {
                    LogUtil.getInstance().error("CardIdentifyFragment", "get empty string ");
                    handleConfigError(hostActivity, 12001, "get empty string ！");
                    return;
                }
                LogUtil.getInstance().debug("CardIdentifyFragment", "config: " + jsonData);
                try {
                    Gson gson = new Gson();
                    EkycGetConfigResult result = gson.fromJson(jsonData, EkycGetConfigResult.class);
                    // Only code 0 counts as success. Any other code and message from the server
                    // are forwarded unchanged.
                    if (result.getCode() == 0) {
                        // If getData() returns null, the NullPointerException is caught below and
                        // reported as "change json error" with code 12001.
                        EkycHySdkImp.getInstance().setCardOcrConfig(result.getData().cardOCRConfig);
                        dismissWaitingDialog();
                        EkycHyConfig ekycHyConfig = EkycHySdkImp.getInstance().getEkycHyConfig();
                        // With no host config, or with the privacy flag off, no dialog appears and
                        // the screen just waits for the OCR button.
                        if (ekycHyConfig != null) {
                            if (ekycHyConfig.isShowPrivacyPolicyDialog()) {
                                // The confirm dialog has to be shown on the UI thread
                                FragmentActivity activity = getActivity();
                                // getActivity is read again because this callback can arrive after
                                // the fragment is detached. In that case the dialog is skipped and
                                // only a log line is written.
                                if (activity != null) {
                                    activity.runOnUiThread(new ShowConfirmDialogTask(CardIdentifyFragment.this));
                                } else {
                                    LogUtil.getInstance().error("BaseFragment", "fragment attach activity is null");
                                }
                            }
                        }
                    } else {
                        handleConfigError(hostActivity, result.getCode(), result.getMessage());
                    }
                } catch (Exception exception) {
                    LogUtil.getInstance().error("CardIdentifyFragment", "change json error: " + exception.getLocalizedMessage());
                    handleConfigError(hostActivity, 12001, "change json error");
                }
            }
        });
    }

    /**
     * Steps run in this order: close the dialog, record an "Ocr"/"GetEKYCConfig" tracking event
     * with the code and message, then let the state manager handle the OCR error for hostActivity.
     */
    void handleConfigError(Activity hostActivity, int errorCode, String errorMessage) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        String eventArgs = BuriedPointManager.createErrorInfo(errorCode, errorMessage);
        BuriedPointManager.getInstance().addBuriedPointInfo("Ocr", "GetEKYCConfig", eventArgs);
        EkycStateManager.getInstance().onOcrError(hostActivity, errorCode, errorMessage);
    }

    /**
     * Does nothing when the dialog was never created, is already hidden or was cleared by
     * onDestroy.
     */
    void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Marks card identify as the current stage. This stage's flags are set to (false, true) and
     * the three later stages to (false, false), whereas FaceCheckFragment sets the stages before
     * it to (true, false).
     */
    @Override
    protected void beginStage() {
        EkycStateManager.getInstance().setCurrentState(CheckType.CARD_IDENTIFY);
        EkycStateManager.getInstance().updateFlowState(CheckType.CARD_IDENTIFY, false, true);
        EkycStateManager.getInstance().updateFlowState(CheckType.INFO_CONFIRM, false, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.FACE_CHECK, false, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.CHECK_RESULT, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView survives view re-creation, so inflation, button wiring and the config request
        // happen only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ekyc_fragment_card_identify_layout, container, false);
            initViews();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The animation is stopped and cleared only if it is still running. A stopped animation
        // keeps its reference.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean handleBackPressed() {
        // Reports a user cancel with code 12000 on every back press and always returns true.
        EkycHySdkImp.getInstance().callErrorCallBack(12000, getString(R.string.ekyc_user_cancel_error));
        return true;
    }
}
