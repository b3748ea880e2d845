/*
 * Builds the string maps handed to MTSCallback for init, payment, token and user results. Every
 * string value passes through nonNull, so each key that is put maps to text, never null, in line
 * with the callback's non-null data contract.
 */
package com.velvibex.baselib.thridparty.sdk.utils;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.thridparty.repository.bean.User;

/**
 * 生成回调给游戏的数据
 */
public class CallbackDataCreateU {

    /**
     * Returns a new map on every call, for events that carry no fields.
     */
    public static ArrayMap<MTSCallbackField, String> emptyData() {
        return new ArrayMap<>();
    }

    /**
     * Both keys are always present. A missing URL shows up as "".
     */
    public static ArrayMap<MTSCallbackField, String> initData(String gameResInitUrl, String conResInitUrl) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.GAME_RES_INIT_URL, nonNull(gameResInitUrl));
        data.put(MTSCallbackField.CON_RES_INIT_URL, nonNull(conResInitUrl));
        return data;
    }

    public static ArrayMap<MTSCallbackField, String> payOrderIdData(String orderId) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.ORDER_ID, nonNull(orderId));
        return data;
    }

    public static ArrayMap<MTSCallbackField, String> tokenData(String token) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.TOKEN, nonNull(token));
        return data;
    }

    /**
     * user must not be null. Non-string getters are converted with String.valueOf, so an age of 18
     * becomes "18".
     */
    public static ArrayMap<MTSCallbackField, String> userData(User user) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.TOKEN, nonNull(user.getToken()));
        data.put(MTSCallbackField.OPEN_ID, nonNull(user.getOpenId()));
        data.put(MTSCallbackField.THIRD_PLAT_UID, nonNull(user.getThirdPlatUId()));
        data.put(MTSCallbackField.AGE, String.valueOf(user.getAge()));
        data.put(MTSCallbackField.IS_ADULT, String.valueOf(user.getIsAdult()));
        data.put(MTSCallbackField.IS_REAL, String.valueOf(user.getIsReal()));
        data.put(MTSCallbackField.IS_GUEST, String.valueOf(user.getIsGuest()));
        return data;
    }

    /**
     * Maps null to "" so the game never has to null-check a value.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
