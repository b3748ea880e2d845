package com.velvibex.baselib.sdk.constant;

/**
 * init(...) 参数的 key
 */
public enum MTSInitParamKey {
    /* 必传 */
    GAME_NAME,
    /* 必传，数字 */
    GAME_CHANNEL_ID,
    /* 必传，configs 与登录请求的地址 */
    SDK_ACCOUNT_BASE_URL,
    /* 必传 */
    SDK_CONFIG_BASE_URL,
    SDK_PAY_BASE_URL,
    SDK_STATIC_BASE_URL,
    /* SDK 内部设置，收集基础信息的地址 */
    SDK_COLLECT_RES_CONST_BASE_URL,
    /**
     * All values are passed as Strings, including the numeric channel id and the EXTEND JSON.
     */
    LANGUAGE_TYPE,
    /* 必传，第三方SDK初始化参数 JsonObject：{"appID","appKey","channel"} */
    EXTEND
}
