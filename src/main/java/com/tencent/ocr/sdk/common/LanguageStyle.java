/*
 * AUTO keeps the device language; the other styles make initSdk build a context in the chosen
 * locale.
 */
package com.tencent.ocr.sdk.common;

/**
 * Language of the capture screens; CUSTOMIZE_LANGUAGE takes the config's language code.
 */
public enum LanguageStyle {
    AUTO, ENGLISH, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, CUSTOMIZE_LANGUAGE
}
