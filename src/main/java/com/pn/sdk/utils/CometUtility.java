/*
 * Decodes URL-encoded text as UTF-8, so "a%20b+c" becomes "a b c". Null stays null, and a
 * malformed escape such as %zz returns the input unchanged.
 */
package com.pn.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CometUtility {
    private static final String TAG = "PnSDK CometUtility";

    /**
     * URL 解码（UTF-8），失败时返回原文
     */
    public static String urldecode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            PnLog.e(TAG, "urldecode 失败: " + e.getMessage());
            return str;
        }
    }
}
