/*
 * Ties the camera to the TextureView's surface lifetime. The fragment starts the preview when the
 * surface becomes available and closes the camera when it is destroyed; size changes and frame
 * updates are ignored.
 */
package com.tencent.ocr.sdk.holder;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.tencent.ocr.sdk.fragment.BaseFragment;

/**
 * Starts the preview once the fragment's texture exists and closes the camera when it goes.
 */
public class SurfaceTextureHolder implements TextureView.SurfaceTextureListener {
    private final BaseFragment fragment;

    public SurfaceTextureHolder(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        fragment.startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        fragment.closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
