/*
 * Single-method callback that BillingManager uses to return queried purchases for
 * PnSDK.querySubscriptions.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface IPurchaseResponseListener {
    /**
     * 回傳查詢到的購買項
     * @param purchases 購買項的集合，沒有時為 null
     * */
    void onPurchaseResponse(List<Purchase> purchases);
}
