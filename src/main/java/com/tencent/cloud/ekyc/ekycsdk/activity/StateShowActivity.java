/*
 * Hosts the verification steps as fragments and picks the one for the current state held by
 * EkycStateManager. initView checks the host, hides the step indicator outside "ekyc" mode, hands
 * the fragment manager to AuthFragmentManager and shows the step's fragment. On onRestart or
 * onNewIntent it runs again when the remembered step differs from the current one, and onStop
 * forgets INFO_CONFIRM so returning from that step always reloads. Back pops a fragment, and
 * finish releases AuthFragmentManager.
 */
package com.tencent.cloud.ekyc.ekycsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.FlowState;
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;
import com.tencent.cloud.ekyc.ekycsdk.fragment.CardIdentifyFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.FaceCheckFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.InfoConfirmFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.ShowCheckResultFragment;
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.cloud.ekyc.ekycsdk.view.StateGroupView;

import java.util.Iterator;
import java.util.Map;

public class StateShowActivity extends BaseActivity {

    private StateGroupView stateGroupView;

    /**
     * The step shown by the last initView; it is null after onStop has left INFO_CONFIRM, which
     * forces the next reload.
     */
    private CheckType flowStateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.getInstance().error("StateShowActivity", "onCreate");

        setContentView(R.layout.activity_state_show_main);
        initView();

        // Runs after initView, so the first fragment comes from the state read before the flow
        // states are set up.
        EkycStateManager.getInstance().initFlowStates();
    }

    private void initView() {

        // An empty host is reported as error 12006, but setup still continues below.
        if (TextUtils.isEmpty(CommonUtil.getHost())) {
            EkycStateManager.getInstance().onOcrError(this, 12006, getString(R.string.ekyc_illegal_token_error));
        }

        stateGroupView = findViewById(R.id.show_state_view);
        if (!"ekyc".equals(EkycHySdkImp.getInstance().getCommonCache().getCheckMode())) {
            stateGroupView.setVisibility(View.INVISIBLE);
        }

        AuthFragmentManager.getInstance().setFragmentManager(getSupportFragmentManager());

        flowStateType = EkycStateManager.getInstance().getCurrentState();

        LogUtil.getInstance().error("StateShowActivity", "initView: currentType: " + flowStateType);

        // 第一次的时候跳转到对应的界面
        switch (flowStateType) {
            case CARD_IDENTIFY: {
                AuthFragmentManager.getInstance().switchFragment(new CardIdentifyFragment());
                break;
            }
            case INFO_CONFIRM: {
                AuthFragmentManager.getInstance().replaceFragment(new InfoConfirmFragment());
                break;
            }
            case FACE_CHECK: {
                AuthFragmentManager.getInstance().replaceFragment(new FaceCheckFragment());
                break;
            }
            case CHECK_RESULT: {
                AuthFragmentManager.getInstance().switchFragment(new ShowCheckResultFragment());
                break;
            }
            default: {
                LogUtil.getInstance().error("StateShowActivity", "unknown fragment type");
                break;
            }
        }
    }

    public void updateFlowStates() {
        // Pushes every flow state into the indicator, in the map's iteration order.
        Iterator<Map.Entry<CheckType, FlowState>> it = EkycStateManager.getInstance().getFlowStates().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<CheckType, FlowState> entry = it.next();
            stateGroupView.updateFlowState(entry.getValue());
        }
    }

    @Override
    public void finish() {
        Log.e("StateShowActivity", "finish");
        AuthFragmentManager.getInstance().release();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        Log.e("StateShowActivity", "onBackPressed");
        // super is not called, so back never finishes the activity by itself.
        AuthFragmentManager.getInstance().popFragment();
    }

    @Override
    protected void onDestroy() {
        Log.e("StateShowActivity", "onDestroy");
        super.onDestroy();
    }

    /**
     * Set in onRestart and never cleared, so after the first restart onNewIntent no longer reloads
     * and onRestart does instead.
     */
    private volatile boolean restarted = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.getInstance().error("StateShowActivity", "onNewIntent: " + restarted);

        if (restarted) {
            return;
        }

        CheckType currentType = EkycStateManager.getInstance().getCurrentState();
        // For example, a remembered FACE_CHECK with a current CHECK_RESULT reruns initView and
        // shows the result fragment; equal steps keep the present fragment.
        if (flowStateType == null || currentType != flowStateType) {
            initView();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.restarted = true;

        CheckType currentType = EkycStateManager.getInstance().getCurrentState();

        LogUtil.getInstance().error("StateShowActivity", "onRestart : " + currentType + ", " + flowStateType);

        // 如果flowStateType 与当前不符合，进入新的页面
        if (flowStateType == null || currentType != flowStateType) {
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.getInstance().error("StateShowActivity", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.getInstance().error("StateShowActivity", "onStop flowStateType=" + flowStateType);
        // Forgetting this step makes the next restart see null and rebuild the info-confirm
        // fragment even when the state has not moved.
        if (flowStateType == CheckType.INFO_CONFIRM) {
            flowStateType = null;
        }
    }
}
