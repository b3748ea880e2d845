package com.pn.sdk.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.pn.sdk.PnSDK;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wxapi.BaseWXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** QQ, WeChat and one-tap phone sign-in from the login page; the Aliyun push channel at start. */
@RunWith(RobolectricTestRunner.class)
public class ChinaSignInTest extends CnTestBase {

    /** The game's own WXEntryActivity (package .wxapi), as a game declares it. */
    public static class WXEntryActivity extends BaseWXEntryActivity {
    }

    private void login(String provider) {
        PnSDK.signIn(game); // the game opens the login page
        openPage(nextStarted("PnMainActivity"));
        PnUtils.lastClick = 0;
        js.Method("{\"method\":\"login\",\"promiseId\":\"login.1\",\"provider\":\"" + provider + "\",\"extra\":\"\"}");
        ShadowLooper.idleMainLooper();
    }

    /** A sign-in that succeeded opens the requestLogin page with the account for the server. */
    private void assertRequestLoginWith(String provider, String openid) {
        Intent next = nextStarted("PnMainActivity");
        assertNotNull(next);
        assertEquals("requestLogin", next.getStringExtra("type"));
        String pageData = next.getBundleExtra("bundle").getString("result");
        assertTrue(pageData, pageData.contains("\"provider\":\"" + provider + "\"") && pageData.contains("\"openid\":\"" + openid + "\""));
    }

    private void assertPageToldFailure() {
        String js = sentToPage();
        assertTrue(js, js.startsWith("javascript:PnSDK.resolvePromise(") && js.contains("login.1") && !js.contains("openid"));
    }

    @Test
    public void qqLoginTakesTheAccountFromTheResultAndFailsOnCancel() {
        login("qq");
        Intent result = new Intent().putExtra("key_response", "{\"ret\":0,\"openid\":\"QQ-OPENID\",\"access_token\":\"QQ-TOKEN\"}");
        shadowOf(page).callOnActivityResult(11101, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertRequestLoginWith("qq", "QQ-OPENID");

        login("qq");
        shadowOf(page).callOnActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertPageToldFailure();
    }

    @Test
    public void wechatLoginTakesTheCodeFromTheEntryActivityAndFailsOnCancel() {
        installWechat();
        login("wechat");
        Intent resp = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "WX-CODE").putExtra("_wxapi_sendauth_resp_state", "login");
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get();
        assertTrue(entry.isFinishing());
        assertRequestLoginWith("wechat", "WX-CODE");

        login("wechat");
        Intent cancel = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", -2);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, cancel).setup().get().isFinishing());
        assertPageToldFailure();
    }

    @Test
    public void oneTapPhoneLoginGivesTheHandedBackTokenElseFails() {
        PhoneNumberAuthHelper.setTestToken("PHONE-TOKEN");
        login("atauth");
        assertRequestLoginWith("atauth", "PHONE-TOKEN");

        login("atauth");
        assertPageToldFailure();
    }

    @Test
    public void pushChannelRegistersAtStartAndKeepsItsDeviceId() {
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertNotNull(deviceId);
        assertEquals(deviceId, PnSP.get("oneToken", ""));
    }
}
