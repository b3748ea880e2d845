/*
 * Tests the login page's QQ, WeChat and one-tap phone sign-in, Alibaba push registration, and push
 * plus anti-addiction checks for the cn region. login opens the login page from PnSDK.signIn and
 * calls the page's login method for promise login.1. Success is seen as a new PnMainActivity of
 * type requestLogin whose bundle result holds the provider and openid; failure as a resolvePromise
 * on login.1 with no openid. QQ answers through onActivityResult with request code 11101, WeChat
 * through the game's WXEntryActivity, and phone login through a token set before the call.
 */
package com.pn.sdk.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.pn.sdk.PnSDK;
import com.pn.sdk.TestHost;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wxapi.BaseWXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** 登录页的 QQ、微信和一键登录；阿里推送通道；国内包（region cn）的推送注册与防沉迷。 */
@RunWith(RobolectricTestRunner.class)
public class ChinaSignInTest extends CnTestBase {

    /** 游戏自己的 WXEntryActivity（.wxapi 包下），如游戏所声明 */
    public static class WXEntryActivity extends BaseWXEntryActivity {
    }

    private void login(String provider) {
        PnSDK.signIn(game); // 游戏打开登录页
        openPage(nextStarted("PnMainActivity"));
        // lastClick is cleared before every login call because several tests call login more than
        // once in a row.
        PnUtils.lastClick = 0;
        js.Method("{\"method\":\"login\",\"promiseId\":\"login.1\",\"provider\":\"" + provider + "\",\"extra\":\"\"}");
        ShadowLooper.idleMainLooper();
    }

    /** 登录成功后打开 requestLogin 页面，把帐号交给服务器 */
    private void assertRequestLoginWith(String provider, String openid) {
        // nextStarted skips and drops other started activities until one ending in PnMainActivity
        // appears.
        Intent next = nextStarted("PnMainActivity");
        assertNotNull(next);
        assertEquals("requestLogin", next.getStringExtra("type"));
        // The account data is a JSON string under "result" in the page's bundle, checked by
        // substring for provider and openid.
        String pageData = next.getBundleExtra("bundle").getString("result");
        assertTrue(pageData, pageData.contains("\"provider\":\"" + provider + "\"") && pageData.contains("\"openid\":\"" + openid + "\""));
    }

    private void assertPageToldFailure() {
        String js = sentToPage();
        // A failure answer resolves login.1 but carries no openid at all.
        assertTrue(js, js.startsWith("javascript:PnSDK.resolvePromise(") && js.contains("login.1") && !js.contains("openid"));
    }

    @Test
    public void qqLoginTakesTheAccountFromTheResultAndFailsOnCancel() {
        login("qq");
        // key_response holds QQ's JSON answer; ret 0 with openid and access_token is a successful
        // sign-in.
        Intent result = new Intent().putExtra("key_response", "{\"ret\":0,\"openid\":\"QQ-OPENID\",\"access_token\":\"QQ-TOKEN\"}");
        shadowOf(page).callOnActivityResult(11101, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertRequestLoginWith("qq", "QQ-OPENID");

        login("qq");
        // A cancelled result with null data must still end in a failure answer to the page.
        shadowOf(page).callOnActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertPageToldFailure();
    }

    @Test
    public void wechatLoginTakesTheCodeFromTheEntryActivityAndFailsOnCancelOrError() {
        installWechat();
        login("wechat");
        // Command type 1 with errcode 0 is a successful auth answer; the token WX-CODE then
        // appears as the openid sent to the server.
        Intent resp = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "WX-CODE").putExtra("_wxapi_sendauth_resp_state", "login");
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get();
        assertTrue(entry.isFinishing());
        assertRequestLoginWith("wechat", "WX-CODE");

        login("wechat");
        // errcode -2 is a cancel; no token is given, so the page must be told of failure.
        Intent cancel = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", -2);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, cancel).setup().get().isFinishing());
        assertPageToldFailure();

        login("wechat");
        Intent failed = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", -1)
                .putExtra("_wxapi_sendauth_resp_state", "login"); // 一般错误 ERR_COMM
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, failed).setup().get().isFinishing());
        assertPageToldFailure();
    }

    @Test
    public void oneTapPhoneLoginGivesTheHandedBackTokenElseFails() {
        // The second atauth login in this test expects failure, so the token set here serves only
        // the first login.
        PhoneNumberAuthHelper.setTestToken("PHONE-TOKEN");
        login("atauth");
        assertRequestLoginWith("atauth", "PHONE-TOKEN");

        login("atauth");
        assertPageToldFailure();
    }

    @Test
    public void pushChannelRegistersAtStartAndKeepsItsDeviceId() {
        // The push service was registered during startGame, and its device id is the value stored
        // under oneToken.
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertNotNull(deviceId);
        assertEquals(deviceId, PnSP.get("oneToken", ""));
    }

    @Test
    @Config(shadows = TestHost.Pages.class)
    public void chinaRegionRegistersPushAtInitAndChecksAntiAddictionOfSignedInPlayers() throws Exception {
        // The static config is switched to cn, and oneToken is removed so the check below proves
        // registration happened again during init.
        PnApplication.configJSONObject.put("region", "cn"); // 国内包（config.json 的 region）
        PnSP.remove("oneToken");
        PnApplication.isForground = false;
        game = Robolectric.buildActivity(Activity.class).setup().get(); // 回到前台：防沉迷定时任务开始
        PnSDK.initWithAppID(game, "test-app", "test-key", "test", "zh", null); // 国内包在初始化时注册阿里推送
        ShadowLooper.idleMainLooper();
        assertFalse(PnUtils.getOneToken().isEmpty());
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), PnUtils.getOneToken());

        // Marks the player as signed in, which the timed check needs before it loads the
        // anti-addiction page.
        PnApplication.tempCache.put("privateSigned", "true"); // 页面登录后保存
        assertNull(TestHost.Pages.LOADED.get("antiaddiction.html"));
        // Moving the main looper clock 120 seconds ahead runs the timed task, which then loads
        // antiaddiction.html.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertNotNull(TestHost.Pages.LOADED.get("antiaddiction.html"));
    }
}
