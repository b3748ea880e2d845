/*
 * Shared setup for the China tests: before each test it starts the SDK provider, creates a game
 * activity and initialises PnSDK, keeping app, game, page and js in package-visible fields the
 * subclasses use. openPage has to run before sentToPage, because sentToPage reads the WebView of
 * the page that openPage stored.
 */
package com.pn.sdk.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnProvider;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.wrappWebview.JsApi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** 宿主：应用启动（Provider）、游戏 Activity 初始化 PnSDK、页面调用 JsApi */
abstract class CnTestBase {
    Application app;
    Activity game;
    PnMainActivity page;
    JsApi js;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PnProvider.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PnSDK.initWithAppID(game, "test-app", "test-key", "test", "zh", null);
        // Idling lets work posted by initWithAppID finish before any test step runs.
        ShadowLooper.idleMainLooper();
    }

    /** 设备上装有微信 */
    void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the com.tencent.mm package makes WeChat count as installed on the device.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** 按 SDK 启动的方式打开 PnSDK 页面，返回其网页调用的 JsApi */
    JsApi openPage(Intent intent) {
        page = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The fragment in frameLayout owns the WebView; the JsApi registered under PNSDK_NATIVE is
        // the object the page's script calls.
        BaseFragment f = (BaseFragment) page.getFragmentManager().findFragmentById(R.id.frameLayout);
        js = (JsApi) shadowOf(f.getPnWebview()).getJavascriptInterface(JsApi.PNSDK_NATIVE);
        return js;
    }

    /** Java 最后回给页面的内容 */
    String sentToPage() {
        ShadowLooper.idleMainLooper();
        BaseFragment f = (BaseFragment) page.getFragmentManager().findFragmentById(R.id.frameLayout);
        // The latest loaded URL is the last javascript: call sent to the page; the idle before it
        // lets posted calls arrive.
        return shadowOf(f.getPnWebview()).getLastLoadedUrl();
    }

    /** 下一个被启动的、类名以 classSuffix 结尾的 Activity */
    Intent nextStarted(String classSuffix) {
        Intent i;
        // Each call takes entries off the started-activity queue, so non-matching ones are dropped
        // for good; null when none matches.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(classSuffix)) {
                return i;
            }
        }
        return null;
    }
}
