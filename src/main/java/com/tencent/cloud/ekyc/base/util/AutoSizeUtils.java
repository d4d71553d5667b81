/*
 * Overrides density for a fixed design width. setCustomDensity saves the current values, then
 * rewrites the activity's shared DisplayMetrics, and releaseSize writes the saved values back.
 * Calls must be paired, passing back the object the first call returned.
 */
package com.tencent.cloud.ekyc.base.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.tencent.cloud.ekyc.base.entity.OlderMetrics;

/**
 * Scales an activity's display metrics so its layouts are laid out for a 375dp-wide design.
 */
public class AutoSizeUtils {
    private static final float DESIGN_WIDTH_DP = 375f;

    public static OlderMetrics setCustomDensity(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        OlderMetrics older = new OlderMetrics();
        older.density = metrics.density;
        older.scaledDensity = metrics.scaledDensity;
        older.densityDpi = metrics.densityDpi;
        // The shorter side keeps the value the same in portrait and landscape. Example: a 1080 px
        // short side gives 2.88, and densityDpi becomes (int) 460.8 = 460.
        float density = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH_DP;
        // A zero-size window gives 0, so nothing changes but the snapshot is still returned for
        // releaseSize.
        if (density <= 0) {
            return older;
        }
        // Must run before density is overwritten to keep the font scale. For example, 3.3 / 3.0 =
        // 1.1, giving 2.88 × 1.1 = 3.168.
        metrics.scaledDensity = density * (metrics.scaledDensity / metrics.density);
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        return older;
    }

    public static void releaseSize(Activity activity, OlderMetrics older) {
        if (older == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = older.density;
        metrics.scaledDensity = older.scaledDensity;
        metrics.densityDpi = older.densityDpi;
    }
}
