/*
 * A Runnable that, when run, clears the shared clip cache and stores in it a
 * BaseFragmentClipCallback built from this task. It then starts ClipImageActivity with the picked
 * image's Uri as the intent data.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.ClipImageCache;

/**
 * Opens the clip screen on an album image picked by Uri; the clip outcome comes back through
 * BaseFragmentClipCallback.
 */
public class ClipPhotoTask implements Runnable {
    public final BaseFragment baseFragment;
    private final Activity activity;
    private final Uri imageUri;

    public ClipPhotoTask(BaseFragment baseFragment, Activity activity, Uri imageUri) {
        this.baseFragment = baseFragment;
        this.activity = activity;
        this.imageUri = imageUri;
    }

    @Override
    public void run() {
        ClipImageCache clipImageCache = ClipImageCache.Holder.INSTANCE;
        // Clearing the cache and storing this task's callback both happen before startActivity, so
        // the cache is ready when the clip screen opens.
        clipImageCache.clear();
        clipImageCache.clipCallback = new BaseFragmentClipCallback(this);
        Intent clipIntent = new Intent(activity, ClipImageActivity.class);
        clipIntent.setData(imageUri);
        activity.startActivity(clipIntent);
    }
}
