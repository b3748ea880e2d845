/*
 * Converts dates and formatted date strings to epoch milliseconds.
 */
package com.pn.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * @return 毫秒时间戳
     */
    public static long dateToLong(Date date) {
        // A null date throws NullPointerException.
        return date.getTime();
    }

    /**
     * 按 pattern（如 "yyyy-MM-dd HH:mm:ss"）解析本地时间
     *
     * @return 毫秒时间戳
     */
    public static long stringToLong(String date, String pattern) throws ParseException {
        // Parsing uses the default time zone and locale, and text that does not match the pattern
        // throws ParseException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
    }
}
