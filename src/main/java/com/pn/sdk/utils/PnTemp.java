/*
 * Removes an entry from PnApplication.tempCache, logging the key first; getAAStatus in PnUtils
 * reads this same cache.
 */
package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

/**
 * 临时缓存 PnApplication.tempCache 的操作
 */
public class PnTemp {
    private static final String TAG = "PnSDK PnTemp";

    public static void remove(String key) {
        PnLog.d(TAG, "临时缓存中移除: " + key);
        PnApplication.tempCache.remove(key);
    }
}
