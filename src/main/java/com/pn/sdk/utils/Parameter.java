/*
 * String-to-string map of page parameters; add is a put, so a repeated key overwrites the earlier
 * value.
 */
package com.pn.sdk.utils;

import java.util.HashMap;

/**
 * 传给页面的参数表，用于 new JSONObject(parameter)
 */
public class Parameter extends HashMap<String, String> {

    public Parameter() {
    }

    public void add(String key, String value) {
        put(key, value);
    }
}
