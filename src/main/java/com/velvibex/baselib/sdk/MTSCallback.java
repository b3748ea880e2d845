/*
 * The single result channel to the game: an event type plus string data keyed by MTSCallbackField.
 */
package com.velvibex.baselib.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;

/**
 * SDK 回调给游戏的结果：事件类型 + 数据（data 不为 null）
 */
public interface MTSCallback {
    void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data);
}
