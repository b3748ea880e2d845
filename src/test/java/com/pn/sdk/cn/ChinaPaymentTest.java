package com.pn.sdk.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ProductInfo;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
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

/** WeChat Pay and Alipay from the payment page (ending in the payment broadcast); Huawei IAP. */
@RunWith(RobolectricTestRunner.class)
public class ChinaPaymentTest extends CnTestBase {

    /** The game's own WXPayEntryActivity (package .wxapi), as a game declares it. */
    public static class WXPayEntryActivity extends BaseWXPayEntryActivity {
    }

    /** The payment page (as Api.payment opens it for a signed-in player) pays the server's order with provider. */
    private void pay(String provider, String info) throws Exception {
        shadowOf(app).clearBroadcastIntents();
        openPage(new Intent(game, PnMainActivity.class).putExtra("type", "payment")
                .putExtra("bundle", PnFragmentParamsHelper.getPaymentParmas("gem1", "s1", "N-1", null)));
        JSONObject data = new JSONObject().put("provider", provider).put("orderid", "O-1")
                .put("info", info).put("price", 6).put("nonce", "N-1");
        js.Method(new JSONObject().put("method", "pay").put("promiseId", "pay.1").put("productid", "gem1")
                .put("data", data.toString()).toString());
    }

    /** The PnSDKPaymentNotification the game receives when the payment ends (paid or not). */
    private Intent paymentBroadcast() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if ("PnSDKPaymentNotification".equals(b.getAction())) {
                    return b;
                }
            }
            Thread.sleep(10);
        }
        fail("no payment broadcast");
        return null;
    }

    @Test
    public void wechatPayResultComesThroughThePayEntryActivity() throws Exception {
        installWechat();
        for (int errCode : new int[]{0, -2, -1}) {
            if (errCode != -2) {
                WXAPIFactory.setTestPayResult(errCode); // without it WeChat answers cancelled (-2)
            }
            pay("weixin", "{\"appid\":\"test-wx-appid\",\"prepayid\":\"wx-prepay\",\"sign\":\"s\"}");
            Intent answer = nextStarted(".wxapi.WXPayEntryActivity");
            Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
            assertTrue(entry.isFinishing());
            Intent b = paymentBroadcast();
            assertEquals(errCode == 0 ? "gem1" : "", b.getStringExtra("productid"));
            assertEquals(errCode == 0 ? "N-1" : "", b.getStringExtra("nonce"));
            assertEquals("O-1", b.getStringExtra("orderid"));
        }
    }

    @Test
    public void alipayIsUnpaidUnlessTheTestSetAPaidResult() throws Exception {
        String orderInfo = URLEncoder.encode("app_id=1&biz_content={\"total_amount\":\"6.00\"}&sign=x", "UTF-8");
        pay("alipay", orderInfo);
        Intent unpaid = paymentBroadcast();
        assertEquals("", unpaid.getStringExtra("productid"));
        assertEquals("O-1", unpaid.getStringExtra("orderid"));

        PayTask.setTestResult(Map.of("resultStatus", "9000", "result", "{}", "memo", ""));
        pay("alipay", orderInfo);
        Intent paid = paymentBroadcast();
        assertEquals("gem1", paid.getStringExtra("productid"));
        assertEquals("N-1", paid.getStringExtra("nonce"));
        assertEquals("O-1", paid.getStringExtra("transactionid"));
    }

    @Test
    public void huaweiIapQueriesProductsAnswersUnpaidAndConsumesOwnedPurchases() throws Exception {
        HuaweiIAPHelper iap = HuaweiIAPHelper.getInstance();
        Iap.setTestProducts(new ProductInfo("{\"productId\":\"gem1\",\"priceType\":0,\"price\":\"¥6.00\","
                + "\"microsPrice\":6000000,\"currency\":\"CNY\",\"productName\":\"Gems\"}"));
        List<ProductDetails> found = new ArrayList<>();
        iap.queryWithProductsByIds(game, Arrays.asList("gem1", "gem2"), (IProductDetailsResponseListener) found::addAll);
        ShadowLooper.idleMainLooper();
        assertEquals(1, found.size());
        assertEquals("gem1", found.get(0).getProductId());
        assertEquals(6.0, found.get(0).getPrice(), 0.001);

        int[] returnCode = {Integer.MIN_VALUE};
        iap.gotoPay(game, "gem1", 0, new HuaweiIAPHelper.IAPListener() {
            @Override
            public void onSuccessListener() {
            }

            @Override
            public void onFailureListener(int code) {
                returnCode[0] = code;
            }
        }, info -> returnCode[0] = info.getReturnCode());
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult cashier = shadowOf(game).getNextStartedActivityForResult();
        iap.onActivityResult(game, cashier.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals(60000, returnCode[0]);

        Iap.setTestPurchase("{\"productId\":\"gem1\",\"orderId\":\"HW-1\",\"purchaseToken\":\"T-1\","
                + "\"purchaseState\":0,\"consumptionState\":0,\"kind\":0}", "SIG");
        List<InAppPurchaseDataMy> owned = new ArrayList<>();
        iap.getPendingTransaction(game, owned::addAll);
        ShadowLooper.idleMainLooper();
        assertEquals(1, owned.size());
        assertEquals("SIG", owned.get(0).getInAppSignature());
        iap.consumeOwnedPurchase(game, owned.get(0).getPurchaseToken());
        ShadowLooper.idleMainLooper();
        owned.clear();
        iap.getPendingTransaction(game, owned::addAll);
        ShadowLooper.idleMainLooper();
        assertTrue(owned.isEmpty());
        Iap.setTestProducts();
    }
}
