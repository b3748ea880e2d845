/*
 * Holds SDK config in memory through one lazily created instance: the current game's resource list
 * and a server id, set by initRemoteConfigs or the setters, plus a language code. getLanguageCode
 * resolves the language code from memory first, then SharedPfConfig storage, then the system
 * locale, and finally a fixed "tw", caching the first non-empty hit. setLanguageCode writes the
 * code to both memory and storage.
 */
package com.velvibex.baselib.thridparty.repository.sharedpf;

import android.content.Context;

import com.google.gson.JsonArray;
import com.velvibex.baselib.thridparty.custom.tools.LocaleLanguageTool;
import com.velvibex.baselib.utils.StringU;

public class ConfigsHelper {
    public ConfigsHelper() {
        // Starts empty so the first getLanguageCode call falls through to storage.
        languageCode = "";
        haowanServerId = "";
    }

    private static class Singleton {
        private static final ConfigsHelper INSTANCE = new ConfigsHelper();
    }

    public static ConfigsHelper getInstance() {
        return Singleton.INSTANCE;
    }

    private JsonArray gameResJa;//当前游戏的资源列表
    private String languageCode;//语言code
    private String haowanServerId;

    /**
     * Replaces both values and leaves the cached language code as is.
     */
    public void initRemoteConfigs(JsonArray gameResJa, String haowanServerId) {
        this.gameResJa = gameResJa;
        this.haowanServerId = haowanServerId;
    }

    public JsonArray getGameResJa() {
        return gameResJa;
    }

    public void setGameResJa(JsonArray gameResJa) {
        this.gameResJa = gameResJa;
    }

    public String getLanguageCode(Context context) {
        if (StringU.isNotNullOrEmpty(languageCode)) {
            return languageCode;
        } else {
            String language = SharedPfConfig.getInstance().getLanguageCode(context);
            if (StringU.isNotNullOrEmpty(language)) {
                languageCode = language;
                return languageCode;
            } else {
                // A system-locale result is cached only in memory, not saved, so a later process
                // resolves it again unless setLanguageCode stored one.
                String systemLanguage = LocaleLanguageTool.getAppSystemLocaleLanguageCodeAdapted(context);
                if (StringU.isNotNullOrEmpty(systemLanguage)) {
                    languageCode = systemLanguage;
                    return languageCode;
                } else {
                    languageCode = "tw";
                    return languageCode;
                }
            }
        }
    }

    public void setLanguageCode(Context context, String languageCode) {
        // Null or empty codes are ignored, keeping the previous cached and stored value.
        if (StringU.isNullOrEmpty(languageCode)) {
            return;
        }
        this.languageCode = languageCode;
        SharedPfConfig.getInstance().setLanguageCode(context, languageCode);
    }

    public String getHaowanServerId() {
        return haowanServerId;
    }

    public void setHaowanServerId(String haowanServerId) {
        this.haowanServerId = haowanServerId;
    }
}
