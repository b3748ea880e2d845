/*
 * Formats a Unix time given in seconds, using the device's default locale and time zone.
 */
package com.velvibex.baselib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeU {

    /**
     * 秒级时间戳按 pattern 格式化
     */
    public static String secondsToString(String pattern, long seconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds. A new formatter per call
        // means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
