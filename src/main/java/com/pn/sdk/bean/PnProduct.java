/*
 * Public-field record describing one purchase request for either the WeChat or the Alipay channel.
 */
package com.pn.sdk.bean;

import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.wechat.IWechatPaymentListener;

public class PnProduct {
	public String mProductID = "";
	public String mOrderId = "";
	public String mNonce = "";
	public int mAmount = 0;
	public IWechatPaymentListener mWeixinListener;
	public IAliPaymentListener mAliListener;

	/**
	 * WeChat form sets an amount and the WeChat listener, and leaves mAliListener null.
	 */
	public PnProduct(String productID, String orderId, int amount, String nonce,
			IWechatPaymentListener listener) {
		mProductID = productID;
		mOrderId = orderId;
		mAmount = amount;
		mNonce = nonce;
		mWeixinListener = listener;
	}

	/**
	 * Alipay form sets no amount, so mAmount stays 0, and leaves mWeixinListener null.
	 */
	public PnProduct(String productID, String orderId, String nonce,
			IAliPaymentListener listener) {
		mProductID = productID;
		mOrderId = orderId;
		mNonce = nonce;
		mAliListener = listener;
	}
}
