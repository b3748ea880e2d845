// Stand-in for Huawei IAP (com.huawei.hms.iap.entity.InAppPurchaseData): reads the purchase JSON
// that HMS hands back (INAPP_PURCHASE_DATA). A missing purchaseState is not "paid" (0).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String inAppPurchaseData) throws JSONException {
        json = new JSONObject(inAppPurchaseData);
    }

    private String s(String key) { return json.optString(key); }
    private int i(String key) { return json.optInt(key); }
    private long l(String key) { return json.optLong(key); }

    public boolean isSubValid() { return json.optBoolean("subIsvalid"); }
    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }
    public String getOrderID() { return s("orderId"); }
    public String getProductId() { return s("productId"); }
    public String getPackageName() { return s("packageName"); }
    public long getPurchaseTime() { return l("purchaseTime"); }
    public long getExpirationDate() { return l("expirationDate"); }
    public int getPurchaseState() { return json.optInt("purchaseState", -1); }
    public String getPurchaseToken() { return s("purchaseToken"); }
    public int getQuantity() { return i("quantity"); }
    public String getDeveloperPayload() { return s("developerPayload"); }
    public int getAccountFlag() { return i("accountFlag"); }
    public String getSubscriptionId() { return s("subscriptionId"); }
    public String getProductName() { return s("productName"); }
    public String getPayOrderId() { return s("payOrderId"); }
    public String getPayType() { return s("payType"); }
    public long getPrice() { return l("price"); }
    public long getOriPurchaseTime() { return l("oriPurchaseTime"); }
    public String getOriSubscriptionId() { return s("oriSubscriptionId"); }
    public int getPurchaseType() { return i("purchaseType"); }
    public long getRenewPrice() { return l("renewPrice"); }
    public int getRenewStatus() { return i("renewStatus"); }
    public long getResumeTime() { return l("resumeTime"); }
    public int getRetryFlag() { return i("retryFlag"); }
    public int getTrialFlag() { return i("trialFlag"); }
    public String getApplicationId() { return s("applicationId"); }
    public int getCancelledSubKeepDays() { return i("cancelledSubKeepDays"); }
    public long getCancellationTime() { return l("cancellationTime"); }
    public int getCancelReason() { return i("cancelReason"); }
    public long getCancelTime() { return l("cancelTime"); }
    public int getCancelWay() { return i("cancelWay"); }
    public int getConsumptionState() { return i("consumptionState"); }
    public String getCountry() { return s("country"); }
    public String getCurrency() { return s("currency"); }
    public long getDaysLasted() { return l("daysLasted"); }
    public int getDeferFlag() { return i("deferFlag"); }
    public String getDeveloperChallenge() { return s("developerChallenge"); }
    public int getExpirationIntent() { return i("expirationIntent"); }
    public long getGraceExpirationTime() { return l("graceExpirationTime"); }
    public int getIntroductoryFlag() { return i("introductoryFlag"); }
    public int getKind() { return i("kind"); }
    public String getLastOrderId() { return s("lastOrderId"); }
    public int getNotifyClosed() { return i("notifyClosed"); }
    public long getNumOfDiscount() { return l("numOfDiscount"); }
    public long getNumOfPeriods() { return l("numOfPeriods"); }
    public int getPriceConsentStatus() { return i("priceConsentStatus"); }
    public String getProductGroup() { return s("productGroup"); }
}
