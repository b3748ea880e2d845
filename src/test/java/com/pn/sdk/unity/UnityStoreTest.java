/*
 * Drives the Unity bridge's store and ad calls and checks the notification strings that reach
 * Unity. Before each test the billing client lists one in-app product, gem_1, owns no purchases of
 * either type, and its buy flow returns no purchase, so each test adds only what it needs. Payment
 * tests go through the payment page: the bridge call starts a page, and the test makes that page
 * call pay, finishTransaction and notify before reading Unity's output. unity() returns only what
 * reached Unity since its previous call, so a call whose result is dropped clears earlier output
 * before the next step.
 */
package com.pn.sdk.unity;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Unity 的商店与广告调用：商品查询、支付（未付/已付）、补单、订阅、激励广告。商店和广告由替身的测试设置扮演。 */
public class UnityStoreTest extends UnityGameTest {

    /**
     * The one product the store lists. 1990000 micros is 1.99 in USD, which matches the formatted
     * $1.99.
     */
    private static final String GEM = "{\"productId\":\"gem_1\",\"type\":\"inapp\",\"title\":\"Gem\",\"description\":\"100 gems\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1.99\"}}";
    /**
     * Account JSON that the sign-in helper gives the page.
     */
    private static final String PLAYER = "{\"uid\":\"10001\",\"age\":18,\"guest\":0}";

    /**
     * Resets the store before each test. Calling setTestPurchases with no purchases empties the
     * owned lists for both in-app and subscription products, and a null flow purchase makes the
     * buy flow end without a purchase, which the unpaid test treats as a user cancel.
     */
    @Before
    public void store() throws Exception {
        BillingClient.setTestProductDetails(GEM);
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP);
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS);
        BillingClient.setTestFlowPurchase(null);
    }

    /**
     * Builds a purchased Purchase (state 0) whose token is "tok-" plus the order id, so GPA.7 gets
     * tok-GPA.7, the value later checks look for in the page's answer.
     */
    private static Purchase purchase(String orderId, String productId, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok-" + orderId + "\",\"acknowledged\":" + acknowledged + "}", "sig");
    }

    /** 游戏发起支付，支付页（PnMainActivity）向商店购买 */
    private PnWebView payGem() {
        UnityBridge.payWithProductID("{\"productID\":\"gem_1\",\"svrID\":\"s1\",\"nonce\":\"n-1\"}");
        // The bridge call opens a payment page. The test takes the web view of the page just
        // started and acts as that page calling pay with promise p1.
        PnWebView pay = webView(startedPage());
        page(pay, "{\"method\":\"pay\",\"promiseId\":\"p1\",\"productid\":\"gem_1\"}");
        return pay;
    }

    @Test
    public void unityGetsOnlyTheProductsTheStoreHas() {
        // Asks for two ids while the store knows only gem_1, so the products notification must
        // list gem_1 and leave out gem_2 instead of failing.
        UnityBridge.queryWithProducts("{\"products\":[\"gem_1\",\"gem_2\"]}");
        String unity = unity();
        assertTrue(unity, unity.contains("PnSDKNotification.PnSDKProductsNotification({\"object\":[{"));
        assertTrue(unity, unity.contains("gem_1"));
        assertFalse(unity, unity.contains("gem_2"));
    }

    @Test
    public void paymentWithoutSignInFailsAtOnce() {
        // No sign-in happens in this test, so the failed notification with an empty productid must
        // already be in Unity's output without any page step.
        UnityBridge.payWithProductID("{\"productID\":\"gem_1\",\"svrID\":\"s1\",\"nonce\":\"n-1\"}");
        assertTrue(unity().contains("PnSDKPaymentNotification({\"userInfo\":{\"productid\":\"\""));
    }

    @Test
    public void eachPaymentNotificationReachesUnityOnce() {
        // Both calls fail for lack of sign-in, and the check counts notifications across both.
        UnityBridge.payWithProductID("{\"productID\":\"gem_1\",\"svrID\":\"s1\",\"nonce\":\"n-1\"}");
        UnityBridge.payWithProductID("{\"productID\":\"gem_1\",\"svrID\":\"s1\",\"nonce\":\"n-2\"}");
        // split gives one more piece than there are matches: the text before the first match plus
        // one piece after each match. Two notifications therefore give 3 pieces.
        assertEquals(3, unity().split("PnSDKNotification.PnSDKPaymentNotification\\(").length); // 两次失败，各一条
    }

    @Test
    public void unpaidPaymentEndsInTheFailedNotification() {
        signInByPage(PLAYER);
        PnWebView pay = payGem();
        // 商店：用户取消
        assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"p1\",\"error\":\"\"})", loadedUrl(pay));
        // Clears earlier output, so the next check sees only what the notify call sends.
        unity();
        page(pay, "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\"}");
        // A notify without data counts as a failed payment, so Unity gets an empty productid and
        // nonce.
        assertTrue(unity().contains("PnSDKPaymentNotification({\"userInfo\":{\"productid\":\"\",\"nonce\":\"\""));
    }

    @Test
    public void paidPaymentIsFinishedAndUnityGetsTheOrder() throws Exception {
        signInByPage(PLAYER);
        // The buy flow now returns an unacknowledged gem_1 purchase, so pay resolves with its
        // token.
        BillingClient.setTestFlowPurchase(purchase("GPA.7", "gem_1", false));
        PnWebView pay = payGem();
        assertTrue(loadedUrl(pay), loadedUrl(pay).contains("tok-GPA.7"));
        // The page reports the paid order back with the token from the pay answer, plus price and
        // currency.
        page(pay, "{\"method\":\"finishTransaction\",\"productid\":\"gem_1\",\"purchasetoken\":\"tok-GPA.7\","
                + "\"transactionid\":\"GPA.7\",\"price\":\"1.99\",\"currency\":\"USD\"}");
        unity();
        // The notify data is a JSON string inside JSON, which is why the escaping is doubled. Its
        // fields reach Unity unchanged as userInfo.
        page(pay, "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\",\"data\":"
                + "\"{\\\"productid\\\":\\\"gem_1\\\",\\\"nonce\\\":\\\"n-1\\\",\\\"orderid\\\":\\\"o-1\\\",\\\"transactionid\\\":\\\"GPA.7\\\"}\"}");
        String unity = unity();
        assertTrue(unity, unity.contains("PnSDKPaymentNotification({\"userInfo\":{\"productid\":\"gem_1\",\"nonce\":\"n-1\",\"orderid\":\"o-1\",\"transactionid\":\"GPA.7\"}})"));

        // 已消费，再查补单没有需要补的
        UnityBridge.queryPendingTransaction("");
        assertFalse(unity().contains("PnSDKRequestPaymentNotification"));
    }

    @Test
    public void pendingTransactionAsksTheGameToPayAgainOnlyWhenSignedIn() throws Exception {
        // An owned but unacknowledged purchase is a pending transaction. The first query runs
        // before any sign-in and must not ask the game to pay.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, purchase("GPA.8", "gem_1", false));
        UnityBridge.queryPendingTransaction("");
        assertFalse(unity().contains("PnSDKRequestPaymentNotification"));

        signInByPage(PLAYER);
        // Drops output from the sign-in, so the next check sees only the second query's answer.
        unity();
        UnityBridge.queryPendingTransaction("");
        assertTrue(unity().contains("PnSDKNotification.PnSDKRequestPaymentNotification({\"userInfo\":\"gem_1\"})"));
    }

    @Test
    public void unityGetsTheSubscriptions() throws Exception {
        // One acknowledged subscription, vip, is owned.
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, purchase("GPA.9", "vip", true));
        UnityBridge.querySubscription("{\"productID\":\"vip\"}");
        assertTrue(unity().contains("PnSDKQuerySubscriptionNotification({\"userInfo\":[{\"orderId\":\"GPA.9\""));
        // An id the user does not own gives an empty list, not a failure.
        UnityBridge.querySubscription("{\"productID\":\"vip_year\"}");
        assertTrue(unity().contains("PnSDKQuerySubscriptionNotification({\"userInfo\":[]})"));
        // Querying with no id still lists vip.
        UnityBridge.querySubscriptions("");
        assertTrue(unity().contains("PnSDKQuerySubscriptionNotification({\"userInfo\":[{\"orderId\":\"GPA.9\""));
    }

    @Test
    public void rewardedAdRewardsWhenFilledAndCancelsWithoutFill() {
        // Fill is a reward of 5 gold. This first show starts the ad load that the wait below lets
        // finish.
        MaxRewardedAd.setTestFill("gold", 5);
        UnityBridge.showAdWithExtra("");
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS); // 广告加载（失败时按退避重试）
        unity();
        // Fill is removed before the second show, so the gold reward checked below comes from the
        // ad loaded during the wait.
        MaxRewardedAd.setTestFill(null, 0);
        UnityBridge.showAdWithExtra("");
        String unity = unity();
        assertTrue(unity, unity.contains("PnSDKAdRewardsNotification({\"object\":\"reward\",\"userInfo\":{\"label\":\"gold\",\"amount\":5}})"));

        // A third show, after the loaded ad has been shown, gets no ad and cancels. Because
        // unity() returns only new output, no reward may appear.
        UnityBridge.showAdWithExtra("");
        unity = unity();
        assertTrue(unity, unity.contains("PnSDKAdRewardsNotification({\"object\":\"cancel\""));
        assertFalse(unity, unity.contains("\"reward\""));
    }
}
