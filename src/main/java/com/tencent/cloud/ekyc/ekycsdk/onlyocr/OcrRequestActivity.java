/*
 * Runs the camera screen for card capture and turns OCR replies into the SDK's result callbacks.
 * onCreate builds the views and a CameraHolder. When the preview surface appears, the camera is
 * opened, and CameraEventAdapter then starts the preview. takePicture grabs one preview frame
 * through PreviewFrameCallback, and the album button hands image picking to PhotoPickerHolder.
 * resultCallback is the OcrDataListener that maps replies to a success callback, an error dialog
 * or a failure, all delivered through OnlyOcrImp's OcrResultCallback, with UI changes posted via
 * runOnUiThread.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.base.entity.OcrResultData;
import com.tencent.cloud.ekyc.base.entity.OlderMetrics;
import com.tencent.cloud.ekyc.base.manager.LanguageManager;
import com.tencent.cloud.ekyc.base.util.AutoSizeUtils;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;
import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder.PhotoPickerHolder;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.entity.CameraConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class OcrRequestActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "OcrRequestActivity";

    /**
     * Package-visible so CameraEventAdapter can start the preview once the camera opens. It is
     * created in onCreate and released in onDestroy.
     */
    CameraHolder cameraHolder;
    /**
     * Set in surfaceCreated; the preview cannot start until it exists.
     */
    SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private ImageView frameView;
    /**
     * Torch state used by the toggle button. It is updated only after the camera accepts the new
     * parameters.
     */
    private boolean flashOn = false;
    private PhotoPickerHolder photoPickerHolder;
    /**
     * Density state returned by setCustomDensity in onCreate and handed back to releaseSize in
     * onDestroy.
     */
    protected OlderMetrics metrics;
    WaitingOcrResultDialog waitingDialog;
    ErrorInfoDialog errorDialog;

    /**
     * Dialogs and finishing are posted through runOnUiThread rather than done inline, so these
     * callbacks can run from whichever thread the network layer uses.
     */
    OcrDataManager.OcrDataListener resultCallback = new OcrDataManager.OcrDataListener() {

        @Override
        public void onPolling() { // 轮询接口回调
        }

        @Override
        public void onResult(JSONObject resultJson, int code, String message, String imageBase64) {
            // 返回数据的处理
            hideWaitingDialog();
            // A non-zero reply code ends the screen. The external callback gets onFail with the
            // message, or the localized network error if the message is blank, and the activity
            // finishes without a retry dialog.
            if (code != 0) {
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.ekyc_ocr_network_error);
                }
                onOcrFail(code, message);
                runOnUiThread(new FinishActivityTask(OcrRequestActivity.this));
                return;
            }

            int tryTimes = 0;
            // A successful reply without data shows a 12001 error dialog that an outside touch can
            // dismiss, and the activity stays open.
            if (resultJson == null) {
                String networkError = getString(R.string.ekyc_ocr_network_error);
                runOnUiThread(new ShowErrorDialogTask(OcrRequestActivity.this, 12001, networkError, tryTimes, true));
                return;
            }

            try {
                // getString also accepts a numeric field, so a ResultCode of 0 reads as "0" and
                // counts as success. TryTimes is read before the check so the error dialog can
                // show it.
                String resultCode = resultJson.getString("ResultCode");
                tryTimes = resultJson.getInt("TryTimes");
                // Any other code goes to the 12002 error dialog, including a 3003 that is still
                // present after polling runs out.
                if (!("Success".equals(resultCode) || "0".equals(resultCode))) {
                    String resultMessage = "";
                    // For FailedOperation.InvalidInfoFormat, the ResultMsg detail is turned into a
                    // specific message. If the detail is absent or yields an empty text, the
                    // generic identify-error text is used, followed by the mapped code in
                    // parentheses.
                    if ("FailedOperation.InvalidInfoFormat".equals(resultCode)) {
                        String detailCode = resultJson.has("ResultMsg") ?
                                resultJson.getString("ResultMsg") : "";
                        if (!TextUtils.isEmpty(detailCode)) {
                            resultMessage = CommonUtil.createInvalidInfoFormatInfo(detailCode, OcrRequestActivity.this);
                        }
                    }

                    if (TextUtils.isEmpty(resultMessage)) {
                        resultMessage = getString(R.string.ekyc_ocr_network_identify_error) + "("
                                + CommonUtils.getErrorCode(OcrRequestActivity.this, resultCode) + ")";
                    }

                    // This dialog cannot be dismissed by an outside touch, and the activity stays
                    // open.
                    showErrorDialog(12002, resultMessage, tryTimes, false);
                    return;
                } else {
                    // ocr 识别成功返回结果
                    resultJson.put("IdCardImage", imageBase64);
                }

            } catch (JSONException e) {
                // A reply without ResultCode or TryTimes is shown as the 12001 network error, like
                // one without data.
                e.printStackTrace();
                showErrorDialog(12001, getString(R.string.ekyc_ocr_network_error), tryTimes, true);
                return;
            }

            // Without a registered callback the result is dropped, but the activity still
            // finishes.
            OcrResultCallback callback = OnlyOcrImp.getInstance().getResultCallback();
            if (callback != null) {
                OcrResultData resultData = new OcrResultData();
                resultData.setOcrResultJson(resultJson);
                callback.onSuccess(resultData);
            }
            runOnUiThread(new FinishActivityTask(OcrRequestActivity.this));
        }

        @Override
        public void onFail(int code, String message) {
            // Every failure is shown as a 12001 network-error dialog; the incoming code and
            // message are not displayed.
            hideWaitingDialog();
            String networkError = getString(R.string.ekyc_ocr_network_error);
            runOnUiThread(new ShowErrorDialogTask(OcrRequestActivity.this, 12001, networkError, 0, true));
        }
    };

    /**
     * Needs an opened camera and returns quietly after logging otherwise. The next preview frame
     * goes once to PreviewFrameCallback, and the waiting dialog is shown straight away.
     */
    void takePicture() {
        if (cameraHolder == null) {
            LogUtil.getInstance().error(TAG, "cameraHolder is null!");
            return;
        }
        Camera currentCamera = cameraHolder.getCurrentCamera();
        if (currentCamera == null) {
            LogUtil.getInstance().error(TAG, "currentCamera is null");
            return;
        }
        currentCamera.setOneShotPreviewCallback(new PreviewFrameCallback(this));
        runOnUiThread(new ShowWaitingDialogTask(this));
    }

    void hideWaitingDialog() {
        runOnUiThread(new DismissWaitingDialogTask(this));
    }

    /**
     * Shows the same waiting dialog that takePicture shows.
     */
    void showCaptureProgress() {
        runOnUiThread(new ShowWaitingDialogTask(this));
    }

    /**
     * Turns the torch off before leaving the camera view. The picker is created once and reused,
     * but its callback is replaced on each call.
     */
    void openAlbum() {
        setFlashEnabled(false);
        if (photoPickerHolder == null) {
            photoPickerHolder = new PhotoPickerHolder();
        }
        photoPickerHolder.setCallback(new OcrRequestViewCallbackImpl(this));
        if (photoPickerHolder != null) {
            Intent intent = new Intent();
            // Android 11 (API 30) and later use the document picker limited to openable items,
            // while older versions use ACTION_PICK. In both cases only image MIME types are
            // offered, and the result comes back through onActivityResult with REQUEST_ALBUM.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            } else {
                intent.setAction(Intent.ACTION_PICK);
            }
            intent.setType("image/*");
            startActivityForResult(intent, PhotoPickerHolder.REQUEST_ALBUM);
        }
    }

    void showErrorDialog(int code, String message, int tryTimes, boolean outSideCancel) {
        runOnUiThread(new ShowErrorDialogTask(this, code, message, tryTimes, outSideCancel));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen language before any resource is loaded, so this
        // activity's strings come out in that language.
        super.attachBaseContext(LanguageManager.getInstance().doChangeLanguage(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to the picker along with its request code.
        if (photoPickerHolder != null) {
            photoPickerHolder.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes through the default back handling, then reports the cancellation as code 12000.
        super.onBackPressed();
        onOcrFail(12000, this.getString(R.string.ekyc_ocr_cancel_txy));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is applied before the layout is inflated, so layout dimensions use it.
        metrics = AutoSizeUtils.setCustomDensity(this);
        setContentView(R.layout.activity_ocr_request);
        initViews();

        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }
        cameraHolder.setLoggerCallBack(new CameraLoggerAdapter(this));
        cameraHolder.setEventListener(new CameraEventAdapter(this));
        // Portrait, back camera and a fixed 30 fps, with setMainThread(false).
        CameraConfig cameraConfig = new CameraConfig();
        cameraConfig.setLand(false);
        cameraConfig.setBackCamera(true);
        cameraConfig.setMainThread(false);
        cameraConfig.setMinFps(30);
        cameraConfig.setMaxFps(30);
        // The camera is only prepared here; it is opened later, in surfaceCreated.
        cameraHolder.initCameraHolder(this, cameraConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the picker and the camera, then restores the density saved in onCreate.
        if (photoPickerHolder != null) {
            photoPickerHolder.release();
        }
        if (cameraHolder != null) {
            cameraHolder.release();
        }
        AutoSizeUtils.releaseSize(this, metrics);
    }

    /**
     * 实现 SurfaceHolder.Callback 接口的方法
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.getInstance().debug(TAG, "ocr surfaceCreated");
        // The holder is stored before the camera opens, so CameraEventAdapter can start the
        // preview on it when onCameraSucceed arrives.
        this.surfaceHolder = holder;
        if (cameraHolder != null) {
            cameraHolder.openCamera(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.getInstance().debug(TAG, "ocr surfaceDestroyed");
        // Closing here and reopening in surfaceCreated means the camera is reopened when the user
        // leaves the screen and comes back.
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        }
    }

    /**
     * 回调接口响应
     */
    final void onOcrFail(int errorCode, String msg) {
        // Only reports the failure and never finishes the activity; callers decide that. Without a
        // callback the failure is just logged.
        OcrResultCallback callback = OnlyOcrImp.getInstance().getResultCallback();
        if (callback != null) {
            callback.onFail(errorCode, msg);
        } else {
            LogUtil.getInstance().error(TAG, "callback is null! msg: " + msg);
        }
    }

    private void initViews() {
        surfaceView = findViewById(R.id.ekyc_ocr_surface_view);
        frameView = findViewById(R.id.ekyc_ocr_frame_view);
        surfaceView.getHolder().addCallback(this);
        // The close button reports a 12000 cancellation before finishing.
        findViewById(R.id.ekyc_user_cancel_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOcrFail(12000, OcrRequestActivity.this.getString(R.string.ekyc_ocr_cancel_txy));
                finish();
            }
        });
        findViewById(R.id.ekyc_take_picture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
        findViewById(R.id.ekcy_light_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFlashEnabled(!flashOn);
            }
        });

        findViewById(R.id.ekyc_album_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });

        OcrCheckConfig checkConfig = OnlyOcrImp.getInstance().getCheckConfig();
        // Without a config both buttons stay visible. INVISIBLE keeps their layout space, so the
        // other controls do not shift.
        if (checkConfig == null) {
            return;
        }
        if (checkConfig.isRemoveAlbum()) {
            findViewById(R.id.ekyc_album_image_button).setVisibility(View.INVISIBLE);
        }
        if (checkConfig.isRemoveFlash()) {
            findViewById(R.id.ekcy_light_image_button).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Maps the on-screen guide frame into preview-frame coordinates. The preview size is landscape
     * while the screen is portrait, so screen height is matched against size.width, and x spans
     * the full preview height minus 15dp on each side. Example: screen height 2000, preview
     * 1920x1080, padding 45 px gives a ratio of about 1.042, left 45 and right 1035. A frameView
     * top of 600 and height 700 then give top 576 and bottom 576 + 672 + 180 = 1428.
     */
    public Rect calculateFrameRect(Camera.Size size) {
        Rect frameRect = new Rect(0, 0, 0, 0);
        int leftRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                 this.getResources().getDisplayMetrics());
        float widthRatio;
        float heightRatio;

        //宽高都和屏幕方向相反，所以这里要按相反的比较方式
        Point previewScreenPoint = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(previewScreenPoint);

        widthRatio = (float) previewScreenPoint.y / size.width;
        frameRect.left = leftRightPadding;
        frameRect.right = size.height - leftRightPadding;
        frameRect.top = (int) ((frameView.getTop() / widthRatio));
        heightRatio = widthRatio;
        // Four paddings are added below the scaled frame height, so the rectangle reaches past the
        // bottom of the guide frame.
        frameRect.bottom = frameRect.top + (int) ((frameView.getHeight() / heightRatio)) + leftRightPadding * 4;

        // Odd sizes are made even by moving the top up or the right edge left by one pixel. In the
        // example above, height 852 and width 990 are already even.
        if (frameRect.height() % 2 == 1) {
            frameRect.top -= 1;
        }
        if (frameRect.width() % 2 == 1) {
            frameRect.right -= 1;
        }
        return frameRect;

    }

    private void setFlashEnabled(boolean flash) {
        if (cameraHolder == null) {
            LogUtil.getInstance().error(TAG, "changFlashMode cameraHolder is null!");
            return;
        }
        Camera curCamera = cameraHolder.getCurrentCamera();
        if (curCamera == null) {
            return;
        }
        Camera.Parameters parameters = curCamera.getParameters();
        try {
            // Torch mode is preferred when the camera lists it; otherwise FLASH_MODE_ON is set.
            if (!flash) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                curCamera.setParameters(parameters);
            } else {
                List<String> modes = parameters.getSupportedFlashModes();
                if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                curCamera.setParameters(parameters);
            }
            // Reached only if setParameters succeeded. A rejected mode, or a camera that reports
            // no flash modes, throws a RuntimeException that is logged and leaves flashOn
            // unchanged.
            flashOn = flash;
        } catch (RuntimeException exception) {
            LogUtil.getInstance().error(TAG, "open flash error!");
        }
    }
}
