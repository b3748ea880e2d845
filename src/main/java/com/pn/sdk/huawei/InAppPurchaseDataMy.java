/*
 * Wraps a Huawei purchase record: the parent class parses the purchase JSON, while the raw JSON
 * text and its signature are kept exactly as given, so both can be sent on unchanged.
 */
package com.pn.sdk.huawei;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

/**
 * 华为购买项数据，保留原始 json 与签名（回传服务器验签用）
 */
public class InAppPurchaseDataMy extends InAppPurchaseData {
    private final String inAppPurchaseData;
    private final String inAppSignature;

    public InAppPurchaseDataMy(String inAppPurchaseData, String inAppSignature) throws JSONException {
        // The parent parse runs first, so malformed JSON throws JSONException and no object is
        // built.
        super(inAppPurchaseData);
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppSignature = inAppSignature;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppSignature() {
        return inAppSignature;
    }

    @Override
    public String toString() {
        return "InAppPurchaseDataMy{productId=" + getProductId() + ", orderId=" + getOrderID()
                + ", purchaseState=" + getPurchaseState() + ", consumptionState=" + getConsumptionState() + "}";
    }
}
