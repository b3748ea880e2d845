/*
 * Receives WeChat Pay results from the OpenSDK and passes them on. onCreate and onNewIntent hand
 * the intent to an IWXAPI, which calls onResp, and only COMMAND_PAY_BY_WX responses are handled.
 * Success (errCode 0) records a payment through DataHelper and calls onPaymentSuccess; -2 calls
 * onCancel; any other code calls onError, each on the static WechatHelper.mWechatPayResultListener
 * if it is set. Every handled outcome then sends a payment-end broadcast through onPayBrodcast,
 * clears the listener and finishes.
 */
package com.pn.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.pn.sdk.activitys.BaseActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    final String TAG = "PnSDK BaseWXPayEntryActivity";
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having
     * run.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PnLog.d(TAG, "onCreate");
        api = WXAPIFactory.createWXAPI(this, WechatHelper.getAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PnLog.d(TAG, "onCreate");
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
        PnLog.d(TAG, "onReq");
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        PnLog.d(TAG, "**--onResp()--**");
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = resp.errCode;
            PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  onPayFinish,errCode=" + errCode);
            if (errCode == 0) {
                PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付成功");
                // Declared outside the PayResp branch so the listener still receives a value. It
                // stays empty if resp is not a PayResp or extData has no productid.
                String productId = "";
                if (resp instanceof PayResp) {
                    PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付成功,增加第三方统计 start");
                    PayResp payResp = ((PayResp) resp);
                    String extDataJsonStr = payResp.extData;
                    JSONObject extDataJson;
                    String orderId = "";
                    // Stays 0 when extData has no amount key or fails to parse before the key is
                    // read.
                    float amount = 0;
                    try {
                        extDataJson = new JSONObject(extDataJsonStr);
                        PnLog.d(TAG, "wechat pay result: " + extDataJson.toString());
                        if(extDataJson.has("productid"))
                            productId = extDataJson.getString("productid");
                        if(extDataJson.has("orderid"))
                            orderId = extDataJson.getString("orderid");
                        if(extDataJson.has("amount")) {
                            // Read as an int and widened to float, and a stored 0 becomes 0.01:
                            // {"amount":0} yields 0.01, while a missing key leaves 0.
                            amount = extDataJson.getInt("amount");
                            if (amount == 0) {
                                PnLog.d(TAG, "reset amount = 0.01");
                                amount = 0.01f;
                            }
                        }
                        if(extDataJson.has("nonce"))
                            extDataJson.getString("nonce");
                    } catch (JSONException e) {
                        // A malformed extData is only printed. Any fields read before the error
                        // are kept, and paymentSuccess still runs with them.
                        e.printStackTrace();
                    };

                    // Analytics record built from the parsed product, amount and order, with the
                    // fixed arguments "cn" and "wechat".
                    DataHelper.paymentSuccess(this, productId, amount,
                            orderId,
                            "cn", "wechat");

                    PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  " +
                            "productId: "+productId+
                            " orderId:"+orderId+
                            " amount:"+amount);

                    PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付成功,增加第三方统计 end");
                }

                // 回调给PnSDK
                if (WechatHelper.mWechatPayResultListener != null) {
                    WechatHelper.mWechatPayResultListener.onPaymentSuccess(productId);
                    PnLog.d(TAG, "BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付成功"+errCode);
                }

                // 发送广播
                onPayBrodcast(resp);


            } else if (errCode != -2) {
                // Any nonzero code other than -2 is treated as a failure.
                PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付失败，可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");

                if (WechatHelper.mWechatPayResultListener != null) {
                    PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付失败"+errCode);
                    WechatHelper.mWechatPayResultListener.onError();
                }

                onPayBrodcast(resp);

            } else if (errCode == -2) {
                // -2 is the user-cancel code; the listener gets onCancel, and the broadcast is
                // still sent.
                PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  微信支付取消，无需处理。发生场景：用户不支付了，点击取消，返回APP。");

                if (WechatHelper.mWechatPayResultListener != null) {
                    WechatHelper.mWechatPayResultListener.onCancel();
                    PnLog.e(TAG, "BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付取消"+errCode);
                }
                onPayBrodcast(resp);

            }
            // The listener is static and cleared after one result, so each payment must register a
            // new one.
            WechatHelper.mWechatPayResultListener = null;
            finish();
        }
    }

    /**
     * Parses extData again, independently of onResp, and also reads nonce. On errCode 0 the
     * broadcast carries productId, nonce and orderId, with orderId passed in two slots. For
     * failure and cancel only orderId is sent and the other slots are empty. A response that is
     * not a PayResp, or an extData that cannot be parsed, leaves the fields empty.
     */
    private void onPayBrodcast(BaseResp resp) {
        PnLog.d(TAG, "微信支付结束，发送广播");
        String productId = "";
        String orderId = "";
        String nonce = "";
        if (resp instanceof PayResp) {
            PayResp payResp = ((PayResp) resp);
            String transaction = payResp.transaction;
            String extDataJsonStr = payResp.extData;
            JSONObject extDataJson;
            try {
                extDataJson = new JSONObject(extDataJsonStr);
                PnLog.d(TAG, "wechat pay result: " + extDataJson.toString());
                if(extDataJson.has("productid"))
                    productId = extDataJson.getString("productid");
                if(extDataJson.has("orderid"))
                    orderId = extDataJson.getString("orderid");
                if(extDataJson.has("nonce"))
                    nonce = extDataJson.getString("nonce");
            } catch (JSONException e) {
                e.printStackTrace();
            };
        }
        PnLog.d(TAG, "解析完成，发送广播");

        if (resp.errCode == 0) {
            Api.getInstance().sendPaymentEndBroadcast(productId, nonce, orderId, orderId);
        } else { // 支付失败，仍然要广播
            Api.getInstance().sendPaymentEndBroadcast("", "", orderId, "");
        }
    }


}
