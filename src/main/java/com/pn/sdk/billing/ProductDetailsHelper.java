/*
 * Converts Play Billing product details into the SDK's JSON-backed ProductDetails and adds price
 * fields computed from the micro-unit amount. convertToPnProductDetailsList walks the input and
 * calls convertToPnProductDetails for each item. That method builds a JSONObject, fills it by
 * product type using formatPrice and getPriceDouble, and hands the text to the ProductDetails
 * constructor. The two price helpers are public and stateless, so they can also be called on their
 * own.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.pn.sdk.utils.PnLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsHelper {

    private static final String TAG = "PnSDK ProductDetailsHelper";

    /**
     * Returns null, not an empty list, when the input is null or empty. Items that fail to convert
     * are dropped, so the result can be shorter than the input or even empty.
     */
    public static List<ProductDetails> convertToPnProductDetailsList(List<com.android.billingclient.api.ProductDetails> googleProductDetailsList) {
        List<ProductDetails> pnProductDetailsList = null;
        if (googleProductDetailsList != null && googleProductDetailsList.size() != 0) {
            pnProductDetailsList = new ArrayList<>();
            ProductDetails pnProductDetails = null;
            for (com.android.billingclient.api.ProductDetails productDetails : googleProductDetailsList) {
                pnProductDetails = convertToPnProductDetails(productDetails);
                if (pnProductDetails != null) {
                    pnProductDetailsList.add(pnProductDetails);
                }
            }
        }
        return pnProductDetailsList;
    }

    /**
     * Returns null for null input, or when building the JSON throws JSONException.
     */
    private static ProductDetails convertToPnProductDetails(com.android.billingclient.api.ProductDetails productDetails) {
        ProductDetails pnProductDetails = null;
        if (productDetails == null) {
            PnLog.e(TAG, "convertToPnProductDetails productDetails cannot be null");
            return pnProductDetails;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", productDetails.getProductId());
            jsonObject.put("type", productDetails.getProductType());

            // Price, title and description are added only when the product has one-time offer
            // details. Otherwise the object holds just productId and type, and the price getters
            // return their defaults.
            if(productDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                if(oneTimePurchaseOfferDetails!=null){
                    // 價格的長整型(乘以 10^6)
                    long priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                    // 貨幣串
                    String currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();

                    jsonObject.put("displayPrice", formatPrice(priceAmountMicros, currencyCode));
                    // 帶小數點的價格 double
                    jsonObject.put("price", getPriceDouble(priceAmountMicros));
                    // Google 提供的格式化價格，帶幣值符號
                    jsonObject.put("price_symbol", oneTimePurchaseOfferDetails.getFormattedPrice());
                    // 價格的長整型
                    jsonObject.put("price_amount_micros", priceAmountMicros);
                    // 貨幣串
                    jsonObject.put("price_currency_code", currencyCode);
                    // 標題
                    jsonObject.put("title", productDetails.getTitle());
                    // 描述
                    jsonObject.put("description", productDetails.getDescription());
                }
            }
            // Only the first offer and its first pricing phase supply the price. Other offers and
            // later phases are ignored.
            if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS)){
                List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size()>0){
                    com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailsList.get(0);
                    // 價格的長整型(乘以 10^6)
                    long priceAmountMicros = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                    // 貨幣串
                    String currencyCode = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                    jsonObject.put("displayPrice", formatPrice(priceAmountMicros, currencyCode));
                    // 帶小數點的價格 double
                    jsonObject.put("price", getPriceDouble(priceAmountMicros));
                    // Google 提供的格式化價格，帶幣值符號
                    jsonObject.put("price_symbol", subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    // 價格的長整型
                    jsonObject.put("price_amount_micros", priceAmountMicros);
                    // 貨幣串
                    jsonObject.put("price_currency_code", currencyCode);
                    // 標題
                    jsonObject.put("title", productDetails.getTitle());
                    // 描述
                    jsonObject.put("description", productDetails.getDescription());
                }
            }
            // The JSON is serialized here and reparsed by the constructor, which also enforces a
            // non-empty productId and type.
            pnProductDetails = new ProductDetails(jsonObject.toString());
        } catch (JSONException e) {
            PnLog.e(TAG, "ProductDetails convertTo PnProductDetails error:" + e.getMessage());
            e.printStackTrace();
        }
        return pnProductDetails;
    }

    /**
     * 刪除尾段小數點0的商品價格與幣值符號
     *
     * @param price    (單位: 百萬分之一元)
     * @param currency 貨幣代碼
     * @return 格式化後的價格字串
     */
    public static String formatPrice(long price, String currency) {
        PnLog.d(TAG, "formatPrice()");
        String fmtPriceString = "-";
        // The pattern 0.00 always gives two fraction digits before trimming. Whole amounts then
        // lose them, while any amount with a fraction is formatted back to two digits. For
        // example, 30000000 gives 30.00 and then 30, and 1500000 gives 1.50, is trimmed to 1.5,
        // then reformatted to 1.50.
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            PnLog.d(TAG, "格式化价格：formatPrice(" + price + "," + currency + ")");
            // 先除1000000(10^6)
            double realPrice = (double) price / (double) 1000000;
            // 轉換為金額字串
            String pString = df.format(realPrice);
            // 檢驗是否有參雜小數點
            if (pString.indexOf(".") > 0) {
                // 刪除尾段小數點0
                pString = pString.replaceAll("0+?$", "");
                // 刪除尾段參雜小數點
                pString = pString.replaceAll("[.]$", "");
                if (pString.indexOf(".") > 0) {
                    pString = df.format(Double.valueOf(pString));
                }
            }
            // 取得 AlphabeticCurrencyCode (CNY,TWD,...) 轉換為幣值符號(¥,$,...)
            Currency c = Currency.getInstance(currency);
            // The symbol depends on the device's default locale, so the same currency code may
            // print differently across devices.
            String currencySymbol = c.getSymbol();

            fmtPriceString = currencySymbol + pString;

        } catch (Exception ex) {
            PnLog.e(TAG, "格式化价格：货币符号发生错误> ");
            ex.printStackTrace();
            // The fallback prints just the two-decimal number, with no symbol or trimming, so
            // 1500000 gives 1.50. A zero or negative price keeps the "-" placeholder.
            if (price > 0) {
                double realPriceB = (double) price / (double) 1000000;
                try {
                    fmtPriceString = df.format(realPriceB);
                } catch (Exception exception) {
                    fmtPriceString = "--";
                    exception.printStackTrace();
                }
            }
        }

        PnLog.d(TAG, "格式化价格：formatPrice>> " + fmtPriceString);
        return fmtPriceString;
    }

    /**
     * Converts micros to units and rounds up, away from zero, to two decimals. For example,
     * 1234567 gives 1.234567 and then 1.24, while 1990000 stays 1.99. On any exception the result
     * is 0.0.
     */
    public static double getPriceDouble(long price) {
        double realPrice = (double) price / (double) 1000000;
        double priceFixed = 0.0;
        try {
            // valueOf keeps the decimal form so rounding up does not pick up binary noise
            BigDecimal b = BigDecimal.valueOf(realPrice);
            priceFixed = b.setScale(2, BigDecimal.ROUND_UP).doubleValue();
            PnLog.d(TAG, "getPriceDouble(" + price + ") >> " + priceFixed);

        } catch (Exception e) {
            PnLog.e(TAG, "getPriceDouble()发生异常：");
            e.printStackTrace();
            priceFixed = 0.0;
        }
        return priceFixed;
    }

}
