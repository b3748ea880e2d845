/*
 * Reads config values from the JSON held in PnApplication.configJSONObject.
 */
package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

/**
 * 读取游戏配置 assets/pnsdk/config.json 中的参数
 */
public class PnConfigParameterUtil {
    private static final String TAG = "PnSDK PnConfigParameterUtil";

    /**
     * @param key 配置项
     * @return 配置值，不存在时返回 ""
     */
    public static String getConfig(String key) {
        if (PnApplication.configJSONObject == null) {
            PnLog.e(TAG, "config.json 未加载，getConfig(" + key + ") 返回空");
            return "";
        }
        // optString turns non-string values into text, so an array comes back as its JSON text; a
        // missing key gives an empty string.
        return PnApplication.configJSONObject.optString(key, "");
    }
}
