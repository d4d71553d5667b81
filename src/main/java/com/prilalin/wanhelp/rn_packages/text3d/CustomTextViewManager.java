/*
 * Exposes CustomTextView to React Native as RNTCustomTextView. createViewInstance builds each view
 * and wires taps to an onClick event, getExportedCustomDirectEventTypeConstants maps that event to
 * the JS onClick prop, and the @ReactProp setters forward label and color props to the view. A
 * null color prop becomes 0, which is fully transparent ARGB, rather than going back to the
 * black-on-white starting colors.
 */
package com.prilalin.wanhelp.rn_packages.text3d;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

public class CustomTextViewManager extends SimpleViewManager<CustomTextView> {
    /**
     * Returned by getName; React Native registers this manager under this string, so the JS side
     * must use exactly this component name.
     */
    private static final String REACT_CLASS = "RNTCustomTextView";
    private ReactContext reactContext;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected CustomTextView createViewInstance(ThemedReactContext context) {
        this.reactContext = context;
        CustomTextView view = new CustomTextView(context);
        
        // 设置点击事件
        view.setOnViewClickListener(v -> {
            WritableMap event = null;
            // Each tap sends onClick with no payload, addressed by the view's React tag so JS
            // routes it to the component instance that owns this view.
            context.getJSModule(RCTEventEmitter.class).receiveEvent(
                    view.getId(), "onClick", event);
        });
        
        return view;
    }

    // Exports onClick as a direct event, so the tap sent above reaches JS
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>of("onClick", MapBuilder.of("registrationName", "onClick"));
    }

    // 处理 label 属性
    @ReactProp(name = "label")
    public void setLabel(CustomTextView view, String label) {
        // A null label, for example when JS removes the prop, shows "Default Text" instead of
        // clearing the text.
        view.setLabel(label != null ? label : "Default Text");
    }

    // 处理 textColor 属性，处理 null 值
    @ReactProp(name = "textColor", customType = "Color")
    public void setTextColor(CustomTextView view, Integer textColor) {
        // 如果颜色值为 null，使用 0
        view.setTextColor(textColor != null ? textColor : 0);
    }

    // 处理 color 属性，处理 null 值
    @ReactProp(name = "color", customType = "Color")
    public void setColor(CustomTextView view, Integer color) {
        // 如果颜色值为 null，使用 0
        view.setViewColor(color != null ? color : 0);
    }
}
