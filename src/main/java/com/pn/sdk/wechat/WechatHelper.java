/*
 * Wraps the WeChat open SDK for login and payment. regToWx creates and registers the shared IWXAPI
 * handle, and requestWxLogin, sendPayReq and isWXAppInstalled all read that handle and return
 * early or report false while it is null, so registration must come first. Login and payment store
 * the caller's listener in a public static field before sending, so whatever receives the WeChat
 * response later can find it.
 */
package com.pn.sdk.wechat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatHelper {
    private static final String TAG = "PnSDK WechatHelper";

    /**
     * Shared SDK handle, null until regToWx succeeds; each other method checks it before use.
     */
    private static IWXAPI api;
    /**
     * Set by requestWxLogin only when WeChat is installed; each new login request replaces the
     * previous listener.
     */
    public static ILoginListener wechatLoginListener;
    /**
     * Taken from the product on every sendPayReq call, even when WeChat then turns out not to be
     * installed.
     */
    public static IWechatPaymentListener mWechatPayResultListener;
    public static final String TYPE_LOGIN = "login";

    /**
     * Reads the wx_appid configuration value and returns an empty string in place of a missing or
     * empty value, so callers never get null.
     */
    public static String getAppId() {
        String wx_appid = PnConfigParameterUtil.getConfig("wx_appid");
        if (TextUtils.isEmpty(wx_appid)) {
            PnLog.d(TAG, "未配置微信");
            wx_appid = "";
        } else {
            PnLog.d(TAG, "wx_appid:" + wx_appid);
        }
        return wx_appid;
    }

    /**
     * A failure inside the SDK calls is caught and logged, which leaves api at its previous value
     * (null on a first call), so the later methods return early.
     */
    public static void regToWx(Context context) {
        String appId = getAppId();
        try {
            PnLog.d(TAG, "注册到微信>> registerApp appId: " + appId);
            // 1.通过WXAPIFactory工厂，获取WXAPI的实例
            api = WXAPIFactory.createWXAPI(context, appId, false);
            // 2.将应用的appId注册到微信
            api.registerApp(appId);
        } catch (Throwable e) {
            PnLog.e(TAG, "注册到微信>> 发生错误: ");
            e.printStackTrace();
        }
    }

    /**
     * When WeChat is missing, the user sees a message and the listener is not stored; a rejected
     * send is only logged.
     */
    public static void requestWxLogin(Activity activity, String loginType, ILoginListener loginListener) {
        if (api == null) {
            PnLog.e(TAG, "请求微信登录>> api is null , return!");
            return;
        }
        try {
            if (api.isWXAppInstalled()) {
                wechatLoginListener = loginListener;
                PnLog.d(TAG, "请求微信登录>> 实例化 SendAuth.Req");
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The login type travels as the state field, so the response handler can tell
                // which kind of login started it.
                req.state = loginType;
                final boolean sendReq = api.sendReq(req);
                PnLog.d(TAG, "请求微信登录>> 请求结果: " + sendReq);
            } else {
                PnLog.e(TAG, "微信未安装, return!");
                PnMessage.showMessage(activity, "微信未安装!");
            }
        } catch (Throwable e) {
            PnLog.e(TAG, "请求微信登录>> 发生错误：");
            e.printStackTrace();
        }
    }

    /**
     * resp is the order JSON; each present key fills its PayReq field, e.g.
     * {"prepayid":"x","sign":"y"} sets only prepayId and sign, and packageValue gets its default.
     */
    public static void sendPayReq(String resp, PnProduct pnProduct) {
        if (api == null) {
            PnLog.e(TAG, "发起微信支付>> api is null , return!");
            return;
        }
        mWechatPayResultListener = pnProduct.mWeixinListener;
        try {
            if (!api.isWXAppInstalled()) {
                if (mWechatPayResultListener != null)
                    mWechatPayResultListener.onInstalled(false);
                PnLog.d(TAG, "发起微信支付>> 微信未安装,return!");
                return;
            }
            final PayReq req = new PayReq();
            try {
                JSONObject jsonObject = new JSONObject(resp);
                if (jsonObject.has("appid")) {
                    req.appId = jsonObject.getString("appid");
                }
                if (jsonObject.has("partnerid")) {
                    req.partnerId = jsonObject.getString("partnerid");
                }
                if (jsonObject.has("prepayid")) {
                    req.prepayId = jsonObject.getString("prepayid");
                }
                if (jsonObject.has("package")) {
                    req.packageValue = jsonObject.getString("package");
                } else {
                    // 默认为Sign=WXPay
                    req.packageValue = "Sign=WXPay";
                }
                if (jsonObject.has("noncestr")) {
                    req.nonceStr = jsonObject.getString("noncestr");
                }
                if (jsonObject.has("timestamp")) {
                    req.timeStamp = jsonObject.getString("timestamp");
                }
                if (jsonObject.has("sign")) {
                    req.sign = jsonObject.getString("sign");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Product id, order id, amount and nonce ride along in extData so the payment response
            // can be matched to this order.
            JSONObject extDataJsonObj = new JSONObject();
            try {
                extDataJsonObj.put("productid", pnProduct.mProductID);
                extDataJsonObj.put("orderid", pnProduct.mOrderId);
                extDataJsonObj.put("amount", pnProduct.mAmount);
                extDataJsonObj.put("nonce", pnProduct.mNonce);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            req.extData = extDataJsonObj.toString();
            api.sendReq(req);
            PnLog.d(TAG, "发起微信支付>> 发出请求，extData: " + req.extData);

        } catch (Throwable e) {
            PnLog.e(TAG, "发起微信支付>> 发生错误：");
            e.printStackTrace();
        }
    }

    /**
     * Returns false, not an exception, while regToWx has not yet created the handle.
     */
    public static boolean isWXAppInstalled() {
        boolean installed = false;
        if (api == null) {
            PnLog.e(TAG, "wechat api is null ,return false");
        } else {
            installed = api.isWXAppInstalled();
        }
        return installed;
    }

}
