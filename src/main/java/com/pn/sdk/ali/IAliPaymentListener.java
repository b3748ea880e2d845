/*
 * Callback pair for a payment flow: one method for success and one for cancel.
 */
package com.pn.sdk.ali;

/**
 * 支付宝支付结果回调
 */
public interface IAliPaymentListener {
    void onPaymentSuccess();

    void onCancel();
}
