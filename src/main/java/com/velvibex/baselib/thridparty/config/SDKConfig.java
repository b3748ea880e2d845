package com.velvibex.baselib.thridparty.config;

/**
 * Value sent as "os" in every request's common params; only 1 is used.
 */
public class SDKConfig {
    /* 系统
         0 IOS
         1 Android
         当前只支持 1
         * */
    public static final int OS = 1;
}
