// Stand-in for Huawei IAP (com.huawei.hms.iap.entity.ProductInfo): a product read from its JSON
// (keys named after the getters); tests make them for Iap.setTestProducts.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
    private final JSONObject json;

    public ProductInfo(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getProductId() { return json.optString("productId"); }
    public int getPriceType() { return json.optInt("priceType"); }
    public String getPrice() { return json.optString("price"); }
    public long getMicrosPrice() { return json.optLong("microsPrice"); }
    public long getOriginalMicroPrice() { return json.optLong("originalMicroPrice"); }
    public String getOriginalLocalPrice() { return json.optString("originalLocalPrice"); }
    public String getCurrency() { return json.optString("currency"); }
    public String getProductName() { return json.optString("productName"); }
    public String getProductDesc() { return json.optString("productDesc"); }
    public String getSubPeriod() { return json.optString("subPeriod"); }
    public String getSubSpecialPrice() { return json.optString("subSpecialPrice"); }
    public long getSubSpecialPriceMicros() { return json.optLong("subSpecialPriceMicros"); }
    public String getSubSpecialPeriod() { return json.optString("subSpecialPeriod"); }
    public int getSubSpecialPeriodCycles() { return json.optInt("subSpecialPeriodCycles"); }
    public String getSubFreeTrialPeriod() { return json.optString("subFreeTrialPeriod"); }
    public String getSubGroupId() { return json.optString("subGroupId"); }
    public String getSubGroupTitle() { return json.optString("subGroupTitle"); }
    public int getSubProductLevel() { return json.optInt("subProductLevel"); }
    public int getStatus() { return json.optInt("status"); }
    public int getOfferUsedStatus() { return json.optInt("offerUsedStatus"); }
}
