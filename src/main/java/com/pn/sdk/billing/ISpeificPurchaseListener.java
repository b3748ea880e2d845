package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * Implementations must accept null when the purchase is not found.
 */
public interface ISpeificPurchaseListener {
    /**
     * 回傳查詢到的指定購買項
     * @param purchase 指定的購買項，沒有時為 null
     * */
    void onPurchaseResponse(Purchase purchase);
}
