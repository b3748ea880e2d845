/*
 * A shared logger whose tag can be replaced through init. Debug output depends on the public
 * isOpenLog flag, while errors always log.
 */
package com.velvibex.baselib.utils;

import android.util.Log;

/**
 * SDK 日志。d 仅在 isOpenLog 打开时输出（openLogcat 打开），e 始终输出。
 * 有参数时按 String.format 格式化，无参数时原样输出（文本中可能含 %）。
 */
public class LogU {
    private static String tag = "LogU";

    public static boolean isOpenLog = false;

    public static void init(String name) {
        tag = name;
    }

    public static void d(String msg, Object... args) {
        if (!isOpenLog) {
            return;
        }
        Log.d(tag, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // With no args, the message is printed as is, so a literal % (for example in a URL) cannot
        // make String.format throw.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
