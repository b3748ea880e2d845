package com.velvibex.baselib.sdk.constant;

/**
 * 回调数据 ArrayMap 的 key
 */
public enum MTSCallbackField {
    /* 初始化 */
    GAME_RES_INIT_URL,
    CON_RES_INIT_URL,
    /* 用户 */
    TOKEN,
    OPEN_ID,
    THIRD_PLAT_UID,
    AGE,
    IS_ADULT,
    IS_REAL,
    IS_GUEST,
    /* 支付 */
    ORDER_ID,
    /* 权限 */
    PERMISSION_IS_NECESSARY,
    PERMISSION_SUCCESS_ARR,
    PERMISSION_FAILED_ARR,
    /* 资源 */
    GAME_RES_URLS,
    /**
     * Every value is a String; numbers and flags arrive through String.valueOf.
     */
    COLLECT_RES
}
