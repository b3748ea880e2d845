/*
 * Tests TapTap login started from the SDK login page. The tapLogin helper sends the page's JsApi a
 * login request, builds the TapLoginActivity the page started, answers the activity that screen
 * started for result, and checks the screen finishes. The page then resolves the promise. A cancel
 * resolves with no result, while a success makes the page start a passport request carrying the
 * token.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.TestHost;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;
import com.taptap.sdk.TapLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** TapTap 登录：登录页发起，结果由 TapTap 登录界面返回 */
@RunWith(RobolectricTestRunner.class)
public class TapHelperTest {
    private Activity game;

    @Before
    public void start() {
        TestHost.start();
        PnUtils.lastClick = 0; // 静态值在测试间保留；新进程中为 0
        game = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
    }

    /** 登录页发起 TapTap 登录，TapTap 登录界面返回结果 */
    private void tapLogin(JsApi jsApi, PnMainActivity page, String promiseId, int resultCode, Intent result) {
        jsApi.Method("{\"method\":\"login\",\"promiseId\":\"" + promiseId + "\",\"provider\":\"taptap\",\"extra\":\"\"}");
        // The TapTap screen is only created, not resumed. It has already started its login for
        // result by then, and receiveResult answers it.
        TapLoginActivity sdkScreen = Robolectric.buildActivity(TapLoginActivity.class,
                shadowOf(page).getNextStartedActivity()).create().get();
        ShadowActivity tap = shadowOf(sdkScreen);
        tap.receiveResult(tap.getNextStartedActivityForResult().intent, resultCode, result);
        ShadowLooper.idleMainLooper();
        // Each result, cancel or success, must close the TapTap screen.
        assertTrue(sdkScreen.isFinishing());
    }

    @Test
    public void tapLoginFailsOnCancelAndSendsTheTokenToThePassportPage() throws Exception {
        PnSDK.signIn(game);
        PnMainActivity page = Robolectric.buildActivity(PnMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        PnWebView web = page.findViewById(R.id.pnWebview);
        JsApi jsApi = (JsApi) shadowOf(web).getJavascriptInterface("PnSDKNative");

        tapLogin(jsApi, page, "tap.1", Activity.RESULT_CANCELED, null);
        assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"tap.1\"})", shadowOf(web).getLastLoadedUrl());

        PnUtils.lastClick -= 3; // 3 秒后再次登录
        tapLogin(jsApi, page, "tap.2", Activity.RESULT_OK, new Intent().putExtra("kid", "k-1")
                .putExtra("access_token", "tap-token").putExtra("mac_key", "mac-1"));
        // On success the page starts a requestLogin activity. Its bundle holds a JSON result with
        // provider taptap and openid set to a JSON string of the token fields, so openid is parsed
        // a second time.
        Intent passport = shadowOf(page).getNextStartedActivity();
        assertEquals("requestLogin", passport.getStringExtra("type"));
        JSONObject params = new JSONObject(passport.getBundleExtra("bundle").getString("result"));
        assertEquals("taptap", params.getString("provider"));
        JSONObject token = new JSONObject(params.getString("openid"));
        assertEquals("tap-token", token.getString("access_token"));
        assertEquals("mac-1", token.getString("mac_key"));
    }
}
