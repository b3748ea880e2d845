/*
 * Holds price data for one product. All five values, including price, are strings set once at
 * construction, with no getters.
 */
package com.velvibex.thridparty.pnsdk;

/**
 * 返回给游戏的商品信息（Gson 转为 JSON，字段名即 key）
 */
public class Product {
    private String currencyCode;
    private String symbol;
    private String displayPrice;
    private String productId;
    private String price;

    public Product(String currencyCode, String symbol, String displayPrice, String productId, String price) {
        this.currencyCode = currencyCode;
        this.symbol = symbol;
        this.displayPrice = displayPrice;
        this.productId = productId;
        this.price = price;
    }
}
