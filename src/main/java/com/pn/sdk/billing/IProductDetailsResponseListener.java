/*
 * Callback that hands queried product details to the caller as the SDK's own ProductDetails type.
 */
package com.pn.sdk.billing;

import java.util.List;

public interface IProductDetailsResponseListener {
    /**
     * 回傳查詢到的商品資料
     * @param productDetailsList 商品資料的集合
     * */
    void onPnProductDetailsResponse(List<ProductDetails> productDetailsList);
}
