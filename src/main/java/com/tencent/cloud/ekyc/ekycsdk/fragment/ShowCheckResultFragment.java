/*
 * Shows the outcome of the face comparison stored in EkycStateManager and wires the result page
 * buttons to report back through EkycHySdkImp. When the view is first created it picks one of
 * three layouts: success, a retryable failure, or a terminal error. beginStage marks the earlier
 * stages finished and this result stage current. The quit and confirm buttons reset every stage to
 * the card step and call the error callback with code 12008 and the text from buildErrorMessage.
 * The previous-step button restarts StateShowActivity at the card or face step, and back presses
 * defer to AuthFragmentManager's back stack.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.CompareResult;
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;

/**
 * 人脸识别结果展示
 */
public class ShowCheckResultFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and filled only once; later calls reuse rootView with its listeners,
        // so the page reflects the compare result read at first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ekyc_fragment_show_result_layout, container, false);
            // Missing result or data gives the error page, and code 12009 gives the failure page
            // without a retry count. A resultCode of "0" gives success. Any other resultCode gives
            // the failure page with a retry count if tryTimes is at least 1, otherwise the error
            // page. The 12009 check runs first, so such a result shows as a failure even if
            // resultCode is "0".
            final CompareResult compareResult = EkycStateManager.getInstance().getCompareResult();
            if (null == compareResult || null == compareResult.getData()) {
                showErrorResult(compareResult);
            } else if (12009 == compareResult.getCode()) {
                // hasSubmit false makes buildErrorMessage use the form without a retry count,
                // which appends the server message instead.
                showFailResult(compareResult, false);
                // 人脸对比失败，上报埋点
                String reason = BuriedPointManager
                        .createErrorInfo(compareResult.getCode(), compareResult.getMessage());
                // Both failure branches report the same "Compare"/"CompareFail" point with code
                // and message; the success and missing-data paths report nothing here.
                BuriedPointManager.getInstance().addBuriedPointInfo("Compare", "CompareFail", reason);
                Log.d("dev-->", "compareResult=" + compareResult.getData().getTryTimes());
            } else if ("0".equals(compareResult.getData().getResultCode())) {
                showSuccessResult();
            } else {
                // 人脸对比失败，上报埋点
                String reason = BuriedPointManager
                        .createErrorInfo(compareResult.getCode(), compareResult.getMessage());
                BuriedPointManager.getInstance().addBuriedPointInfo("Compare", "CompareFail", reason);
                Log.d("dev-->", "compareResult=" + compareResult.getData().getTryTimes());
                // Example: tryTimes 0 leads to the error page, whose only button quits. tryTimes 3
                // leads to the failure page with the count 3 in its message. tryTimes 1 shows the
                // failure page but without the count, since buildErrorMessage needs more than 1.
                if (compareResult.getData().getTryTimes() < 1) {
                    showErrorResult(compareResult);
                } else {
                    showFailResult(compareResult, true);
                }
            }
        }
        // rootView is fully set up above before the base class produces the returned view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void beginStage() {
        Log.e("ShowCheckResultFragment", "childUpdateCurrentFlowState");
        // 设置当前阶段为结果页，并更新各阶段的状态
        EkycStateManager.getInstance().setCurrentState(CheckType.CHECK_RESULT);
        // The three earlier stages get (true, false) and the result stage (false, true), the
        // reverse of the quit buttons, which put the card step at (false, true) and the rest at
        // (false, false).
        EkycStateManager.getInstance().updateFlowState(CheckType.CARD_IDENTIFY, true, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.INFO_CONFIRM, true, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.FACE_CHECK, true, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.CHECK_RESULT, false, true);
    }

    /**
     * 点击了成功界面的确定按钮
     */
    private void onSuccessClicked(View v) {
        // The success callback goes out before the host activity is finished.
        EkycHySdkImp.getInstance().callSuccessCallBack();
        finishHostActivity();
    }

    /**
     * 展示刷脸成功的结果
     */
    private void showSuccessResult() {
        // Only the end-page button stays visible and gets the click; the previous and next buttons
        // are hidden.
        ImageView ivResult = rootView.findViewById(R.id.ekyc_show_result_icon);
        ivResult.setImageResource(R.drawable.ekyc_result_success_icon);
        rootView.findViewById(R.id.ekyc_error_msg_tv).setVisibility(View.INVISIBLE);
        TextView tvResult = rootView.findViewById(R.id.ekyc_show_result_tv);
        tvResult.setText(R.string.ekyc_result_success_txt);
        rootView.findViewById(R.id.ekyc_result_previous_step_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ekyc_result_confirm_next_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ekyc_end_result_page_btn).setOnClickListener(this::onSuccessClicked);
    }

    /**
     * 展示刷脸失败的结果
     * @param compareResult 刷脸结果
     * @param hasSubmit 是否展示重试次数
     */
    private void showFailResult(final CompareResult compareResult, boolean hasSubmit) {
        ImageView ivResult = rootView.findViewById(R.id.ekyc_show_result_icon);
        ivResult.setImageResource(R.drawable.ekyc_result_fail_icon);
        TextView tvResult = rootView.findViewById(R.id.ekyc_show_result_tv);
        tvResult.setText(R.string.ekyc_result_fail_txt);
        // Built once and captured by the confirm listener, so the text passed to callErrorCallBack
        // matches what the page shows.
        final String errorMessage = buildErrorMessage(compareResult, hasSubmit);
        TextView tvErrorMsg = rootView.findViewById(R.id.ekyc_error_msg_tv);
        tvErrorMsg.setText(errorMessage);
        rootView.findViewById(R.id.ekyc_end_result_page_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ekyc_result_previous_step_btn).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ekyc_result_confirm_next_btn).setVisibility(View.VISIBLE);
        // Confirm resets the flow to card identification, then calls the error callback with 12008
        // and finishes the host activity, in the same order as the quit button in showErrorResult.
        rootView.findViewById(R.id.ekyc_result_confirm_next_btn)
                .setOnClickListener(v -> {
                    EkycStateManager.getInstance().setCurrentState(CheckType.CARD_IDENTIFY);
                    EkycStateManager.getInstance().updateFlowState(CheckType.CARD_IDENTIFY, false, true);
                    EkycStateManager.getInstance().updateFlowState(CheckType.INFO_CONFIRM, false, false);
                    EkycStateManager.getInstance().updateFlowState(CheckType.FACE_CHECK, false, false);
                    EkycStateManager.getInstance().updateFlowState(CheckType.CHECK_RESULT, false, false);
                    EkycHySdkImp.getInstance().callErrorCallBack(12008, errorMessage);
                    finishHostActivity();
                });
        // Finishes the current activity, then picks where to restart. "ekyc" mode goes back to
        // card identification, and any other mode, null included, goes to face check. It then
        // launches a new StateShowActivity.
        rootView.findViewById(R.id.ekyc_result_previous_step_btn).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
            if ("ekyc"
                    .equals(EkycHySdkImp.getInstance().getCommonCache().getCheckMode())) {
                EkycStateManager.getInstance().setCurrentState(CheckType.CARD_IDENTIFY);
            } else {
                EkycStateManager.getInstance().setCurrentState(CheckType.FACE_CHECK);
            }
            startActivity(new Intent(getActivity(), StateShowActivity.class));
        });
    }

    /**
     * 展示刷脸异常的结果
     * @param compareResult 刷脸结果
     */
    private void showErrorResult(final CompareResult compareResult) {
        ImageView ivResult = rootView.findViewById(R.id.ekyc_show_result_icon);
        ivResult.setImageResource(R.drawable.ekyc_result_fail_icon);
        TextView tvResult = rootView.findViewById(R.id.ekyc_show_result_tv);
        tvResult.setText(R.string.ekyc_result_fail_txt);
        final String errorMessage = buildErrorMessage(compareResult, false);
        // With no data the message would only be the generic string, so the text view is hidden;
        // otherwise it shows the same text as the failure page without a retry count.
        if (null == compareResult || null == compareResult.getData()) {
            rootView.findViewById(R.id.ekyc_error_msg_tv).setVisibility(View.INVISIBLE);
        } else {
            TextView tvErrorMsg = rootView.findViewById(R.id.ekyc_error_msg_tv);
            tvErrorMsg.setText(errorMessage);
        }
        rootView.findViewById(R.id.ekyc_result_previous_step_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ekyc_result_confirm_next_btn).setVisibility(View.INVISIBLE);
        // The end-page button is relabelled as quit here, while showSuccessResult keeps the label
        // from the layout.
        Button btnQuit = rootView.findViewById(R.id.ekyc_end_result_page_btn);
        btnQuit.setText(R.string.ekyc_result_quit);
        btnQuit.setOnClickListener(v -> {
            EkycStateManager.getInstance().setCurrentState(CheckType.CARD_IDENTIFY);
            EkycStateManager.getInstance().updateFlowState(CheckType.CARD_IDENTIFY, false, true);
            EkycStateManager.getInstance().updateFlowState(CheckType.INFO_CONFIRM, false, false);
            EkycStateManager.getInstance().updateFlowState(CheckType.FACE_CHECK, false, false);
            EkycStateManager.getInstance().updateFlowState(CheckType.CHECK_RESULT, false, false);
            EkycHySdkImp.getInstance().callErrorCallBack(12008, errorMessage);
            finishHostActivity();
        });
    }

    /**
     * 构建出错信息
     * @param compareResult 返回信息
     * @param hasSubmit 是否展示重试次数
     */
    private String buildErrorMessage(final CompareResult compareResult, boolean hasSubmit) {
        // Stays the generic error string when the result or its data is null.
        String errorMessage = getString(R.string.ekyc_result_error_error);
        if (null != compareResult && null != compareResult.getData()) {
            // 重试次数大于1且需要展示时，才带上重试次数
            int errorId = getErrorStringId(compareResult.getData().getResultCode());
            // Example: tryTimes 2 with hasSubmit true formats the reason text together with the
            // count 2. tryTimes 1, or hasSubmit false, uses the other format: reason text, then ",
            // ", then the server message. Both pass an empty string as the first argument.
            if (compareResult.getData().getTryTimes() > 1 && hasSubmit) {
                errorMessage = String.format(getString(R.string.ekyc_result_error_reason), "",
                        getString(errorId), compareResult.getData().getTryTimes());
            } else {
                errorMessage = String.format(getString(R.string.ekyc_result_error_reason_without_retry), "",
                        getString(errorId) + ", " + compareResult.getMessage());
            }
        }
        return errorMessage;
    }

    /**
     * 获取错误原因的字符串资源ID
     */
    private int getErrorStringId(String resultCode) {
        // "1001" and "1004" share one string and "2006" has its own; any other code, null
        // included, maps to the default.
        if ("1001".equals(resultCode) || "1004".equals(resultCode)) {
            return R.string.ekyc_face_check_error_code_1001_1004;
        } else if ("2006".equals(resultCode)) {
            return R.string.ekyc_face_check_error_code_2006;
        } else {
            return R.string.ekyc_face_check_error_default;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // With more than one back-stack entry it returns true, so popFragment pops. Otherwise it
        // swaps in a new FaceCheckFragment without a back-stack entry and returns false, which
        // makes popFragment stop without finishing the activity.
        if (AuthFragmentManager.getInstance().canPopBackStack()) {
            return true;
        } else {
            AuthFragmentManager.getInstance().replaceFragment(new FaceCheckFragment());
            return false;
        }
    }

}
