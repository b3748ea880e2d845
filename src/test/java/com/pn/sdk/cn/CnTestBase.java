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

/** The host's part: the app starts (provider), a game activity inits PnSDK, a page calls JsApi. */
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
        ShadowLooper.idleMainLooper();
    }

    /** WeChat is on the device. */
    void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** Opens a PnSDK page as the SDK starts it and returns the bridge its web page talks to. */
    JsApi openPage(Intent intent) {
        page = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        BaseFragment f = (BaseFragment) page.getFragmentManager().findFragmentById(R.id.frameLayout);
        js = (JsApi) shadowOf(f.getPnWebview()).getJavascriptInterface(JsApi.PNSDK_NATIVE);
        return js;
    }

    /** What Java last sent back to the page. */
    String sentToPage() {
        ShadowLooper.idleMainLooper();
        BaseFragment f = (BaseFragment) page.getFragmentManager().findFragmentById(R.id.frameLayout);
        return shadowOf(f.getPnWebview()).getLastLoadedUrl();
    }

    /** The next activity started by anyone, of the given class name suffix. */
    Intent nextStarted(String classSuffix) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(classSuffix)) {
                return i;
            }
        }
        return null;
    }
}
