/*
 * Maps a language code to a Locale and builds Resources resolved for that locale.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 按语言Code取对应语言的资源
 */
public class LocaleConfigurationWrapper {

    /**
     * @param langCode 语言Code，如 "en"、"zh-CN"、"zh_TW"；为空时为系统语言
     */
    public static Locale getLocale(String langCode) {
        if (TextUtils.isEmpty(langCode)) {
            return Locale.getDefault();
        }
        // Underscores become hyphens, so zh_TW is read as the well-formed tag zh-TW.
        return Locale.forLanguageTag(langCode.replace('_', '-'));
    }

    public static Resources getLocaleResource(Context context, Locale locale) {
        // The configuration is copied so the original context keeps its locale; only the new
        // configuration context sees the change.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }
}
