/*
 * Robolectric tests for the SDK's application layer. Each test starts from TestHost.start(), so
 * PnProvider has already booted. They cover startup config and push channel, the
 * return-to-foreground flow that loads the alive page and re-requests an unacknowledged purchase,
 * deep-link purchase and authorise handling, and what initWithAppID saves. Static state such as
 * tempCache, isForground and PnSP values is shared between tests, so each test sets what it needs.
 */
package com.pn.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pn.sdk.PnSDK;
import com.pn.sdk.TestHost;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** 应用层：启动、回到前台、deeplink、推送通道、Firebase token、OAID */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Pages.class)
public class PnAppTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestHost.start();
    }

    /**
     * Returns the latest matching broadcast or null, because later matches overwrite found.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void startUpLoadsConfigOpensPushChannelAndFollowsActivities() throws Exception {
        assertSame(app, PnApplication.mPnApplication);
        assertEquals("global", PnApplication.configJSONObject.getString("region"));
        assertTrue(((String) PnSP.get("localConfigJson", "")).contains("alipush_id"));
        assertEquals(TestHost.GameActivity.class.getName(), PnSP.get("mainClassName", ""));

        // The channel lookup returns null unless startup created the ALI channel.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("ALI"));
        assertFalse(PnUtils.getOneToken().isEmpty());

        // setup() drives create, start and resume, which lets the lifecycle tracking record this
        // activity as current.
        Activity game = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
        assertSame(game, PnApplication.currentActivity);
        assertTrue(PnApplication.isForground);
    }

    @Test
    public void backToTheGameRepurchasesAndRunsTheAlivePage() throws Exception {
        PnApplication.tempCache.put("privateSigned", "true"); // 页面登录后保存
        // An unacknowledged purchase in state 0. The test expects it to be re-requested with
        // exchange set.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, new Purchase("{\"orderId\":\"GPA.9\",\"productId\":\"gem_9\","
                + "\"purchaseToken\":\"t9\",\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        // Forcing background first makes the following resume count as a return to the foreground.
        PnApplication.isForground = false; // 游戏在后台
        ActivityController<TestHost.GameActivity> game = Robolectric.buildActivity(TestHost.GameActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(TestHost.Pages.LOADED.get("alive.html"));
        // Right after the return, only the page load has happened; the purchase request is
        // delayed.
        assertEquals(null, lastBroadcast("PnSDKRequestPaymentNotification"));

        // Advancing the clock 3 s lets the delayed purchase check fire.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent repay = lastBroadcast("PnSDKRequestPaymentNotification");
        assertEquals("gem_9", repay.getStringExtra("productid"));
        assertTrue(repay.getBooleanExtra("exchange", false));
        // Clearing the test purchases and the cache entry keeps later tests from seeing them.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP);
        PnApplication.tempCache.remove("privateSigned");
    }

    @Test
    public void backToTheGameKeepsTheCheckPausedWhileAPageDisablesIt() {
        PnApplication.isForground = false;
        ActivityController<TestHost.GameActivity> game = Robolectric.buildActivity(TestHost.GameActivity.class).setup();
        // The URL carries disable_fcm_dialog. The test expects the page opened with it to keep the
        // alive page from loading.
        PnSDK.showWebContent(game.get(), "https://example.com/x?disable_fcm_dialog");
        // The page activity is built from the intent the game just started.
        ActivityController<PnMainActivity> page = Robolectric.buildActivity(PnMainActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        page.pause().stop();
        PnApplication.isForground = false; // 切到后台
        page.restart().start().resume(); // 回到前台，页面仍暂停防沉迷检查
        ShadowLooper.idleMainLooper();
        // Cleared so that only loads during the next 121 s are counted.
        TestHost.Pages.LOADED.clear();
        // Runs 121 s of simulated time with the page still open. No alive.html load may happen in
        // that window.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        page.pause().stop().destroy();
        assertNull(TestHost.Pages.LOADED.get("alive.html"));
    }

    private PnMainActivity deepLink(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, PnMainActivity.class);
        return Robolectric.buildActivity(PnMainActivity.class, link).setup().get();
    }

    @Test
    public void deepLinksAreParsed() {
        PnMainActivity a = deepLink("pnsdk://open?action=purchaseIntent&productIdentifier=gem_5");
        assertEquals("gem_5", lastBroadcast("PnSDKRequestPaymentNotification").getStringExtra("productid"));
        // The link activity finishes itself after handing off the purchase request.
        assertTrue(a.isFinishing());

        // 未登录时带区服的充值 = 充值失败
        deepLink("pnsdk://open?action=purchaseIntent&productIdentifier=gem_5&svrid=s1&nonce=n1");
        // Failure is reported as a payment broadcast with an empty productid.
        assertEquals("", lastBroadcast("PnSDKPaymentNotification").getStringExtra("productid"));

        // 未登录时授权链接先记下，并唤起游戏
        String authorize = "pnsdk://open?action=authorizeIntent&url=https%3A%2F%2Fexample.com%2Fauth";
        a = deepLink(authorize);
        // remove both checks the stored link and clears it for the later cases.
        assertEquals(authorize, PnApplication.tempCache.remove("authorizeIntent"));
        assertEquals(TestHost.GameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // 已登录：带上 jwt 交给浏览器
        PnApplication.tempCache.put("privateSigned", "true");
        PnSP.put("jwt", "j1");
        deepLink(authorize);
        // The browser intent carries the decoded URL with the stored jwt appended as a query
        // parameter.
        assertEquals("https://example.com/auth?&jwt=j1", shadowOf(app).getNextStartedActivity().getDataString());
        PnApplication.tempCache.remove("privateSigned");
    }

    @Test
    public void authorizeLinkGivesTheJwtOnlyToTheConfiguredHost() {
        PnApplication.tempCache.put("privateSigned", "true");
        PnSP.put("jwt", "j1");
        // other.example is not the configured host, so no activity should be started.
        deepLink("pnsdk://open?action=authorizeIntent&url=https%3A%2F%2Fother.example%2Fauth");
        PnApplication.tempCache.remove("privateSigned");
        // null means nothing was launched, so the jwt was not handed to any browser.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void initSavesFirebaseTokenAndDeviceIdWithoutOaid() {
        Activity game = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
        PnSDK.initWithAppID(game, "1001", "key", "google", "en", null);
        // Lets the init work posted to the main looper finish before the checks.
        ShadowLooper.idleMainLooper();
        // Compares with the token FirebaseMessaging itself reports.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), PnUtils.getFirebaseToken());
        assertEquals("", PnUtils.getOAID()); // 此设备不支持 OAID
        assertFalse(PnUtils.getDeviceId().isEmpty());
        assertNotNull(TestHost.Pages.LOADED.get("init.html"));
    }
}
