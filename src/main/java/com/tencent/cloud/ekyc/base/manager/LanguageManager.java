/*
 * Singleton without state. Each doChangeLanguage call reads EkycBaseManager afresh, so a language
 * change applies to the next context that is wrapped.
 */
package com.tencent.cloud.ekyc.base.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Wraps a context in the locale chosen through EkycBaseManager.
 */
public class LanguageManager {

    private static final class InstanceHolder {
        static final LanguageManager instance = new LanguageManager();
    }

    public static LanguageManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * AUTO (or a custom style without a code) keeps the context as it is.
     */
    public Context doChangeLanguage(Context context) {
        Locale locale;
        EkycBaseManager manager = EkycBaseManager.getInstance();
        switch (manager.getLanguageStyle()) {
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
                if (TextUtils.isEmpty(manager.getLanguageCode())) {
                    return context;
                }
                // forLanguageTag expects BCP 47 tags: "zh-HK" gives Chinese (Hong Kong), while an
                // underscore form such as "zh_HK" is ill-formed and yields an empty locale.
                locale = Locale.forLanguageTag(manager.getLanguageCode());
                break;
            default:
                return context;
        }
        // A copy is edited because changing the resources' own Configuration in place would affect
        // every user of the original context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The original context is left untouched, so only callers that use the returned context
        // see the new locale.
        return context.createConfigurationContext(configuration);
    }
}
