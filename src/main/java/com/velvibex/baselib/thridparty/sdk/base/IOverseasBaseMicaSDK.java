/*
 * Extends the base SDK contract with a runtime language switch and a server switch that takes a
 * game version and new init parameters.
 */
package com.velvibex.baselib.thridparty.sdk.base;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.IBaseMicaSDK;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;

/**
 * 海外版 Mica SDK 接口：另有切换语言、切换服务器
 */
public interface IOverseasBaseMicaSDK extends IBaseMicaSDK {
    void changeSDKLanguage(String languageCode);

    void changeSDKServer(String gameVersion, ArrayMap<MTSInitParamKey, String> paramMap);
}
