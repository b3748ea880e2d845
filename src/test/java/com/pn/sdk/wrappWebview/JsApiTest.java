/*
 * Acts as SDK pages calling JsApi.Method(json) for login, saved values, notices to the game,
 * toasts, translation, clipboard, events and ads. Each test checks the native side: started
 * activities, the resolvePromise URL loaded back into the page, saved preferences, broadcasts and
 * log lines. Login tests first set PnUtils.lastClick to 0 because a login within 3 seconds of the
 * previous click is ignored. Sign-in results are delivered to the activity with receiveResult, and
 * then the main looper runs so the answer reaches the page. Static switches a test changes, the OS
 * brand and the log output flag, are set back before it ends.
 */
package com.pn.sdk.wrappWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;


import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.huawei.system.BuildEx;
import com.netease.nis.quicklogin.QuickLogin;
import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.TestHost;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;



/** 扮演页面：调用页面所在 WebView 的 JsApi.Method(json)，从 WebView 最后加载的 URL 读取回调给页面的结果 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Pages.class)
public class JsApiTest extends PageTestBase {
    /**
     * Returns the last broadcast with the action, or null if none was sent. Each later match
     * overwrites found, so the newest one wins.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void loginWithGoogleGivesTheAccountToThePage() {
        PnUtils.lastClick = 0; // 距上一次登录已超过3秒
        // Google login starts the sign-in activity for a result.
        page("{'method':'login','promiseId':'l.1','provider':'google','extra':''}");
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle account = new Bundle();
        account.putString("id", "g-42");
        account.putString("email", "a@b.c");
        // The result carries the account as a bundle under EXTRA_ACCOUNT. Its id becomes openid in
        // the page's answer, and the provider is saved as loginType.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        ShadowLooper.idleMainLooper();
        String js = shadowOf(top().getPnWebview()).getLastLoadedUrl();
        assertTrue(js, js.contains("\"promiseId\":\"l.1\"") && js.contains("\"openid\":\"g-42\"") && js.contains("a@b.c"));
        assertEquals("google", PnSP.get("loginType", ""));

        // 3秒内再次点击登录被忽略
        page("{'method':'login','promiseId':'l.2','provider':'google','extra':''}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledGoogleLoginGivesThePageNoAccount() {
        PnUtils.lastClick = 0;
        page("{'method':'login','promiseId':'l.3','provider':'google','extra':''}");
        // A cancelled result with no data still resolves the promise, but with only promiseId and
        // no account fields.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"l.3\"})", shadowOf(top().getPnWebview()).getLastLoadedUrl());
    }

    @Test
    public void googleLoginAsksForTheIdTokenAfterALoginWithout() {
        PnUtils.lastClick = 0;
        page("{'method':'login','promiseId':'l.5','provider':'google','extra':''}");
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Default true makes the check fail if the extra is missing: an empty extra must
        // explicitly not request an id token.
        assertFalse(signIn.getBooleanExtra(GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED, true));

        // Reset again because the previous login click was less than 3 seconds ago.
        PnUtils.lastClick = 0;
        page("{'method':'login','promiseId':'l.6','provider':'google','extra':'idtoken'}");
        signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The extra idtoken makes sign-in ask for the token. Default false makes a missing extra
        // fail here.
        assertTrue(signIn.getBooleanExtra(GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED, false));
    }

    @Test
    public void ntauthLoginRequestsLoginWithTheTokenOrAnswersWithoutAccount() {
        PnUtils.lastClick = 0;
        // 没有 token（取号失败）：页面的 promise 不带帐号
        assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"l.8\"})",
                page("{'method':'login','promiseId':'l.8','provider':'ntauth','extra':''}"));
        assertFalse(activity.isFinishing());

        PnUtils.lastClick = 0;
        QuickLogin.setTestToken("nt-token"); // 用户在一键登录授权页确认了本机号码
        page("{'method':'login','promiseId':'l.4','provider':'ntauth','extra':''}");
        // With a token, the page's activity finishes and a new PnMainActivity of type
        // TYPE_REQUEST_LOGIN starts. Its result JSON carries the token as openid and the empty
        // extra.
        assertTrue(activity.isFinishing());
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PnMainActivity.TYPE_REQUEST_LOGIN, request.getStringExtra("type"));
        assertEquals("{\"target\":\"requestLogin\",\"provider\":\"ntauth\",\"openid\":\"nt-token\",\"extra\":\"\"}",
                request.getBundleExtra("bundle").getString("result"));
    }

    @Test
    public void saveGetParamsAndLogout() {
        // privateSigned is saved with persistence false and jwt with persistence true. Each get
        // below reads from the same kind of storage its save used.
        page("{'method':'save','key':'privateSigned','value':'true','persistence':false}");
        page("{'method':'save','key':'jwt','value':'eyJhbGciOiJub25lIn0.eyJ1aWQiOiJ1MSJ9.c2ln','persistence':true}");
        assertTrue(page("{'method':'get','promiseId':'g.1','key':'jwt','defaultvalue':'','persistence':true}").contains("eyJ1aWQiOiJ1MSJ9"));
        assertTrue(page("{'method':'get','promiseId':'g.2','key':'privateSigned'}").contains("\"result\":\"true\""));
        // params includes the non-persistent value.
        assertTrue(page("{'method':'params','promiseId':'p.1'}").contains("\"privateSigned\":\"true\""));
        assertTrue(Api.isSigned());

        // Logout undoes both saves. The session is no longer signed, the stored jwt is empty, and
        // the game is told by a passport broadcast.
        page("{'method':'logout'}");
        assertFalse(Api.isSigned());
        assertEquals("", PnSP.get("jwt", ""));
        assertTrue(lastBroadcast("PnSDKPassportNotification") != null);
    }

    @Test
    public void notifyTellsTheGame() {
        // The term notice's data is parsed, and agree true is stored as termsAgree as well as
        // broadcast.
        page("{'method':'notify','notice':'PnSDKTermNotification','data':'{\\'agree\\':true}'}");
        assertEquals(true, PnSP.get("termsAgree", false));
        assertTrue(lastBroadcast("PnSDKTermNotification") != null);

        page("{'method':'notify','notice':'PnSDKPassportNotification'}");
        assertTrue(lastBroadcast("PnSDKPassportNotification") != null);

        // For a payment request the data is a bare product id, passed to the game as the productid
        // extra.
        page("{'method':'notify','notice':'PnSDKRequestPaymentNotification','data':'gem_1'}");
        assertEquals("gem_1", lastBroadcast("PnSDKRequestPaymentNotification").getStringExtra("productid"));

        // Each field of the payment data becomes an extra of the broadcast.
        page("{'method':'notify','notice':'PnSDKPaymentNotification','data':'{\\'productid\\':\\'gem_1\\',\\'nonce\\':\\'n1\\',\\'orderid\\':\\'o1\\',\\'transactionid\\':\\'t1\\'}'}");
        Intent paid = lastBroadcast("PnSDKPaymentNotification");
        assertEquals("o1", paid.getStringExtra("orderid"));
        assertEquals("t1", paid.getStringExtra("transactionid"));

        // 没有充值结果 = 充值失败
        page("{'method':'notify','notice':'PnSDKPaymentNotification'}");
        assertEquals("", lastBroadcast("PnSDKPaymentNotification").getStringExtra("productid"));
    }

    @Test
    public void toastsTranslateAndClipboard() {
        page("{'method':'toast','msg':'ERROR_NOT_LOGIN'}");
        // toast opens toast.html with the message key, untranslated, as its page data.
        assertEquals("{\"msg\":\"ERROR_NOT_LOGIN\"}", ((PnWebView) TestHost.Pages.LOADED.get("toast.html")).getPageData());
        // androidToast shows the text in a native dialog instead of a page.
        page("{'method':'androidToast','msg':'hello'}");
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_toast);
        assertEquals("hello", msg.getText().toString());

        // translate adds the given key/text pairs to the table getTextTranslate reads, and
        // broadcasts permissionMsgUpdate.
        page("{'method':'translate','json':'{\\'ERROR_GOOGLE_12501\\':\\'Cancelled\\'}'}");
        assertEquals("Cancelled", PnUtils.getTextTranslate("ERROR_GOOGLE_12501"));
        assertTrue(lastBroadcast("permissionMsgUpdate") != null);

        // With data the clipboard is written. Without data the promise resolves with the current
        // clip.
        page("{'method':'clipboard','promiseId':'c.1','data':'code-123'}");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        assertEquals("code-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(page("{'method':'clipboard','promiseId':'c.2'}").contains("\"result\":\"code-123\""));

        // Writing debug.pnlog.output and then reading it back turns log output on. The static flag
        // is reset afterwards so other tests keep the default.
        page("{'method':'clipboard','promiseId':'c.3','data':'debug.pnlog.output'}");
        page("{'method':'clipboard','promiseId':'c.4'}");
        assertTrue(PnLog.isOutLog);
        PnLog.isOutLog = false;
    }

    @Test
    public void translatedMessageWithAParamIsShownAfterAnother() {
        page("{'method':'toast','msg':'ERROR_NOT_LOGIN'}");
        // toast.html is already open from the first message. The second message, with its
        // parameter, must become the page data once the main looper runs.
        PnMessage.showMessageTranslate("ERROR_INFO_RETRY", "09"); // 商店的重试提示
        ShadowLooper.idleMainLooper();
        assertEquals("{\"key\":\"ERROR_INFO_RETRY\",\"param\":\"09\"}", ((PnWebView) TestHost.Pages.LOADED.get("toast.html")).getPageData());
    }

    @Test
    public void eventIsTrackedOnceUnlessDup() {
        // tutorial_done is tracked once although it is sent twice, while reward_dup is tracked on
        // both calls. Counts are log lines under the tag that start with the event call.
        page("{'method':'event','event':'tutorial_done'}");
        page("{'method':'event','event':'tutorial_done'}");
        page("{'method':'event','event':'reward_dup'}");
        page("{'method':'event','event':'reward_dup'}");
        assertEquals(1, count("AppLog", "onEventV3 tutorial_done"));
        assertEquals(2, count("AppLog", "onEventV3 reward_dup"));
    }

    @Test
    public void huaweiLoginOnlyOnHarmonyOSWithTheAccountOfTheResult() {
        // 不是鸿蒙系统：页面的华为登录不拉起登录页
        PnUtils.lastClick = 0;
        // On a brand other than harmony, the huawei provider starts no sign-in activity.
        page("{'method':'login','promiseId':'l.5','provider':'huawei','extra':''}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // 鸿蒙系统：帐号来自交回 PnMainActivity.onActivityResult 的结果 Intent，取消 = 没有帐号
        BuildEx.setTestOsBrand("harmony");
        try {
            PnUtils.lastClick = 0;
            page("{'method':'login','promiseId':'l.9','provider':'huawei','extra':''}");
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The result extras openId, idToken and email become openid, idtoken and the email in
            // the page's answer.
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                    new Intent().putExtra("openId", "hw-1").putExtra("idToken", "hw-tok").putExtra("email", "h@w.c"));
            ShadowLooper.idleMainLooper();
            String js = shadowOf(top().getPnWebview()).getLastLoadedUrl();
            assertTrue(js, js.contains("\"promiseId\":\"l.9\"") && js.contains("\"openid\":\"hw-1\"")
                    && js.contains("\"idtoken\":\"hw-tok\"") && js.contains("h@w.c"));
            assertEquals("huawei", PnSP.get("loginType", ""));

            // A second attempt, after resetting the click guard, is cancelled, so the promise
            // resolves with only its id.
            PnUtils.lastClick = 0;
            page("{'method':'login','promiseId':'l.10','provider':'huawei','extra':''}");
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:PnSDK.resolvePromise({\"promiseId\":\"l.10\"})", shadowOf(top().getPnWebview()).getLastLoadedUrl());
        } finally {
            BuildEx.setTestOsBrand("android");
        }
    }

    @Test
    public void smsAndEmailLoginOpenTheirPages() {
        // Builds its own controller so the next intent can be delivered to this running activity.
        ActivityController<PnMainActivity> main = Robolectric.buildActivity(PnMainActivity.class).setup();
        activity = main.get();
        PnUtils.lastClick = 0;
        page("{'method':'login','promiseId':'l.6','provider':'sms','extra':''}");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // SMS login restarts PnMainActivity with FLAG_ACTIVITY_SINGLE_TOP as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, sms.getFlags());
        main.pause().newIntent(sms).resume(); // SINGLE_TOP：交给当前的 PnMainActivity，短信登录页替换主页面
        ShadowLooper.idleMainLooper();
        // Still one page, now carrying the requestSmsLogin page data.
        assertEquals(1, pages().size());
        assertTrue(page("{'method':'pageData','promiseId':'d.2'}").contains("\"target\":\"requestSmsLogin\""));

        // 绑定邮箱：新开 PnMainActivity
        PnUtils.lastClick = 0;
        // Email login with extra bind starts an intent with no flags. The test builds a new
        // activity from it, whose page data carries the target and the extra.
        page("{'method':'login','promiseId':'l.7','provider':'email','extra':'bind'}");
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, email.getFlags());
        activity = Robolectric.buildActivity(PnMainActivity.class, email).setup().get();
        ShadowLooper.idleMainLooper();
        String data = page("{'method':'pageData','promiseId':'d.3'}");
        assertTrue(data, data.contains("\"target\":\"requestEmailLogin\"") && data.contains("\"extra\":\"bind\""));
    }

    @Test
    public void showAdFromThePageOpensTheDebuggerOnlyWithDebug() {
        // debug true in the extra opens the mediation debugger and sends no reward notification.
        page("{'method':'showAd','extra':'{\\'debug\\':true}'}");
        assertEquals(1, count("AppLovinSdk", "showMediationDebugger"));
        assertNull(lastBroadcast("PnSDKAdRewardsNotification"));
        // An empty extra tries to show a rewarded ad, and the game gets the cancel status.
        page("{'method':'showAd','extra':'{}'}");
        assertEquals("cancel", lastBroadcast("PnSDKAdRewardsNotification").getStringExtra("status")); // 无填充
    }

    /**
     * Counts a tag's log lines whose message starts with the prefix, so an event call can be
     * matched without the rest of the line.
     */
    private static int count(String tag, String prefix) {
        int n = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) n++;
        }
        return n;
    }

}
