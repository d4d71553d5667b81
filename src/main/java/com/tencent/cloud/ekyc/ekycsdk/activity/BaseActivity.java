/*
 * Base for the SDK's activities: the base context is replaced by a language-adjusted one that is
 * also handed to the SDK singleton, a custom density is applied on create and released on destroy,
 * and from API 35 each layout resource is wrapped in an edge-to-edge container with a white status
 * colour.
 */
package com.tencent.cloud.ekyc.ekycsdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.cloud.ekyc.base.entity.OlderMetrics;
import com.tencent.cloud.ekyc.base.manager.LanguageManager;
import com.tencent.cloud.ekyc.base.util.AutoSizeUtils;
import com.tencent.cloud.ekyc.base.view.EdgeToEdgeViewGroup;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;

public class BaseActivity extends AppCompatActivity {

    protected OlderMetrics metrics;

    @Override
    protected void attachBaseContext(Context newBase) {
        // 进行语言配置
        newBase = LanguageManager.getInstance().doChangeLanguage(newBase);
        EkycHySdkImp.getInstance().setResContext(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  // 状态栏使用深色图标
        // The returned metrics are kept so onDestroy can hand them back to releaseSize.
        metrics = AutoSizeUtils.setCustomDensity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutoSizeUtils.releaseSize(this, metrics);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the layout-resource overload is wrapped; views passed to the other setContentView
        // overloads go to the window unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = getLayoutInflater().inflate(layoutResID, null, false);
            EdgeToEdgeViewGroup edgeToEdgeViewGroup = new EdgeToEdgeViewGroup(this, decorView);
            edgeToEdgeViewGroup.setStatusColor(Color.WHITE);
            super.setContentView(edgeToEdgeViewGroup);
        } else {
            super.setContentView(layoutResID);
        }
    }
}
