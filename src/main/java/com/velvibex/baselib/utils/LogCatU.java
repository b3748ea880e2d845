/*
 * Logs at info level under a fixed tag. A null message prints as "null".
 */
package com.velvibex.baselib.utils;

import android.util.Log;

/**
 * 只输出到 logcat 的日志
 */
public class LogCatU {
    private static final String TAG = "LogCatU";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
