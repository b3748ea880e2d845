/*
 * Callbacks that report the outcome of a WeChat payment and whether the app is installed.
 */
package com.pn.sdk.wechat;

/**
 * 微信支付结果回调
 */
public interface IWechatPaymentListener {
    void onPaymentSuccess(String productId);

    void onError();

    void onCancel();

    void onInstalled(boolean installed);
}
