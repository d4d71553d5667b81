/*
 * Shows a looping loading animation while the comparison result is awaited. onCreate builds and
 * starts a frame animation, onDestroy stops it if it is still running, and the first onResume asks
 * EkycStateManager to submit the comparison with this activity. The loadRequested flag keeps later
 * resumes of the same instance from submitting again.
 */
package com.tencent.cloud.ekyc.ekycsdk.activity;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;

/**
 * 用于显示 loading 页面
 */
public class WaitingResultActivity extends BaseActivity {

    /**
     * Null when no Resources were available, in which case onCreate returns before attaching an
     * image.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Per-instance guard; a newly created instance of this activity starts at false and would
     * submit again.
     */
    private boolean loadRequested = false;

    /**
     * Builds 26 vector frames, 00 to 25, of 120 ms each, so one cycle lasts 26 × 120 = 3120 ms,
     * and AnimationDrawable repeats because it is not one-shot by default. Returns null only for
     * null resources, and the result is not started, so the caller must attach and start it.
     */
    public static AnimationDrawable createLoadingAnimation(Resources resources) {
        if (resources == null) {
            return null;
        }
        AnimationDrawable loadingAnimation = new AnimationDrawable();
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_00, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_01, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_02, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_03, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_04, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_05, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_06, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_07, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_08, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_09, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_10, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_11, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_12, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_13, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_14, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_15, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_16, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_17, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_18, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_19, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_20, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_21, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_22, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_23, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_24, null), 120);
        loadingAnimation.addFrame(VectorDrawableCompat.create(resources, R.drawable.txy_huiyan_loading_result_25, null), 120);
        return loadingAnimation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ekyc_activity_waiting_result_layout);

        ImageView startIv = findViewById(R.id.ekyc_txy_camera_prepare_img);

        // Built from this activity's resources, which come from the language-adjusted base context
        // that BaseActivity sets up.
        animationDrawable = WaitingResultActivity.createLoadingAnimation(getResources());
        if (animationDrawable == null) {
            LogUtil.getInstance().debug("WaitingResultActivity", "animation drawable is null");
            return;
        }

        // Attached before start so the running frames draw into the image view.
        startIv.setImageDrawable(animationDrawable);

        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only a running animation, so no more frames are scheduled after destroy; the field
        // is cleared in that case.
        if (null != animationDrawable) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                animationDrawable = null;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume follows onCreate and every return to the foreground; for example, the first
        // resume submits, and a resume after the user comes back skips submitCompare.
        if (!loadRequested) {
            loadRequested = true;
            EkycStateManager.getInstance().submitCompare(this);
        }
    }

}
