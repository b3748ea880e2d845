package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.TestHost;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** 事件与充值统计，经 DataHelper 分发给 config.json 中配置的统计平台 */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private Activity game;

    @Before
    public void start() {
        TestHost.start();
        game = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
        ShadowLog.reset();
    }

    private static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) list.add(item.msg);
        return list;
    }

    @Test
    public void gameEventsAreTrackedEachTimeAndPageEventsOnce() {
        PnSDK.evtTrack(game, "level_up");
        PnSDK.evtTrack(game, "level_up");
        assertEquals(List.of("100000000000001 logEvent level_up", "100000000000001 logEvent level_up"),
                logs("AppEventsLogger"));
        assertEquals(List.of("onEventV3 level_up null", "onEventV3 level_up null"), logs("AppLog"));
        assertEquals(List.of("trackEvent level_up null", "trackEvent level_up null"), logs("TikTokBusinessSdk"));

        PnSDK.signIn(game);
        PnMainActivity page = Robolectric.buildActivity(PnMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        PnWebView web = page.findViewById(R.id.pnWebview);
        JsApi jsApi = (JsApi) shadowOf(web).getJavascriptInterface("PnSDKNative");
        ShadowLog.reset();
        jsApi.Method("{\"method\":\"event\",\"event\":\"page_tutorial_done\"}");
        jsApi.Method("{\"method\":\"event\",\"event\":\"page_tutorial_done\"}");
        jsApi.Method("{\"method\":\"event\",\"event\":\"page_shop_dup\"}");
        jsApi.Method("{\"method\":\"event\",\"event\":\"page_shop_dup\"}");
        assertEquals(List.of("onEventV3 page_tutorial_done null", "onEventV3 page_shop_dup null",
                "onEventV3 page_shop_dup null"), logs("AppLog"));
    }

    @Test
    public void paymentIsTrackedOnEveryPlatform() {
        PnSDK.trackTransaction(game, "gem_100", "GPA.1234", 2.5f, "USD", null);

        assertEquals(List.of("100000000000001 logPurchase 2.5 USD"), logs("AppEventsLogger"));
        assertEquals(List.of("onCharge GPA.1234 gem_100 250 USD google"), logs("TapDB"));
        String purchase = "{\"product_id\":\"gem_100\",\"amount\":2.5,\"currency\":\"USD\","
                + "\"order_id\":\"GPA.1234\",\"channel\":\"google\"}";
        assertEquals(List.of("onEventV3 purchase " + purchase), logs("AppLog"));
        assertEquals(List.of("trackEvent Purchase " + purchase), logs("TikTokBusinessSdk"));
    }
}
