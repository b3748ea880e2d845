/*
 * Prints each step of a game using PnSDK, with no assertions. unityGame drives UnityBridge through
 * init, sign-in, a store purchase left unpaid, a local notification and sign-out; micaGame drives
 * MicaSDK through init, login, pay, logout and exit against a local StudioServer. The helpers play
 * the game and the web page: openPage builds the PnMainActivity the game last started and returns
 * its WebView, page calls JsApi as window.PnSDKNative.Method does, and idle runs the main looper
 * so posted work runs. Each page step must follow the SDK call that started that page.
 */
package com.pn.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.ArrayMap;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnProvider;
import com.pn.sdk.unity.UnityBridge;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;
import com.unity3d.player.UnityPlayer;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.stub.StudioServer;
import com.velvibex.thridparty.pnsdk.MicaGame;
import com.velvibex.thridparty.pnsdk.MicaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 示例：一个 Unity 游戏如何使用 PnSDK。运行：mvn -q test -Dtest=GameExample
 * 宿主（Robolectric）启动应用和 SDK 的 PnProvider；这里只扮演游戏、Unity 和网页的角色，
 * 以 "PnSDKNotification.方法(参数)" 打印 UnitySendMessage 收到的内容。
 * （Robolectric 对 UnityBridge 每次调用时重复注册的同一接收器各投递一次，所以同一消息会打印多次。）
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** 游戏的启动 Activity */
    public static class GameActivity extends Activity {
    }

    @Test
    public void unityGame() throws Exception {
        // 游戏的清单：启动 Activity；应用启动时系统创建 SDK 的 PnProvider
        Application app = RuntimeEnvironment.getApplication();
        // GameActivity is registered with a MAIN/LAUNCHER filter so that looking up the package's
        // launch activity resolves to it.
        ComponentName main = new ComponentName(app, GameActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Robolectric.setupContentProvider(PnProvider.class);

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The UnityBridge calls below take only JSON strings, so the game activity is set on
        // UnityPlayer.currentActivity first.
        UnityPlayer.currentActivity = game;

        say("初始化");
        UnityBridge.initWithAppID("{\"appID\":\"1001\",\"appKey\":\"example-key\",\"channel\":\"google\",\"langID\":\"en\"}");
        idle();

        say("登录：SDK 打开登录页，页面登录后保存 jwt 并通知");
        UnityBridge.signIn("");
        PnWebView login = openPage(game);
        String payload = "{\"uid\":\"10001\",\"age\":18,\"guest\":0,\"idmd5\":\"e10adc39\"}";
        // Three dot-separated parts: a fixed first part, the payload encoded URL-safe with no
        // padding or line breaks, and an empty last part.
        String jwt = "eyJhbGciOiJub25lIn0." + Base64.encodeToString(payload.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        // privateSigned is kept for the session only, the jwt persistently; the notify after them
        // tells the game that sign-in finished.
        page(login, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        page(login, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + jwt + "\",\"persistence\":true}");
        page(login, "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");

        say("账户信息：" + PnSDK.getAccountInfo());

        say("支付：商店有 gem_100；支付页向商店发起购买，用户没有付款，页面通知支付结束");
        // gem_100 at 990,000 micros, that is 0.99 USD.
        BillingClient.setTestProductDetails("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"Gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
        UnityBridge.payWithProductID("{\"productID\":\"gem_100\",\"svrID\":\"s1\",\"nonce\":\"n-1\"}");
        PnWebView pay = openPage(game);
        page(pay, "{\"method\":\"pay\",\"promiseId\":\"p1\",\"productid\":\"gem_100\"}");
        // The store's answer is read as the last javascript: call the page received.
        say("商店的回答：" + shadowOf(pay).getLastLoadedUrl());
        page(pay, "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\"}");

        say("本地推送：两秒后");
        // The date is two seconds ahead in local time; idling the looper three seconds moves the
        // clock past it so the notification fires.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2000));
        UnityBridge.setNotification("{\"notificationID\":\"energy\",\"title\":\"Energy\",\"body\":\"Your energy is full\",\"date\":\"" + date + "\"}");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            say("通知栏：" + n.extras.getString(Notification.EXTRA_TITLE) + " - " + n.extras.getString(Notification.EXTRA_TEXT));
        }

        say("登出");
        UnityBridge.signOut("");
        idle();
    }

    /** 示例：游戏通过 MicaSDK（工作室层，驱动 PnSDK）接入，打印每次 MTSCallback.onBack；工作室服务器是 127.0.0.1 上的替身 */
    @Test
    public void micaGame() throws Exception {
        // start returns the server's base URL, used below for the account, config and pay
        // endpoints.
        String server = StudioServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName(app, MicaGame.GameActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Robolectric.setupContentProvider(PnProvider.class);
        ActivityController<MicaGame.GameActivity> game = Robolectric.buildActivity(MicaGame.GameActivity.class).setup();
        // Every event type from the callback is collected here, and until polls this list.
        List<MTSCallBackEventType> got = new ArrayList<>();

        say("MicaSDK 初始化：工作室服务器 " + server);
        ArrayMap<MTSInitParamKey, String> params = new ArrayMap<>();
        params.put(MTSInitParamKey.GAME_NAME, "mica");
        params.put(MTSInitParamKey.GAME_CHANNEL_ID, "7");
        params.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, server);
        params.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, server);
        params.put(MTSInitParamKey.SDK_PAY_BASE_URL, server);
        // EXTEND carries the PnSDK init JSON with app id, key and channel.
        params.put(MTSInitParamKey.EXTEND, "{\"appID\":\"1001\",\"appKey\":\"example-key\",\"channel\":\"google\"}");
        MicaSDK.getInstance().init(game.get(), params, (type, data) -> {
            got.add(type);
            say("MTSCallback.onBack(" + type + ", " + data + ")");
        });
        until(got, MTSCallBackEventType.INIT_SUCCESS);

        say("MicaSDK 登录：PnSDK 打开登录页，页面保存 jwt 并通知，MicaSDK 再向工作室服务器登录");
        MicaSDK.getInstance().login();
        PnWebView login = openPage(game.get());
        String jwt = "eyJhbGciOiJub25lIn0." + Base64.encodeToString("{\"uid\":\"20002\",\"age\":20,\"guest\":0}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        page(login, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        page(login, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + jwt + "\",\"persistence\":true}");
        page(login, "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
        until(got, MTSCallBackEventType.LOGIN_SUCCESS);

        say("MicaSDK 支付：支付页向商店发起购买，用户没有付款，页面通知支付结束");
        Thread.sleep(1001); // MicaSDK 忽略 1 秒内的再次点击
        BillingClient.setTestProductDetails("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"Gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
        ArrayMap<MTSPayParamKey, String> pay = new ArrayMap<>();
        pay.put(MTSPayParamKey.PRODUCT_ID, "gem_100");
        pay.put(MTSPayParamKey.EXTRA, "n-2");
        pay.put(MTSPayParamKey.GAME_USER_ID, "role-1");
        pay.put(MTSPayParamKey.GAME_USER_ROLE_LEVEL, "10");
        // Product gem_100, extra n-2, role role-1 at level 10.
        MicaSDK.getInstance().pay(pay);
        PnWebView payPage = openPage(game.get());
        page(payPage, "{\"method\":\"pay\",\"promiseId\":\"p2\",\"productid\":\"gem_100\"}");
        page(payPage, "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\"}");
        // Nobody paid, so the game should get PAY_FAIL.
        until(got, MTSCallBackEventType.PAY_FAIL);

        say("MicaSDK 登出");
        Thread.sleep(1001);
        MicaSDK.getInstance().logout();
        until(got, MTSCallBackEventType.LOGOUT_SUCCESS);

        say("MicaSDK 退出游戏：游戏显示自己的退出框");
        MicaSDK.getInstance().exitGame();
        idle();
        // The activity is taken through pause, stop and destroy before the server is stopped.
        game.pause().stop().destroy();
        StudioServer.stop();
    }

    /** 运行主线程（工作室服务器的回答在主线程回调），直到游戏收到这个事件 */
    private static void until(List<MTSCallBackEventType> got, MTSCallBackEventType type) throws InterruptedException {
        // Up to 1000 rounds of idle plus 10 ms; after that it returns without the event and
        // nothing is asserted.
        for (int i = 0; i < 1000 && !got.contains(type); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** 游戏启动的 SDK 页面（PnMainActivity）里的网页 */
    private static PnWebView openPage(Activity game) {
        // Uses the game's next started activity intent, so it must follow the SDK call that opened
        // the page.
        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        PnWebView webView = activity.findViewById(R.id.pnWebview);
        // Prints the page URL and the data handed to the page.
        say("页面：" + shadowOf(webView).getLastLoadedUrl() + " " + webView.getPageData());
        return webView;
    }

    /** 网页调用 SDK：window.PnSDKNative.Method(json) */
    private static void page(PnWebView webView, String json) {
        ((JsApi) shadowOf(webView).getJavascriptInterface(JsApi.PNSDK_NATIVE)).Method(json);
        // Idles so the effects of the page's call are done before the next step.
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void say(String s) {
        System.out.println("== " + s);
    }
}
