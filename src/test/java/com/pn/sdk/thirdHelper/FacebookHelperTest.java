/*
 * Drives Facebook login from the SDK login page, and Facebook sharing from the game activity,
 * under Robolectric. Login goes from PnSDK.signIn to the started PnMainActivity, then to its web
 * view's PnSDKNative JsApi, then to a login screen started for result. The page turns that result
 * into a PnSDK.resolvePromise call loaded into the web view; a promise with no result field means
 * the login failed. Sharing is seen through ShareDialog log lines and the result callback. Without
 * the Facebook app it is seen through the toast page loaded in PnMessage's static web view.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.TestHost;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Facebook 登录（登录页发起，结果由 Facebook 登录界面返回）与分享 */
@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
    private Activity game;

    @Before
    public void start() {
        TestHost.start();
        PnUtils.lastClick = 0; // 静态值在测试间保留；新进程中为 0
        game = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
    }

    @Test
    public void loginFailsWhenItCannotStartOrOnCancelAndTakesTheAccountFromTheResult() {
        PnSDK.signIn(game);
        // The login page is built from the intent the game started. Idling the looper lets the
        // page finish loading before its JsApi is read.
        PnMainActivity page = Robolectric.buildActivity(PnMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        PnWebView web = page.findViewById(R.id.pnWebview);
        JsApi jsApi = (JsApi) shadowOf(web).getJavascriptInterface("PnSDKNative");
        ShadowActivity facebook = shadowOf(page);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // 没有能打开 Facebook 登录界面的应用
        // Activity checks are on and nothing is registered to take the login intent, so starting
        // the login screen fails and fb.0 resolves with no result.
        jsApi.Method("{\"method\":\"login\",\"promiseId\":\"fb.0\",\"provider\":\"facebook\",\"extra\":\"\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"fb.0\"})", shadowOf(web).getLastLoadedUrl());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Moves the recorded click time back three, like the step below, so this call counts as a
        // later login than fb.0.
        PnUtils.lastClick -= 3;
        jsApi.Method("{\"method\":\"login\",\"promiseId\":\"fb.1\",\"provider\":\"facebook\",\"extra\":\"\"}");
        ShadowActivity.IntentForResult login = facebook.getNextStartedActivityForResult();
        // Cancelling the login screen also resolves fb.1 with no result.
        facebook.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"fb.1\"})", shadowOf(web).getLastLoadedUrl());

        PnUtils.lastClick -= 3; // 3 秒后再次登录
        jsApi.Method("{\"method\":\"login\",\"promiseId\":\"fb.2\",\"provider\":\"facebook\",\"extra\":\"\"}");
        login = facebook.getNextStartedActivityForResult();
        // The result extras carry the token and the user id. The page's promise gets user_id back
        // as openid, and startsWith leaves the rest of the result unchecked.
        facebook.receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "EAAB-test").putExtra("user_id", "10001"));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith("javascript:PnSDK.resolvePromise({\"promiseId\":\"fb.2\",\"result\":{\"openid\":\"10001\"}"));
    }

    @Test
    public void photoAndLinkFeedsReachTheShareDialog() {
        // Installing the Facebook package is what lets both feeds reach the share dialog; the next
        // test leaves it out.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        List<String> results = new ArrayList<>();

        PnSDK.facebookFeedWithImage(game, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), null, results::add);
        PnSDK.facebookFeedWithMessage(game, "come play", "https://example.com/game", null, results::add);

        // Both callbacks have already run with null by the time of this check. The log shows the
        // 4x3 bitmap as a photo share and the message text as the link's quote.
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertNull(results.get(1));
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareDialog");
        assertEquals("share photos [4x3] mode AUTOMATIC", shared.get(0).msg);
        assertEquals("share link https://example.com/game quote come play mode AUTOMATIC", shared.get(1).msg);
    }

    @Test
    public void missingFacebookAppIsShownAndNothingIsShared() {
        List<String> results = new ArrayList<>();
        PnSDK.facebookFeedWithMessage(game, "come play", "https://example.com/game", null, results::add);
        ShadowLooper.idleMainLooper();

        // Without the package, neither the callback nor the dialog runs. The toast page gets the
        // ALERT_INSTALL_FB message as its page data.
        assertTrue(results.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ShareDialog").isEmpty());
        PnWebView toast = ReflectionHelpers.getStaticField(PnMessage.class, "mPnWebView");
        assertEquals("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html", shadowOf(toast).getLastLoadedUrl());
        assertEquals("{\"msg\":\"ALERT_INSTALL_FB\"}", toast.getPageData());
    }
}
