/*
 * Sends analytics events and successful payments to each configured analytics platform. The
 * has/can checks read config.json on every call, so a platform is skipped whenever its key is
 * empty; Facebook is called without such a check. paymentSuccess builds one parameter object
 * shared by the Toutiao and TikTok purchase events.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.tds.tapdb.sdk.TapDB;
import com.tiktok.TikTokBusinessSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计：把事件和充值成功分发给已配置的统计平台（Facebook、TapDB、头条AppLog、TikTok）。
 * config.json 中配置了对应的 key 才会上报。
 */
public class DataHelper {
    private static final String TAG = "PnSDK DataHelper";

    public static boolean canInitTapDB() {
        return !TextUtils.isEmpty(PnConfigParameterUtil.getConfig("tapdb_id"));
    }

    public static boolean hasToutiaoConfig() {
        return !TextUtils.isEmpty(PnConfigParameterUtil.getConfig("toutiao_appid"));
    }

    public static boolean hasTikTokConfig() {
        return !TextUtils.isEmpty(PnConfigParameterUtil.getConfig("tiktok_appid"));
    }

    /**
     * 事件统计
     *
     * @param event     事件名称
     * @param onlyOnce  是否只统计一次（名称包含dup的事件可以重复统计）
     */
    public static void evtTrack(Activity activity, String event, boolean onlyOnce) {
        PnLog.d(TAG, "evtTrack: " + event + " onlyOnce: " + onlyOnce);
        // With onlyOnce false, every call is sent. With onlyOnce true, a true result from
        // PnEventHelper.trackedEvent ends the call before any platform is reached.
        if (onlyOnce && PnEventHelper.getInstance().trackedEvent(event)) {
            return;
        }
        FacebookHelper.getInstance().evtTrackTransferred(event);
        if (hasToutiaoConfig()) {
            AppLog.onEventV3(event, null);
        }
        if (hasTikTokConfig()) {
            TikTokBusinessSdk.trackEvent(event, null);
        }
    }

    /**
     * 充值成功统计
     *
     * @param orderId  交易号或订单号
     * @param channel  支付渠道：google、huawei、alipay、wechat
     */
    public static void paymentSuccess(Activity activity, String productId, float amount, String orderId,
                                      String currency, String channel) {
        PnLog.d(TAG, "paymentSuccess: " + productId + " " + amount + " " + currency + " " + orderId + " " + channel);
        FacebookHelper.getInstance().onPaymentSuccess(currency, amount);
        // The amount becomes whole cents by rounding; for example, 6.0 becomes 600 and 0.5 becomes
        // 50.
        if (canInitTapDB()) {
            // TapDB 金额单位为分
            TapDB.onCharge(orderId, productId, Math.round(amount * 100), currency, channel);
        }
        JSONObject params = new JSONObject();
        // A JSONException here, for example from a NaN amount, is only printed; the events below
        // still send whatever params already holds.
        try {
            params.put("product_id", productId).put("amount", amount).put("currency", currency)
                    .put("order_id", orderId).put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (hasToutiaoConfig()) {
            // Toutiao receives the event name purchase while TikTok receives Purchase, both with
            // the same params.
            AppLog.onEventV3("purchase", params);
        }
        if (hasTikTokConfig()) {
            TikTokBusinessSdk.trackEvent("Purchase", params);
        }
    }

    // 本SDK未集成AppsFlyer，Firebase版本不可得
    public static String getAppsFlyerUID() {
        return "";
    }

    public static String getAppsflyerVer() {
        return "";
    }

    public static String getFirebaseCommonVer() {
        return "";
    }

    public static String getFirebaseMessageVer() {
        return "";
    }
}
