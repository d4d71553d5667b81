// Stand-in for the HuiYan liveness SDK's language enum (the SDK isn't served).
package com.tencent.could.huiyansdk.entity;

public enum LanguageStyle {
    AUTO, ENGLISH, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, CUSTOMIZE_LANGUAGE
}
