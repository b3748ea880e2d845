package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * 將 Billing 的處理結果告訴給 caller
 */
public interface IBillingUpdatesListener {

    /**
     * 啟動購買流程
     * */
    void launchBillingFlow();

    /**
     * 將 BillingClient 的初始化結果告訴給 caller
     * @param success BillingClient 初始化是否成功
     */
    void onBillingClientSetupFinished(boolean success);

    /**
     * 把購買結果告訴給 caller
     * @param purchase 購買結果的物件
     */
    void onPurchaseUpdate(Purchase purchase);

    /**
     * 把購買失敗結果告訴給 caller
     *
     * billingResponseCode 參考 @BillingClient.BillingResponseCode
     * */
    void onBillingFailedStates(int billingResponseCode);

    /**
     * 把 Consume 結果告訴給 caller
     *
     * @param purchaseToken 購買項目的 token，在 Purchase 中
     * @param billingResponseCode 消費是否成功，其回傳值參考 @BillingClient.BillingResponseCode
     * */
    void onConsumeFinished(String purchaseToken, int billingResponseCode);

}
