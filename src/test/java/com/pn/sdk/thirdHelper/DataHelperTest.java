/*
 * Checks that one game event sent through PnSDK.evtTrack reaches all three analytics log tags on
 * every call. The setup starts the host, builds the game activity and then clears the shadow log,
 * so the assertions see only lines the test wrote. The logs helper returns one tag's messages in
 * the order they were logged.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;

import android.app.Activity;

import com.pn.sdk.PnSDK;
import com.pn.sdk.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** 游戏事件统计，经 DataHelper 分发给 config.json 中配置的统计平台（页面事件只记一次，见 JsApiTest） */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private Activity game;

    @Before
    public void start() {
        TestHost.start();
        game = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
        // Cleared after activity setup, so log lines written while the SDK starts never reach the
        // assertions.
        ShadowLog.reset();
    }

    private static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) list.add(item.msg);
        return list;
    }

    @Test
    public void gameEventsAreTrackedEachTime() {
        // The event is tracked twice, and each tag must show two identical lines, so a repeated
        // event is never dropped.
        PnSDK.evtTrack(game, "level_up");
        PnSDK.evtTrack(game, "level_up");
        assertEquals(List.of("100000000000001 logEvent level_up", "100000000000001 logEvent level_up"),
                logs("AppEventsLogger"));
        assertEquals(List.of("onEventV3 level_up null", "onEventV3 level_up null"), logs("AppLog"));
        assertEquals(List.of("trackEvent level_up null", "trackEvent level_up null"), logs("TikTokBusinessSdk"));
    }
}
