package com.velvibex.baselib.sdk.constant;

/**
 * pay(...) 参数的 key
 */
public enum MTSPayParamKey {
    /**
     * Values are Strings, so the role level is passed as text as well.
     */
    PRODUCT_ID,
    /* nonce */
    EXTRA,
    GAME_USER_ID,
    GAME_USER_ROLE_LEVEL
}
