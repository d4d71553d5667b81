/*
 * Runs the face check stage. A confirm button builds a HuiYanOsConfig from the host config and
 * starts the face SDK, and a back button pops the fragment. Each start registers two callbacks:
 * FaceCheckResultCallBack stores the SDK's ResultData in resultData, and FaceAuthCallBack calls
 * onCompareSuccess or onCompareFailed on the UI thread. Both outcome methods build a
 * CompareResult, store it in the state manager and switch to ShowCheckResultFragment. The check
 * mode "ekyc" changes the back button's label and how back presses are handled.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.CompareResult;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.could.huiyansdk.entity.LanguageStyle;
import com.tencent.could.huiyansdk.entity.ResultData;
import com.tencent.could.huiyansdk.enums.PageColorStyle;
import com.tencent.could.huiyansdk.overseas.HuiYanOsApi;
import com.tencent.could.huiyansdk.overseas.HuiYanOsConfig;

public class FaceCheckFragment extends BaseFragment {

    /**
     * Written by FaceCheckResultCallBack and read only in onCompareFailed. Nothing here resets it,
     * so data from an earlier attempt stays until a new one overwrites it.
     */
    ResultData resultData = null;

    /**
     * Only in "ekyc" mode does the back button get the previous-step label. In other modes it
     * keeps the layout's text. Both lookups fetch the same button.
     */
    private void initButtons() {
        String currentMode = EkycHySdkImp.getInstance().getCommonCache().getCheckMode();
        if (currentMode.equals("ekyc")) {
            Button backBtn = rootView.findViewById(R.id.ekyc_face_previous_step_btn);
            backBtn.setText(R.string.ekyc_previous_step);
        }
        Button conFirmBtn = rootView.findViewById(R.id.ekyc_face_confirm_next_btn);
        conFirmBtn.setOnClickListener(this::startFaceAuth);
        Button backBtn = rootView.findViewById(R.id.ekyc_face_previous_step_btn);
        backBtn.setOnClickListener(view -> AuthFragmentManager.getInstance().popFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // As in CardIdentifyFragment, inflation and button wiring happen once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ekyc_fragment_face_check_layout, container, false);
            initButtons();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void beginStage() {
        // Card identify and info confirm are set to (true, false), this stage to (false, true) and
        // the result stage to (false, false).
        EkycStateManager.getInstance().setCurrentState(CheckType.FACE_CHECK);
        EkycStateManager.getInstance().updateFlowState(CheckType.CARD_IDENTIFY, true, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.INFO_CONFIRM, true, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.FACE_CHECK, false, true);
        EkycStateManager.getInstance().updateFlowState(CheckType.CHECK_RESULT, false, false);
    }

    /**
     * Records a "Compare"/"StartCompare" event before building the config. Without a host config,
     * the language is AUTO, the language code is empty, and the timeout and camera are left at the
     * face SDK's defaults.
     */
    private void startFaceAuth(View view) {
        BuriedPointManager.getInstance().addBuriedPointInfo("Compare", "StartCompare");
        HuiYanOsConfig huiYanConfig = new HuiYanOsConfig();
        huiYanConfig.setPageColorStyle(PageColorStyle.Light);
        huiYanConfig.setAuthLicense(EkycHySdkImp.getInstance().getLicenseFile());
        EkycHyConfig ekycHyConfig = EkycHySdkImp.getInstance().getEkycHyConfig();
        if (ekycHyConfig == null) {
            huiYanConfig.setLanguageStyle(LanguageStyle.AUTO);
        } else {
            // Maps the SDK's language style onto the face SDK's one
            switch (ekycHyConfig.getLanguageStyle()) {
                case ENGLISH:
                    huiYanConfig.setLanguageStyle(LanguageStyle.ENGLISH);
                    break;
                case SIMPLIFIED_CHINESE:
                    huiYanConfig.setLanguageStyle(LanguageStyle.SIMPLIFIED_CHINESE);
                    break;
                case TRADITIONAL_CHINESE:
                    huiYanConfig.setLanguageStyle(LanguageStyle.TRADITIONAL_CHINESE);
                    break;
                case CUSTOMIZE_LANGUAGE:
                    huiYanConfig.setLanguageStyle(LanguageStyle.CUSTOMIZE_LANGUAGE);
                    break;
                // Any language style not listed above falls back to AUTO.
                default:
                    huiYanConfig.setLanguageStyle(LanguageStyle.AUTO);
                    break;
            }
        }
        ekycHyConfig = EkycHySdkImp.getInstance().getEkycHyConfig();
        huiYanConfig.setLanguageCode(ekycHyConfig != null ? ekycHyConfig.getLanguageCode() : "");
        huiYanConfig.setDeleteVideoCache(true);
        huiYanConfig.setAllowCancelWaiting(true);
        huiYanConfig.isShowGuidePage = false;
        if (ekycHyConfig != null) {
            huiYanConfig.setAuthTimeOutMs(ekycHyConfig.getLivenessAutoTimeout());
            huiYanConfig.setUseBackCamera(ekycHyConfig.isUseBackCameraOnFaceAuth());
        }
        // The data callback is registered before the auth starts. This lets a ResultData from this
        // run reach resultData before a failure is handled, provided the face SDK delivers it
        // first.
        HuiYanOsApi.setResultDataCallBack(new FaceCheckResultCallBack(this));
        HuiYanOsApi.startHuiYanAuth(EkycHySdkImp.getInstance().getCommonCache().getEkycToken(), huiYanConfig, new FaceAuthCallBack(this));
    }

    /**
     * Builds a local result with code 0, data result code "0" and the localized success message.
     * Unlike the failure path, it never consults resultData.
     */
    final void onCompareSuccess() {
        EkycStateManager.getInstance().setCurrentState(CheckType.CHECK_RESULT);
        CompareResult result = new CompareResult();
        CompareResult.DataClass dataClass = new CompareResult.DataClass();
        dataClass.setResultCode("0");
        result.setCode(0);
        result.setData(dataClass);
        result.setMessage(getString(R.string.ekyc_result_success_txt));
        EkycStateManager.getInstance().setCompareResult(result);
        AuthFragmentManager.getInstance().switchFragment(new ShowCheckResultFragment());
    }

    final void onCompareFailed(int errorCode, String errorMsg) {
        EkycStateManager.getInstance().setCurrentState(CheckType.CHECK_RESULT);
        Gson gson = new Gson();
        CompareResult result = new CompareResult();
        // Prefer the server's response when the face SDK delivered one
        if (resultData != null && !TextUtils.isEmpty(resultData.response)) {
            result = gson.fromJson(resultData.response, CompareResult.class);
        } else {
            CompareResult.DataClass dataClass = new CompareResult.DataClass();
            result.setData(dataClass);
            String finalErrorMsg = errorMsg;
            // FaceAuthCallBack passes 12003, so its message is kept. Only 12001 swaps in the
            // network-error text.
            if (errorCode == 12001) {
                finalErrorMsg = getString(R.string.ekyc_result_error_face_check_network_error);
            }
            // Every locally built failure gets code 12009, so a 12003 from FaceAuthCallBack is
            // reported as 12009 with its message.
            result.setCode(12009);
            result.setMessage(finalErrorMsg);
        }
        EkycStateManager.getInstance().setCompareResult(result);
        AuthFragmentManager.getInstance().switchFragment(new ShowCheckResultFragment());
    }

    @Override
    public boolean handleBackPressed() {
        // Outside "ekyc" mode, a back press always reports a user cancel with 12000 and returns
        // true.
        String currentMode = EkycHySdkImp.getInstance().getCommonCache().getCheckMode();
        if (!currentMode.equals("ekyc")) {
            EkycHySdkImp.getInstance().callErrorCallBack(12000, getString(R.string.ekyc_user_cancel_error));
        }
        // In "ekyc" mode with nothing to pop, the fragment is replaced by InfoConfirmFragment and
        // false is returned. Every other case returns true.
        if (!AuthFragmentManager.getInstance().canPopBackStack()) {
            if ("ekyc".equals(EkycHySdkImp.getInstance().getCommonCache().getCheckMode())) {
                AuthFragmentManager.getInstance().replaceFragment(new InfoConfirmFragment());
                return false;
            }
        }
        return true;
    }
}
