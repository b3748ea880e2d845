/*
 * Tests BillingManager against a BillingClient whose product details, owned purchases and
 * purchase-flow result are set per test through static setters. setUp starts the SDK's provider
 * and an activity and resets those store settings, so no owned purchase or flow result carries
 * over from an earlier test. The first test buys gem_1 through buyGem, checks the listener and the
 * static in-flight order id, then acknowledges and consumes the purchase; the second checks that
 * subscription queries see only acknowledged purchases. Callbacks run only once the main looper is
 * idled, so each call is followed by idleMainLooper before asserting.
 */
package com.pn.sdk.billing;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pn.sdk.application.PnProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Google Play 支付（已付并完成）与订阅查询，经由 BillingManager。商店由替身的测试设置扮演。 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

    /**
     * One-time product gem_1 priced at 1,990,000 micros, that is 1.99 USD, since micros are
     * millionths of the currency unit.
     */
    private static final String GEM = "{\"productId\":\"gem_1\",\"type\":\"inapp\",\"title\":\"Gem\",\"description\":\"100 gems\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1.99\"}}";

    private Activity activity;
    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh Recorder that
     * buyGem hands to its BillingManager.
     */
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PnProvider.class); // 应用启动：系统创建 SDK 的 PnProvider
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.setTestProductDetails(GEM);
        // Calling with no purchases empties the owned list for each product type; the setters are
        // static, so this clears what an earlier test left.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP);
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS);
        // With null the purchase flow yields no purchase unless the test sets one.
        BillingClient.setTestFlowPurchase(null);
    }

    @Test
    public void paidPurchaseIsReportedAndFinished() throws Exception {
        // purchaseState 0 and acknowledged false give a paid purchase that must still be
        // acknowledged before it is finished.
        BillingClient.setTestFlowPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gem_1\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok-1\",\"acknowledged\":false}", "sig"));
        BillingManager manager = buyGem();
        assertEquals("GPA.1", rec.purchase.getOrderId());
        assertEquals("GPA.1", BillingManager.mPurchasingOrderId);

        // 页面确认收据后结束交易（同 JsApi.finishTransaction：先确认再消费）
        manager.acknowledgePurchase("tok-1", () -> manager.consumeAsync("tok-1", "GPA.1"));
        // Acknowledge and the consume chained in its callback both finish only after this idle, so
        // the asserts below must follow it.
        ShadowLooper.idleMainLooper();
        assertEquals("tok-1", rec.consumedToken);
        assertEquals(BillingClient.BillingResponseCode.OK, rec.consumeCode);
        assertEquals("", BillingManager.mPurchasingOrderId);

        // The array lets the lambda write a result, and the "unset" marker tells a callback given
        // null apart from one never called.
        Object[] left = {"unset"};
        new BillingManager(activity, null).queryUnacknowlegePurchase(list -> left[0] = list);
        ShadowLooper.idleMainLooper();
        // A null list shows that no unacknowledged purchase is left after acknowledge plus
        // consume.
        assertNull(left[0]);
    }

    @Test
    public void subscriptionQueriesReturnOnlyAcknowledgedOnes() throws Exception {
        // One acknowledged and one unacknowledged subscription, so the queries can be seen
        // filtering on acknowledgement.
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS,
                new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"vip_month\",\"purchaseToken\":\"tok-2\",\"acknowledged\":true}", "s"),
                new Purchase("{\"orderId\":\"GPA.3\",\"productId\":\"vip_year\",\"purchaseToken\":\"tok-3\",\"acknowledged\":false}", "s"));
        BillingManager manager = new BillingManager(activity, null);
        // Slot 0 holds the full list, slot 1 vip_year before acknowledgement, slot 2 vip_year
        // after it.
        Object[] got = new Object[3];
        manager.querySubscriptions(list -> got[0] = list);
        manager.querySubscription("vip_year", purchase -> got[1] = purchase);
        ShadowLooper.idleMainLooper();
        List<?> subs = (List<?>) got[0];
        assertEquals(1, subs.size());
        assertEquals("GPA.2", ((Purchase) subs.get(0)).getOrderId());
        // vip_year is still unacknowledged, so querySubscription hands back null for it.
        assertNull(got[1]);

        // The query runs in the acknowledge callback, so it sees tok-3 already acknowledged and
        // now returns GPA.3.
        manager.acknowledgePurchase("tok-3", () -> manager.querySubscription("vip_year", purchase -> got[2] = purchase));
        ShadowLooper.idleMainLooper();
        assertEquals("GPA.3", ((Purchase) got[2]).getOrderId());
    }

    /**
     * Queries gem_1 and starts the flow with the first detail found; list.get(0) relies on setUp
     * having set GEM as the store's product.
     */
    private BillingManager buyGem() {
        BillingManager manager = new BillingManager(activity, rec);
        manager.queryProductDetailsAsync(BillingClient.ProductType.INAPP, "gem_1",
                (result, list) -> manager.initiatePurchaseFlow(list.get(0)));
        ShadowLooper.idleMainLooper();
        return manager;
    }

    /**
     * Keeps the last purchase and consume result the manager reports; consumeCode starts at -99 so
     * an unreported consume cannot pass for OK.
     */
    private static class Recorder implements IBillingUpdatesListener {
        Purchase purchase;
        String consumedToken;
        int consumeCode = -99;

        @Override
        public void launchBillingFlow() {
        }

        @Override
        public void onBillingClientSetupFinished(boolean success) {
        }

        @Override
        public void onPurchaseUpdate(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onBillingFailedStates(int billingResponseCode) {
        }

        @Override
        public void onConsumeFinished(String purchaseToken, int billingResponseCode) {
            consumedToken = purchaseToken;
            consumeCode = billingResponseCode;
        }
    }
}
