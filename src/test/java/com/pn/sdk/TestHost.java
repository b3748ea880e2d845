/*
 * Robolectric helpers that act as the game, the system and SDK web pages. start() registers a
 * launcher activity and boots PnProvider. page() invokes the JsApi bridge of a recorded WebView
 * and returns its last loaded URL. The Pages shadow records each WebView that loads a page under
 * JsApi.HTML_BASE_PATH. Tests must list Pages in @Config shadows, or LOADED stays empty.
 */
package com.pn.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.pn.sdk.application.PnProvider;
import com.pn.sdk.wrappWebview.JsApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** 测试扮演宿主：游戏（启动页）、系统（启动 SDK 的 Provider、WebView）和网页（调用 JsApi.Method） */
public class TestHost {

    /** 游戏的启动 Activity */
    public static class GameActivity extends Activity {
    }

    /** 游戏安装后启动：清单中的启动页，系统创建 SDK 的 PnProvider */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName game = new ComponentName(app, GameActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering GameActivity with a main launcher filter lets startup find it as the
        // package's launch activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // Cleared before the provider starts, so pages loaded during startup are recorded fresh
        // for each test.
        Pages.LOADED.clear();
        Robolectric.setupContentProvider(PnProvider.class);
        return app;
    }

    /** 页面调用 Method（json 中的 ' 换成 "），返回该 WebView 最后加载的 URL（回调页面的 javascript:...） */
    public static String page(WebView page, String json) {
        ((JsApi) shadowOf(page).getJavascriptInterface(JsApi.PNSDK_NATIVE)).Method(json.replace('\'', '"'));
        // Lets main-looper tasks queued by the call run, so any loadUrl they do is visible before
        // the result is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(page).getLastLoadedUrl();
    }

    /** 系统 WebView：记下加载 SDK 页面的 WebView（页面文件名 → WebView），测试据此扮演该页面 */
    @Implements(WebView.class)
    public static class Pages extends ShadowWebView {
        /**
         * Static and shared across tests; start() clears it.
         */
        public static final Map<String, WebView> LOADED = new HashMap<>();

        @RealObject
        private WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            // Keyed by the path after the base, so base + "alive.html" is stored under
            // "alive.html". A later load with the same name replaces the entry.
            if (url.startsWith(JsApi.HTML_BASE_PATH)) {
                LOADED.put(url.substring(JsApi.HTML_BASE_PATH.length()), real);
            }
        }
    }
}
