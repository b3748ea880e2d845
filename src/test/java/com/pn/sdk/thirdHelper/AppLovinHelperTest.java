package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.pn.sdk.PnSDK;
import com.pn.sdk.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** 激励广告：结果以 PnSDKAdRewardsNotification 广播通知游戏 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinHelperTest {
    private Activity game;
    private final List<String> received = new ArrayList<>();

    /** 新进程：尚无广告，也无填充（静态值在测试间保留） */
    @Before
    @After
    public void freshProcess() {
        MaxRewardedAd.setTestFill(null, 0);
        ReflectionHelpers.setStaticField(AppLovinHelper.class, "rewardedAd", null);
    }

    @Before
    public void start() {
        TestHost.start();
        game = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
        game.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("status") + " " + intent.getStringExtra("label")
                        + " " + intent.getIntExtra("amount", 0));
            }
        }, new IntentFilter("PnSDKAdRewardsNotification"), Context.RECEIVER_NOT_EXPORTED);
    }

    private void initAndShowAd() {
        PnSDK.initWithAppID(game, "1001", "test-key", "google", "en", null);
        ShadowLooper.idleMainLooper();
        PnSDK.showAdWithExtra(game, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void filledAdShowsAndRewards() {
        MaxRewardedAd.setTestFill("coins", 5);
        initAndShowAd();
        // start、complete、reward 三个广播共用一个 Intent，Robolectric 投递时读到的都是最后的 reward
        assertEquals(List.of("reward coins 5", "reward coins 5", "reward coins 5"), received);
    }

    @Test
    public void noFillSendsCancel() {
        initAndShowAd();
        assertEquals(List.of("cancel null 0"), received);
    }
}
