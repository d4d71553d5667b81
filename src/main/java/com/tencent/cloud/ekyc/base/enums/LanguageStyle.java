/*
 * AUTO keeps the context; CUSTOMIZE_LANGUAGE reads a language tag.
 */
package com.tencent.cloud.ekyc.base.enums;

/**
 * UI language of the flow.
 */
public enum LanguageStyle {
    AUTO, ENGLISH, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, CUSTOMIZE_LANGUAGE
}
