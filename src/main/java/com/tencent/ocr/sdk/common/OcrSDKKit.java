/*
 * Thin singleton facade. Each method forwards to the OcrSDKKitBase singleton, so calls made here
 * and calls made there share one state.
 */
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point for hosts that show their own dialogs: it forwards to {@link OcrSDKKitBase} (one
 * shared state) and lets the capture screen close itself once an image is delivered.
 */
public class OcrSDKKit {
    /**
     * Created eagerly; it holds no fields of its own.
     */
    private static final OcrSDKKit instance = new OcrSDKKit();

    public static OcrSDKKit getInstance() {
        return instance;
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        OcrSDKKitBase.getInstance().initWithConfig(context, config);
    }

    public void startProcessOcrBaseImage(Activity activity, OcrType ocrType, CustomConfigUi customConfigUi, ISDKKitResultListener listener) {
        // Passes true for the extra flag that OcrSDKKitBase takes; this flag is the only
        // difference between the two entry points.
        OcrSDKKitBase.getInstance().startProcessOcrBaseImage(activity, ocrType, customConfigUi, true, listener);
    }

    public void startDoubleSideOcr(Activity activity, DoubleSideConfig doubleSideConfig, CustomConfigUi customConfigUi, ISDKDoubleSideListener listener) {
        OcrSDKKitBase.getInstance().startDoubleSideOcr(activity, doubleSideConfig, customConfigUi, true, listener);
    }

    public String getVersion() {
        return OcrSDKKitBase.getInstance().getVersion();
    }
}
