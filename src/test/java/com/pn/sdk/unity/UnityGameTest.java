/*
 * Base class for the Unity tests. Each test starts with a cleared SDK cache, a launcher
 * GameActivity registered in the package manager, a started PnProvider, no stored jwt, and the
 * game set as Unity's current activity. Unity messages are captured by pointing System.out at a
 * buffer, which is put back after each test. Helpers open the page the game started, read the URL
 * a web view last loaded, call the page's JsApi, and sign in the way the login page does.
 */
package com.pn.sdk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.application.PnProvider;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** 宿主：应用启动（PnProvider）、游戏 Activity、Unity（读 UnitySendMessage 的输出）和网页（JsApi.Method）。 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityGameTest {
    /** 游戏的启动 Activity */
    public static class GameActivity extends Activity {
    }

    protected Activity game;
    private final ByteArrayOutputStream unityOut = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startGame() {
        // SDK 的静态缓存在同一进程的各测试间保留，先清掉上一个测试的账户
        PnApplication.tempCache.clear();
        // GameActivity is registered with a MAIN/LAUNCHER filter, so the package manager reports
        // it as the app's launch activity.
        ComponentName main = new ComponentName(RuntimeEnvironment.getApplication(), GameActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        Robolectric.setupContentProvider(PnProvider.class);
        // Removes any jwt a previous test saved persistently.
        PnSP.remove("jwt");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Unity's static current activity is set so that it refers to this test's game.
        UnityPlayer.currentActivity = game;
        stdout = System.out;
        // Autoflush is on, so each printed message lands in the buffer at once.
        System.setOut(new PrintStream(unityOut, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** Unity 收到的消息（UnitySendMessage 打印的 "PnSDKNotification.方法(参数)"），读后清空 */
    protected String unity() {
        // Idles first so messages posted to the main looper are printed before the read. The reset
        // makes each call return only output written since the last call.
        idle();
        String s = unityOut.toString();
        unityOut.reset();
        return s;
    }

    /** 游戏 Activity 启动的 SDK 页面 */
    protected PnMainActivity startedPage() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The page is built from the intent the game started, then idled so its web view has
        // loaded.
        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static PnWebView webView(Activity page) {
        return page.findViewById(R.id.pnWebview);
    }

    protected static String loadedUrl(PnWebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** 网页调用 SDK */
    protected static void page(PnWebView webView, String json) {
        ((JsApi) shadowOf(webView).getJavascriptInterface(JsApi.PNSDK_NATIVE)).Method(json);
        idle();
    }

    /** 在登录页登录：页面保存登录状态与 jwt（负载 payload）并通知 */
    protected void signInByPage(String payload) {
        UnityBridge.signIn("");
        PnWebView login = webView(startedPage());
        // The token is a fixed header, the payload in URL-safe Base64 with no padding or wrapping,
        // and an empty signature. The account that Unity and getAccountInfo later report comes
        // from this payload.
        String jwt = "eyJhbGciOiJub25lIn0." + Base64.encodeToString(payload.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        // privateSigned is saved without persistence and jwt with it. The notice then makes the
        // SDK send the passport notification.
        page(login, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        page(login, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + jwt + "\",\"persistence\":true}");
        page(login, "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
