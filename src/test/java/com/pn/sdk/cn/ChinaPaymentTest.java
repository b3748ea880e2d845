/*
 * Drives the SDK payment page through JsApi for WeChat Pay, Alipay and, on a HarmonyOS device,
 * Huawei IAP, building on CnTestBase for game start-up and page opening. pay opens the payment
 * page for product gem1, server s1 and nonce N-1, then calls the page's pay method with server
 * order O-1. WeChat and Alipay results arrive as a PnSDKPaymentNotification broadcast found by
 * paymentBroadcast; Huawei answers the page's promise after the cashier activity returns through
 * returnFromCashier. Paid results carry the product id and nonce, unpaid ones leave both empty but
 * keep the order id.
 */
package com.pn.sdk.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.system.BuildEx;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.wxapi.BaseWXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** 支付页面的微信支付和支付宝（以充值广播结束）；鸿蒙设备上的华为 IAP。 */
@RunWith(RobolectricTestRunner.class)
public class ChinaPaymentTest extends CnTestBase {

    /** 游戏自己的 WXPayEntryActivity（.wxapi 包下），如游戏所声明 */
    public static class WXPayEntryActivity extends BaseWXPayEntryActivity {
    }

    /** 支付页面（Api.payment 为已登录玩家打开）用 provider 支付服务器的订单 */
    private void pay(String provider, String info) throws Exception {
        // Earlier broadcasts are cleared so paymentBroadcast cannot return the notification of a
        // previous payment in the same test.
        shadowOf(app).clearBroadcastIntents();
        openPage(new Intent(game, PnMainActivity.class).putExtra("type", "payment")
                .putExtra("bundle", PnFragmentParamsHelper.getPaymentParmas("gem1", "s1", "N-1", null)));
        // The server order: provider, order O-1, provider-specific info, price 6 and nonce N-1; it
        // reaches the page call as a JSON string inside the data field.
        JSONObject data = new JSONObject().put("provider", provider).put("orderid", "O-1")
                .put("info", info).put("price", 6).put("nonce", "N-1");
        js.Method(new JSONObject().put("method", "pay").put("promiseId", "pay.1").put("productid", "gem1")
                .put("data", data.toString()).toString());
    }

    /** 支付结束（付款与否）时游戏收到的 PnSDKPaymentNotification */
    private Intent paymentBroadcast() throws InterruptedException {
        // Checks up to 500 times, idling the main looper and then sleeping 10 ms, so work
        // finishing off the main thread has time to post its broadcast.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if ("PnSDKPaymentNotification".equals(b.getAction())) {
                    return b;
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the return below is never reached and only satisfies the compiler.
        fail("no payment broadcast");
        return null;
    }

    @Test
    public void wechatPayResultComesThroughThePayEntryActivity() throws Exception {
        installWechat();
        // One payment per code on the same game; only 0 counts as paid, -2 is cancel and -1 a
        // general error.
        for (int errCode : new int[]{0, -2, -1, -3}) { // -3: 发送失败
            if (errCode != -2) {
                WXAPIFactory.setTestPayResult(errCode); // 不设置时微信回答取消 (-2)
            }
            pay("weixin", "{\"appid\":\"test-wx-appid\",\"prepayid\":\"wx-prepay\",\"sign\":\"s\"}");
            // The SDK starts the game's .wxapi.WXPayEntryActivity with WeChat's answer; building
            // that activity from the intent hands the answer back to the SDK.
            Intent answer = nextStarted(".wxapi.WXPayEntryActivity");
            Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
            // The entry activity finishes itself as soon as it has passed the result on.
            assertTrue(entry.isFinishing());
            Intent b = paymentBroadcast();
            // For errCode 0 the broadcast carries gem1 and N-1, for every other code empty
            // strings; the order id is O-1 either way.
            assertEquals(errCode == 0 ? "gem1" : "", b.getStringExtra("productid"));
            assertEquals(errCode == 0 ? "N-1" : "", b.getStringExtra("nonce"));
            assertEquals("O-1", b.getStringExtra("orderid"));
        }
    }

    @Test
    public void alipayIsUnpaidUnlessTheTestSetAPaidResult() throws Exception {
        // URL-encoded order info whose biz_content holds total_amount 6.00.
        String orderInfo = URLEncoder.encode("app_id=1&biz_content={\"total_amount\":\"6.00\"}&sign=x", "UTF-8");
        pay("alipay", orderInfo);
        Intent unpaid = paymentBroadcast();
        assertEquals("", unpaid.getStringExtra("productid"));
        assertEquals("O-1", unpaid.getStringExtra("orderid"));

        // resultStatus 9000 is Alipay's success status, so this second payment counts as paid.
        PayTask.setTestResult(Map.of("resultStatus", "9000", "result", "{}", "memo", ""));
        pay("alipay", orderInfo);
        Intent paid = paymentBroadcast();
        assertEquals("gem1", paid.getStringExtra("productid"));
        assertEquals("N-1", paid.getStringExtra("nonce"));
        // On a paid Alipay result the broadcast's transactionid is the server order id O-1.
        assertEquals("O-1", paid.getStringExtra("transactionid"));

        // 订单信息中没有金额
        PayTask.setTestResult(Map.of("resultStatus", "9000", "result", "{}", "memo", ""));
        pay("alipay", URLEncoder.encode("app_id=1&sign=x", "UTF-8"));
        // Even with no total_amount in the order info, a 9000 result still reports gem1 as paid.
        assertEquals("gem1", paymentBroadcast().getStringExtra("productid"));
    }

    @Test
    public void huaweiIapOnHarmonyOSFromQueryThroughFinishTransaction() throws Exception {
        // The HarmonyOS brand sends payment through Huawei IAP; the finally block puts the brand
        // and products back because both setters are static.
        BuildEx.setTestOsBrand("harmony"); // 鸿蒙设备
        // One product gem1 at 6,000,000 micros, so getPrice yields 6.0 CNY.
        Iap.setTestProducts(new ProductInfo("{\"productId\":\"gem1\",\"priceType\":0,\"price\":\"¥6.00\","
                + "\"microsPrice\":6000000,\"currency\":\"CNY\",\"productName\":\"Gems\"}"));
        try {
            List<ProductDetails> found = new ArrayList<>();
            // gem2 is unknown to the store, so only gem1 comes back: one result.
            PnSDK.queryWithProducts(game, Arrays.asList("gem1", "gem2"), found::addAll);
            ShadowLooper.idleMainLooper();
            assertEquals(1, found.size());
            assertEquals("gem1", found.get(0).getProductId());
            assertEquals(6.0, found.get(0).getPrice(), 0.001);

            // 未付款（替身默认）：收银台的结果是取消 60000
            pay("huawei", "");
            returnFromCashier();
            // The pay.1 promise is resolved with only an error field, no purchase data.
            assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"pay.1\",\"error\":\"60000\"})", sentToPage());

            // 已付款：页面拿到购买项，它在结束交易前是未完成的交易，结束后被消耗
            Iap.setTestPurchase("{\"productId\":\"gem1\",\"orderId\":\"HW-1\",\"purchaseToken\":\"T-1\","
                    + "\"purchaseState\":0,\"consumptionState\":0,\"kind\":0}", "SIG");
            // The same page flow as the unpaid case, now with a paid purchase HW-1 with token T-1
            // set on the store.
            pay("huawei", "");
            returnFromCashier();
            String paid = sentToPage();
            assertTrue(paid, paid.contains("pay.1") && paid.contains("\"transactionid\":\"HW-1\"") && paid.contains("\"purchasetoken\":\"T-1\""));
            // Before finishTransaction the purchase still shows up as a pending transaction with
            // token T-1.
            js.Method("{\"method\":\"getPendingTransaction\",\"promiseId\":\"t.1\"}");
            assertTrue(sentToPage().contains("\"purchasetoken\":\"T-1\""));
            // This call has no promiseId; the idle after it lets the consumption complete before
            // pending transactions are queried again.
            js.Method("{\"method\":\"finishTransaction\",\"productid\":\"gem1\",\"purchasetoken\":\"T-1\","
                    + "\"transactionid\":\"HW-1\",\"price\":\"6\",\"currency\":\"CNY\"}");
            ShadowLooper.idleMainLooper();
            js.Method("{\"method\":\"getPendingTransactions\",\"promiseId\":\"t.2\"}");
            // t.2 resolves with no transaction data, so nothing is pending once T-1 is finished.
            assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"t.2\"})", sentToPage());
        } finally {
            Iap.setTestProducts();
            BuildEx.setTestOsBrand("android");
        }
    }

    /** 华为收银台结束：结果交回 PnMainActivity.onActivityResult */
    private void returnFromCashier() {
        // The idle lets the page start the cashier activity before its started-for-result intent
        // is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult cashier = shadowOf(page).getNextStartedActivityForResult();
        // RESULT_OK with an empty intent goes back to the page; whether it counts as paid depends
        // on the purchase set on Iap, not on this result code.
        shadowOf(page).receiveResult(cashier.intent, Activity.RESULT_OK, new Intent());
    }
}
