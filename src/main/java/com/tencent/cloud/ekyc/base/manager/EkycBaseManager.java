/*
 * Single shared store of the session token and language choice. Setters turn null into the
 * defaults, so getters never return null, and init resets all three fields. LanguageManager reads
 * the style and code each time it wraps a context.
 */
package com.tencent.cloud.ekyc.base.manager;

import android.content.Context;

import com.tencent.cloud.ekyc.base.enums.LanguageStyle;

/**
 * Holds what the base classes read across the flow: the current token and the language settings.
 */
public class EkycBaseManager {
    private String currentToken = "";
    private LanguageStyle languageStyle = LanguageStyle.AUTO;
    private String languageCode = "";

    /**
     * Holder idiom: one lazily created instance shared by the whole process.
     */
    private static final class InstanceHolder {
        static final EkycBaseManager instance = new EkycBaseManager();
    }

    public static EkycBaseManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Starts from the defaults: no token, automatic language.
     */
    public void init(Context context) {
        // Calling init after setCurrentToken discards that token, so set the token after init.
        currentToken = "";
        languageStyle = LanguageStyle.AUTO;
        languageCode = "";
    }

    public String getCurrentToken() {
        return currentToken;
    }

    public void setCurrentToken(String currentToken) {
        this.currentToken = currentToken == null ? "" : currentToken;
    }

    public LanguageStyle getLanguageStyle() {
        return languageStyle;
    }

    public void setLanguageStyle(LanguageStyle languageStyle) {
        // Null falls back to AUTO, which makes LanguageManager keep the context as it is.
        this.languageStyle = languageStyle == null ? LanguageStyle.AUTO : languageStyle;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode == null ? "" : languageCode;
    }
}
