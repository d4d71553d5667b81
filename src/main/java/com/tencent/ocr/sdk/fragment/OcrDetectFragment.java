/*
 * Supplies BaseFragment with the capture screen's layout, camera settings and frame handling.
 * Portrait is the default; landscape holds only when a CustomConfigUi is cached and asks for it.
 * That one answer drives the layout, the camera config, the mask's frame size and the crop. In
 * portrait each preview frame is turned upright, and every frame is cut to the mask's rectangle as
 * a new NV21 buffer.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.SdkCommonCache;

/**
 * The capture screen's fragment: the host's custom layout or the kit's own, a back camera, and
 * frames turned upright (portrait) and cut to the card frame.
 */
public class OcrDetectFragment extends BaseFragment {

    /**
     * Returns portrait unless a custom UI config is set and asks for landscape. It is read on
     * every call, so it follows the cache's current config.
     */
    private static boolean isLandscape() {
        CustomConfigUi customConfigUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        return customConfigUi != null && customConfigUi.isLandscape();
    }

    @Override
    public void setFragmentView() {
        int layoutId = R.layout.txy_ocr_detect_layout;
        CustomConfigUi customConfigUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        if (customConfigUi != null) {
            int customId = isLandscape() ? customConfigUi.getLandscapeLayoutResId() : customConfigUi.getPortraitLayoutResId();
            // For example, a portrait custom id of -2 keeps txy_ocr_detect_layout, while any other
            // value replaces it.
            layoutId = customId != -2 ? customId : layoutId;
        }
        setView(layoutId);
        // A custom layout must use these same ids for the views to be found; only the back button
        // is null-checked here.
        textureView = findViewByXmlId(R.id.txy_texture_view);
        maskView = findViewByXmlId(R.id.txy_mask_view);
        tipsView = findViewByXmlId(R.id.txy_tips_view);
        takePicturesButton = findViewByXmlId(R.id.txy_take_picture_button);
        albumButton = findViewByXmlId(R.id.txy_album_button);
        flashButton = findViewByXmlId(R.id.txy_flash_button);
        backButton = findViewByXmlId(R.id.txy_back_button);
        if (backButton != null) {
            backButton.setOnClickListener(v -> finishActivity());
        }
    }

    /** Registers with the hosting activity for album results, or unregisters. */
    @Override
    public void bindActivityEventListener(boolean cancel) {
        Activity activity = getActivity();
        if (activity instanceof OcrDetectActivity) {
            ((OcrDetectActivity) activity).eventFragment = cancel ? null : this;
        }
    }

    /**
     * Rotates the NV21 frame 90 degrees clockwise in portrait and cuts out the mask's preview rect
     * in one pass: rotated (x, y) is source (y, height - 1 - x).
     */
    @Override
    public byte[] changeCurrentFrame(byte[] previewData, Camera.Size cameraSize) {
        Rect rect = maskView.getPreViewRect();
        // Missing data, a missing size or a missing mask rect gives null. So does a buffer shorter
        // than a full NV21 frame: for 640x480 that is 640*480*3/2 = 460800 bytes, the luma plane
        // plus half as much interleaved chroma.
        if (previewData == null || cameraSize == null || rect == null
                || previewData.length < cameraSize.width * cameraSize.height * 3 / 2) {
            return null;
        }
        boolean portrait = !isLandscape();
        int srcWidth = cameraSize.width;
        int srcHeight = cameraSize.height;
        int width = rect.width();
        int height = rect.height();
        // Odd sizes round down: a 101x51 rect gives 101*51*3/2 = 7726 bytes.
        byte[] out = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = portrait ? rect.top + y : rect.left + x;
                // Portrait example with a 640x480 source and the rect at left 0, top 0: output (0,
                // 0) reads source (0, 479), which is byte 479*640 = 306560.
                int sy = portrait ? srcHeight - 1 - (rect.left + x) : rect.top + y;
                out[y * width + x] = previewData[sy * srcWidth + sx];
            }
        }
        // one V/U pair per 2x2 block
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int sx = portrait ? rect.top + 2 * y : rect.left + 2 * x;
                int sy = portrait ? srcHeight - 1 - (rect.left + 2 * x) : rect.top + 2 * y;
                // The chroma plane starts after srcWidth*srcHeight luma bytes. It has one row of
                // srcWidth bytes for every two source rows, with a V then U pair for every two
                // columns. For example, sx 10 and sy 7 give plane offset 3*srcWidth + 10.
                int src = srcWidth * srcHeight + (sy / 2) * srcWidth + (sx / 2) * 2;
                int dst = width * height + y * width + 2 * x;
                out[dst] = previewData[src];
                out[dst + 1] = previewData[src + 1];
            }
        }
        return out;
    }

    @Override
    public CameraConfig createCameraConfig() {
        CameraConfig cameraConfig = new CameraConfig();
        cameraConfig.setLand(isLandscape());
        cameraConfig.setBackCamera(true);
        cameraConfig.setMainThread(true);
        cameraConfig.setMinFps(15);
        cameraConfig.setMaxFps(30);
        return cameraConfig;
    }

    @Override
    public Context getCurrentActivityContext() {
        return getActivity();
    }

    /** Tells the mask the size of the frame it is cut from, upright as on the screen. */
    @Override
    public void setCurrentSize() {
        Camera.Size size = cameraHolder == null ? null : cameraHolder.getCameraSize();
        if (size != null && maskView != null) {
            // A 640x480 camera size gives the mask 640x480 in landscape and 480x640 in portrait,
            // which matches the crop's rotation.
            if (isLandscape()) {
                maskView.setFrameSize(size.width, size.height);
            } else {
                maskView.setFrameSize(size.height, size.width);
            }
        }
    }

    @Override
    public void updateStatusBar(int statusBarColor) {
        // A value of -2 keeps the window's current colour; without an attached activity nothing
        // changes.
        if (statusBarColor != -2 && getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(statusBarColor);
        }
    }
}
