/* Stand-in for Google Play Billing (com.android.billingclient): only the members PnSDK calls.
 * 没有真实的 Google Play：连接总是成功；商品和购买项只有测试自己通过 setTest* 给出时才存在；
 * 拉起支付以用户取消(USER_CANCELED)结束，除非测试用 setTestFlowPurchase 给出这次支付的购买项。
 * 消费会移除消费项，确认会把购买项标记为已确认。回调都在主线程 Looper 上执行。 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Shared by every client in the process; launches, consumes and acknowledges edit these lists,
     * where Play Billing asks the Play Store instead.
     */
    private static final List<ProductDetails> sProductDetails = new ArrayList<>();
    private static final Map<String, List<Purchase>> sPurchases = new HashMap<>();
    private static Purchase sFlowPurchase;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** 仅测试用：商店中存在的商品（Google Play 商品 JSON），替换之前给出的。 */
    public static void setTestProductDetails(String... productJsons) throws JSONException {
        sProductDetails.clear();
        for (String json : productJsons) {
            sProductDetails.add(new ProductDetails(json));
        }
    }

    /** 仅测试用：当前账号拥有的某类型(inapp/subs)购买项，替换之前给出的。 */
    public static void setTestPurchases(String productType, Purchase... purchases) {
        sPurchases.put(productType, new ArrayList<>(Arrays.asList(purchases)));
    }

    /** 仅测试用：下一次拉起支付时用户付款得到的购买项（null 则取消）。 */
    public static void setTestFlowPurchase(Purchase purchase) {
        sFlowPurchase = purchase;
    }

    /**
     * The context is ignored here; Play Billing needs it to reach the Play Store app.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here; in Play Billing, build throws IllegalArgumentException unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No checks here; Play Billing's build throws when no purchases listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = new ArrayList<>();
        final BillingResult result;
        if (ready && sFlowPurchase != null) {
            purchases.add(sFlowPurchase);
            owned(params.productDetailsParamsList.get(0).productDetails.getProductType()).add(sFlowPurchase);
            sFlowPurchase = null;
            result = result(BillingResponseCode.OK);
        } else {
            result = result(BillingResponseCode.USER_CANCELED);
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases));
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : sProductDetails) {
                if (ready && details.getProductId().equals(product.productId)
                        && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        final BillingResult result = result(BillingResponseCode.OK);
        post(() -> listener.onProductDetailsResponse(result, found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        try {
            for (ProductDetails details : sProductDetails) {
                if (ready && params.skus.contains(details.getProductId()) && details.getProductType().equals(params.type)) {
                    found.add(new SkuDetails(details.getJsonString()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final BillingResult result = result(BillingResponseCode.OK);
        post(() -> listener.onSkuDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> found = ready ? new ArrayList<>(owned(params.productType)) : new ArrayList<>();
        final BillingResult result = result(BillingResponseCode.OK);
        post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    // 消费：只能消费拥有的消费项，消费后不再拥有
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        boolean consumed = ready && owned(ProductType.INAPP).removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        final BillingResult result = result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    // 确认：把拥有的购买项标记为已确认
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (List<Purchase> list : sPurchases.values()) {
            for (int i = 0; ready && i < list.size(); i++) {
                Purchase purchase = list.get(i);
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    try {
                        String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
                        list.set(i, new Purchase(json, purchase.getSignature()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = result(code);
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static List<Purchase> owned(String productType) {
        List<Purchase> list = sPurchases.get(productType);
        if (list == null) {
            list = new ArrayList<>();
            sPurchases.put(productType, list);
        }
        return list;
    }

    // 未连接时所有请求都返回 SERVICE_DISCONNECTED
    private BillingResult result(int code) {
        return ready ? new BillingResult(code, "") : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
