/*
 * String helpers: empty checks, int validation, base-URL trailing-slash normalisation, and JSON
 * shape checks using Gson's parser.
 */
package com.velvibex.baselib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class StringU {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    /**
     * 是否为整数（int 范围内），调用方随后会 Integer.parseInt
     */
    public static boolean checkStrIsNum(String s) {
        if (isNullOrEmpty(s)) {
            return false;
        }
        // Out-of-range text such as "2147483648" fails parseInt, as do "1.0" and " 1". "-5" and
        // "+5" pass.
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 规范 baseUrl：去掉首尾空白，末尾补 "/"；null 返回 ""
     */
    public static String formatBaseUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        if (url.isEmpty() || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    /**
     * 服务器下发的地址（collect_res 的 urls）转成 baseUrl
     */
    public static String adaptUrl(String url) {
        return formatBaseUrl(url);
    }

    /**
     * 字符串能否解析为 JSON 对象或数组
     */
    public static boolean isJson(String s) {
        if (isNullOrEmpty(s)) {
            return false;
        }
        try {
            // Scalars such as "5" parse but are rejected. Malformed text throws and returns false.
            JsonElement element = JsonParser.parseString(s);
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否为 JSON 对象
     */
    public static boolean isJson(JsonElement element) {
        // Accepts only objects, unlike isJson(String), which also accepts arrays.
        return isJsonObject(element);
    }

    public static boolean isJsonArray(JsonElement element) {
        return element != null && !element.isJsonNull() && element.isJsonArray();
    }

    public static boolean isJsonObject(JsonElement element) {
        return element != null && !element.isJsonNull() && element.isJsonObject();
    }
}
