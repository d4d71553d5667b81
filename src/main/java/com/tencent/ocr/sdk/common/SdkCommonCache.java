/*
 * Single mutable store that the entry points fill before a capture and the capture screen reads
 * during it. initSdk sets the contexts and config, and loadYouTuConfig builds the per-type
 * detector settings. The per-capture fields (card types, listeners, UI, quality params) are
 * assigned directly. Double-side progress lives in douSideStateEntity, from which getOcrType and
 * getDoubleSideState derive their answers. clear ends one capture, while clearCache also drops the
 * settings and contexts.
 */
package com.tencent.ocr.sdk.common;

import android.content.Context;
import android.content.res.Configuration;

import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.holder.YouTuConnector;
import com.tencent.ocr.sdk.utils.LogUtils;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.f;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.h;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Process-wide state shared by the kit entry points and the capture screen: the settings of the
 * current capture, its listeners, the double-side state and the registered fragment.
 */
public class SdkCommonCache {
    /**
     * Holder idiom: INSTANCE is built when Holder is first touched.
     */
    public static class Holder {
        public static final SdkCommonCache INSTANCE = new SdkCommonCache();
    }

    /**
     * sdkMode, isEdgeDetect and isSilentMode are touched by neither clear nor clearCache, so they
     * keep their last value.
     */
    public SdkMode sdkMode = SdkMode.YT_SDK_WM_UNKNOWN;
    public final YouTuConnector youTuConnector = new YouTuConnector();
    public OcrSDKConfig ocrSDKConfig;
    public JSONObject youTuConfig;
    public boolean isEdgeDetect;
    /** True when the capture screen closes itself after delivering its image. */
    public boolean isSilentMode;
    public OcrType ocrType;
    /**
     * Set only for a double-side capture; getOcrType returns it while the second side is captured.
     */
    public OcrType secondType;
    public ImageOcrParams imageOcrParams;
    public CustomConfigUi customConfigUi;
    public OcrEventListener eventListener;
    public ISDKKitImageResultListener resultListener;
    public ISDKDoubleSideListener doubleSideListener;
    public final DouSideStateEntity douSideStateEntity = new DouSideStateEntity();
    /**
     * Weak, so this process-wide cache does not keep a finished fragment alive; getFragment
     * returns null once it is collected.
     */
    public WeakReference<BaseFragment> fragmentRef;
    /**
     * Only the application context is kept, so no activity is held past its life.
     */
    private Context context;
    private Context activityContext;

    /**
     * Keeps the application context, a copy of it in the configured language for the screen texts,
     * and the config.
     */
    public void initSdk(Context context, OcrSDKConfig config) {
        // context must not be null; the application context is taken from it.
        this.context = context.getApplicationContext();
        this.ocrSDKConfig = config;
        // A null config is allowed: debug logging goes off and no locale is chosen.
        LogUtils.OcrLoggerHolder.INSTANCE.setDebug(config != null && config.isOpenDebugLog());
        Locale locale = null;
        if (config != null) {
            switch (config.getLanguageStyle()) {
                case ENGLISH:
                    locale = Locale.ENGLISH;
                    break;
                case SIMPLIFIED_CHINESE:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case TRADITIONAL_CHINESE:
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case CUSTOMIZE_LANGUAGE:
                    locale = Locale.forLanguageTag(config.getLanguageCode());
                    break;
                // AUTO lands here and keeps the device locale.
                default:
                    break;
            }
        }
        // Without a chosen locale, the screen texts use the plain application context.
        activityContext = this.context;
        if (locale != null) {
            // Works on a copy, so the application's own configuration is left unchanged;
            // createConfigurationContext returns a separate context that resolves resources in the
            // new locale.
            Configuration configuration = new Configuration(this.context.getResources().getConfiguration());
            configuration.setLocale(locale);
            activityContext = this.context.createConfigurationContext(configuration);
        }
    }

    /**
     * The detector settings hold one object per framework type; the capture screen fills in the
     * keys of the current card type.
     */
    public void loadYouTuConfig(Context context) {
        JSONObject config = new JSONObject();
        try {
            // One empty object per f.c value, keyed by the h.b entry for that value.
            for (f.c type : f.c.values()) {
                config.put(h.b.get(type), new JSONObject());
            }
        } catch (JSONException e) {
            LogUtils.OcrLoggerHolder.INSTANCE.warn("SdkCommonCache", "loadYouTuConfig error: " + e.getMessage());
        }
        // Replaces any earlier settings, even when a JSONException cut the loop short, since the
        // loop sits inside the try.
        youTuConfig = config;
    }

    public Context getContext() {
        return context;
    }

    public Context getActivityContext() {
        return activityContext;
    }

    public BaseFragment getFragment() {
        // Null both before a fragment registers and after it is collected.
        return fragmentRef == null ? null : fragmentRef.get();
    }

    /** The second side's type while the second side is captured, else the type the capture began with. */
    public OcrType getOcrType() {
        // In a double-side capture with state CURRENT_SECOND_STATE and secondType set, this gives
        // secondType; a single-side capture reports NO_STATE and gets ocrType.
        if (getDoubleSideState() == DouSideStateEntity.CURRENT_SECOND_STATE && secondType != null) {
            return secondType;
        }
        return ocrType;
    }

    public DoubleSideConfig getDoubleSideConfig() {
        return douSideStateEntity.getDoubleSideConfig();
    }

    /** NO_STATE for a single-side capture, else the side being captured. */
    public int getDoubleSideState() {
        // Without a DoubleSideConfig, the entity's stored state is ignored.
        return getDoubleSideConfig() == null ? DouSideStateEntity.NO_STATE : douSideStateEntity.getCurrentState();
    }

    public void setDoubleSideState(int state) {
        douSideStateEntity.updateState(state);
    }

    /**
     * Ends the current capture: its listeners and double-side state go. The fragment stays
     * registered, as hosts still drive its dialogs after the image is delivered.
     */
    public void clear() {
        resultListener = null;
        doubleSideListener = null;
        secondType = null;
        // Resets the side state; ocrType, the config and the UI stay for the next capture.
        douSideStateEntity.reset();
    }

    /** Full reset when the kit is released: settings, contexts and the fragment go too. */
    public void clearCache() {
        // Runs clear first, so listeners and double-side state go as well.
        clear();
        ocrSDKConfig = null;
        youTuConfig = null;
        ocrType = null;
        imageOcrParams = null;
        customConfigUi = null;
        eventListener = null;
        fragmentRef = null;
        context = null;
        activityContext = null;
    }
}
