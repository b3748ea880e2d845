/*
 * Checks the Unity bridge's account calls against what the SDK stores and what Unity receives.
 * Calls go in through UnityBridge as JSON strings. Effects are read from PnUtils settings, the Api
 * class's static background web view, the started login page, PnSDK.getAccountInfo and the Unity
 * output gathered by the base class. Sign-in is done the way the login page does it, through
 * signInByPage.
 */
package com.pn.sdk.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

/** Unity 的账户相关调用：初始化、登录（页面）、静默登录、账户信息、登出、语言、FCM token。 */
public class UnityAccountTest extends UnityGameTest {

    private static final String INIT = "{\"appID\":\"1001\",\"appKey\":\"k-1\",\"channel\":\"google\",\"langID\":\"en\"}";

    /** Api 在后台 WebView 中加载的页面（init.html、静默登录的 main.html） */
    private static PnWebView apiWebView() throws Exception {
        // pnWebView is a private static field, so it is read by reflection with a null target.
        Field f = Api.class.getDeclaredField("pnWebView");
        f.setAccessible(true);
        return (PnWebView) f.get(null);
    }

    @Test
    public void initSavesTheAppAndLoadsTheInitPage() throws Exception {
        // All four INIT values come back through PnUtils. init.html loads in the background view,
        // not in a started screen.
        UnityBridge.initWithAppID(INIT);
        idle();
        assertEquals("1001", PnUtils.getAppId());
        assertEquals("k-1", PnUtils.getAppKey());
        assertEquals("google", PnUtils.getChannel());
        assertEquals("en", PnUtils.getLanguage());
        assertTrue(loadedUrl(apiWebView()).endsWith("/pages/init.html"));
    }

    @Test
    public void signInOpensTheLoginPage() {
        UnityBridge.signIn("");
        Intent started = shadowOf(game).peekNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), started.getComponent().getClassName());
        PnWebView login = webView(startedPage());
        assertEquals("file:///android_asset/pnsdk/ui/assets/html/pages/main.html", loadedUrl(login));
    }

    @Test
    public void muteSignInLoadsTheLoginPageWithoutAScreen() throws Exception {
        UnityBridge.muteSignIn("");
        idle();
        // Mute sign-in starts no activity. The background view loads main.html with mute page data
        // instead.
        assertNull(shadowOf(game).getNextStartedActivity());
        PnWebView web = apiWebView();
        assertTrue(loadedUrl(web).endsWith("/pages/main.html"));
        assertEquals("{\"mute\":true}", web.getPageData());
    }

    @Test
    public void unityGetsTheAccountThePageSaved() {
        // The payload sends age as a string and guest as a boolean. Unity receives them as the
        // numbers 16 and 1, and the account map holds age as an Integer.
        signInByPage("{\"uid\":\"10001\",\"age\":\"16\",\"guest\":true,\"idmd5\":\"e10adc39\"}");
        String unity = unity();
        assertTrue(unity, unity.contains("PnSDKNotification.PnSDKPassportNotification({\"userInfo\":{\"uid\":\"10001\""));
        assertTrue(unity, unity.contains("\"age\":16"));
        assertTrue(unity, unity.contains("\"guest\":1"));
        Map<String, Object> info = PnSDK.getAccountInfo();
        assertEquals("e10adc39", info.get("idmd5"));
        assertEquals(Integer.valueOf(16), info.get("age"));
    }

    @Test
    public void passportWithoutSignInGivesUnityNoAccount() {
        UnityBridge.signIn("");
        // A passport notice with no saved sign-in sends Unity the notification with no arguments,
        // and there is no account.
        page(webView(startedPage()), "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
        assertTrue(unity().contains("PnSDKNotification.PnSDKPassportNotification()"));
        assertNull(PnSDK.getAccountInfo());
    }

    @Test
    public void signOutForgetsTheAccount() {
        signInByPage("{\"uid\":\"10001\",\"age\":18,\"guest\":0}");
        // Reading here discards the sign-in notification, so the next read holds only sign-out
        // output.
        unity();
        // Sign-out sends the empty notification, clears the signed flag and the account, and
        // empties the stored jwt.
        UnityBridge.signOut("");
        assertTrue(unity().contains("PnSDKNotification.PnSDKPassportNotification()"));
        assertFalse(Api.isSigned());
        assertNull(PnSDK.getAccountInfo());
        assertEquals("", PnSP.get("jwt", ""));
    }

    @Test
    public void setLanguageIsWhatPagesRead() {
        UnityBridge.setLanguage("{\"langID\":\"ja\"}");
        UnityBridge.signIn("");
        PnWebView login = webView(startedPage());
        // The page asks for params and gets them back in a loaded javascript URL, with the
        // language set from Unity under key l.
        page(login, "{\"method\":\"params\",\"promiseId\":\"p.1\"}");
        assertTrue(loadedUrl(login), loadedUrl(login).contains("\"l\":\"ja\""));
    }

    @Test
    public void unityQueriesTheFcmToken() {
        UnityBridge.initWithAppID(INIT);
        idle();
        String token = PnUtils.getFirebaseToken();
        assertFalse(token.isEmpty());
        // The token must exist after init. The query result carries it as userInfo under the
        // object FCMToken.
        UnityBridge.query("{\"key\":\"FCMToken\"}");
        assertTrue(unity().contains("PnSDKNotification.PnSDKQueryResult({\"object\":\"FCMToken\",\"userInfo\":\"" + token + "\"})"));
    }
}
