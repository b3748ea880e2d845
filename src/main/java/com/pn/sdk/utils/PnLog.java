/*
 * Wraps android.util.Log with two switches: d, i and v print only when DEBUG or isOutLog is set,
 * while w, e and d_out always print.
 */
package com.pn.sdk.utils;

import android.util.Log;

/**
 * SDK 日志：DEBUG 为 false 时只输出 e/w 与 d_out。
 * isOutLog 由页面剪贴板口令 "debug.pnlog.output" 打开，打开后全部输出。
 */
public class PnLog {
    public static boolean DEBUG = false;
    public static boolean isOutLog = false;

    private static boolean on() {
        return DEBUG || isOutLog;
    }

    public static void d(String tag, String msg) {
        // String.valueOf prints a null message as the text null.
        if (on()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (on()) Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (on()) Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** 始终输出 */
    public static void d_out(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** 敏感信息：仅在打开私有日志时输出 */
    public static void i_permission(String tag, String msg) {
        // Gated by isOutLog alone through PnUtils.isPrivateTrackLog, so setting DEBUG by itself
        // does not print it.
        if (PnUtils.isPrivateTrackLog()) Log.i(tag, String.valueOf(msg));
    }
}
