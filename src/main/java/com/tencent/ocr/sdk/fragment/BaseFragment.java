/*
 * Camera-capture screen for card and document recognition. Startup runs in this order:
 * onViewCreated builds the controls and dialogs from the shared SdkCommonCache singleton,
 * startPreview checks the camera permission, startCamera opens the camera through a CameraHolder,
 * and the camera callbacks then start the preview and set up the detection framework. Preview
 * frames go to the detection framework and to FrameDispatcher. A captured frame or an album image
 * becomes a Base64 string that reviewBestImage, sendImageToNetwork and sendBase64Result hand to
 * the result listeners, with extra steps for two-sided cards. Volatile flags, written on the UI
 * thread and read on camera callback threads, decide whether frames are processed. Subclasses
 * supply the layout, frame conversion, camera config and status-bar handling.
 */
package com.tencent.ocr.sdk.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoEventListener;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoHolder;
import com.tencent.could.component.common.ai.utils.ImageCompressUtils;
import com.tencent.ocr.sdk.activity.PermissionsHandler;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipCallback;
import com.tencent.ocr.sdk.clip.ClipDialogUtils;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.ClipImageCache;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DouSideStateEntity;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.ISDKKitImageResultListener;
import com.tencent.ocr.sdk.common.ImageOcrParams;
import com.tencent.ocr.sdk.common.OcrEventListener;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.common.SdkMode;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.OcrDetectTipsView;
import com.tencent.ocr.sdk.component.PermissionDialog;
import com.tencent.ocr.sdk.component.RemindDialog;
import com.tencent.ocr.sdk.component.RemindDialogContentView;
import com.tencent.ocr.sdk.component.WaitingProgressDialog;
import com.tencent.ocr.sdk.holder.DetectEventListener;
import com.tencent.ocr.sdk.holder.SurfaceTextureHolder;
import com.tencent.ocr.sdk.holder.YouTuFrameCallback;
import com.tencent.ocr.sdk.holder.YouTuSdkHolder;
import com.tencent.ocr.sdk.utils.DialogMessage;
import com.tencent.ocr.sdk.utils.FrameDispatcher;
import com.tencent.ocr.sdk.utils.GzipUtils;
import com.tencent.ocr.sdk.utils.LogUtils;
import com.tencent.youtu.liveness.YTCommonInterface;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.YtFSMBaseState;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.f;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the capture screens: it keeps the camera, dialog and mode state in public
 * fields, and the abstract hooks at the end supply the device-specific and layout-specific parts.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Values of modeType, compared with OcrSDKConfig.getModeType(). MANUAL_MODE shows the shutter
     * button and sets isManualMode once the camera is ready. AUTO_MODE turns a detection timeout
     * into an error. SILENCE_MODE is used when no config exists, and on timeout it offers the
     * change-mode dialog.
     */
    static final int MANUAL_MODE = 0;
    static final int AUTO_MODE = 1;
    private static final int SILENCE_MODE = 2;

    /**
     * Checked one by one in askForPermission and startPreview, and passed as a whole to
     * Activity.requestPermissions with request code 100.
     */
    public static final String[] requiredPermissions = new String[] {Manifest.permission.CAMERA};
    /**
     * Starts as SILENCE_MODE in onViewCreated and is replaced by the configured mode.
     * initYouTuFramework writes it again from the config, or sets SILENCE_MODE when the config has
     * gone missing by then.
     */
    public int modeType;
    public SurfaceTextureHolder surfaceTextureListener;
    public CameraHolder cameraHolder;

    public OcrDetectTipsView tipsView;//引导图提示

    public Dialog changeModeDialog;
    /**
     * Set by onAutoDetectTimeout, and while set onPreviewFrame drops every frame. It is cleared by
     * switchToManualMode, stopRecognition and onTakePictureFrame.
     */
    public volatile boolean isAutoDetectTimeout = false;
    /**
     * While true, openCameraIfAllowed refuses to reopen the camera. reviewBestImage and
     * sendImageToNetwork set it right before closing the camera, and the best-image retake and
     * double-side OK handlers clear it.
     */
    public volatile boolean isClosingCamera = false;
    /**
     * True while an album image is being compressed or clipped. It makes onPreviewFrame drop
     * frames and makes onResume skip stopRecognition. realResetEngineAndChangeBack and the clip
     * cancel and error callbacks clear it.
     */
    public volatile boolean isShowingClipWait = false;

    public Dialog loadingDialog;
    public Dialog bestImgDialog;
    /**
     * Stays true from the moment the best-image dialog is shown until the user chooses. Together
     * with isClosingCamera it marks that the camera was closed for that dialog, so it can be
     * reopened later.
     */
    public volatile boolean isWaitingBestImgConfirm = false;
    public ClipPhotoHolder clipPhotoHolder;
    public WaitingProgressDialog progressWaitingDialog;

    public Dialog doubleSideDialog;

    public PermissionDialog permissionDialog;

    /**
     * Makes initYouTuFramework run at most once for each fragment. onPause also reads it before
     * pausing the framework states, and onResume reads it before calling stopRecognition.
     */
    public boolean isInitYouTuSdk = false;
    public boolean isFlashOn = false;

    /**
     * Lets onResume skip reopening the camera on the first resume, when the camera is opened
     * through startPreview and startCamera instead. Later resumes reopen it, because onPause
     * closes it.
     */
    public boolean isFirstResume = true;
    /**
     * When true, preview frames are not sent to detection, stopRecognition does nothing, and
     * onPause leaves the framework states alone. It is set by switchToManualMode and by
     * onCameraReady in MANUAL_MODE.
     */
    public volatile boolean isManualMode = false;

    /**
     * While true, onPreviewFrame drops frames. The camera listener clears it one second after
     * autofocus succeeds, or right away on focus error codes 4 to 6.
     */
    public volatile boolean isFocusing = false;

    public ImageButton takePicturesButton;
    public ImageButton albumButton;
    public ImageButton flashButton;
    public ImageView backButton;
    public CameraMaskView maskView;

    /**
     * Built-in colour and flash icons. onViewCreated replaces each one with the CustomConfigUi
     * value when that value is not -2. The two light icons are replaced only as a pair.
     */
    public int cardFrameColor;
    public int lightOnResId, lightOffResId;
    public TextureView textureView;
    public SurfaceTexture surfaceTexture;

    /**
     * Container found in onCreateView. findViewByXmlId and setView both use it, so they work only
     * after onCreateView has run.
     */
    public LinearLayout contentLayout;
    public LayoutInflater layoutInflater;
    public YouTuSdkHolder youTuSdkHolder;

    /**
     * Has to run on the UI thread, which is why other code reaches it through
     * stopMaskAnimationOnUi. The isMaskAnimating check means that repeated calls cancel the
     * animator only once, and the invalidate redraws the mask without the animation.
     */
    private void stopMaskAnimation() {
        if (maskView != null) {
            ValueAnimator animator = maskView.maskAnimator;
            if (animator != null && maskView.isMaskAnimating) {
                maskView.isMaskAnimating = false;
                animator.cancel();
                maskView.invalidate();
            }
        }
    }

    //重置样式
    private void resetMaskView() {
        // Lighter version of restoreMaskView: it only resets the mask shape for the current OCR
        // type and the scan state. It does not touch the tips, the double-side dialog or
        // recognition.
        if (maskView != null) {
            int maskViewType = ClipDialogUtils.getMaskViewType(SdkCommonCache.Holder.INSTANCE.getOcrType());
            maskView.setMaskViewType(maskViewType);
            maskView.setScanState(0);
            maskView.postInvalidate();
        }
    }

    //重置样式并返回到开始识别
    private void restoreMaskView() {
        // Used after a side or a clip finishes to return to scanning. It resets the mask shape and
        // scan state, refreshes the tips text, closes the double-side dialog, and stops
        // recognition after a delay.
        if (maskView != null) {
            SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
            int maskViewType = ClipDialogUtils.getMaskViewType(sdkCommonCache.getOcrType());
            maskView.setMaskViewType(maskViewType);
            // The second side of a two-sided capture that began with IDCardOCR_MACAU overrides the
            // type mapping with mask type 10.
            if (sdkCommonCache.getDoubleSideConfig() != null
                    && sdkCommonCache.getDoubleSideState() == DouSideStateEntity.CURRENT_SECOND_STATE
                    && sdkCommonCache.getDoubleSideConfig().getFirstType() == OcrType.IDCardOCR_MACAU) {
                maskView.setMaskViewType(10);
            }
            maskView.postInvalidate();
            maskView.setScanState(0);

            updateMaskTips();

            if (null != doubleSideDialog) {
                localDialogDismiss(doubleSideDialog);
            }
            // stopRecognition runs 500 ms later on the mask view's message queue, after the mask
            // redraw and the dialog dismissal have been posted.
            maskView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecognition();
                }
            }, 500);
        }
    }

    /**
     * Writes the six image-quality keys into the detection config. With no startup params, all six
     * defaults are used. Otherwise a startup value is used only when it differs from its unset
     * value: 0 for the first four keys, and the values in the comment below for the last two. For
     * example, with the id-card defaults, blurThreshold 0 writes 0.35, while 0.5 writes 0.5. An
     * edgeDetectInnerPadding of 15 writes the default 5.
     */
    public final void fillDetectParams(JSONObject config, ImageOcrParams ocrStartupConfig, ImageOcrParams defaultValues) throws JSONException {
        if (ocrStartupConfig == null) {
            config.put("blur_threshold", defaultValues.blurThreshold);
            config.put("valid_count_threshold", defaultValues.validCountThreshold);
            config.put("target_area_lower_ratio", defaultValues.targetAreaLowerRatio);
            config.put("target_area_upper_ratio", defaultValues.targetAreaUpperRatio);
            config.put("edge_detect_inner_padding", defaultValues.edgeDetectInnerPadding);
            config.put("shake_score", defaultValues.shakeScore);
        } else {
            // A real threshold of exactly 0 cannot be passed through these checks, because 0
            // always selects the default.
            config.put("blur_threshold", ocrStartupConfig.blurThreshold == 0.0f
                    ? defaultValues.blurThreshold : ocrStartupConfig.blurThreshold);
            config.put("valid_count_threshold", ocrStartupConfig.validCountThreshold == 0
                    ? defaultValues.validCountThreshold : ocrStartupConfig.validCountThreshold);
            config.put("target_area_lower_ratio", ocrStartupConfig.targetAreaLowerRatio == 0.0f
                    ? defaultValues.targetAreaLowerRatio : ocrStartupConfig.targetAreaLowerRatio);
            config.put("target_area_upper_ratio", ocrStartupConfig.targetAreaUpperRatio == 0.0f
                    ? defaultValues.targetAreaUpperRatio : ocrStartupConfig.targetAreaUpperRatio);
            // 15 and 0.05 are the unchanged startup defaults
            config.put("edge_detect_inner_padding", ocrStartupConfig.edgeDetectInnerPadding == 15
                    ? defaultValues.edgeDetectInnerPadding : ocrStartupConfig.edgeDetectInnerPadding);
            config.put("shake_score", ocrStartupConfig.shakeScore == 0.05f
                    ? defaultValues.shakeScore : ocrStartupConfig.shakeScore);
        }
    }

    /**
     * Optionally shows a custom explanation dialog first, then checks each required permission. If
     * any permission is missing, it asks for all of them with request code 100. The listener
     * stored on the PermissionsHandler singleton receives the outcome. If every permission is
     * already granted, passPermissions runs right away, which dismisses the dialog that was just
     * shown and starts the camera.
     */
    public void askForPermission() {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        //展示获取权限的对话框
        if (customConfigUi != null && customConfigUi.isShowCustomPermissionDialog()) {
            Context context = sdkCommonCache.getActivityContext();
            if (context == null) {
                context = getAppContext();
            }
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "res context == null: " + (context == null));

            // Empty custom texts fall back to the string resources. When no context can be found,
            // the dialog gets whatever the config returned.
            String title = customConfigUi.getCustomPermissionDialogTitle();
            String detail = customConfigUi.getCustomPermissionDialogDetail();
            if (TextUtils.isEmpty(title) && context != null) {
                title = context.getString(R.string.txy_permission_dialog_title);
            }

            if (TextUtils.isEmpty(detail) && context != null) {
                detail = context.getString(R.string.txy_permission_dialog_detail);
            }

            permissionDialog = new PermissionDialog(getActivity(), title, detail, false);
            permissionDialog.show();
        }

        PermissionsHandler permissionsHandler = PermissionsHandler.Holder.INSTANCE;
        Activity activity = getActivity();
        String[] permissions = requiredPermissions;
        PermissionsHandler.PermissionResultListener resultListener = new PermissionsHandler.PermissionResultListener() {
            // Album-only mode keeps the screen open so the album button can still be used. Every
            // other setup closes the activity and reports OcrSdk.PermissionError.
            @Override
            public void forbidPermissions() {
                LogUtils.OcrLoggerHolder.INSTANCE.warn("[ocr-log]", "forbidPermissions");
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                OcrSDKConfig ocrSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
                if (ocrSDKConfig != null && ocrSDKConfig.isSupportOnlyAlbumMode()) {
                    LogUtils.OcrLoggerHolder.INSTANCE.warn("[ocr-log]", "forbidPermissions, only support album mode!");
                    return;
                }
                finishActivity();
                sendSdkError("OcrSdk.PermissionError", "OcrSdk.PermissionError");
            }

            // Reports the error only. It neither finishes the activity nor dismisses the
            // explanation dialog.
            @Override
            public void goSettingPermissions() {
                LogUtils.OcrLoggerHolder.INSTANCE.warn("[ocr-log]", "goSettingPermissions");
                sendSdkError("OcrSdk.PermissionError_GoSetting", "OcrSdk.PermissionError_GoSetting");
            }

            // Dismisses and drops the explanation dialog before startCamera, so it is not left on
            // top of the preview.
            @Override
            public void passPermissions() {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                startCamera();
            }
        };
        // When there is no activity or package manager, the problem is only logged. No request is
        // made and no listener callback runs.
        if (activity == null) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("PermissionsHandler", "checkPermissions context is null");
        } else {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager == null) {
                LogUtils.OcrLoggerHolder.INSTANCE.warn("PermissionsHandler", "checkPermissions packageManager is null");
            } else {
                // The listener is stored on the shared handler before the request is made, so the
                // permission result can reach this fragment's callbacks.
                permissionsHandler.resultListener = resultListener;
                ArrayList<String> deniedPermissions = new ArrayList<>();
                String packageName = activity.getPackageName();
                for (String permission : permissions) {
                    if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.size() > 0) {
                    activity.requestPermissions(permissions, 100);
                } else {
                    resultListener.passPermissions();
                }
            }
        }
    }

    /**
     * Dismissal and finish are posted to the UI thread. When there is no activity, nothing
     * happens.
     */
    public void closeAllUi() {
        localDialogDismiss(loadingDialog);
        localDialogDismiss(progressWaitingDialog);
        finishActivity();
    }

    /**
     * Closes the camera and keeps the holder, so the camera can be opened again later through
     * openCameraIfAllowed.
     */
    public void closeCamera() {
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "call closeCamera function");
        if (null != cameraHolder) {
            cameraHolder.closeCamera();
        } else {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "can not close camera! cameraHolder is null!");
        }
    }

    /**
     * Final step for every album or clip result: dismiss the loading dialog, stop the scan
     * animation, then deliver through sendBase64Result. The logged size is the byte length of the
     * Base64 text, not of the image.
     */
    public final void sendImageBase64(String image) {
        localDialogDismiss(loadingDialog);
        stopMaskAnimationOnUi();
        sendBase64Result(image);
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "image size:" + image.getBytes().length);
    }

    /**
     * Tries the cached SDK context first, then the activity's application context, and returns
     * null only when both are missing.
     */
    public Context getAppContext() {
        Context context = SdkCommonCache.Holder.INSTANCE.getContext();
        if (context != null) {
            return context;
        }

        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "SdkCommonCache getContext is null!");
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getApplicationContext();
        } else {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "current activity is null! Will return context is null");
        }
        return null;
    }

    // 根据Id查找View
    public <T extends View> T findViewByXmlId(int id) {
        // Searches only inside contentLayout, and the return type is inferred by the caller.
        return contentLayout.findViewById(id);
    }

    /**
     * Creates the album holder once and sets a new listener on every call. selectFromAlbum calls
     * it before each album selection.
     */
    public final void setClipPhotoListener() {
        if (null == clipPhotoHolder) {
            clipPhotoHolder = new ClipPhotoHolder();
        }
        clipPhotoHolder.setClipPhotoEventListener(new ClipPhotoEventListener() {
            // Setting isShowingClipWait here stops frame processing and makes onResume skip
            // stopRecognition when the album returns.
            @Override
            public void doStartCompressImage() {
                stopMaskAnimationOnUi();
                isShowingClipWait = true;
                showDialogInMainThread(loadingDialog);
            }

            // Acts on the URI only when local clipping is in use. The clip task runs on the UI
            // thread with this fragment, the activity and the URI. With system clipping, the URI
            // is ignored.
            @Override
            public void getSelectPhotoUri(final Uri selectImageUri) {
                OcrSDKConfig ocrSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
                if (ocrSDKConfig == null) {
                    LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "getSelectPhotoUri ocrSDKConfig is null");
                    return;
                }
                if (!ocrSDKConfig.isUseSystemClip()) {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "error! callStartClipToolWith activity == null");
                    } else {
                        activity.runOnUiThread(new ClipPhotoTask(BaseFragment.this, activity, selectImageUri));
                    }
                } else {
                    LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "getSelectPhotoUri isUseSystemClip() is true");
                }
            }

            // Outcome by config: no config sends the image as is. Clipping off sends as is. System
            // clipping sends as is. Only local clipping goes to startClipOrSend.
            @Override
            public void sendBitmapWithBase64(final String base64Image) {
                OcrSDKConfig ocrSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
                if (ocrSDKConfig == null) {
                    sendImageBase64(base64Image);
                    return;
                }
                LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "ocrSDKConfig.isOpenClipImage : " + ocrSDKConfig.isOpenClipImage());
                if (!ocrSDKConfig.isOpenClipImage()) {
                    // 不裁剪
                    sendImageBase64(base64Image);
                    return;
                }
                // 使用系统裁剪
                if (ocrSDKConfig.isUseSystemClip()) {
                    sendImageBase64(base64Image);
                } else {
                    // 使用本地裁剪
                    LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "use local clip!");
                    startClipOrSend(base64Image);
                }
            }

            // Closes the loading dialog and the activity, then reports
            // OcrSdk.InnerOcrErrorClipError with the localized select-image error text.
            @Override
            public void sendClipPhotoError(String errorMsg) {
                localDialogDismiss(loadingDialog);
                LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "clipPhotoHolder error: " + errorMsg);
                finishActivity();
                String errorTips = getString(R.string.txt_select_image_error);
                sendSdkError("OcrSdk.InnerOcrErrorClipError", errorTips);
            }
        });
    }

    /**
     * Returns the activity the fragment is attached to, which can be null.
     */
    public Activity getCurrentActivity() {
        return getActivity();
    }

    /**
     * Sets up detection once the preview is running. It needs a camera holder and runs only once.
     * It checks the config, the SDK holder and license auth, and each failure reports
     * OcrSdk.AuthLicenseError and finishes. It then loads the JSON config if needed, picks its
     * detection section, fills in the type-specific keys, and starts the framework with the
     * cache's state listener.
     */
    public final void initYouTuFramework() {
        if (null == cameraHolder) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "initYtSDKKitFramework cameraHolder is null!");
            return;
        }
        // Repeated preview callbacks reach this point, so the flag makes the setup run once.
        if (isInitYouTuSdk) {
            LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "initYtSDKKitFramework isInitYouTuSdk is true!");
            return;
        }
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        OcrSDKConfig ocrSDKConfig = sdkCommonCache.ocrSDKConfig;
        if (ocrSDKConfig == null) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "get license ocrSDKConfig is null");
            sendSdkError("OcrSdk.AuthLicenseError", "get license is null");
            finishActivity();
            return;
        }
        // initAuthByAssets below is given this license name and an empty second argument.
        String license = ocrSDKConfig.getLicenseFile();
        if (null == youTuSdkHolder) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "find youtuhelper is null");
            sendSdkError("OcrSdk.AuthLicenseError", "find youtuhelper is null");
            finishActivity();
            return;
        }
        // Any non-zero return code counts as a failure and is put into the error message, for
        // example "auth result code : 3".
        int nRet = YTCommonInterface.initAuthByAssets(license, "");
        if (nRet != 0) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "init YTCommonInterface fail");
            sendSdkError("OcrSdk.AuthLicenseError", "auth result code : " + nRet);
            finishActivity();
            return;
        }
        SdkMode sdkMode = sdkCommonCache.sdkMode;
        JSONObject youTuConfig = sdkCommonCache.youTuConfig;
        JSONObject sdkConfig = null;
        boolean hasYouTuConfig = true;
        // The JSON config is loaded into the cache only when it is missing and a context exists.
        // Without a context, sdkConfig stays null.
        if (null == youTuConfig) {
            Context context = sdkCommonCache.getContext();
            if (null != context) {
                sdkCommonCache.loadYouTuConfig(context);
            } else {
                hasYouTuConfig = false;
            }
        }
        if (hasYouTuConfig) {
            // modeIndex is only ever 0 or 1: YT_SDK_WM_OCR selects YT_FW_OCR_TYPE, and
            // anything else keeps YT_FW_UNKNOWN.
            int modeIndex = sdkMode != SdkMode.YT_SDK_WM_OCR ? 0 : 1;
            youTuConfig = sdkCommonCache.youTuConfig;
            f.c frameworkType = f.c.YT_FW_UNKNOWN;
            if (modeIndex != 0) {
                if (modeIndex != 1) {
                    Log.e("YouTuConnecter", "error mode");
                } else {
                    frameworkType = f.c.YT_FW_OCR_TYPE;
                }
            }
            // The section key is looked up by frameworkType. A missing section is logged and
            // leaves sdkConfig null.
            try {
                sdkConfig = youTuConfig.getJSONObject(
                        com.tencent.youtu.sdkkitframework.ocrframework.framework.h.b.get(frameworkType));
            } catch (JSONException e) {
                com.tencent.youtu.sdkkitframework.ocrframework.common.c.a(
                        com.tencent.youtu.sdkkitframework.ocrframework.framework.h.a, "getSDKConfig error", e);
            }
        }
        // A null sdkConfig makes changeYouTuOcrType throw, so the rest of this block is skipped
        // and only the exception message is logged.
        try {
            changeYouTuOcrType(sdkConfig);
            // edge_detect_mode, auto_timeout_ms and mode_type are written after the type defaults,
            // and modeType is refreshed from the same config.
            if (sdkConfig != null) {
                SdkCommonCache currentCache = SdkCommonCache.Holder.INSTANCE;
                sdkConfig.put("edge_detect_mode", currentCache.isEdgeDetect);
                OcrSDKConfig currentConfig = currentCache.ocrSDKConfig;
                if (currentConfig != null) {
                    sdkConfig.put("auto_timeout_ms", currentConfig.getAutoTimeout());
                    modeType = currentConfig.getModeType();
                    sdkConfig.put("mode_type", modeType);
                } else {
                    modeType = SILENCE_MODE;
                }
            }
            // updateByModelType writes idcard_only true when it applies. In every other case the
            // key is set to false here.
            boolean isUsageSubjectIDCard = updateByModelType(sdkConfig);
            if (!isUsageSubjectIDCard) {
                sdkConfig.put("idcard_only", false);
            }

            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "youTuConfig type: " + sdkConfig.getString("ocrtype"));
        } catch (JSONException e) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "changeYouTuOcrType fail e: " + e.getMessage());
        }
        Activity activity = getActivity();
        // Prefers the activity's application context and falls back to getAppContext.
        Context context = activity != null ? activity.getApplicationContext() : getAppContext();
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "before call initYtSDKKitFramework context: " + context.toString());
        if (youTuSdkHolder != null) {
            // The framework gets the camera holder, the filled config (which may be null), the
            // state listener from the cache's connector, and the debug-log flag.
            youTuSdkHolder.initYtSDKKitFramework(context, cameraHolder, sdkConfig,
                    SdkCommonCache.Holder.INSTANCE.youTuConnector.stateHolder.stateListener, ocrSDKConfig.isOpenDebugLog());
        }
        // Set even when the config steps failed, so later preview callbacks do not repeat the
        // license auth.
        isInitYouTuSdk = true;
    }

    /**
     * Can be called from any thread: the dismissal is posted to the UI thread, and a dialog that
     * is not showing is skipped. With no activity attached, nothing is dismissed.
     */
    public void localDialogDismiss(final Dialog localDialog) {
        if (null == localDialog) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "want dismiss, dialog is null!");
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != localDialog) {
                        if (localDialog.isShowing()) {
                            localDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * In OCR token mode of a two-sided capture, the timeout is only logged and the screen stays
     * open. Otherwise the activity finishes and OcrSdk.AutoModeTimeOut is reported with the
     * localized text.
     */
    public final void onAutoModeTimeout() {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        DoubleSideConfig doubleSideConfig = sdkCommonCache.getDoubleSideConfig();
        if (doubleSideConfig != null && doubleSideConfig.isOcrTokenMode()) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "OCR Mode is timeout!");
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "insideEventCallBack is null");
            return;
        }

        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "not ocr mode is timeout!");
        finishActivity();
        sendSdkError("OcrSdk.AutoModeTimeOut", getString(R.string.txy_auto_mode_time_out_error));
    }

    /**
     * Moves a two-sided capture from the first side to the second. It records the second OCR type
     * and shows the double-side dialog. In any other state it only logs.
     */
    public void ocrProcessModeToNextStep() {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        int currentDoubleSideState = sdkCommonCache.getDoubleSideState();
        DoubleSideConfig config = sdkCommonCache.getDoubleSideConfig();

        if (currentDoubleSideState == DouSideStateEntity.CURRENT_FIRST_STATE && config != null) {
            LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "double finish first");
            sdkCommonCache.setDoubleSideState(DouSideStateEntity.CURRENT_SECOND_STATE);
            sdkCommonCache.secondType = config.getSecondType();
            showDoubleSideDialog();
        } else {
            LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "doubleSideConfig is null or state is not CURRENT_FIRST_STATE");
        }
    }

    /**
     * Switches to the second side without the dialog. It updates the state only when a double-side
     * config exists, but always redraws the mask for the current type on the UI thread.
     */
    public void ocrProcessModeToNextStepOnlyUI() {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        DoubleSideConfig config = sdkCommonCache.getDoubleSideConfig();
        if (config != null) {
            sdkCommonCache.secondType = config.getSecondType();
            sdkCommonCache.setDoubleSideState(DouSideStateEntity.CURRENT_SECOND_STATE);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetMaskView();
                }
            });
        }
    }

    /**
     * A cancelled result goes straight to the superclass and never reaches the album holder. Other
     * results go to the album holder with the current activity first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (clipPhotoHolder != null) {
            clipPhotoHolder.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The flag alone stops frames from going to detection. SILENCE_MODE also offers the
     * change-mode dialog, AUTO_MODE ends with onAutoModeTimeout, and MANUAL_MODE only sets the
     * flag.
     */
    public void onAutoDetectTimeout() {
        isAutoDetectTimeout = true;
        if (modeType == SILENCE_MODE && getActivity() != null) {
            if (changeModeDialog != null) {
                showDialogInMainThread(changeModeDialog);
            }
        }
        if (modeType == AUTO_MODE) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "Auto State error, time out!");
            onAutoModeTimeout();
        }
    }

    /**
     * The surface listener is created here so that it exists before onStart sets it on the texture
     * view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceTextureListener = new SurfaceTextureHolder(this);
    }

    /**
     * The inflater is kept for setView. The base layout's txy_avd_contain container becomes
     * contentLayout, into which subclasses add their views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View mView = inflater.inflate(R.layout.txy_base_fragment_layout, container, false);
        // 初始化Fragment上层View
        contentLayout = mView.findViewById(R.id.txy_avd_contain);
        return mView;
    }

    /**
     * Teardown in order: the change-mode dialog, activity event unbinding, the dispatcher
     * callback, the mask animator, the camera, the detection framework, the album holder, and the
     * shared cache. Last comes a notification for custom layouts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "onDestroy YtSDKKitFramework deInit");
        localDialogDismiss(changeModeDialog);
        changeModeDialog = null;
        //卸载回调
        bindActivityEventListener(true);
        FrameDispatcher frameDispatcher = FrameDispatcher.Holder.INSTANCE;
        // The callback is cleared inside a synchronized block on the FrameDispatcher class, so no
        // further frames are handed to it.
        synchronized (FrameDispatcher.class) {
            frameDispatcher.frameCallback = null;
        }
        // end() is called before removeAllListeners, so the animator's end listeners still run
        // once. The field is then set to null.
        if (maskView != null) {
            ValueAnimator animator = maskView.maskAnimator;
            if (null != animator) {
                animator.end();
                maskView.maskAnimator.removeAllListeners();
                maskView.maskAnimator = null;
            }
        }
        if (null != cameraHolder) {
            cameraHolder.release();
        }
        // The detect and framework listeners are cleared first, then the framework calls that
        // follow run.
        if (null != youTuSdkHolder) {
            if (youTuSdkHolder.detectEventListener != null) {
                youTuSdkHolder.detectEventListener = null;
            }
            if (youTuSdkHolder.frameworkListener != null) {
                youTuSdkHolder.frameworkListener = null;
            }
            f.a();
            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a(f.d, "sdkkit framework  deinit");
            synchronized (com.tencent.youtu.sdkkitframework.ocrframework.net.a.class) {
                int netState = com.tencent.youtu.sdkkitframework.ocrframework.net.a.b;
            }
            com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().c();
            synchronized (com.tencent.youtu.sdkkitframework.ocrframework.framework.c.class) {
                if (com.tencent.youtu.sdkkitframework.ocrframework.framework.c.s != null) {
                    com.tencent.youtu.sdkkitframework.ocrframework.framework.c.s = null;
                }
            }
            com.tencent.youtu.sdkkitframework.ocrframework.common.d.b().a();
            synchronized (com.tencent.youtu.sdkkitframework.ocrframework.common.d.class) {
                if (com.tencent.youtu.sdkkitframework.ocrframework.common.d.f != null) {
                    com.tencent.youtu.sdkkitframework.ocrframework.common.d.f = null;
                }
            }
            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a = null;
            synchronized (com.tencent.youtu.sdkkitframework.ocrframework.framework.c.class) {
                if (com.tencent.youtu.sdkkitframework.ocrframework.framework.c.s != null) {
                    com.tencent.youtu.sdkkitframework.ocrframework.framework.c.s = null;
                }
            }
        }
        if (null != clipPhotoHolder) {
            Log.e("BaseFragment", "clipPhotoHolder release");
            clipPhotoHolder.release();
        }
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        // onMainViewDestroy fires only when a custom landscape or portrait layout id differs from
        // -2. setView uses the same check before onMainViewCreate.
        sdkCommonCache.clear();
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        if (customConfigUi != null
                && (customConfigUi.getLandscapeLayoutResId() != -2
                || sdkCommonCache.customConfigUi.getPortraitLayoutResId() != -2)) {
            OcrEventListener ocrEventListener = sdkCommonCache.eventListener;
            if (null != ocrEventListener) {
                ocrEventListener.onMainViewDestroy();
            }
        }
    }

    /**
     * The change-mode and loading dialogs are dismissed and their fields set to null. The
     * double-side dialog is dismissed but kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "onDestroyView");
        localDialogDismiss(changeModeDialog);
        changeModeDialog = null;
        localDialogDismiss(loadingDialog);
        localDialogDismiss(doubleSideDialog);
        loadingDialog = null;
    }

    /**
     * The camera always closes here, and onResume reopens it. The framework states are paused only
     * when detection was set up and the mode is not manual.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        }
        if (isInitYouTuSdk && !isManualMode) {
            if (null != youTuSdkHolder) {
                DetectEventListener detectEventListener = youTuSdkHolder.detectEventListener;
                if (detectEventListener != null) {
                    detectEventListener.logMessage("YouTuSdkHolder", "YtSDKKitFramework doPause");
                }
                f.a();
                for (YtFSMBaseState state : com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().f.values()) {
                    state.onPause();
                }
            }
        }
    }

    /**
     * Reopens the camera on every resume after the first. While a clip or album wait is showing,
     * it returns before stopRecognition so that flow is not disturbed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != cameraHolder && !isFirstResume) {
            cameraHolder.openCamera(getCurrentActivityContext());
        }
        isFirstResume = false;
        if (isShowingClipWait) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "isShowingClipWait!");
            return;
        }
        if (isInitYouTuSdk) {
            stopRecognition();
        }
    }

    /**
     * textureView has to be set by setFragmentView before this point. The preview starts from the
     * surface callbacks of this listener.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (surfaceTextureListener != null) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "add startCameraSurfaceHolder!");
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Hides the change-mode dialog when the screen leaves the foreground.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (changeModeDialog.isShowing()) {
            localDialogDismiss(changeModeDialog);
        }
    }

    /**
     * Order matters here. modeType is set before initButtons so the shutter button's visibility
     * follows it. setFragmentView has to create the buttons, mask and texture view that
     * initButtons and onStart use. The dialogs are built after the orientation is known.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        modeType = SILENCE_MODE;
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        OcrSDKConfig ocrSDKConfig = sdkCommonCache.ocrSDKConfig;
        if (null != ocrSDKConfig) {
            modeType = ocrSDKConfig.getModeType();
        }
        // Subclass hook that has to assign takePicturesButton, flashButton, albumButton and
        // maskView, because initButtons uses them without null checks.
        setFragmentView();
        if (null == youTuSdkHolder) {
            youTuSdkHolder = new YouTuSdkHolder();
        }
        // Detection events from the holder go to a handler bound to this fragment.
        youTuSdkHolder.detectEventListener = new DetectEventHandler(this);
        //点击事件初始化
        initButtons();
        //对焦框颜色
        cardFrameColor = getResources().getColor(R.color.txy_blue);
        lightOnResId = R.drawable.txy_ocr_light_on;
        lightOffResId = R.drawable.txy_ocr_light_off;
        getResources().getColor(R.color.txy_tips_error);
        // Every CustomConfigUi setting below is optional. Resource and colour values take effect
        // only when they are not -2, and text values only when they are not empty.
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        if (null == customConfigUi) {
            showDialogs(false);
        } else {
            showDialogs(customConfigUi.isLandscape());

            if (customConfigUi.isRemoveAlbum() && null != albumButton) {
                albumButton.setVisibility(View.GONE);
            }
            if (customConfigUi.isRemoveFlash() && null != flashButton) {
                flashButton.setVisibility(View.GONE);
            }
            if (null != tipsView && !customConfigUi.isShowTips()) {
                tipsView.setVisibility(View.GONE);
            }
            String showTipsText = customConfigUi.getShowTipsText();
            if (null != tipsView && !TextUtils.isEmpty(showTipsText)) {
                tipsView.setShowText(showTipsText);
            }
            if (null != tipsView) {
                tipsView.setShowBackground(customConfigUi.isShowTipsBackground());
                tipsView.setShowIcon(customConfigUi.isShowTipsIcon());
                tipsView.setShowTextColor(customConfigUi.getShowTipsTextColor());
                tipsView.setShowTextSize(customConfigUi.getShowTipsTextSize());
            }
            if (sdkCommonCache.isSilentMode && tipsView != null) {
                tipsView.setVisibility(View.INVISIBLE);
            }

            if (customConfigUi.getCardFrameColor() != -2) {
                cardFrameColor = customConfigUi.getCardFrameColor();
            }

            if (null != takePicturesButton
                    && customConfigUi.getTakePicturesResId() != -2) {
                takePicturesButton.setBackgroundResource(customConfigUi.getTakePicturesResId());
            }

            if (null != albumButton
                    && customConfigUi.getImageSelectResId() != -2) {
                albumButton.setBackgroundResource(customConfigUi.getImageSelectResId());
            }

            if (null != backButton
                    && customConfigUi.getBackActionIconResId() != -2) {
                backButton.setImageResource(customConfigUi.getBackActionIconResId());
            }

            // The flash icons change only when both the on and off ids are set. The button starts
            // with the off icon because isFlashOn starts false.
            if (customConfigUi.getLightImageOnResId() != -2
                    && customConfigUi.getLightImageOffResId() != -2) {
                lightOffResId = customConfigUi.getLightImageOffResId();
                lightOnResId = customConfigUi.getLightImageOnResId();
                if (null != flashButton) {
                    flashButton.setBackgroundResource(lightOffResId);
                }
            }

            if (customConfigUi.getSuccessRemindTextColor() != -2) {
                customConfigUi.getSuccessRemindTextColor();
            }

            if (customConfigUi.getWarnErrorTextColor() != -2) {
                customConfigUi.getWarnErrorTextColor();
            }
            updateStatusBar(customConfigUi.getStatusBarColor());
        }

        if (sdkCommonCache.isEdgeDetect) {
            if (tipsView != null) {
                tipsView.setVisibility(View.INVISIBLE);
            }
        }

        // Runs after the custom UI block so that custom no-card tips can take effect.
        updateMaskTips();

        Activity activity = getActivity();
        if (null != activity && null != maskView) {
            OcrType type = sdkCommonCache.getOcrType();
            if (type == null) {
                Log.e("BaseFragment", "process is killed.");
                finishActivity();
            } else {
                // 按证件类型序号设置卡框形状
                switch (type) {
                    case VinOCR:
                    case GENERAL_VIN:
                        maskView.setCardShape(activity, 3);
                        break;
                    case LicensePlateOCR:
                        maskView.setCardShape(activity, 2);
                        break;
                    case DriverLicenseOCR_FRONT:
                    case DriverLicenseOCR_BACK:
                        maskView.setCardShape(activity, 4);
                        break;
                    case VehicleLicenseOCR_FRONT:
                    case VehicleLicenseOCR_BACK:
                        maskView.setCardShape(activity, 5);
                        break;
                    default:
                        break;
                }
            }
        }
        bindActivityEventListener(false);
        // The cache keeps only a weak reference, so it does not keep a destroyed fragment alive.
        sdkCommonCache.fragmentRef = new WeakReference<>(this);
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "onViewCreated!");
        // Every new view starts a two-sided capture on its first side.
        sdkCommonCache.setDoubleSideState(DouSideStateEntity.CURRENT_FIRST_STATE);
    }

    /**
     * Runs the framework setup on the UI thread when an activity exists. Otherwise it runs on the
     * calling thread.
     */
    public final void initYouTuOnMainThread() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initYouTuFramework();
                }
            });
        } else {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "get activity is null And try init youtu in current thread!");
            initYouTuFramework();
        }
    }

    /**
     * Uses the mask view's message queue. When the mask view is null, the runnable is silently
     * dropped.
     */
    public void postEventRunnable(Runnable runnable, long duration) {
        if (maskView != null) {
            maskView.postDelayed(runnable, duration);
        }
    }

    /**
     * Camera callbacks can arrive on other threads, so onCameraReady is posted to the UI thread.
     * Without an activity it never runs.
     */
    public final void onCameraOpenSuccess() {
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "onOpenSuccess!");
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCameraReady();
                }
            });
        }
    }

    /**
     * The holder opens the camera with the subclass's context, unless a close for the best-image
     * dialog or for the final result is in progress.
     */
    public final void openCameraIfAllowed() {
        if (isClosingCamera) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "close camera already!");
            return;
        }
        if (null != cameraHolder) {
            cameraHolder.openCamera(getCurrentActivityContext());
        }
    }

    /**
     * Clearing isShowingClipWait lets preview frames through again. restoreMaskView then runs on
     * the UI thread.
     */
    public void realResetEngineAndChangeBack() {
        isShowingClipWait = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    restoreMaskView();
                }
            });
        }
    }

    /**
     * Null runnables and a missing activity make this a silent no-op instead of an exception.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Same as postEventRunnable, except that a null runnable is rejected first.
     */
    public void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        if (maskView != null) {
            maskView.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * When the config turns the dialog off, it goes straight to the second-side reset. Otherwise
     * the dialog is built once and reused. Its title is a per-type string found by name from the
     * first type's ordinal, for example txy_doubule_side_dialog_title_3 for ordinal 3. When that
     * string exists, it is rendered as HTML in place of the generic title.
     */
    public void showDoubleSideDialog() {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        DoubleSideConfig config = sdkCommonCache.getDoubleSideConfig();
        // A null config does not take this shortcut, so the dialog path still runs.
        if (config != null && !config.isShowDialog()) {
            realResetEngineAndChangeBack();
            return;
        }
        boolean isLandscape = false;
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        if (customConfigUi != null) {
            isLandscape = customConfigUi.isLandscape();
        }

        Context context = sdkCommonCache.getActivityContext();
        if (context == null) {
            context = getActivity().getBaseContext();
        }
        if (doubleSideDialog == null) {
            SpannedString titleSpannedString = new SpannedString(context.getString(R.string.txy_doubule_side_dialog_title));
            int resId = context.getResources().getIdentifier(String.format("txy_doubule_side_dialog_title_%d",
                    sdkCommonCache.getDoubleSideConfig().getFirstType().ordinal()), "string", context.getPackageName());
            Spanned title = titleSpannedString;
            if (resId != 0) {
                title = Html.fromHtml(context.getString(resId), Html.FROM_HTML_MODE_LEGACY);
            }
            doubleSideDialog = ClipDialogUtils.createRemindDialog(getActivity(),
                    title, context.getString(R.string.txy_doubule_side_dialog_title_info),
                    context.getString(R.string.txy_ocr_cancel), context.getString(R.string.txy_ocr_ok),
                    isLandscape, true, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "changeDoubleSideDialog cancel! ");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDoubleSideOk(v);
                        }
                    });
            // Backing out of the dialog ends the capture.
            doubleSideDialog.setOnCancelListener(new ClipCancelListener(this));
        }
        // Shows the existing dialog directly, without posting to the UI thread.
        doubleSideDialog.show();
    }

    /**
     * The inflated view fills contentLayout, and the method returns the container, not the
     * inflated view. Custom layouts receive the inflated view through onMainViewCreate.
     */
    public View setView(int layoutId) {
        View mView = layoutInflater.inflate(layoutId, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(mView);
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        if (customConfigUi != null
                && (customConfigUi.getLandscapeLayoutResId() != -2
                || sdkCommonCache.customConfigUi.getPortraitLayoutResId() != -2)) {
            OcrEventListener ocrEventListener = sdkCommonCache.eventListener;
            if (ocrEventListener != null) {
                ocrEventListener.onMainViewCreate(mView);
            }
        }
        return contentLayout;
    }

    /**
     * Can be called from any thread. show() is posted to the UI thread, and with no activity
     * attached the call does nothing.
     */
    public void showDialogInMainThread(final Dialog localDialog) {
        if (null == localDialog) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "want show dialog， dialog is null!");
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != localDialog) {
                        localDialog.show();
                    }
                }
            });
        }
    }

    /**
     * A null loadingDialog, for example after onDestroyView, is only logged.
     */
    public void showLoadingDialog() {
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "want showLoadingDialog!");
        showDialogInMainThread(loadingDialog);
    }

    /**
     * Keeps the texture for onCameraReady. When every required permission is granted, the camera
     * starts at once. Otherwise askForPermission runs 600 ms later on the mask view's queue.
     * Without a mask view, the screen closes with OcrSdk.PermissionError.
     */
    public void startPreview(SurfaceTexture surfaces) {
        surfaceTexture = surfaces;
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "startPreview !");
        boolean isGranted = false;
        Activity activity = getActivity();
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                String packageName = activity.getPackageName();
                isGranted = true;
                for (String permission : requiredPermissions) {
                    if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
            } else {
                LogUtils.OcrLoggerHolder.INSTANCE.warn("PermissionsHandler", "checkPermissions packageManager is null");
            }
        } else {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("PermissionsHandler", "checkPermissions context or permissions is null");
        }
        // isGranted is still false when the activity or package manager is missing, so those cases
        // also go down the permission path.
        if (isGranted) {
            startCamera();
            return;
        }
        if (null != maskView) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "begin askForPermission the sdk version is" + Build.VERSION.SDK_INT);
                    askForPermission();
                }
            };
            maskView.postDelayed(runnable, 600);
        } else {
            finishActivity();
            sendSdkError("OcrSdk.PermissionError", "mask view is null!");
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "mask view is null!");
        }
    }

    /**
     * Takes a manual shot: the next preview frame is delivered once to onTakePictureFrame. Runtime
     * errors from the camera are logged and no frame is taken.
     */
    public final void takePhotoOneShot() {
        if (null == cameraHolder) {
            return;
        }
        try {
            Camera mCamera = cameraHolder.getCurrentCamera();
            if (null != mCamera) {
                mCamera.setOneShotPreviewCallback(this::onTakePictureFrame);
            }
        } catch (RuntimeException e) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "sendEventTakePhoto error, e: " + e.getLocalizedMessage());
        }
    }

    /**
     * Turns off the flash, sets the album listener, and tells the host that the timeout has
     * stopped, then opens the album with the compression and clip settings from the config.
     * Without a config, the album opens with clipping enabled and the holder's default
     * compression.
     */
    public final void selectFromAlbum() {
        toggleFlash(flashButton, false);
        setClipPhotoListener();
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "eventTimeoutStop!");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("TimeoutStatus", "stop");
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        OcrEventListener ocrEventListener = sdkCommonCache.eventListener;
        if (ocrEventListener != null) {
            ocrEventListener.onEventParamMap(hashMap);
        }
        if (clipPhotoHolder != null) {
            OcrSDKConfig ocrSDKConfig = sdkCommonCache.ocrSDKConfig;
            if (ocrSDKConfig == null) {
                clipPhotoHolder.startSelectAlbum(getActivity(), true);
            } else {
                // CompressLevel HIGH gives level 2. Every other level gives 1.
                clipPhotoHolder.setCompressLevel(ocrSDKConfig.getCompressLevel() != OcrSDKConfig.CompressLevel.HIGH ? 1 : 2);
                Point minCompressSize = ocrSDKConfig.getMinCompressSize();
                // Uses 516 x 380 when no minimum compress size is configured.
                Point compressSize = minCompressSize == null ? new Point(516, 380) : minCompressSize;
                clipPhotoHolder.setCompressImageSize(compressSize);
                // System clipping is requested from the album only when clipping is on and the
                // system clipper is chosen.
                if (ocrSDKConfig.isOpenClipImage() && ocrSDKConfig.isUseSystemClip()) {
                    LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "sendEventToSelectAlbum with Clip: true");
                    clipPhotoHolder.startSelectAlbum(getActivity(), true, ocrSDKConfig.getMinCompressUpperLimitKb());
                } else {
                    LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "sendEventToSelectAlbum with Clip: false");
                    clipPhotoHolder.startSelectAlbum(getActivity(), false, ocrSDKConfig.getMinCompressUpperLimitKb());
                }
                // Only local clipping asks for a bare URI, which getSelectPhotoUri passes to the
                // clip task. Every other setup returns the compressed Base64 image.
                if (ocrSDKConfig.isUseSystemClip()) {
                    clipPhotoHolder.setReturnOnlyUri(false);
                } else if (ocrSDKConfig.isOpenClipImage()) {
                    clipPhotoHolder.setReturnOnlyUri(true);
                } else {
                    clipPhotoHolder.setReturnOnlyUri(false);
                }
            }
        }
    }

    /**
     * Each call advances the visible progress dialog by its step and caps it at 100. For example,
     * 95 plus a step of 10 gives 105, which is set to 100. A hidden or missing dialog is left
     * unchanged.
     */
    public void updateProgressWaitingDialogData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressWaitingDialog != null && progressWaitingDialog.isShowing()) {
                    WaitingProgressDialog dialog = progressWaitingDialog;
                    dialog.progress += dialog.progressStep;
                    if (dialog.progress > 100) {
                        dialog.progress = 100;
                    }
                    ProgressBar progressBar = dialog.progressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(dialog.progress);
                    }
                }
            }
        });
    }

    /**
     * The dialog is created on the first call only. Later calls just update the retry count of the
     * dialog that is showing.
     */
    public void updateProgressWaitingMaxRetryTimes(final int maxRetryTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The host polls for its result from here on: the progress dialog takes over from
                // the loading dialog.
                if (progressWaitingDialog == null && getActivity() != null) {
                    progressWaitingDialog = new WaitingProgressDialog(getActivity());
                    localDialogDismiss(loadingDialog);
                    progressWaitingDialog.show();
                }
                if (progressWaitingDialog != null && progressWaitingDialog.isShowing()) {
                    progressWaitingDialog.setMaxRetryTimes(maxRetryTime);
                }
            }
        });
    }

    /**
     * The tips text always changes. The text and hint paints take the new colour only when
     * isForceUpdateColor is true. The redraw is posted to the UI thread.
     */
    public void updateTipsTxtAndColor(final String tipsTxt, final boolean isForceUpdateColor, final int tipsTxtColor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (maskView != null) {
                    maskView.tipsText = tipsTxt;
                    if (isForceUpdateColor) {
                        Paint tipsTextPaint = maskView.tipsTextPaint;
                        if (tipsTextPaint != null) {
                            tipsTextPaint.setColor(tipsTxtColor);
                        }
                        Paint tipsHintPaint = maskView.tipsHintPaint;
                        if (tipsHintPaint != null) {
                            tipsHintPaint.setColor(tipsTxtColor);
                        }
                    }
                    maskView.invalidate();
                }
            }
        });
    }

    /**
     * Can be called from background callbacks. It posts stopMaskAnimation to the UI thread, or
     * does nothing when no activity is attached.
     */
    public final void stopMaskAnimationOnUi() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopMaskAnimation();
                }
            });
        }
    }

    /**
     * Custom no-card tips win. Otherwise the text is built from the "please" string, the type's
     * display name and the "hold in frame" string. Without an activity context, the tips become
     * empty.
     */
    public final void updateMaskTips() {
        if (maskView == null) {
            return;
        }
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        Context context = sdkCommonCache.getActivityContext();
        OcrType ocrType = sdkCommonCache.getOcrType();
        String plainTips = "";
        if (context == null) {
            plainTips = "";
        } else {
            CustomConfigUi ui = sdkCommonCache.customConfigUi;
            if (ui != null && !TextUtils.isEmpty(ui.getNoCardTips())) {
                plainTips = ui.getNoCardTips();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(context.getString(R.string.txy_ocr_tip_please));
                builder.append(ClipDialogUtils.getOcrTypeName(context, ocrType));
                builder.append(context.getString(R.string.txy_ocr_tip_hold_in_kuang));
                plainTips = builder.toString();
            }
        }
        maskView.setMaskTips(plainTips);
    }

    /**
     * Enables the id-card-only model. It returns true only when all of these hold: custom UI
     * exists, id-card mode is on, a context exists, subject_idcard.iap is listed under
     * models/OcrModels, and the type is an id-card front or back. The caller writes idcard_only
     * false whenever this returns false.
     */
    public final boolean updateByModelType(JSONObject sdkConfig) throws JSONException {
        boolean isUsageSubjectIDCard = false;
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        if (customConfigUi == null) {
            LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "updateByModelType customConfigUi is null");
            return isUsageSubjectIDCard;
        }
        if (!customConfigUi.isOnIdCardMode()) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "updateByModelType not use id card mode!");
            return isUsageSubjectIDCard;
        }
        String idCardModelName = "subject_idcard.iap";
        Context context = getAppContext();
        if (context == null) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "updateByModelType not has model file");
            return isUsageSubjectIDCard;
        }
        AssetManager assetManager = context.getAssets();
        boolean hasLoadIDCard = false;
        try {
            // An IOException while listing the assets leaves hasLoadIDCard false, which is treated
            // the same as a missing model.
            String[] files = assetManager.list("models/OcrModels");
            for (String file : files) {
                if (file.equals(idCardModelName)) {
                    hasLoadIDCard = true;
                    break;
                }
            }
        } catch (IOException e) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("[ocr-log]", "e: " + e.getLocalizedMessage());
        }
        if (!hasLoadIDCard) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "updateByModelType not has model file");
            return isUsageSubjectIDCard;
        }

        OcrType type = sdkCommonCache.getOcrType();
        // Both idcard_only and idcard_only_config are written to the same detection config that
        // the caller passes on.
        if (type == OcrType.IDCardOCR_FRONT || type == OcrType.IDCardOCR_BACK) {
            sdkConfig.put("idcard_only", true);
            isUsageSubjectIDCard = true;
            LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "updateByModelType use idcard_only mode!");
            JSONObject idCardModelConfig = new JSONObject();
            idCardModelConfig.put("model_name", "subject_idcard.iap");
            // FRONT gives 1 from the first line and keeps it. BACK gives 0 from the first line and
            // 2 from the second. Only these two types reach this point.
            int direction = type == OcrType.IDCardOCR_FRONT ? 1 : 0;
            direction = type == OcrType.IDCardOCR_BACK ? 2 : direction;
            idCardModelConfig.put("direction", direction);
            // Of the five warning flags, only cover and miss are turned on.
            JSONObject warning = new JSONObject();
            warning.put("cover", true);
            warning.put("miss", true);
            warning.put("copy", false);
            warning.put("remake", false);
            warning.put("reflect", false);

            idCardModelConfig.put("warning", warning);
            sdkConfig.put("idcard_only_config", idCardModelConfig);
        } else {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "updateByModelType current type is not id card!");
        }
        return isUsageSubjectIDCard;
    }

    /**
     * Sets up the flash, album and shutter buttons. The flash button toggles using isFlashOn. The
     * shutter is visible only in MANUAL_MODE. The buttons and maskView have to be non-null when
     * this runs.
     */
    public final void initButtons() {
        takePicturesButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlashOn) {
                    toggleFlash(flashButton, false);
                } else {
                    toggleFlash(flashButton, true);
                }
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromAlbum();
            }
        });
        //点击拍照
        takePicturesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoOneShot();
            }
        });
        if (modeType == MANUAL_MODE) {
            takePicturesButton.setVisibility(View.VISIBLE);
        } else {
            takePicturesButton.setVisibility(View.GONE);
        }
        // A null OCR type starts finishing the activity, but the code still goes on to the mask
        // lookup. Any NullPointerException in this block falls back to mask type 0.
        try {
            OcrType type = SdkCommonCache.Holder.INSTANCE.getOcrType();
            if (type == null) {
                Log.e("BaseFragment", "process is killed.");
                finishActivity();
            }
            int maskViewType = ClipDialogUtils.getMaskViewType(type);
            maskView.setMaskViewType(maskViewType);
        } catch (NullPointerException e) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "error in switch e: " + e.getLocalizedMessage());
            maskView.setMaskViewType(0);
        }
    }

    /**
     * With no privacy dialog, the holder is set up, with its listeners and config, before
     * openCameraIfAllowed.
     */
    public final void startCamera() {
        OcrSDKConfig ocrSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
        // With the privacy dialog on, the camera opens once the user has agreed (ConfirmDialogListener).
        if (ocrSDKConfig != null && ocrSDKConfig.isShowPrivacyPolicyDialog() && getActivity() != null) {
            getActivity().runOnUiThread(new ConfirmDialogRunnable(this));
            return;
        }
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "customConfigUi is null or not oversea!");
        initCameraHolder();
        openCameraIfAllowed();
    }

    /**
     * Can be called from any thread: finish() is posted to the UI thread. When it is called on the
     * UI thread just before sendSdkError, the error is therefore delivered before the activity
     * finishes.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            final Activity currentActivity = getActivity();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentActivity.finish();
                }
            });
        }
    }

    /**
     * Reopens the camera only when it was closed for the best-image dialog, meaning both flags are
     * set. It always returns to scanning through realResetEngineAndChangeBack.
     */
    private void onDoubleSideOk(View v) {
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "changeDoubleSideDialog ok! ");
        if (isClosingCamera && isWaitingBestImgConfirm) {
            isClosingCamera = false;
            isWaitingBestImgConfirm = false;
            initCameraHolder();
            openCameraIfAllowed();
        }
        realResetEngineAndChangeBack();
    }

    /**
     * Clears both flags before openCameraIfAllowed, because that method refuses while
     * isClosingCamera is set. It also sets up the holder again before the camera is reopened and
     * scanning resumes.
     */
    private void onBestImgRetake(View v) {
        isWaitingBestImgConfirm = false;
        isClosingCamera = false;
        localDialogDismiss(bestImgDialog);
        initCameraHolder();
        openCameraIfAllowed();
        realResetEngineAndChangeBack();
    }

    /**
     * Chooses the detector's ocrtype and the default quality thresholds for the current type, and
     * merges them with the startup params through fillDetectParams. A null type is treated as
     * COMMON_OCR. Builder fields that a branch does not set keep the builder's own values.
     */
    public final void changeYouTuOcrType(JSONObject config) throws JSONException {
        // Without the detection section there is nothing to fill: initYouTuFramework logs this
        // and writes no further keys.
        if (null == config) {
            throw new JSONException("detection config is null");
        }
        // The startup params come from the cache, and every branch passes them to
        // fillDetectParams.
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        OcrType currentType = sdkCommonCache.getOcrType();
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "call function changeYouTuOcrType ocrtype: " + currentType);
        if (null == currentType) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "getCurrentOcrType currentType is null");
            currentType = OcrType.COMMON_OCR;
        }
        ImageOcrParams ocrStartupConfig = sdkCommonCache.imageOcrParams;
        // VIN types use ocrtype vin with blur 0.1, 4 valid frames, shake 0.1 and area ratios 0.16
        // to 1.5.
        if (currentType == OcrType.VinOCR || currentType == OcrType.GENERAL_VIN) {
            config.put("ocrtype", "vin");
            ImageOcrParams.ImageQualityConfigBuilder builder = new ImageOcrParams.ImageQualityConfigBuilder();
            builder.blurThreshold = 0.1f;
            builder.validCountThreshold = 4;
            builder.shakeScore = 0.1f;
            builder.targetAreaLowerRatio = 0.16f;
            builder.targetAreaUpperRatio = 1.5f;
            ImageOcrParams defaultValues = new ImageOcrParams(builder);
            fillDetectParams(config, ocrStartupConfig, defaultValues);
        } else if (currentType == OcrType.LicensePlateOCR) {
            // License plates use ocrtype carcard with the VIN values, except for 5 valid frames
            // and an upper area ratio of 1.65.
            config.put("ocrtype", "carcard");
            ImageOcrParams.ImageQualityConfigBuilder builder = new ImageOcrParams.ImageQualityConfigBuilder();
            builder.blurThreshold = 0.1f;
            builder.validCountThreshold = 5;
            builder.shakeScore = 0.1f;
            builder.targetAreaLowerRatio = 0.16f;
            builder.targetAreaUpperRatio = 1.65f;
            ImageOcrParams defaultValues = new ImageOcrParams(builder);
            fillDetectParams(config, ocrStartupConfig, defaultValues);
        } else if (currentType == OcrType.DriverLicenseOCR_BACK) {
            // Driver licence backs use business_card with blur 0.3, 5 frames and area ratios 0.35
            // to 1.55. Driver licence fronts are in the list below and so use the final branch.
            config.put("ocrtype", "business_card");
            ImageOcrParams.ImageQualityConfigBuilder builder = new ImageOcrParams.ImageQualityConfigBuilder();
            builder.blurThreshold = 0.3f;
            builder.validCountThreshold = 5;
            builder.targetAreaLowerRatio = 0.35f;
            builder.targetAreaUpperRatio = 1.55f;
            ImageOcrParams defaultValues = new ImageOcrParams(builder);
            fillDetectParams(config, ocrStartupConfig, defaultValues);
        } else if (currentType != OcrType.BusinessCardOCR && currentType != OcrType.HMT_RESIDENT_PERMIT_OCR
                && currentType != OcrType.HMT_RESIDENT_PERMIT_OCR_BACK && currentType != OcrType.Exit_Entry_HK_Macao_Card
                && currentType != OcrType.IDCardOCR_HK03 && currentType != OcrType.IDCardOCR_HK18
                && currentType != OcrType.DriverLicenseOCR_KOREA && currentType != OcrType.DriverLicenseOCR_PHI
                && currentType != OcrType.IDCardOCR_INDONESIA && currentType != OcrType.IDCardOCR_ML
                && currentType != OcrType.IDCardOCR_KOREA && currentType != OcrType.IDCardOCR_TH && currentType != OcrType.SSSID_PHI
                && currentType != OcrType.UMID_PHI && currentType != OcrType.TinID_PHI && currentType != OcrType.VoteID_PHI
                && currentType != OcrType.DriverLicenseOCR_ML && currentType != OcrType.DriverLicenseOCR_THAI
                && currentType != OcrType.DriverLicenseOCR_INDONESIA && currentType != OcrType.IDCardOCR_SINGAPORE
                && currentType != OcrType.DriverLicenseOCR_SINGAPORE && currentType != OcrType.IDCardOCR_JAPAN
                && currentType != OcrType.DriverLicenseOCR_JAPAN && currentType != OcrType.IDCardOCR_TAIWAN
                && currentType != OcrType.PinkCard_THAI && currentType != OcrType.DriverLicenseOCR_FRONT) {
            // Reached only by types that are not in the long list above. IDCardOCR_MACAU gets its
            // own business_card defaults, including shake 0.5.
            if (currentType == OcrType.IDCardOCR_MACAU) {
                config.put("ocrtype", "business_card");
                ImageOcrParams.ImageQualityConfigBuilder builder = new ImageOcrParams.ImageQualityConfigBuilder();
                builder.blurThreshold = 0.42f;
                builder.validCountThreshold = 4;
                builder.targetAreaLowerRatio = 0.12f;
                builder.shakeScore = 0.5f;
                builder.targetAreaUpperRatio = 1.2f;
                ImageOcrParams defaultValues = new ImageOcrParams(builder);
                fillDetectParams(config, ocrStartupConfig, defaultValues);
            } else if (currentType != OcrType.MLID_PASSPORT && currentType != OcrType.COMMON_OCR) {
                if (currentType == OcrType.BankCardOCR) {
                    config.put("ocrtype", "creditcard");
                } else {
                    config.put("ocrtype", "idcard");
                }

                ImageOcrParams.ImageQualityConfigBuilder builder = new ImageOcrParams.ImageQualityConfigBuilder();
                builder.blurThreshold = 0.35f;
                builder.edgeDetectInnerPadding = 5;
                builder.validCountThreshold = 5;
                builder.targetAreaLowerRatio = 0.35f;
                builder.targetAreaUpperRatio = 1.2f;
                ImageOcrParams defaultValues = new ImageOcrParams(builder);
                fillDetectParams(config, ocrStartupConfig, defaultValues);
                if (ocrStartupConfig != null) {
                    LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "ocrStartupConfig : " + ocrStartupConfig.toString());
                }
                LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "defaultConfig : " + defaultValues.toString());
            } else {
                // MLID_PASSPORT and COMMON_OCR, including the null-type fallback, use
                // business_card with blur 0.3, 5 frames and area ratios 0.35 to 1.35.
                config.put("ocrtype", "business_card");
                ImageOcrParams.ImageQualityConfigBuilder builder = new ImageOcrParams.ImageQualityConfigBuilder();
                builder.blurThreshold = 0.3f;
                builder.validCountThreshold = 5;
                builder.targetAreaLowerRatio = 0.35f;
                builder.targetAreaUpperRatio = 1.35f;
                ImageOcrParams defaultValues = new ImageOcrParams(builder);
                fillDetectParams(config, ocrStartupConfig, defaultValues);
            }
        } else {
            // Every type in the long list uses business_card with a stricter 8 valid frames and
            // blur 0.42.
            config.put("ocrtype", "business_card");
            ImageOcrParams.ImageQualityConfigBuilder builder = new ImageOcrParams.ImageQualityConfigBuilder();
            builder.blurThreshold = 0.42f;
            builder.validCountThreshold = 8;
            builder.targetAreaLowerRatio = 0.35f;
            builder.targetAreaUpperRatio = 1.2f;
            ImageOcrParams defaultValues = new ImageOcrParams(builder);
            fillDetectParams(config, ocrStartupConfig, defaultValues);
        }
    }

    /**
     * Shows the captured image for confirmation, but only when a config exists, its dialog option
     * is on and the configured mode is AUTO_MODE. In every other case the image is sent at once.
     * In the dialog, the left button sends the image and the right button retakes it.
     */
    public final void reviewBestImage(final String base64Image) {
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "reviewBestImage");
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        OcrSDKConfig ocrSDKConfig = sdkCommonCache.ocrSDKConfig;
        // 仅自动识别模式(1)下展示最佳图片确认框
        if (ocrSDKConfig == null || !ocrSDKConfig.isShowBestImgConfirmDialog() || ocrSDKConfig.getModeType() != AUTO_MODE) {
            sendImageToNetwork(base64Image);
            return;
        }
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        Activity activity = getActivity();

        // Chooses between the landscape and portrait sizing rules below.
        boolean isLandscape = customConfigUi != null && customConfigUi.isLandscape();
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localDialogDismiss(bestImgDialog);
                sendImageToNetwork(base64Image);
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBestImgRetake(v);
            }
        };
        // An activity embedded in a parent uses the parent as the dialog context.
        Context context = activity;
        if (activity.getParent() != null) {
            context = activity.getParent();
        }
        customConfigUi = sdkCommonCache.customConfigUi;
        // A custom remind-dialog style replaces SDKDialog when it is not -2.
        int style = R.style.SDKDialog;
        if (customConfigUi != null && customConfigUi.getRemindDialogCommonStyle() != -2) {
            style = customConfigUi.getRemindDialogCommonStyle();
        }

        Dialog dialog = new RemindDialog(context, style);
        RemindDialogContentView remindDialogContentView = new RemindDialogContentView(context, null);
        remindDialogContentView.setBestImg(base64Image);
        remindDialogContentView.setLeftButtonListener(okListener);
        remindDialogContentView.setRightButtonListener(cancelListener);

        int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        //设备横屏
        if (isLandscape) {
            // In landscape the content is half the screen width and the window wraps it. For
            // example, 1920 px gives 960 px.
            if (wm != null) {
                layoutWidth = (int) (displayMetrics.widthPixels * 0.5f);
            }
            windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            //默认竖屏
        } else {
            // In portrait the content fills the window, and the window takes a share of the screen
            // width, 0.9 unless custom UI sets it. For example, 1080 px times 0.9 gives 972 px.
            layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (wm != null) {
                float ratio = 0.9f;
                if (customConfigUi != null) {
                    ratio = customConfigUi.getBestImgConfirmDialogWidthPercent();
                }
                windowWidth = (int) (displayMetrics.widthPixels * ratio);
            }
        }
        dialog.addContentView(remindDialogContentView, new ViewGroup.LayoutParams(layoutWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setOwnerActivity(activity);
        // Cannot be cancelled, so it closes only through one of its two buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(windowWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field is kept so the OK and retake handlers can dismiss this dialog.
        bestImgDialog = dialog;
        // isClosingCamera is set before closing so openCameraIfAllowed refuses to reopen while the
        // dialog is up. isWaitingBestImgConfirm makes onPreviewFrame drop frames.
        // onBestImgRetake clears both, and onDoubleSideOk clears them when both are set.
        isClosingCamera = true;
        closeCamera();
        isWaitingBestImgConfirm = true;
        showDialogInMainThread(bestImgDialog);
    }

    /**
     * Delivers a final image. With gzip on, the Base64 text is compressed and encoded again as
     * Base64. A single-sided capture goes to the result listener and then clears the cache. A
     * two-sided capture is handled by the side state: token mode reports each side separately,
     * while the normal mode keeps the first side, moves to the second, and reports both together.
     */
    public void sendBase64Result(String base64Image) {
        OcrSDKConfig ocrSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
        // Gzip is applied only when a config exists and turns it on.
        boolean openGzip = ocrSDKConfig != null && ocrSDKConfig.isOpenGzip();
        if (openGzip) {
            try {
                Log.e("BaseFragment", "do changeImageBase64!");
                base64Image = Base64.encodeToString(GzipUtils.compress(base64Image), Base64.NO_WRAP);
            } catch (Exception e) {
                LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "");
                base64Image = "";
            }
        }
        // An empty input, or a compression failure that set the text to empty, reports
        // OcrSdk.InnerOcrError and delivers nothing.
        if (TextUtils.isEmpty(base64Image)) {
            sendSdkError("OcrSdk.InnerOcrError", "base64 image error!");
            return;
        }
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        if (sdkCommonCache.getDoubleSideConfig() != null) {
            DoubleSideConfig config = sdkCommonCache.getDoubleSideConfig();
            // In token mode each side is reported on its own as soon as it is captured, under a
            // single key for that side.
            if (config.isOcrTokenMode()) {
                ISDKDoubleSideListener doubleSideListener = sdkCommonCache.doubleSideListener;
                if (doubleSideListener != null) {
                    HashMap<String, String> resultMap = new HashMap<>();
                    int currentDoubleSideState = sdkCommonCache.getDoubleSideState();
                    if (currentDoubleSideState == DouSideStateEntity.CURRENT_FIRST_STATE) {
                        resultMap.put("onSuccessFirstImage", base64Image);
                    }
                    if (currentDoubleSideState == DouSideStateEntity.CURRENT_SECOND_STATE) {
                        resultMap.put("onSuccessSecondImage", base64Image);
                    }
                    // NO_STATE goes to the double-side error channel. Any other state delivers the
                    // map, which stays empty if the state is neither FIRST nor SECOND.
                    if (currentDoubleSideState == DouSideStateEntity.NO_STATE) {
                        OcrSDKKitBase.getInstance()
                                .onDoubleSideError("OcrSdk.InnerOcrError", "double side state error!");
                    } else {
                        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "double side success in OCR mode!");
                        doubleSideListener.onProcessSucceed(resultMap);
                    }
                } else {
                    LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "doubleSideListener is null");
                }
            } else {
                // In normal two-sided mode, the first side is stored in the cache's state entity
                // and the screen moves on to the second side and its dialog.
                int currentDoubleSideState = sdkCommonCache.getDoubleSideState();
                if (currentDoubleSideState == DouSideStateEntity.CURRENT_FIRST_STATE) {
                    LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "double finish first");
                    DouSideStateEntity stateEntity = sdkCommonCache.douSideStateEntity;
                    if (stateEntity != null) {
                        stateEntity.setBase64Image(base64Image);
                    }
                    sdkCommonCache.setDoubleSideState(DouSideStateEntity.CURRENT_SECOND_STATE);
                    sdkCommonCache.secondType = config.getSecondType();
                    showDoubleSideDialog();
                } else {
                    // In silent mode the screen closes after the second side. It does not close
                    // after the first side.
                    if (sdkCommonCache.isSilentMode) {
                        localDialogDismiss(loadingDialog);
                        finishActivity();
                    }
                    if (currentDoubleSideState == DouSideStateEntity.CURRENT_SECOND_STATE) {
                        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "double second first");
                        DouSideStateEntity stateEntity = sdkCommonCache.douSideStateEntity;
                        if (stateEntity != null) {
                            stateEntity.setBase64Image(base64Image);
                        }
                        ISDKDoubleSideListener doubleSideListener = sdkCommonCache.doubleSideListener;
                        if (doubleSideListener != null) {
                            HashMap<String, String> resultMap = new HashMap<>();
                            DouSideStateEntity firstEntity = sdkCommonCache.douSideStateEntity;
                            // Each side is read back from the state entity. A missing entity gives
                            // an empty string.
                            resultMap.put("onSuccessFirstImage", firstEntity != null ? firstEntity.getBase64Image(DouSideStateEntity.CURRENT_FIRST_STATE) : "");
                            DouSideStateEntity secondEntity = sdkCommonCache.douSideStateEntity;
                            resultMap.put("onSuccessSecondImage", secondEntity != null ? secondEntity.getBase64Image(DouSideStateEntity.CURRENT_SECOND_STATE) : "");
                            doubleSideListener.onProcessSucceed(resultMap);
                        }
                        // Only silent mode clears the cache at the end of a two-sided capture.
                        if (sdkCommonCache.isSilentMode) {
                            sdkCommonCache.clear();
                        }
                    }
                }
            }
            // Two-sided results never reach the single-result listener below.
            return;
        }
        // The silent-mode close is requested before the result is delivered.
        if (sdkCommonCache.isSilentMode) {
            localDialogDismiss(loadingDialog);
            finishActivity();
        }
        ISDKKitImageResultListener resultListener = sdkCommonCache.resultListener;
        if (resultListener != null) {
            resultListener.onProcessSucceed(base64Image);
        } else {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "sendSuccessResultListener resultListener is null");
            finishActivity();
        }
        // Cleared after delivery, so a later result in this session no longer finds the listeners
        // that were used here.
        sdkCommonCache.clear();
    }

    /**
     * Creates the camera holder once. Each call sets its logger and event listener again, and
     * reinitializes it with the subclass's camera config and context, which is needed before
     * openCameraIfAllowed.
     */
    public final void initCameraHolder() {
        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }

        cameraHolder.setLoggerCallBack(new CameraLoggerCallBack() {
            @Override
            public void logger(String tag, String info) {
                LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", info);
            }
        });

        cameraHolder.setEventListener(new CameraEventListener() {
            @Override
            public void onAutoFocusSucceed() {
                // The focusing flag is cleared one second after the focus event. Frames are
                // dropped until then.
                if (maskView != null) {
                    maskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFocusing = false;
                            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "isFocusing = false");
                        }
                    }, 1000);
                }
                LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "on auto focus succeed!");
            }

            @Override
            public void onCameraClosed() {
                LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "Camera close success!");
            }

            @Override
            public void onCameraSucceed() {
                onCameraOpenSuccess();
            }

            @Override
            public void onDataFrameCallBack(byte[] data) {
                onPreviewFrame(data);
            }

            // Codes 4 to 6 only end focusing. Every other code closes the screen with a localized
            // message: 1 means open failed, 2 means close failed, 3 means preview failed, and any
            // other code uses the open-failed text. For example, code 3 gives
            // txy_ai_camera_preview_error. Without any context, the message is "error".
            @Override
            public void onEventError(final int errorCode, String errorMsg) {
                // 4、5、6 为对焦相关错误，只结束对焦状态
                if (errorCode == 4 || errorCode == 5 || errorCode == 6) {
                    LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", errorMsg);
                    isFocusing = false;
                    return;
                }
                Activity activity = getActivity();
                if (activity != null) {
                    Context context = SdkCommonCache.Holder.INSTANCE.getActivityContext();
                    if (context == null) {
                        context = getAppContext();
                    }
                    final String errorMsgToUser;
                    if (context == null) {
                        LogUtils.OcrLoggerHolder.INSTANCE.warn("CommonUtils", "create error msg, but context is null");
                        errorMsgToUser = "error";
                    } else {
                        int errorResId = R.string.txy_ai_camera_open_error;
                        if (errorCode != 1) {
                            if (errorCode == 2) {
                                errorResId = R.string.txy_ai_camera_close_error;
                            } else if (errorCode == 3) {
                                errorResId = R.string.txy_ai_camera_preview_error;
                            } else {
                                LogUtils.OcrLoggerHolder.INSTANCE.warn("CommonUtils", "error code");
                            }
                        }
                        errorMsgToUser = context.getResources().getString(errorResId);
                    }
                    // Finish and error reporting run together on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                            sendSdkError("OcrSdk.InnerOcrError", errorMsgToUser);
                        }
                    });
                }
            }

            // Every successful preview start requests the framework setup. The isInitYouTuSdk
            // guard makes that setup run only once.
            @Override
            public void onPreviewSucceed() {
                LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "onPreviewSucceed!");
                initYouTuOnMainThread();
                if (null != cameraHolder) {
                    LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "current camera id: " + cameraHolder.getCameraId());
                }
            }
        });
        // createCameraConfig is called again on every init.
        CameraConfig cameraConfig = createCameraConfig();
        Context context = getCurrentActivityContext();
        cameraHolder.initCameraHolder(context, cameraConfig);
    }

    /**
     * The clip screen is started from the UI thread. Without an activity, the unclipped image is
     * delivered at once.
     */
    public final void startClipOrSend(final String base64Image) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startClipActivity(base64Image, activity);
                }
            });
        } else {
            sendImageBase64(base64Image);
        }
    }

    /**
     * Compresses a frame to image bytes. Without a config it uses level 1. An explicit ratio turns
     * 0 to 1 into a quality from 0 to 100, for example 0.8 into 80. Otherwise the compress level
     * is mapped to a level number.
     */
    public final byte[] compressYuvImage(YuvImage previewImg) {
        OcrSDKConfig ocrSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
        if (ocrSDKConfig == null) {
            // default level low
            return ImageCompressUtils.doCompressYuvImage(previewImg, 1);
        }
        if (ocrSDKConfig.isUseCompressRatioInsteadOfLevel()) {
            // Use the scale of the user
            int ratio = Math.round(ocrSDKConfig.getCompressionRatio() * 100.0f);
            return ImageCompressUtils.doCompressYuvImageByQuality(previewImg, ratio);
        }
        // Only CompressLevel HIGH selects level 2; every other level uses 1, the same mapping
        // selectFromAlbum uses.
        int level = ocrSDKConfig.getCompressLevel() == OcrSDKConfig.CompressLevel.HIGH ? 2 : 1;
        return ImageCompressUtils.doCompressYuvImage(previewImg, level);
    }

    /**
     * Builds the change-mode dialog and the loading dialog. One change-mode button switches to
     * manual mode and the other stops detection and closes the dialog. The custom setting swaps
     * which side each button is on. The loading dialog gets a cancel handler only when the config
     * allows cancelling the wait.
     */
    public final void showDialogs(boolean isLandscape) {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        Context context = sdkCommonCache.getActivityContext();
        if (context == null) {
            context = getActivity().getBaseContext();
        }
        // For example, with the swap on, the left button reads "change mode" and switches to
        // manual, and the right button reads "cancel".
        boolean reverseChange = false;
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        if (customConfigUi != null && customConfigUi.isRemindDialogChangeModeTextOnLeft()) {
            reverseChange = true;
        }
        String leftButtonText = reverseChange ? context.getString(R.string.txy_ocr_change_mode) : context.getString(R.string.txy_ocr_cancel);
        String rightButtonText = reverseChange ? context.getString(R.string.txy_ocr_cancel) : context.getString(R.string.txy_ocr_change_mode);
        Activity activity = getActivity();
        String titleText = context.getString(R.string.txy_ocr_tips);
        String errorTipsString = context.getString(R.string.txy_ocr_change_mode_info);
        final boolean finalIfNeedChangeButtonMode = reverseChange;
        // Both listeners capture the same final flag, so the labels and actions stay paired.
        View.OnClickListener leftOp = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalIfNeedChangeButtonMode) {
                    switchToManualMode(BaseFragment.this);
                } else {
                    if (null != youTuSdkHolder) {
                        youTuSdkHolder.stopYouTu();
                    }
                    localDialogDismiss(changeModeDialog);
                }
            }
        };
        View.OnClickListener rightOp = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalIfNeedChangeButtonMode) {
                    if (null != youTuSdkHolder) {
                        youTuSdkHolder.stopYouTu();
                    }
                    localDialogDismiss(changeModeDialog);
                } else {
                    switchToManualMode(BaseFragment.this);
                }
            }
        };

        // The title becomes a SpannableString. It is passed as null only if getString returned
        // null.
        changeModeDialog = ClipDialogUtils.createRemindDialog(activity, titleText != null ? new SpannableString(titleText) : null,
                errorTipsString, leftButtonText, rightButtonText, isLandscape, false, false, leftOp, rightOp);
        DialogMessage dialogMessage = new DialogMessage();
        dialogMessage.messageTitle = context.getString(R.string.txy_ocr_loading);
        OcrSDKConfig ocrSDKConfig = sdkCommonCache.ocrSDKConfig;
        // Without a config, or when cancelling is not allowed, the loading dialog has no cancel
        // handler.
        if (null == ocrSDKConfig) {
            loadingDialog = ClipDialogUtils.createLoadingDialog(getActivity(), dialogMessage, null);
        } else if (!ocrSDKConfig.isCanCancelWaiting()) {
            loadingDialog = ClipDialogUtils.createLoadingDialog(getActivity(), dialogMessage, null);
        } else {
            // Cancelling only dismisses the dialog. Any capture or upload in progress is left
            // running.
            loadingDialog = ClipDialogUtils.createLoadingDialog(getActivity(), dialogMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    localDialogDismiss(loadingDialog);
                }
            });
        }
    }

    /**
     * Reports a failure to both the single-result listener and the double-side error channel, then
     * clears the shared cache. Callers usually finish the activity first.
     */
    public void sendSdkError(String errorCode, String message) {
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        ISDKKitImageResultListener resultListener = sdkCommonCache.resultListener;
        if (resultListener != null) {
            resultListener.onProcessFailed(errorCode, message);
        }
        // Called every time, whether or not a two-sided capture is in progress.
        OcrSDKKitBase.getInstance().onDoubleSideError(errorCode, message);
        sdkCommonCache.clear();
    }

    /**
     * Main preview path. Frames are dropped in manual mode, after a timeout, while focusing,
     * without a camera holder, during a clip wait, or during best-image confirmation. An accepted
     * frame is converted by the subclass, sent to the detection framework with the mask
     * rectangle's size, and always passed to FrameDispatcher.
     */
    public final void onPreviewFrame(byte[] dataRawImage) {
        if (isManualMode
                || isAutoDetectTimeout
                || isFocusing
                || cameraHolder == null
                || isShowingClipWait
                || isWaitingBestImgConfirm) {
            return;
        }
        // The converted frame is expected to match the mask preview rectangle, whose width and
        // height go with it.
        byte[] newData = changeCurrentFrame(dataRawImage, cameraHolder.getCameraSize());
        Rect rect = maskView.getPreViewRect();
        if (null != youTuSdkHolder && null != rect && null != newData) {
            int width = rect.width();
            int height = rect.height();
            f.a();
            // The timestamp is taken once and used both for the time check and for the frame.
            long currentTimeMillis = System.currentTimeMillis();
            // 系统时间早于 2000 年时不送帧
            if (currentTimeMillis > 946684800000L) {
                com.tencent.youtu.sdkkitframework.ocrframework.framework.c framework =
                        com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b();
                // Frames are queued only while the framework's flag is set. Otherwise only the
                // dispatcher receives them.
                if (framework.j) {
                    com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b frame = framework.new b();
                    frame.a = newData;
                    frame.b = width;
                    frame.c = height;
                    frame.d = 1;
                    frame.e = currentTimeMillis;
                    // Once 20 frames are waiting, each new frame first removes the oldest. That
                    // drop is logged when the log level is 1 or higher.
                    if (framework.l.size() >= 20) {
                        framework.l.poll();
                        String frameworkTag = com.tencent.youtu.sdkkitframework.ocrframework.framework.c.r;
                        if (com.tencent.youtu.sdkkitframework.ocrframework.common.c.d >= 1) {
                            com.tencent.youtu.sdkkitframework.ocrframework.common.c.b(frameworkTag,
                                    "[YoutuLog]-[WARN]-drop frame", null);
                        }
                    }
                    framework.l.add(frame);
                    framework.o = System.currentTimeMillis();
                }
            }
        }
        // Dispatched even when detection was skipped or the converted frame is null.
        FrameDispatcher.Holder.INSTANCE.dispatch(newData);
    }

    //切换模式
    public static void switchToManualMode(BaseFragment baseFragment) {
        // Has to run on the UI thread because it changes views. isManualMode stops frames from
        // going to detection, and clearing the timeout resets that state. The host receives a
        // SwitchToManualMode event, and an optional toast follows.
        baseFragment.isManualMode = true;
        baseFragment.isAutoDetectTimeout = false;
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "SwitchToManualMode!");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("SwitchToManualMode", "SwitchToManualMode");
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        OcrEventListener ocrEventListener = sdkCommonCache.eventListener;
        if (null != ocrEventListener) {
            ocrEventListener.onEventParamMap(hashMap);
        }
        CustomConfigUi customConfigUi = sdkCommonCache.customConfigUi;
        if (null != customConfigUi && customConfigUi.isShowSwitchToManualToast()) {
            baseFragment.showToast(R.string.txy_ocr_change_mode_manual);
        }
        baseFragment.maskView.setScanState(0);
        // The manual-mode tips string is looked up by name in the activity's package, so the
        // activity has to be attached.
        baseFragment.maskView.setMaskTips(baseFragment.getResources().getString(
                baseFragment.getResources().getIdentifier("ocr_switch_to_manual", "string", baseFragment.getActivity().getPackageName())));
        // Shows the shutter button that initButtons hid for the non-manual modes.
        baseFragment.takePicturesButton.setVisibility(View.VISIBLE);
        baseFragment.localDialogDismiss(baseFragment.changeModeDialog);
    }

    /**
     * Handles the frame from a manual shot. It converts the frame, wraps it as an NV21 image with
     * the mask rectangle's size, compresses it and encodes it as Base64, then sends it through
     * reviewBestImage. A compression failure reports OcrSdk.InnerOcrError. The frame is dispatched
     * in every case.
     */
    private void onTakePictureFrame(byte[] data, Camera camera) {
        // A manual shot ends any timeout state, so preview frames are processed again.
        isAutoDetectTimeout = false;
        if (null == cameraHolder) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "take one shot for cameraHolder is null!");
            return;
        }
        byte[] newData = changeCurrentFrame(data, cameraHolder.getCameraSize());
        Rect rect = maskView.getPreViewRect();
        if (null != rect && null != newData) {
            YuvImage previewImg = new YuvImage(newData, ImageFormat.NV21, rect.width(), rect.height(), null);
            if (null != youTuSdkHolder) {
                // Registers a framework callback bound to the SDK holder before the image is
                // compressed.
                com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().a(new YouTuFrameCallback(youTuSdkHolder));
            } else {
                LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "take one shot for youTuSdkHolder is null!");
            }
            byte[] imageByte = compressYuvImage(previewImg);

            if (null == imageByte) {
                sendSdkError("OcrSdk.InnerOcrError", "error for get CompressYuvImage!");
            } else {
                String base64Image = Base64.encodeToString(imageByte, Base64.NO_WRAP);
                // In AUTO_MODE this can show the confirmation dialog. Otherwise the image goes
                // straight to sendImageToNetwork.
                reviewBestImage(base64Image);
            }
            FrameDispatcher.Holder.INSTANCE.dispatch(newData);
            return;
        }
        // Reached when the mask rectangle or the converted frame is null. Nothing is sent for
        // recognition.
        FrameDispatcher.Holder.INSTANCE.dispatch(newData);
        LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "previewRect or newData is null!");
    }

    /**
     * Hands the image to the local clip screen through the ClipImageCache singleton: a callback
     * plus the decoded bytes. Each final callback clears that cache when it is done.
     */
    private void startClipActivity(final String base64Image, final Activity activity) {
        ClipImageCache clipImageCache = ClipImageCache.Holder.INSTANCE;
        // Cancel stays on the camera with a toast and delivers nothing. An error falls back to the
        // unclipped image. Success delivers the clipped one.
        clipImageCache.clipCallback = new ClipCallback() {
            @Override
            public void onCancel() {
                isShowingClipWait = false;
                localDialogDismiss(loadingDialog);
                LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "use cancel");
                showToast(R.string.txy_clip_cancel);
                ClipImageCache.Holder.INSTANCE.clear();
            }

            @Override
            public void onError(String message) {
                isShowingClipWait = false;
                LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "Clip Error!: " + message);
                sendImageBase64(base64Image);
                ClipImageCache.Holder.INSTANCE.clear();
            }

            @Override
            public void onSuccess(String imageBase64) {
                sendImageBase64(imageBase64);
                ClipImageCache.Holder.INSTANCE.clear();
            }

            // The clip screen can ask for the loading state. This pauses frame processing and the
            // animation, just as album compression does.
            @Override
            public void showLoading() {
                stopMaskAnimationOnUi();
                isShowingClipWait = true;
                showDialogInMainThread(loadingDialog);
            }
        };

        // The single-frame flag of the clip cache is set to false.
        clipImageCache.singleFrame = false;

        // The clip screen receives raw bytes decoded from the Base64 text, not the string itself.
        clipImageCache.imageBytes = Base64.decode(base64Image, Base64.NO_WRAP);

        Intent clipIntent = new Intent(activity, ClipImageActivity.class);
        activity.startActivity(clipIntent);
    }

    /**
     * Delivers the image, then closes the camera once the capture is complete. That happens after
     * a single-sided capture or a second side, but not in token mode.
     */
    public final void sendImageToNetwork(String base64Image) {
        LogUtils.OcrLoggerHolder.INSTANCE.info("BaseFragment", "callSendNetWorkManager");
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        // The state is read before sendBase64Result, because delivering a first side moves the
        // state to SECOND. For example, a first side reads FIRST here and keeps the camera open
        // for the second side.
        int currentDoubleSideState = sdkCommonCache.getDoubleSideState();
        sendBase64Result(base64Image);
        if (currentDoubleSideState == DouSideStateEntity.NO_STATE || currentDoubleSideState == DouSideStateEntity.CURRENT_SECOND_STATE) {
            DoubleSideConfig config = sdkCommonCache.getDoubleSideConfig();
            if (config != null && config.isOcrTokenMode()) {
                LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "ocr token mode not need close!");
                return;
            }
            localDialogDismiss(bestImgDialog);
            // Set before closing so that nothing reopens the camera afterwards.
            isClosingCamera = true;
            closeCamera();
        }
    }

    //闪光灯开关设置
    public final void toggleFlash(ImageButton flashButton, boolean openFlash) {
        // Without a holder or an open camera, nothing changes, including isFlashOn.
        if (cameraHolder == null) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "changFlashMode cameraHolder is null!");
            return;
        }
        Camera camera = cameraHolder.getCurrentCamera();
        if (null == camera) {
            return;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
            if (!openFlash) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                flashButton.setBackgroundResource(lightOffResId);
            } else {
                // Torch mode, which stays on continuously, is preferred. When the camera does not
                // offer it, the ordinary flash-on mode is used.
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                camera.setParameters(parameters);
                flashButton.setBackgroundResource(lightOnResId);
            }
            // Updated only after setParameters succeeds. A RuntimeException, such as the
            // NullPointerException when getSupportedFlashModes returns null on a camera without
            // flash, leaves the flag and the icon unchanged.
            isFlashOn = openFlash;
        } catch (RuntimeException e) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("BaseFragment", "open flash error!");
        }
    }

    /**
     * Shows a short toast from a string resource. Text comes from the cache's activity context or
     * the activity's base context. With an activity, the toast sits at the top, a quarter of the
     * screen height down, for example 600 px on a 2400 px display. Without one, the cached SDK
     * context shows it with default placement.
     */
    public final void showToast(final int pointTipsResource) {
        Activity activity = getActivity();
        SdkCommonCache sdkCommonCache = SdkCommonCache.Holder.INSTANCE;
        Context context = sdkCommonCache.getActivityContext();
        if (context == null && activity != null) {
            context = activity.getBaseContext();
        }
        if (activity == null) {
            Context curContext = sdkCommonCache.getContext();
            if (curContext != null) {
                Toast.makeText(curContext, context.getString(pointTipsResource), Toast.LENGTH_SHORT).show();
            }
        } else {
            DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
            Toast toast = Toast.makeText(activity.getApplicationContext(), context.getString(pointTipsResource), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, outMetrics.heightPixels / 4);
            toast.show();
        }
    }

    /**
     * Puts auto detection back into a clean state. It stops the detection engine, clears the
     * timeout so frames flow again, and closes the change-mode dialog. It does nothing in manual
     * mode.
     */
    public final void stopRecognition() {
        if (isManualMode) {
            return;
        }
        isManualMode = false;
        isAutoDetectTimeout = false;
        if (null != youTuSdkHolder) {
            youTuSdkHolder.stopYouTu();
        }
        if (null != changeModeDialog && changeModeDialog.isShowing()) {
            localDialogDismiss(changeModeDialog);
        }
    }

    /**
     * Runs on the UI thread after the camera opens. The subclass sets the size first, then the
     * preview starts on the surface texture from startPreview. The mask's center rectangle is sent
     * to the host as a CenterMarkRect event.
     */
    private void onCameraReady() {
        setCurrentSize();
        if (modeType == MANUAL_MODE) {
            isManualMode = true;
        }
        // The preview starts only when a surface texture and a texture view exist.
        if (null != surfaceTexture && null != cameraHolder) {
            if (null != textureView) {
                cameraHolder.startPreviewWithTexture(textureView, surfaceTexture);
            }
        }
        if (maskView != null) {
            Rect cardRect = maskView.getCenterMarkRect();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("CenterMarkRect", cardRect);
            OcrEventListener ocrEventListener = SdkCommonCache.Holder.INSTANCE.eventListener;
            if (null != ocrEventListener) {
                ocrEventListener.onEventParamMap(hashMap);
            }
        }
    }

    /**
     * Called with false at the end of onViewCreated to attach the activity's event listener, and
     * with true in onDestroy to detach it.
     */
    public abstract void bindActivityEventListener(boolean cancel);

    /**
     * Converts a raw preview frame for the given camera size. The result is used as an NV21 image
     * with the mask rectangle's width and height. Returning null skips recognition for that frame.
     */
    public abstract byte[] changeCurrentFrame(byte[] previewData, Camera.Size cameraSize);

    /**
     * Called by initCameraHolder on every init, to get the config passed to the holder.
     */
    public abstract CameraConfig createCameraConfig();

    /**
     * Context used by the holder to initialize and open the camera.
     */
    public abstract Context getCurrentActivityContext();

    /**
     * Called on the UI thread after the camera opens and before the preview starts.
     */
    public abstract void setCurrentSize();

    /**
     * Builds the screen, usually through setView. It has to assign textureView, maskView and the
     * buttons that initButtons and onStart use.
     */
    public abstract void setFragmentView();

    /**
     * Called from onViewCreated only when custom UI exists, with its status-bar colour.
     */
    public abstract void updateStatusBar(int statusBarColor);
}
