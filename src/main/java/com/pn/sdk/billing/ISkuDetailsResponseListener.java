/*
 * Deprecated callback that delivers query results as the billing library's SkuDetails objects
 * instead of the SDK's ProductDetails.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

@Deprecated
public interface ISkuDetailsResponseListener {

    /**
     * 回傳查詢到的商品資料
     * @param skuDetailsList 商品資料的集合
     * */
    void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);
}
