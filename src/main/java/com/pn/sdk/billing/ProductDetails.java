/*
 * Read-only wrapper around one product's JSON text, which is parsed once in the constructor. Each
 * getter looks up one key in the parsed object, and toString returns the original text unchanged.
 */
package com.pn.sdk.billing;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    private final String productDetailsJsonStr;
    private final JSONObject detailsJsonObj;

    /**
     * Throws JSONException for malformed text and IllegalArgumentException when productId or type
     * is missing or empty, so every instance that is built has both keys.
     */
    public ProductDetails(@NonNull String productDetailsJsonStr) throws JSONException {
        this.productDetailsJsonStr = productDetailsJsonStr;
        detailsJsonObj = new JSONObject(this.productDetailsJsonStr);
        if (TextUtils.isEmpty(detailsJsonObj.optString("productId"))) {
            throw new IllegalArgumentException("productId cannot be empty.");
        }
        if (TextUtils.isEmpty(detailsJsonObj.optString("type"))) {
            throw new IllegalArgumentException("ProductType cannot be empty.");
        }
    }

    /**
     *  商品標題
     */
    @NonNull
    public String getTitle() {
        // optString gives an empty string when the key is absent, which keeps the NonNull promise
        // even for products built without title data.
        return detailsJsonObj.optString("title");
    }

    /**
     *  商品描述
     */
    @NonNull
    public String getDescription() {
        return detailsJsonObj.optString("description");
    }
    /**
     * 取 ProductId
     * Google : 商品 Id
     */
    @NonNull
    public String getProductId() {
        return detailsJsonObj.optString("productId");
    }

    /**
     * 取 ProductType
     * Google : 商品 type
     */
    @NonNull
    public String getProductType() {
        return detailsJsonObj.optString("type");
    }

    /**
     * 格式化後的商品價格(幣值符號與價格字串)
     */
    @NonNull
    public String getDisplayPrice() {
        return detailsJsonObj.optString("displayPrice");
    }

    /**
     * Google 提供的格式化價格
     */
    @NonNull
    public String getPriceSymbol() {
        return detailsJsonObj.optString("price_symbol");
    }

    /**
     * 商品價格(double格式，單位: 元)
     * Google 提供的商品價格除以1000000
     */
    @NonNull
    public double getPrice() {
        // Returns NaN, not 0, when price is absent, whereas getPriceAmountMicros falls back to 0.
        return detailsJsonObj.optDouble("price");
    }

    /**
     * 商品價格(單位: 百萬分之一元)
     */
    @NonNull
    public long getPriceAmountMicros() {
        return detailsJsonObj.optLong("price_amount_micros");
    }

    /**
     * 商品的貨幣幣別
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return detailsJsonObj.optString("price_currency_code");
    }

    /**
     * @return The string representation of ProductDetails.
     */
    @Override
    @NonNull
    public String toString() {
        return productDetailsJsonStr;
    }

    /**
     * Returns the internal parsed object itself. Changes to it alter later getter results but not
     * toString, which keeps the original text.
     */
    public JSONObject getDetailsJsonObj() {
        return detailsJsonObj;
    }
}
