/*
 * Acts as SDK pages that ask for product prices, pay, finish transactions and schedule local
 * notifications, with the billing client set up through its test hooks. setUp starts the test host
 * and makes the store list only gem_1 at 0.99 USD. It then builds a PnMainActivity, runs the main
 * looper so the first fragment exists, and keeps that fragment's web view as main; tearDown
 * empties the product list again. Page calls go through TestHost.page with single-quoted JSON,
 * except one test that calls JsApi.Method directly with double quotes. Charges and consumes are
 * checked through log lines collected by ShadowLog.
 */
package com.pn.sdk.wrappWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pn.sdk.PnSDK;
import com.pn.sdk.TestHost;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.utils.PnLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** 页面的商品、支付和本地通知：商店是 Google Play Billing 的替身，只有测试给出的商品和付款 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Pages.class)
public class JsApiStoreTest {
    /**
     * Built fresh in setUp. main is the web view of its first fragment.
     */
    private PnMainActivity activity;
    private WebView main;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // replace converts only the first literal's single quotes. The offer details are already
        // written with double quotes. 990000 micros is 0.99 USD.
        BillingClient.setTestProductDetails("{'productId':'gem_1','type':'inapp','oneTimePurchaseOfferDetails':"
                .replace('\'', '"') + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
        activity = Robolectric.buildActivity(PnMainActivity.class).setup().get();
        // Runs queued main-thread work so the main fragment is attached before it is read.
        ShadowLooper.idleMainLooper();
        main = ((BaseFragment) activity.getSupportFragmentManager().getFragments().get(0)).getPnWebview();
    }

    @After
    public void tearDown() throws Exception {
        // Called with no details, so no product stays listed for the next test.
        BillingClient.setTestProductDetails();
    }

    @Test
    public void productsPageGivesPricesWhenTheStoreHasNone() {
        List<ProductDetails> got = new ArrayList<>();
        // gem_9 is not in the store, so the SDK asks the products page to price it. got collects
        // what the callback receives.
        PnSDK.queryWithProducts(activity, Collections.singletonList("gem_9"), got::addAll);
        ShadowLooper.idleMainLooper();
        PnWebView products = (PnWebView) TestHost.Pages.LOADED.get("products.html");
        // The products page receives the ids it must price as its page data.
        assertEquals("{\"productIdentifiers\":[\"gem_9\"]}", products.getPageData());

        // The page answers 4.99 for gem_9 in en_US. That becomes one product at 4.99 × 1,000,000 =
        // 4,990,000 micros.
        TestHost.page(products, "{'method':'products','locale':'en_US','products':'[{\\'productid\\':\\'gem_9\\',\\'amount\\':\\'4.99\\'}]'}");
        assertEquals(1, got.size());
        assertEquals("gem_9", got.get(0).getProductId());
        assertEquals(4990000L, got.get(0).getPriceAmountMicros());
    }

    @Test
    public void productsPageWithoutLocaleOrAmountStillAnswers() {
        List<List<ProductDetails>> answers = new ArrayList<>();
        // Each page answer reaches the callback again, so answers holds one list per reply: index
        // 0 for the first and 1 for the second.
        PnSDK.queryWithProducts(activity, Collections.singletonList("gem_9"), answers::add);
        ShadowLooper.idleMainLooper();
        PnWebView products = (PnWebView) TestHost.Pages.LOADED.get("products.html");
        TestHost.page(products, "{'method':'products','locale':'en','products':'[{\\'productid\\':\\'gem_9\\',\\'amount\\':\\'4.99\\'}]'}");
        assertEquals(0, answers.get(0).size()); // 没有国家就没有货币
        // With en_US but no amount, the product still comes back, priced at 0 micros.
        TestHost.page(products, "{'method':'products','locale':'en_US','products':'[{\\'productid\\':\\'gem_9\\'}]'}");
        assertEquals(0L, answers.get(1).get(0).getPriceAmountMicros());
    }

    @Test
    public void paidPurchaseIsAPendingTransactionUntilFinished() throws Exception {
        BillingClient.setTestFlowPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gem_1\",\"purchaseToken\":\"tok-1\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        // pay resolves promise pay.2 with the purchase from the buy flow, token tok-1 included.
        String paid = TestHost.page(main, "{'method':'pay','promiseId':'pay.2','productid':'gem_1'}");
        assertTrue(paid, paid.contains("pay.2") && paid.contains("tok-1"));

        TestHost.page(main, "{'method':'openPage','file':'shop','target':'302','params':''}");
        WebView shop = TestHost.Pages.LOADED.get("shop.html");
        // A second page opened with target 302 sees the same unfinished purchase, so the pending
        // list does not depend on which page paid.
        assertTrue(TestHost.page(shop, "{'method':'getPendingTransactions','promiseId':'t.1'}").contains("tok-1"));

        // After finishTransaction the token drops out of the pending list.
        TestHost.page(main, "{'method':'finishTransaction','productid':'gem_1','purchasetoken':'tok-1','transactionid':'GPA.1','price':'0.99','currency':'USD'}");
        assertFalse(TestHost.page(shop, "{'method':'getPendingTransactions','promiseId':'t.2'}").contains("tok-1"));
        boolean charged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapDB")) {
            // The charge is logged with the price in hundredths, 0.99 becoming 99, followed by
            // currency and the store name google.
            charged |= item.msg.equals("onCharge GPA.1 gem_1 99 USD google");
        }
        assertTrue(charged);
    }

    /**
     * Owned, unacknowledged gem_1 purchase whose token is the argument and whose order id is
     * "GPA." plus the token.
     */
    private static Purchase owned(String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"gem_1\",\"purchaseToken\":\"" + token + "\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "sig");
    }

    @Test
    public void secondFinishIsConsumedAfterTheFirstConsumeEnds() throws Exception {
        // Both purchases are owned before either is finished.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, owned("tok-1"), owned("tok-2"));
        // The JsApi bound to main under PNSDK_NATIVE is called directly, so the test can place the
        // second call between single looper tasks. Method takes strict JSON, hence the quote
        // replacement.
        JsApi api = (JsApi) shadowOf(main).getJavascriptInterface(JsApi.PNSDK_NATIVE);
        // Turns on debug logging so the billing manager's consume results appear in the log. The
        // flag is static and is reset after the run.
        PnLog.DEBUG = true;
        api.Method("{'method':'finishTransaction','productid':'gem_1','purchasetoken':'tok-1','transactionid':'GPA.tok-1','price':'0.99','currency':'USD'}".replace('\'', '"'));
        shadowOf(Looper.getMainLooper()).runOneTask(); // tok-1 确认，连接商店
        shadowOf(Looper.getMainLooper()).runOneTask(); // 连接后消费 tok-1：消费结束排在 tok-2 确认之前
        // tok-2 is finished while the end of the tok-1 consume is still queued. Its own consume
        // must still succeed, which is logged as result 0.
        api.Method("{'method':'finishTransaction','productid':'gem_1','purchasetoken':'tok-2','transactionid':'GPA.tok-2','price':'0.99','currency':'USD'}".replace('\'', '"'));
        ShadowLooper.idleMainLooper();
        PnLog.DEBUG = false;
        boolean consumed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PnSDK BillingManager")) {
            consumed |= item.msg.contains("消费结果：0 purchaseToken: tok-2");
        }
        assertTrue(consumed);
    }

    @Test
    public void finishTransactionWithoutPriceIsTrackedAtZero() throws Exception {
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, owned("tok-3"));
        // No price field in the call, so the charge log shows 0 as the amount.
        TestHost.page(main, "{'method':'finishTransaction','productid':'gem_1','purchasetoken':'tok-3','transactionid':'GPA.3','currency':'USD'}");
        boolean charged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapDB")) {
            charged |= item.msg.equals("onCharge GPA.3 gem_1 0 USD google");
        }
        assertTrue(charged);
    }

    @Test
    public void notificationIsPostedWhenDueUnlessDeleted() {
        // Due time one minute ahead, in the yyyy-MM-dd HH:mm:ss form that setNotification is
        // given.
        String due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 60_000));
        TestHost.page(main, "{'method':'setNotification','notification_id':'n1','datetime':'" + due + "','title':'Energy','body':'Full'}");
        TestHost.page(main, "{'method':'setNotification','notification_id':'n2','datetime':'" + due + "','title':'Gone','body':'x'}");
        // The ids to delete come as a JSON array inside a string. Only n1 stays scheduled.
        TestHost.page(main, "{'method':'deleteNotifications','notification_ids':'[\\'n2\\']'}");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted before the due time.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Advancing 61 seconds passes the 60-second due time, so exactly one notification, n1's,
        // is posted.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Energy", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
