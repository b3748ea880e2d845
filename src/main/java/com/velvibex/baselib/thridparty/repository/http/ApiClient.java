/*
 * Sends the SDK's HTTP requests through HttpUrlConnectionU and hands each result to an OnResponse
 * callback. The single instance reads its base URLs from InterfaceImpl's init params when first
 * created, so those params must be in place by then or re-read with resetUrl or resetAllUrl. POST
 * bodies pass through addCommonParams, which adds game name, channel ID, OS and language; the GET
 * request adds only its own query parameters.
 */
package com.velvibex.baselib.thridparty.repository.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.thridparty.config.SDKConfig;
import com.velvibex.baselib.thridparty.repository.sharedpf.ConfigsHelper;
import com.velvibex.baselib.thridparty.sdk.InterfaceImpl;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {
    private String accountUrl = "";
    private String payUrl = "";
    private String configUrl = "";
    private String collectResConstUrl = "";

    private static class SingleTon {
        /**
         * The holder class delays creation to the first getInstance() call, with the JVM's class
         * initialization creating the instance once.
         */
        private static final ApiClient INSTANCE = new ApiClient();
    }

    private ApiClient() {
        accountUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        payUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_PAY_BASE_URL);
        configUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_CONFIG_BASE_URL);
        collectResConstUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL);
    }

    public static ApiClient getInstance() {
        return SingleTon.INSTANCE;
    }

    /**
     * Refreshes the account, config and pay URLs only; collectResConstUrl keeps its earlier value,
     * while resetAllUrl refreshes all four.
     */
    public void resetUrl() {
        accountUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        configUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_CONFIG_BASE_URL);
        payUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_PAY_BASE_URL);
    }

    public void resetAllUrl() {
        accountUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        configUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_CONFIG_BASE_URL);
        payUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_PAY_BASE_URL);
        collectResConstUrl = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL);
    }

    public void configs(Context context, String gameName, int gameChannelId, OnResponse<String> response) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("game_name", gameName);
        jsonObject.addProperty("game_channel_id", gameChannelId);
        // Example: channel 12 posts to accountUrl + configs path + "/12"; addProperty replaces
        // existing members, so the game_name and game_channel_id set above are overwritten by the
        // init-param values unless the init params are null.
        HttpUrlConnectionU.postJson(
                accountUrl + InterfaceImpl.getInstance().getApiMethodPlat().getConfigs() + "/" + gameChannelId, addCommonParams(context, jsonObject).toString(), response);
    }

    public void login(Context context, JsonObject jo, OnResponse<String> response) {
        // The caller's JsonObject is mutated in place with the common parameters before it is
        // serialized.
        HttpUrlConnectionU.postJson(accountUrl + InterfaceImpl.getInstance().getApiMethodPlat().getLogin(), addCommonParams(context, jo).toString(), response);
    }

    public void getCollectRes(int gameChannelId, String version, OnResponse<String> response) {
        Map<String, String> params = new HashMap<>();
        params.put("game_channel_id", String.valueOf(gameChannelId));
        // String.valueOf turns a null version into the text "null"; type_id is always "1".
        params.put("version", String.valueOf(version));
        params.put("type_id", "1");
        // Uses the collect base URL with a fixed path and no common parameters.
        HttpUrlConnectionU.get(collectResConstUrl + ApiMethod.GET_COLLECT_RES, params, response);
    }

    private JsonObject addCommonParams(Context context, JsonObject jo) {
        if (InterfaceImpl.getInstance().getInitParams() == null) {
            // With no init params the body is sent without any common parameters.
            return jo;
        }
        // 添加公参
        String gameName = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_NAME);
        if (gameName == null) LogU.e("init param gameName is necessary!!! now it is : " + null);
        jo.addProperty("game_name", gameName == null ? "" : gameName);
        // -1 marks a missing or non-numeric channel ID; for example "abc" is logged as an error
        // and sent as -1.
        int gameChannelId = -1;
        String gameChannelIdStr = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if (gameChannelIdStr == null || !StringU.checkStrIsNum(gameChannelIdStr)) {
            LogU.e("init param game_channel_id must be a number!!! now it is : " + gameChannelIdStr);
        } else {
            gameChannelId = Integer.parseInt(gameChannelIdStr);
        }
        jo.addProperty("game_channel_id", gameChannelId);
        // OS comes from SDKConfig and is 1.
        jo.addProperty("os", SDKConfig.OS);
        jo.addProperty("language", ConfigsHelper.getInstance().getLanguageCode(context));
        return jo;
    }
}
